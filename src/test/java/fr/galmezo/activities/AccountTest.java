/*
 * Tests the tutorial and account flows through the launcher activity and the profile activity,
 * typing into fields, tapping buttons, then reading the app's stored email, the page fragment on
 * screen and the dialog text. Each test makes its own random email so its account is new on the
 * shared server, and whether newDriver stored a login decides if start opens the tutorial or the
 * home page.
 */
package fr.galmezo.activities;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import fr.galmezo.GecoApp;
import fr.galmezo.R;
import fr.galmezo.fragments.home.HomeFragment;
import fr.galmezo.fragments.tutorial.TutorialCreateProfileFragment;
import fr.galmezo.tasks.PostDriverTask;

import java.util.Locale;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J5 (tutorial, account creation, account page) and J6 (forgotten password).
 */
public class AccountTest extends ShellTestBase {

    /**
     * Counts the pages through the pager's adapter; the count changes with the locale and with a
     * stored login, as the next test shows.
     */
    private static int tutorialPages(GecoActivity a) {
        return ((ViewPager) a.findViewById(R.id.tutorial_pager)).getAdapter().getCount();
    }

    @Test
    public void startWithoutAccountOpensTheTutorialWithItsAccountPageAndTutoWithout() {
        Locale initial = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        // No stored login gives four tutorial pages in the French locale and three in the UK one;
        // once newDriver stores a login, start shows home and the header's tutorial button opens
        // only two.
        assertEquals(4, tutorialPages(start()));
        Locale.setDefault(Locale.UK);
        assertEquals(3, tutorialPages(start()));
        newDriver();
        GecoActivity a = start();
        assertTrue(page(a) instanceof HomeFragment);
        tap(a, R.id.header_tutorial);
        assertEquals(2, tutorialPages(a));
        Locale.setDefault(initial);
    }

    @Test
    public void tutorialCreatesTheAccountThenTheProfile() {
        GecoActivity a = start();
        ViewPager pager = (ViewPager) a.findViewById(R.id.tutorial_pager);
        // Jumps to the last page, which holds the login fields typed into next.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        idle();
        String mail = "tuto-" + UUID.randomUUID() + "@test.fr";
        type(a, R.id.login_email, mail);
        type(a, R.id.login_password, "pw");
        type(a, R.id.login_pseudo, "Zoe");
        tap(a, R.id.login_create);
        assertTrue(page(a) instanceof TutorialCreateProfileFragment);
        assertEquals(mail, GecoApp.getInstance().getEmail());
        type(a, R.id.profile_pseudo, "Zoé");
        tap(a, R.id.profile_validate);
        assertEquals("Zoé", text(a, R.id.user_textView));

        // Run straight against the activity after the flow: the same email with another password
        // is refused and shows the signup dialog, and an empty email gets no answer and shows the
        // network error.
        new PostDriverTask(mail, "other", "Zoe", a).execute(); // email taken: "false"
        idle();
        assertEquals(a.getString(R.string.signup), dialogText(a));
        new PostDriverTask("", "pw", "Zoe", a).execute(); // no answer
        idle();
        assertEquals(a.getString(R.string.messageerrornetwork), dialogText(a));
    }

    @Test
    public void accountPageReconnectsAKnownLoginWithItsOwnPasswordOnly() {
        String mail = newDriver();
        GecoApp.getInstance().setEmail(""); // cleared by CheckLoginTask
        ProfileDriverActivity p = Robolectric.buildActivity(ProfileDriverActivity.class).setup().get();
        type(p, R.id.driver_email, mail);
        type(p, R.id.driver_password, "other");
        type(p, R.id.driver_pseudo, "Max");
        // With the wrong password the save is refused by a dialog and the email stays empty; only
        // the account's own password closes the page and stores both email and pseudo.
        tap(p, R.id.driver_save);
        assertEquals(p.getString(R.string.signup), dialogText(p));
        assertEquals("", GecoApp.getInstance().getEmail());
        type(p, R.id.driver_password, "pw");
        tap(p, R.id.driver_save);
        assertTrue(p.isFinishing());
        assertEquals(mail, GecoApp.getInstance().getEmail());
        assertEquals("Max", GecoApp.getInstance().getPseudo());
    }

    @Test
    public void forgottenPasswordClosesOnAKnownEmailAndOpensAgainOtherwise() {
        String mail = newDriver();
        ProfileDriverActivity p = Robolectric.buildActivity(ProfileDriverActivity.class).setup().get();
        tap(p, R.id.driver_forget_password);
        ((EditText) p.findViewById(R.id.dialog_email)).setText("unknown-" + mail);
        tap(p, R.id.dialog_positive);
        assertEquals(p.getString(R.string.wrong_mail), ShadowToast.getTextOfLatestToast());
        assertEquals(p.getString(R.string.forget_password_message), dialogText(p));
        ((EditText) p.findViewById(R.id.dialog_email)).setText(mail);
        tap(p, R.id.dialog_positive);
        assertEquals(p.getString(R.string.new_password), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(p));
    }
}
