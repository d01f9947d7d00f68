package fr.galmezo.tasks;

import android.os.AsyncTask;

import fr.galmezo.utils.IOWebService;

/**
 * Tasks to subscribe to news letter
 *
 */
public class NewsletterSubscriptionTask extends AsyncTask<Void, Void, Void> {

    /**
     * The login peopie
     */
    private String login;

    /**
     * The pseudo people
     */
    private String pseudo;

    /**
     * Build the task to add people to news letter list
     *
     * @param login  The login people
     * @param pseudo The pseudo people
     */
    public NewsletterSubscriptionTask(String login, String pseudo) {
        this.login = login;
        this.pseudo = pseudo;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Only an empty login skips the call. A null login is still sent.
        if (!"".equals(login)) {
            IOWebService.getInstance().subscribeNewsletter(login, pseudo);
        }
        return null;
    }
}
