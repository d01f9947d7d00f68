/*
 * Deletes a trip on the server and on the device, then either leaves the screen or shows an error
 * dialog. The server is called only when the trip has a server id and both credentials are set;
 * otherwise the local row is deleted and success is reported.
 */
package fr.galmezo.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import fr.galmezo.GecoApp;
import fr.galmezo.R;
import fr.galmezo.activities.GecoActivity;
import fr.galmezo.objects.Trip;
import fr.galmezo.utils.IOWebService;
import fr.galmezo.views.DialogAlert;

public class DeleteTripTask extends AsyncTask<Void, Void, Boolean> {

	String email;
	String passwd;
	Trip trip;
	GecoActivity activity;

	public DeleteTripTask(String email, String passwd, Trip t, GecoActivity act) {
		this.email = email;
		this.passwd = passwd;
		trip = t;
		this.activity = act;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean result = false;
		if (!TextUtils.isEmpty(trip.getTrajId()) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(passwd)) {
			String response = IOWebService.getInstance().suppressTrip(trip.getTrajId(), email, passwd);
			// The local row is deleted whether or not the server answers "true"; only that exact
			// answer makes the result true.
			if ("true".equals(response)) {
				GecoApp.getInstance().getDbhelper().getTripDao().delete(trip);
				result = true;
			}
			GecoApp.getInstance().getDbhelper().getTripDao().delete(trip);
		} else {
			GecoApp.getInstance().getDbhelper().getTripDao().delete(trip);
			result = true;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// True goes back to the previous screen; false keeps the user on the page with a
		// single-button error dialog.
		if (activity != null) {
			if (result) {
				activity.onBackPressed();
			} else {
				DialogAlert dialog = new DialogAlert(activity);
				dialog.build(R.string.supression_problem, R.string.ok, 0, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						activity.hideDialogOfPage();
					}
				});
				dialog.disablenegative();
				activity.showDialogInPage(dialog);

			}
		}
	}
}
