package fr.galmezo.tasks;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.galmezo.GecoApp;
import fr.galmezo.objects.challenge.RegisterDriverGroup;
import fr.galmezo.utils.IOWebService;

/**
 * Class to call a task of register to group
 *
 */
public class GroupRegisterTask extends AsyncTask<Void, Void, String> {

    /**
     * The group id
     */
    private String groupId;


    /**
     * The listener on response
     */
    private Listener listener;

    /**
     * Register to group
     *
     * @param groupId  The group id
     * @param listener The listener on response
     */
    public GroupRegisterTask(String groupId, Listener listener) {
        this.listener = listener;
        this.groupId = groupId;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Logs in again with the stored email and password before registering. The login result is
        // not checked.
        IOWebService.getInstance().postLogin(GecoApp.getInstance().getEmail(), GecoApp.getInstance().Passwd());

        return IOWebService.getInstance().registerToGroup(groupId);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // A null server reply, or one that can't be read, is passed on as a null result.
        if (s == null) {
            listener.getRegisterDriverGroup(null);
        } else {
            // The trailing 'Z' is matched as a literal character, not read as a time zone.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
            RegisterDriverGroup response = null;
            try {
                response = gson.fromJson(s, RegisterDriverGroup.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.getRegisterDriverGroup(response);
        }
    }

    /**
     * Listener definition
     */
    public interface Listener {
        /**
         * What to do with the register driver group object
         *
         * @param result The register driver group object
         */
        void getRegisterDriverGroup(RegisterDriverGroup result);
    }
}
