/*
 * Carries an email address, a newsletter flag and a first name for a subscription request. By
 * default, Gson writes each field under its own name, so renaming a field changes the request
 * body.
 */
package fr.galmezo.objects;

import com.google.gson.annotations.Expose;

/**
 * Body of the newsletter subscription request.
 */
public class Subscriber {
    @Expose
    private String email_address;
    @Expose
    private boolean newsletter;
    @Expose
    private String firstName;

    public void setEmail_address(String email_address) {
        this.email_address = email_address;
    }

    public void setNewsletter(boolean newsletter) {
        this.newsletter = newsletter;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
}
