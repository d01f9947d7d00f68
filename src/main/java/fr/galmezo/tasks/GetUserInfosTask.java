/*
 * Loads user information in the background and delivers it to whichever of two activities built
 * the task. Each constructor sets one activity field and leaves the other null; doInBackground
 * passes both to the web service, and onPostExecute uses that null check to choose where the
 * result goes.
 */
package fr.galmezo.tasks;

import android.os.AsyncTask;

import fr.galmezo.R;
import fr.galmezo.activities.GecoActivity;
import fr.galmezo.activities.StatsActivity;
import fr.galmezo.objects.UserResponse;
import fr.galmezo.utils.IOWebService;
import fr.galmezo.views.DialogAlert;

/**
 * Class to call a task of getting the user infos on a thread
 *
 */
public class GetUserInfosTask extends AsyncTask<Void, Void, UserResponse> {
    /**
     * Geco activity
     */
    private GecoActivity gecoAct;
    /**
     * Stats activity
     */
    private StatsActivity statsAct;

    /**
     * Get user infos
     *
     * @param activity The activity
     */
    public GetUserInfosTask(GecoActivity activity) {
        gecoAct = activity;
    }

    /**
     * Get user infos
     *
     * @param activity The stats activity
     */
    public GetUserInfosTask(StatsActivity activity) {
        statsAct = activity;
    }

    @Override
    protected UserResponse doInBackground(Void... urls) {
        // Exactly one of the two arguments is non-null, depending on which constructor built the
        // task.
        return IOWebService.getInstance().getUserInfo(gecoAct, statsAct);
    }

    @Override
    protected void onPostExecute(UserResponse resp) {
        if (resp != null) {
            // An exception reported in the response produces a no-connection dialog only for the
            // Geco activity; for the stats activity it falls through to the else branch, which
            // still applies any user infos present.
            if (gecoAct != null && resp.getException() != null) {
                DialogAlert dialog = new DialogAlert(gecoAct);
                dialog.build(R.string.no_internet_connect_error, R.string.ok);
                gecoAct.showDialogInPage(dialog);
            } else {
                if (resp.getUserInfos() != null) {
                    if (gecoAct != null) {
                        gecoAct.setUserInfo(resp.getUserInfos());
                    } else if (statsAct != null) {
                        if (statsAct != null) {
                            statsAct.setUserInfo(resp.getUserInfos());
                        }
                    }
                }
            }
        }

    }
}
