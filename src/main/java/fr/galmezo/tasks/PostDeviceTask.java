package fr.galmezo.tasks;

import android.os.AsyncTask;

import fr.galmezo.utils.IOWebService;

/**
 * Class to call a task of posting the device ID to server
 *
 */
public class PostDeviceTask extends AsyncTask<Void, Void, String> {

    /**
     * The device's ID
     */
    private String androidId;


    /**
     * Set the task to post device's ID
     *
     * @param androidId The device's ID
     */
    public PostDeviceTask(String androidId) {
        this.androidId = androidId;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The server reply is returned but never used.
        return IOWebService.getInstance().postDevice(androidId);
    }

    /**
     * Nothing is done with the reply.
     */
    @Override
    protected void onPostExecute(String response) {

    }
}
