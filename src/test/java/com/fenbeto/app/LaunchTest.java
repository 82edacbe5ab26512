/*
 * Checks where the app sends a user at launch and how the onboarding screen behaves, driving real
 * activities under Robolectric through the Screens helper. Each test starts from an emptied Parse
 * back end. With no signed-up user, launch lands on onboarding, and a sign-up in the same test
 * makes the next launch open the tabs screen instead. A launch given a link carries the link's
 * decoded data to onboarding as a WebIntent extra.
 */
package com.fenbeto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fenbeto.app.activities.ListsToRecipesFragmentsManager;
import com.fenbeto.app.activities.LoginActivity;
import com.fenbeto.app.activities.OnboardingActivity;
import com.fenbeto.app.models.WebIntent;
import com.fenbeto.app.utils.Base64Helper;
import com.parse.ParseBackEnd;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1 launch routing and J2 onboarding. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        // Emptying the back end before each test keeps a user signed up by an earlier test from
        // changing where launch goes.
        ParseBackEnd.reset();
        Screens.installProviders();
    }

    @Test
    public void launchGoesToOnboardingWithoutUserAndToTabsWithOne() throws Exception {
        assertTrue(Screens.launch(null) instanceof OnboardingActivity);

        // A successful sign-up leaves this user as the current one, which is what the second
        // launch is checked against.
        ParseUser user = new ParseUser();
        user.setUsername("claire@exemple.fr");
        user.setEmail("claire@exemple.fr");
        user.setPassword("motdepasse");
        user.signUp();
        assertTrue(Screens.launch(null) instanceof ListsToRecipesFragmentsManager);
    }

    @Test
    public void shareLinkIsCarriedToOnboarding() throws Exception {
        // The JSON is Base64-encoded into the link's last path segment. The WebIntent read back
        // must hold its action as the type, its UUID as the related object and its PIN as the
        // additional info.
        String json = "{\"action\":\"sharelist\",\"UUID\":\"liste-1\",\"owner\":\"paul@exemple.fr\",\"PIN\":\"1234\"}";
        Activity screen = Screens.launch("https://share.example/" + Base64Helper.encodeString(json));

        WebIntent webIntent = screen.getIntent().getParcelableExtra(WebIntent.WebTriggerIntentKey);
        assertEquals(WebIntent.ActionType.ActionTypeShareList, webIntent.getActionType());
        assertEquals("liste-1", webIntent.getRelatedObject());
        assertEquals("1234", webIntent.getRelatedAdditionalInfo());
    }

    @Test
    public void secondOnboardingPageShowsLoginButtonThatOpensLogin() throws Exception {
        // Page 1 is the second page; it is turned to without smooth scrolling, and the looper is
        // idled so the button's visibility has settled before it is read.
        Activity onboarding = Screens.launch(null);
        View login = onboarding.findViewById(R.id.startLoginBtn);
        ((ViewPager) onboarding.findViewById(R.id.slideViewPager)).setCurrentItem(1, false);
        Screens.idle();
        assertEquals(View.VISIBLE, login.getVisibility());

        login.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
    }
}
