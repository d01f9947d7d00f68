/*
 * Logs in with the stored email and password, then fetches the challenges. The reply is parsed
 * from JSON by Gson and delivered to a Listener on the main thread. The login reply is discarded;
 * the call only makes sure the login request goes out before the challenge request.
 */
package fr.galmezo.tasks;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.galmezo.GecoApp;
import fr.galmezo.objects.challenge.network.GetChallengeResponse;
import fr.galmezo.utils.IOWebService;

import java.lang.reflect.Type;
import java.util.List;

public class GetChallengeTask extends AsyncTask<Void, Void, String> {
    private Listener listener;
    private String challengeName;

    @Override
    protected String doInBackground(Void... params) {
        // Runs before the challenge request on the same worker thread; its result is ignored.
        IOWebService.getInstance().postLogin(GecoApp.getInstance().getEmail(), GecoApp.getInstance().Passwd());
        return IOWebService.getInstance().getChallenge();
    }

    public GetChallengeTask(String challengeName, Listener listener) {
        this.challengeName = challengeName;
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // No reply from the web service gives a null list without any parsing.
        if (s == null) {
            listener.getChallengeTaskResponse(null);
        } else {
            // The Z in the date pattern is quoted, so it is matched as a literal character rather
            // than read as a time zone.
            Gson gson = new GsonBuilder()
		            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
		            .create();
            Type listType = new TypeToken<List<GetChallengeResponse>>() {
            }.getType();
            // A reply that can't be read is passed on as null, like no reply.
            List<GetChallengeResponse> response = null;
            try {
                response = gson.fromJson(s, listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.getChallengeTaskResponse(response);
        }
    }

    /**
     * Called once per task, on the main thread.
     */
    public interface Listener {
        public void getChallengeTaskResponse(List<GetChallengeResponse> challenges);
    }
}
