/*
 * Inflates dialog_alert into itself, and every build overload ends in the private String build,
 * which sets the message and fills both buttons through setButton. A button id of 0 hides that
 * button, and a null listener is replaced by one that removes the dialog from its parent. The
 * buttons get their text only in build, so a build call must follow construction.
 */
package fr.galmezo.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.galmezo.R;

/**
 * A dialog laid over the page by GecoActivity.showDialogInPage: a message and one or two
 * buttons. A button without listener closes the dialog.
 */
public class DialogAlert extends FrameLayout {

    /**
     * Looked up once in the constructor; every build overload writes through these same views.
     */
    private TextView message;
    private Button positive, negative;

    public DialogAlert(Context context) {
        super(context);
        inflate(context, R.layout.dialog_alert, this);
        message = (TextView) findViewById(R.id.dialog_message);
        positive = (Button) findViewById(R.id.dialog_positive);
        negative = (Button) findViewById(R.id.dialog_negative);
        // the dialog takes the touches meant for the page under it
        setClickable(true);
    }

    /**
     * Only a positive button: negative id 0 hides the negative one, and with no listener the
     * positive button just closes the dialog.
     */
    public void build(int messageId, int positiveId) {
        build(messageId, positiveId, 0, null, null);
    }

    public void build(int messageId, int positiveId, int negativeId, OnClickListener positiveListener) {
        build(messageId, positiveId, negativeId, positiveListener, null);
    }

    public void build(int messageId, int positiveId, int negativeId, OnClickListener positiveListener,
                      OnClickListener negativeListener) {
        build(getContext().getString(messageId), positiveId, negativeId, positiveListener, negativeListener);
    }

    /**
     * @param gravity gravity of the message text
     */
    public void build(int messageId, int positiveId, int negativeId, OnClickListener positiveListener,
                      OnClickListener negativeListener, int gravity) {
        build(messageId, positiveId, negativeId, positiveListener, negativeListener);
        // Gravity is set after the shared build, and no other overload resets it, so it stays on
        // the message for later builds.
        message.setGravity(gravity);
    }

    public void build(String text, int positiveId, OnClickListener positiveListener) {
        build(text, positiveId, 0, positiveListener, null);
    }

    private void build(String text, int positiveId, int negativeId, OnClickListener positiveListener,
                       OnClickListener negativeListener) {
        message.setText(text);
        setButton(positive, positiveId, positiveListener);
        setButton(negative, negativeId, negativeListener);
    }

    private void setButton(Button button, int textId, OnClickListener listener) {
        // An id of 0 means no button: it is hidden, and its text and listener are left as they
        // were.
        if (textId == 0) {
            button.setVisibility(GONE);
            return;
        }
        button.setText(textId);
        button.setOnClickListener(listener != null ? listener : new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check makes a tap after the dialog has left its parent do nothing.
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(DialogAlert.this);
                }
            }
        });
    }

    /**
     * Hides the negative button.
     */
    public void disablenegative() {
        negative.setVisibility(GONE);
    }
}
