/*
 * Asks the server to send a new password to an email, then reports the outcome on the main thread.
 */
package fr.galmezo.tasks;

import android.os.AsyncTask;
import android.widget.Toast;

import fr.galmezo.R;
import fr.galmezo.activities.GecoActivity;
import fr.galmezo.utils.IOWebService;
import fr.galmezo.views.ForgetPasswordDialogAlert;

public class ForgetpasswordTask extends AsyncTask<Void, Void, String> {

	private String mail;
	private GecoActivity activity;

	public ForgetpasswordTask(GecoActivity a, String mail) {
		this.activity = a;
		this.mail = mail;
	}

	@Override
	protected String doInBackground(Void... params) {
		String response = IOWebService.getInstance().lostPassword(mail);
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		// Only the exact reply "true" counts as success. Anything else, null included, closes the
		// dialog, opens a fresh ForgetPasswordDialogAlert so the user can try again, and shows an
		// error toast.
		if (result != null && result.equals("true")) {
			activity.hideDialogOfPage();
			Toast.makeText(activity, activity.getString(R.string.new_password), Toast.LENGTH_SHORT).show();
		} else {
			activity.hideDialogOfPage();
			activity.showDialogInPage(new ForgetPasswordDialogAlert(activity));
			Toast.makeText(activity, activity.getString(R.string.wrong_mail), Toast.LENGTH_SHORT).show();

		}
	}
}
