/*
 * Screen reads shared by the start, home and account tests: a dialog is found as the last child of
 * the activity's content view, and text is read from an activity or a view alike.
 */
package fr.galmezo.activities;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.galmezo.R;
import fr.galmezo.ScreenTestBase;
import fr.galmezo.views.DialogAlert;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the start, home and account tests.
 */
public abstract class ShellTestBase extends ScreenTestBase {

    /** The dialog laid over the page, or null. */
    static DialogAlert dialog(Activity a) {
        ViewGroup root = (ViewGroup) a.findViewById(android.R.id.content);
        // A DialogAlert sits on top of the content view, so only the last child is checked; any
        // other view there means no dialog.
        View last = root.getChildAt(root.getChildCount() - 1);
        return last instanceof DialogAlert ? (DialogAlert) last : null;
    }

    static String dialogText(Activity a) {
        // Throws when no dialog is shown, since dialog then returns null.
        return text(dialog(a), R.id.dialog_message);
    }

    static String text(Object root, int id) {
        // Taking either an activity or a view lets the same helper read page fields and dialog
        // fields.
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static Fragment page(GecoActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.geco_content);
    }

    static String nextActivity(Activity a) {
        // Each call takes the next started intent from the shadow's queue, so two calls read two
        // different starts.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }
}
