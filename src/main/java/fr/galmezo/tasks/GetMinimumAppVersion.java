/*
 * Fetches a JSON setup document from the server on a background thread, parses it with Gson into a
 * SetupData, and hands the result to a Listener on the UI thread. doInBackground fills the
 * setupData field and onPostExecute reads it, so that field is the only state carried between the
 * two steps. Any network, key-store, certificate or JSON failure is printed and leaves the field
 * null, which the listener then receives.
 */
package fr.galmezo.tasks;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import fr.galmezo.objects.SetupData;
import fr.galmezo.utils.IOWebService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

/**
 * Class to call a task of getting the minimum app version
 *
 */
public class GetMinimumAppVersion extends AsyncTask<Void, Void, Void> {

    /**
     * The setup' data
     */
    private SetupData setupData = null;

    /**
     * The listener on response
     */
    private Listener listener;

    /**
     * Get the minimum app version
     */
    public GetMinimumAppVersion(Listener listener) {
        // The listener is called without a null check in onPostExecute, so it must not be null.
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String resp = IOWebService.getInstance().getStringFromURL("https://geco-server.example/rest/appSetup.json");
            Gson gson = new Gson();
            // Gson returns null for a null string, so a null reply also ends with a null
            // setupData.
            setupData = gson.fromJson(resp, SetupData.class);

        } catch (IOException | URISyntaxException | UnrecoverableKeyException | KeyManagementException | KeyStoreException | NoSuchAlgorithmException | CertificateException | JsonParseException e) {
            // Every listed failure lands here and leaves setupData at null; the task still
            // completes and onPostExecute still runs.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread after doInBackground; the result may be null, so listeners must
        // handle a missing setup.
        listener.getVersion(setupData);
    }

    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Listener definition
     */
    public interface Listener {
        /**
         * What to do with the setupdata
         *
         * @param result The setupdata
         */
        void getVersion(SetupData result);
    }
}
