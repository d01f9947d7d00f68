package fr.galmezo.tasks;

import android.os.AsyncTask;

import fr.galmezo.GecoApp;
import fr.galmezo.utils.IOWebService;

/**
 * Class to call a task of unregister to group
 *
 */
public class GroupUnregisterTask extends AsyncTask<Void, Void, String> {

    /**
     * The group id
     */
    private String groupId;

    /**
     * The listener on response
     */
    private Listener listener;

    /**
     * Unregister to group
     *
     * @param groupId  The group id
     * @param listener The listener on response
     */
    public GroupUnregisterTask(String groupId, Listener listener) {
        this.listener = listener;
        this.groupId = groupId;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Logs in again with the stored credentials before unregistering. The login result is not
        // checked.
        IOWebService.getInstance().postLogin(GecoApp.getInstance().getEmail(), GecoApp.getInstance().Passwd());

        return IOWebService.getInstance().unregisterToGroup(groupId);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (s == null) {
            // A null reply counts as failure.
            listener.unregisterStatus(false);
        } else {
            // Only "true", in any case, gives true. Any other text gives false.
            boolean res = Boolean.valueOf(s);
            listener.unregisterStatus(res);
        }
    }

    /**
     * Listener definition
     */
    public interface Listener {
        /**
         * What to do with the result
         *
         * @param res The result
         */
        void unregisterStatus(boolean res);
    }
}
