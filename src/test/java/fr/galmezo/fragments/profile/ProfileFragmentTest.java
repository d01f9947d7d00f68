/*
 * Tests for the profile page's group section against the test server `ws`. Each test makes a new
 * driver and may register it to group G1 on the server first. `openProfile` then opens the profile
 * from home's footer and keeps the activity in a field for the test. `registrations` logs in again
 * and parses the server's driver JSON with Gson, so the asserts check the server's state and not
 * only the screen. The tests cover a join, a visibility change and a leave, a second join of the
 * same group, a failed change, and an answer that arrives after the page is left.
 */
package fr.galmezo.fragments.profile;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fr.galmezo.R;
import fr.galmezo.ScreenTestBase;
import fr.galmezo.activities.GecoActivity;
import fr.galmezo.objects.challenge.RegisterDriverGroup;
import fr.galmezo.objects.network.Driver;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J17: the profile's groups, listed, joined, made visible or not and left, against the server;
 * then a group already joined and a failed visibility change.
 */
public class ProfileFragmentTest extends ScreenTestBase {

    private GecoActivity activity;

    @Test
    public void groupJoinedVisibilityChangedAndLeft() {
        String mail = newDriver();
        openProfile();
        assertNotNull(((ImageView) activity.findViewById(R.id.page_profil_picto_conducteur)).getDrawable()); // no local Driver yet
        Spinner groups = (Spinner) activity.findViewById(R.id.my_group_list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.group_layout).getVisibility());
        // A new driver starts with no group.
        assertEquals(0, groups.getCount());

        tap(activity, R.id.group_action_add);
        // Item 1 of the group dialog is expected to be "Covoiturage Paris"; once joined it is
        // selected, marked "Inscrit" and visible in the ranking by default.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("Covoiturage Paris", groups.getSelectedItem());
        assertEquals("Inscrit", ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
        Switch visible = (Switch) activity.findViewById(R.id.ranking_status);
        assertTrue(visible.isChecked());

        visible.performClick();
        idle();
        // Turning the switch off must reach the server, where the only registration now has its
        // score hidden.
        assertFalse(registrations(mail).get(0).isScoreVisibility());

        tap(activity, R.id.group_action_remove);
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quitter le groupe Covoiturage Paris ?", shadowOf(leave).getMessage().toString());
        // Leaving needs the confirmation dialog's positive button.
        leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Vous avez quitté le groupe Covoiturage Paris", ShadowToast.getTextOfLatestToast());
        assertEquals(0, groups.getCount());
        // The group is gone from the spinner and from the server.
        assertTrue(registrations(mail).isEmpty());
    }

    @Test
    public void groupAlreadyJoinedIsNotJoinedAgain() {
        String mail = newDriver();
        ws.postLogin(mail, "pw");
        ws.registerToGroup("G1");
        // The hidden score is set on the server before the page opens, so an unchecked switch
        // shows the page reads it from there.
        ws.updateScoreVisibility("G1", false);
        openProfile();
        assertFalse(((Switch) activity.findViewById(R.id.ranking_status)).isChecked());

        tap(activity, R.id.group_action_add);
        // Item 0 is expected to be G1, which is already joined, so a toast appears and the spinner
        // still holds one group.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals(activity.getString(R.string.already_signin_to_group), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((Spinner) activity.findViewById(R.id.my_group_list)).getCount());
    }

    /** The switch goes back once; the request that going back sends may fail without a loop. */
    @Test
    public void failedVisibilityChangeIsRevertedOnce() {
        String mail = openProfileInGroupG1();
        Switch visible = (Switch) activity.findViewById(R.id.ranking_status);
        String server = System.getProperty("geco.server");
        try {
            // Port 1 on localhost gives the visibility request a failed connection; the finally
            // block puts the server back so `registrations` below reaches it again.
            System.setProperty("geco.server", "http://127.0.0.1:1");
            visible.performClick();
            idle();
        } finally {
            System.setProperty("geco.server", server);
        }
        assertTrue(visible.isChecked());
        assertEquals(activity.getString(R.string.change_rank_visible_failed), ShadowToast.getTextOfLatestToast());
        // The server kept the visible state of the join, which matches the switch set back to
        // checked.
        assertTrue(registrations(mail).get(0).isScoreVisibility());
    }

    /** The page is left with the back button before the server has answered a change. */
    @Test
    public void answerAfterTheProfileIsLeftIsIgnored() {
        openProfileInGroupG1();
        activity.findViewById(R.id.ranking_status).performClick();
        // The back press comes before idle, so the page is gone when the answer is handled.
        activity.onBackPressed();
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** A new driver already in group G1, on the profile page; returns the email. */
    private String openProfileInGroupG1() {
        String mail = newDriver();
        ws.postLogin(mail, "pw");
        ws.registerToGroup("G1");
        openProfile();
        return mail;
    }

    private void openProfile() {
        activity = start();
        tap(activity, R.id.footer_profile);
    }

    private List<RegisterDriverGroup> registrations(String mail) {
        // Logs in again as this driver before asking the server for the driver's JSON.
        ws.postLogin(mail, "pw");
        return new Gson().fromJson(ws.getDriver(), Driver.class).getRegisteredGroups();
    }
}
