/*
 * Edits the driver's account inside the GecoActivity frame. The email and pseudo fields are
 * prefilled from GecoApp, and the password field starts empty. The save button sends all three
 * fields with PostDriverTask2. The forgotten-password link lays a dialog over the page.
 */
package fr.galmezo.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import fr.galmezo.GecoApp;
import fr.galmezo.R;
import fr.galmezo.tasks.PostDriverTask2;
import fr.galmezo.utils.GecoStatic;
import fr.galmezo.views.ForgetPasswordDialogAlert;

/**
 * Driver's account: email, password and pseudo sent with PostDriverTask2, forgotten password
 * dialog.
 */
public class ProfileDriverActivity extends GecoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with a root returns that root, so v is the geco_content frame, and the lookups
        // below search the whole frame.
        View v = getLayoutInflater().inflate(R.layout.activity_profile_driver, (ViewGroup) findViewById(R.id.geco_content));
        final EditText email = (EditText) v.findViewById(R.id.driver_email);
        final EditText password = (EditText) v.findViewById(R.id.driver_password);
        final EditText pseudo = (EditText) v.findViewById(R.id.driver_pseudo);
        email.setText(GecoApp.getInstance().getEmail());
        pseudo.setText(GecoApp.getInstance().getPseudo());
        v.findViewById(R.id.driver_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Email and pseudo are trimmed, but the password is sent exactly as typed, spaces
                // included.
                new PostDriverTask2(email.getText().toString().trim(), password.getText().toString(),
                        pseudo.getText().toString().trim(), ProfileDriverActivity.this).execute();
            }
        });
        v.findViewById(R.id.driver_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showDialogInPage first removes any dialog already on the page, so repeated taps
                // never stack dialogs.
                showDialogInPage(new ForgetPasswordDialogAlert(ProfileDriverActivity.this));
            }
        });
        // The back state makes the header's back button call onBackPressed through GecoActivity's
        // openPage.
        getHeaderView().setState(GecoStatic.BACK_POSITION);
    }
}
