package fr.galmezo.tasks;

import android.os.AsyncTask;

import fr.galmezo.GecoApp;
import fr.galmezo.utils.IOWebService;

/**
 * Class to call a task of changing the visibility of the driver's score in a group
 *
 */
public class UpdateScoreVisibilityTask extends AsyncTask<Void, Void, String> {

    /**
     * The group id
     */
    private String groupId;

    /**
     * The visibility asked for
     */
    private boolean visible;

    /**
     * The listener on response
     */
    private Listener listener;

    /**
     * Update the score visibility
     *
     * @param groupId  The group id
     * @param visible  The visibility asked for
     * @param listener The listener on response
     */
    public UpdateScoreVisibilityTask(String groupId, boolean visible, Listener listener) {
        this.groupId = groupId;
        this.visible = visible;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        IOWebService.getInstance().postLogin(GecoApp.getInstance().getEmail(), GecoApp.getInstance().Passwd());

        return IOWebService.getInstance().updateScoreVisibility(groupId, visible);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Only a "true" reply counts as success; a null reply is a failure.
        listener.visibilityUpdated(Boolean.valueOf(s));
    }

    /**
     * Listener definition
     */
    public interface Listener {
        /**
         * What to do with the result
         *
         * @param success The result
         */
        void visibilityUpdated(boolean success);
    }
}
