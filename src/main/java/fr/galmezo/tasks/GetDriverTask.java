package fr.galmezo.tasks;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.galmezo.GecoApp;
import fr.galmezo.objects.network.Driver;
import fr.galmezo.utils.IOWebService;

/**
 * Class to call a task of getting the driver, with its group registrations, from the server
 *
 */
public class GetDriverTask extends AsyncTask<Void, Void, String> {

    /**
     * The listener on response
     */
    private Listener listener;

    /**
     * Get the driver
     *
     * @param listener The listener on response
     */
    public GetDriverTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The driver is read in the session opened by this login.
        IOWebService.getInstance().postLogin(GecoApp.getInstance().getEmail(), GecoApp.getInstance().Passwd());

        return IOWebService.getInstance().getDriver();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Driver driver = null;
        // A null or unreadable reply is passed on as a null driver.
        if (s != null) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
            try {
                driver = gson.fromJson(s, Driver.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        listener.getDriver(driver);
    }

    /**
     * Listener definition
     */
    public interface Listener {
        /**
         * What to do with the driver
         *
         * @param driver The driver, or null
         */
        void getDriver(Driver driver);
    }
}
