/*
 * Checks the stored credentials against the server off the main thread, then acts on the answer on
 * the main thread. A reply of "false" clears the email and password, logs out and offers to open
 * the driver profile. "unlog" is produced without a request when either field is empty, and only
 * logs out. Any other reply shows a newsletter offer once, tracked in the activity's own
 * preferences.
 */
package fr.galmezo.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;

import fr.galmezo.GecoApp;
import fr.galmezo.R;
import fr.galmezo.activities.GecoActivity;
import fr.galmezo.activities.ProfileDriverActivity;
import fr.galmezo.utils.IOWebService;
import fr.galmezo.views.DialogAlert;

public class CheckLoginTask extends AsyncTask<Void, Void, String> {

	private String login;
	private String passwd;
	private GecoActivity act;

	public CheckLoginTask(GecoActivity activ, String mail, String passwd) {
		this.act = activ;
		this.login = mail;
		this.passwd = passwd;
	}

	@Override
	protected String doInBackground(Void... params) {
		String res;
		// An empty login or password skips the network call and yields "unlog".
		if (!"".equals(login) && !"".equals(passwd))
			res = IOWebService.getInstance().postLogin(login, passwd);
		else
			res = "unlog";
		return res;
	}

	@Override
	protected void onPostExecute(String result) {
		// the stored credentials are wrong: clear them and log out
		if (result != null && result.equalsIgnoreCase("false")) {
			GecoApp.getInstance().setEmail("");
			GecoApp.getInstance().setPasswd("");
			PostLogoutTask plt = new PostLogoutTask();
			plt.execute();
			DialogAlert dialog = new DialogAlert(act);
			dialog.build(R.string.pwd_change, R.string.oui, R.string.non, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					act.hideDialogOfPage();
					Intent a = new Intent(act, ProfileDriverActivity.class);
					act.startActivity(a);
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					act.hideDialogOfPage();
				}
			});
			act.showDialogInPage(dialog);
		} else if ("unlog".equals(result)) {
			PostLogoutTask plt = new PostLogoutTask();
			plt.execute();
		}

		else {
			// Every other result lands here, null included.
			SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);
			boolean newsDisplayed = sharedPref.getBoolean("newsletterDisplayed", false);
			if (!newsDisplayed) {
				DialogAlert dialog = new DialogAlert(act);
				dialog.build(R.string.new_site, R.string.oui, R.string.non, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Subscribes the login email, with the current pseudo, in a separate task.
						NewsletterSubscriptionTask task = new NewsletterSubscriptionTask(login, GecoApp.getInstance().getPseudo());
						task.execute();
						act.hideDialogOfPage();
					}
				},

				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						act.hideDialogOfPage();
					}
				},

				Gravity.CENTER);

				// The flag is written before the dialog is shown, so the offer appears once
				// whether the user accepts or declines; commit writes synchronously.
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("newsletterDisplayed", true);
				editor.commit();
				act.showDialogInPage(dialog);
			}
		}
	}
}
