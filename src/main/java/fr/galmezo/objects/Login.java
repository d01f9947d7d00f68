/*
 * Carries the login and password for a login request; both stay null until their setters are
 * called.
 */
package fr.galmezo.objects;

import com.google.gson.annotations.Expose;

/**
 * Body of the login request.
 */
public class Login {
    @Expose
    private String login;
    @Expose
    private String password;

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
