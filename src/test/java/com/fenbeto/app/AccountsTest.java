/*
 * Robolectric tests that build the account screens, fill their fields, tap their buttons and then
 * check what each tap produces: the toast, the dialog or the next activity, together with the
 * current ParseUser and the stored lists. setUp empties the backend before every test, so each
 * test starts with no users, sessions or lists. Screens.idle runs the work a tap queues before
 * anything is read. answerDialog fills and confirms the dialogs that the password-reset and
 * Facebook paths open.
 */
package com.fenbeto.app;

import static com.fenbeto.app.Screens.answerDialog;
import static com.fenbeto.app.Screens.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenbeto.app.activities.ListsToRecipesFragmentsManager;
import com.fenbeto.app.activities.LoginActivity;
import com.fenbeto.app.activities.LoginWithEmailActivity;
import com.fenbeto.app.activities.ProductScannerActivity;
import com.fenbeto.app.activities.SignUpActivity;
import com.fenbeto.app.models.ProductListModel;
import com.parse.ParseBackEnd;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J3 to J8: sign-up, log-in, password reset, Facebook, the login screen's links, invalid sessions. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Before
    public void setUp() throws Exception {
        // Without this reset, users and lists from an earlier test would make the taken-email and
        // list-count assertions depend on test order.
        ParseBackEnd.reset();
        Screens.installProviders();
    }

    /**
     * Username and email are both the address, and the password is always "motdepasse", which the
     * login test types to succeed. Signing up leaves the new user logged in, which is why callers
     * that need a logged-out start call ParseUser.logOut next. The other test classes also use it
     * to get a signed-in account.
     */
    static ParseUser signUp(String email) throws Exception {
        ParseUser user = new ParseUser();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("motdepasse");
        user.signUp();
        return user;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles before reading because the toast may be shown from queued work. The latest toast is
     * returned whatever shows it, so each assertion must expect a toast that this click itself
     * produces.
     */
    private static String clickForToast(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Screens.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Each click fixes one field and moves the failure to the next check. The sequence shows that
     * the checks run in this order: terms box, email format, password length, then repeat match.
     * None of these clicks creates a user.
     */
    @Test
    public void signUpChecksTermsEmailPasswordAndRepeatInTurn() throws Exception {
        Activity screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(screen, R.id.email, "claire");
        type(screen, R.id.password, "court");
        type(screen, R.id.repeatPassword, "autre");
        // Compared with a literal rather than a string resource.
        assertEquals("Vous devez accepter les conditions d'utilisation pour vous connecter",
                clickForToast(screen, R.id.signUpBtn));
        ((CheckBox) screen.findViewById(R.id.checkBoxRGPD)).setChecked(true);
        assertEquals(string(R.string.signup_wrong_email_format), clickForToast(screen, R.id.signUpBtn));
        type(screen, R.id.email, "claire@exemple.fr");
        assertEquals(string(R.string.signup_password_too_short), clickForToast(screen, R.id.signUpBtn));
        type(screen, R.id.password, "motdepasse");
        assertEquals(string(R.string.signup_password_doesnt_match), clickForToast(screen, R.id.signUpBtn));
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void signUpRefusesTakenEmailThenOpensTabsWithDefaultList() throws Exception {
        // The address is taken and then the session is dropped, so the sign-up screen starts
        // logged out while the email already exists on the backend.
        signUp("pris@exemple.fr");
        ParseUser.logOut();
        Activity screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((CheckBox) screen.findViewById(R.id.checkBoxRGPD)).setChecked(true);
        type(screen, R.id.email, "pris@exemple.fr");
        type(screen, R.id.password, "motdepasse");
        type(screen, R.id.repeatPassword, "motdepasse");
        assertEquals(string(R.string.signup_email_already_exists), clickForToast(screen, R.id.signUpBtn));

        // Only the email changes; the password and repeat typed above stay and now pass.
        type(screen, R.id.email, "claire@exemple.fr");
        screen.findViewById(R.id.signUpBtn).performClick();
        Screens.idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ListsToRecipesFragmentsManager.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(ProductListModel.kNEW_DEFAULT_LIST_INTENT_KEY, false));
        assertEquals("claire@exemple.fr", ParseUser.getCurrentUser().getEmail());
        // The query sees every stored list. signUp makes no lists, so exactly one result means
        // sign-up through the screen saved a single default list for the new account.
        List<ProductListModel> lists = ParseQuery.<ProductListModel>getQuery("ProductListModel").find();
        assertEquals(1, lists.size());
        assertEquals(string(R.string.productlist_defaut_name), lists.get(0).getName());
    }

    @Test
    public void logInRefusesBadInputAndWrongPasswordThenOpensTabs() throws Exception {
        signUp("claire@exemple.fr");
        ParseUser.logOut();
        Activity screen = Robolectric.buildActivity(LoginWithEmailActivity.class).setup().get();
        type(screen, R.id.email, "claire");
        assertEquals(string(R.string.signup_wrong_email_format), clickForToast(screen, R.id.loginBtn));
        type(screen, R.id.email, "claire@exemple.fr");
        assertEquals(string(R.string.login_password_empty), clickForToast(screen, R.id.loginBtn));
        type(screen, R.id.password, "mauvaismdp");
        // A well-formed email and a non-empty but wrong password reach the backend and come back
        // as wrong credentials. No activity is started.
        assertEquals(string(R.string.login_wrong_credentials), clickForToast(screen, R.id.loginBtn));
        assertNull(shadowOf(screen).getNextStartedActivity());

        type(screen, R.id.password, "motdepasse");
        screen.findViewById(R.id.loginBtn).performClick();
        Screens.idle();
        assertEquals(ListsToRecipesFragmentsManager.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("claire@exemple.fr", ParseUser.getCurrentUser().getEmail());
    }

    @Test
    public void passwordResetConfirmsKnownEmailOnly() throws Exception {
        signUp("claire@exemple.fr");
        ParseUser.logOut();
        Activity screen = Robolectric.buildActivity(LoginWithEmailActivity.class).setup().get();
        // Each tap opens a fresh dialog. A known address gets the confirmation, an unknown one the
        // generic error, and a malformed one the format message.
        screen.findViewById(R.id.recoverPasswordBtn).performClick();
        answerDialog("claire@exemple.fr");
        assertEquals(string(R.string.login_button_recover_password_confirmation), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.recoverPasswordBtn).performClick();
        answerDialog("inconnu@exemple.fr");
        assertEquals(string(R.string.unexpected_error_occured), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.recoverPasswordBtn).performClick();
        answerDialog("pas-une-adresse");
        assertEquals(string(R.string.signup_wrong_email_format), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookLogInAsksForEmailUntilOneIsFree() throws Exception {
        signUp("pris@exemple.fr");
        ParseUser.logOut();
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        screen.findViewById(R.id.facebookLoginBtn).performClick();
        Screens.idle();
        // After the taken address is refused, the dialog asks again. The second answer is accepted
        // without another tap on the Facebook button.
        answerDialog("pris@exemple.fr");
        assertEquals(string(R.string.signup_email_already_exists), ShadowToast.getTextOfLatestToast());
        answerDialog("facebook@exemple.fr");

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ListsToRecipesFragmentsManager.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(ProductListModel.kNEW_DEFAULT_LIST_INTENT_KEY, false));
        assertEquals("facebook@exemple.fr", ParseUser.getCurrentUser().getEmail());
    }

    @Test
    public void termsLinkOpensBrowserAndDemoOpensScanner() throws Exception {
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The terms button starts an ACTION_VIEW intent for the terms page. The demo button starts
        // the scanner, which is followed so that its scannerType can be read.
        screen.findViewById(R.id.cguBtn).performClick();
        Intent terms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("http://legal.example/CGU", terms.getDataString());

        screen.findViewById(R.id.demoBtn).performClick();
        Activity scanner = Screens.follow(shadowOf(screen).getNextStartedActivity());
        assertEquals(ProductScannerActivity.viewType.demo, ((ProductScannerActivity) scanner).scannerType);
    }

    @Test
    public void unknownSessionLogsOutToLogin() throws Exception {
        ParseUser user = signUp("claire@exemple.fr");
        // The user stays current locally while the backend no longer knows the session. Launching
        // the app must then end on LoginActivity and clear the current user.
        ParseBackEnd.forgetSessions(user);
        assertTrue(Screens.launch(null) instanceof LoginActivity);
        assertNull(ParseUser.getCurrentUser());
    }
}
