package fr.galmezo.tasks;

import android.os.AsyncTask;
import android.view.View;

import fr.galmezo.GecoApp;
import fr.galmezo.R;
import fr.galmezo.activities.GecoActivity;
import fr.galmezo.objects.Driver;
import fr.galmezo.utils.IOWebService;
import fr.galmezo.views.DialogAlert;

/**
 * Class to call a task of posting user's infos at second intent to server
 *
 */

public class PostDriverTask2 extends AsyncTask<Void, Void, String> {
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
    public PostDriverTask2(String login, String password, String pseudo, GecoActivity act) {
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
     * Same handling as PostDriverTask, except that success returns to the previous page instead of
     * opening the profile tutorial.
     */
    @Override
    protected void onPostExecute(String response) {
        if (act != null) {
            // "true", in any case: the credentials and pseudo are stored and a Driver is saved.
            if (response != null && response.equalsIgnoreCase("true")) {
                GecoApp.getInstance().setPasswd(password);
                GecoApp.getInstance().setEmail(login);
                GecoApp.getInstance().setPseudo(pseudo);
                Driver driver = new Driver(pseudo, null, null);
                GecoApp.getInstance().getDbhelper().getDriverDao().createOrUpdate(driver);
                // Success leaves the page through the normal back navigation.
                act.onBackPressed();
            } else if (response != null && response.equalsIgnoreCase("false")) {
                DialogAlert dialog = new DialogAlert(act);
                dialog.build(R.string.signup, R.string.ok, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.hideDialogOfPage();
                    }
                });
                // Only the OK button is offered.
                dialog.disablenegative();
                act.showDialogInPage(dialog);
            } else {
                DialogAlert dialog = new DialogAlert(act);
                dialog.build(R.string.messageerrornetwork, R.string.ok, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.hideDialogOfPage();
                    }
                });
                dialog.disablenegative();
                act.showDialogInPage(dialog);
            }
        }
    }
}
