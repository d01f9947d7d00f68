package fr.galmezo.tasks;

import android.os.AsyncTask;
import android.view.View;

import fr.galmezo.GecoApp;
import fr.galmezo.R;
import fr.galmezo.activities.GecoActivity;
import fr.galmezo.fragments.tutorial.TutorialCreateProfileFragment;
import fr.galmezo.objects.Driver;
import fr.galmezo.utils.IOWebService;
import fr.galmezo.views.DialogAlert;

/**
 * Class to call a task of posting user's infos to server
 *
 */

public class PostDriverTask extends AsyncTask<Void, Void, String> {
    /**
     * The user's mail
     */
    String login;
    /**
     * The user's password
     */
    String password;
    /**
     * The user's pseudo
     */
    String pseudo;
    /**
     * The response
     */
    String response;

    /**
     * The activity to show a dialog
     */
    GecoActivity act;

    /**
     * Post user's info
     *
     * @param login    The user's mail
     * @param password The user's password
     * @param pseudo   The user's pseudo
     * @param act      The activity to show a dialog
     */
    public PostDriverTask(String login, String password, String pseudo, GecoActivity act) {
        this.login = login;
        this.password = password;
        this.pseudo = pseudo;
        this.act = act;
    }

    @Override
    protected String doInBackground(Void... params) {
        return IOWebService.getInstance().postDriver(this.login, this.password, this.pseudo);
    }

    /**
     * Runs on the UI thread. With no activity, nothing happens at all, not even storing the
     * credentials.
     */
    @Override
    protected void onPostExecute(String response) {
        if (act != null) {
            // "true", in any case, means the account was created. The credentials and pseudo are
            // stored and a Driver is saved.
            if (response != null && response.equalsIgnoreCase("true")) {
                GecoApp.getInstance().setPasswd(password);
                GecoApp.getInstance().setEmail(login);
                GecoApp.getInstance().setPseudo(pseudo);
                Driver driver = new Driver(pseudo, null, null);
                GecoApp.getInstance().getDbhelper().getDriverDao().createOrUpdate(driver);
                // The back stack is cleared first, so the profile tutorial becomes the only page.
                act.clearBackStackFragment();
                act.replaceFragment(new TutorialCreateProfileFragment(), "profile", false);
            } else if (response != null && response.equalsIgnoreCase("false")) {
                DialogAlert dialog = new DialogAlert(act);
                dialog.build(R.string.signup, R.string.ok, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.hideDialogOfPage();
                    }
                });
                act.showDialogInPage(dialog);
            } else {
                DialogAlert dialog = new DialogAlert(act);
                dialog.build(R.string.messageerrornetwork, R.string.ok, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.hideDialogOfPage();
                    }
                });
                act.showDialogInPage(dialog);
            }
        }
    }
}
