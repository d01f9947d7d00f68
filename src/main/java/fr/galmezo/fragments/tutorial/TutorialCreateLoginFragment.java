/*
 * Gathers the email, password and pseudo and starts account creation on a click. Each click builds
 * a fresh PostDriverTask from the current field values and the hosting GecoActivity. A second link
 * opens the forgotten password dialog through that same host.
 */
package fr.galmezo.fragments.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import fr.galmezo.R;
import fr.galmezo.fragments.GecoFragment;
import fr.galmezo.tasks.PostDriverTask;
import fr.galmezo.views.ForgetPasswordDialogAlert;

/**
 * Last tutorial page: creates the driver's account (PostDriverTask) or opens the forgotten
 * password dialog.
 */
public class TutorialCreateLoginFragment extends GecoFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tutorial_login, container, false);
        final EditText email = (EditText) v.findViewById(R.id.login_email);
        final EditText password = (EditText) v.findViewById(R.id.login_password);
        final EditText pseudo = (EditText) v.findViewById(R.id.login_pseudo);
        v.findViewById(R.id.login_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The email and pseudo are trimmed, but the password is passed exactly as typed,
                // so spaces in it count.
                new PostDriverTask(email.getText().toString().trim(), password.getText().toString(),
                        pseudo.getText().toString().trim(), getGecoActivity()).execute();
            }
        });
        v.findViewById(R.id.login_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host shows the dialog inside the current page.
                getGecoActivity().showDialogInPage(new ForgetPasswordDialogAlert(getGecoActivity()));
            }
        });
        return v;
    }
}
