/*
 * Adds an email EditText to dialog_box at index 1, after the box's first child, before calling
 * build. OK starts ForgetpasswordTask with the address. Cancel calls the activity's
 * hideDialogOfPage. OK's listener does not close the dialog itself.
 */
package fr.galmezo.views;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import fr.galmezo.R;
import fr.galmezo.activities.GecoActivity;
import fr.galmezo.tasks.ForgetpasswordTask;

/**
 * Forgotten password dialog: an email field whose address is sent with ForgetpasswordTask.
 */
public class ForgetPasswordDialogAlert extends DialogAlert {

    public ForgetPasswordDialogAlert(final GecoActivity activity) {
        super(activity);
        final EditText email = new EditText(activity);
        email.setId(R.id.dialog_email);
        email.setHint(R.string.email);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        ((LinearLayout) findViewById(R.id.dialog_box)).addView(email, 1);
        build(R.string.forget_password_message, R.string.ok, R.string.annuler, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ForgetpasswordTask(activity, email.getText().toString().trim()).execute();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hideDialogOfPage();
            }
        });
    }
}
