/*
 * Fetches the group list from the server in the background, parses the JSON into Group objects
 * with Gson, and hands the list to a Listener on the main thread.
 */
package fr.galmezo.tasks;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.galmezo.objects.challenge.Group;
import fr.galmezo.utils.IOWebService;

import java.lang.reflect.Type;
import java.util.List;

public class GetActiveGroupList extends AsyncTask<Void, Void, String> {
    /**
     * Called without a null check, so it must be set before the task runs.
     */
    private Listener listener;

    @Override
    protected String doInBackground(Void... params) {
        return IOWebService.getInstance().getGroupList();
    }

    public GetActiveGroupList(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // A null response and malformed JSON are both passed to the listener as null.
        if (s == null) {
            listener.getGroupList(null);
        } else {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<Group> type, so Gson builds
            // Group elements rather than plain maps.
            Type listType = new TypeToken<List<Group>>() {
            }.getType();
            List<Group> response = null;
            try {
                response = gson.fromJson(s, listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.getGroupList(response);
        }
    }

    /**
     * Called once per task, on the main thread.
     */
    public interface Listener {
        public void getGroupList(List<Group> responseList);
    }
}
