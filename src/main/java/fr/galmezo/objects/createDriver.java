/*
 * Builds a request body through setters only. Gson writes the exposed fields under their names
 * and, by default, leaves out any that stayed null, so one class serves requests that send
 * different fields.
 */
package fr.galmezo.objects;

import com.google.gson.annotations.Expose;

/**
 * Body of the driver creation, update and notification id requests.
 */
public class createDriver {
    @Expose
    private String login;
    @Expose
    private String password;
    @Expose
    private String pseudo;
    @Expose
    private String notificationId;
    @Expose
    private Boolean android;

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPseudo(String pseudo) {
        this.pseudo = pseudo;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public void setAndroid(boolean android) {
        this.android = android;
    }
}
