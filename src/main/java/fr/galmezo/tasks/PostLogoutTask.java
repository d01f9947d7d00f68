package fr.galmezo.tasks;

import android.os.AsyncTask;

import fr.galmezo.utils.IOWebService;

/**
 * Closes the driver's session on the server.
 */
public class PostLogoutTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        return IOWebService.getInstance().postLogout();
    }
}
