/*
 * Drives the product sheet end to end under Robolectric. Each test resets the Parse back end,
 * installs the manifest's content providers and starts StubServer. It then reaches the sheet as a
 * person does: from the tabs through the scanner's manual code entry and the box's show button.
 * Assertions read the sheet's views, the activities and toasts it produces, and the Parse rows it
 * writes: ProductCommunityRating, ProductReview and a list's products. Every test but the demo one
 * signs up first, because openSheet starts from the tabs. The demo test enters through
 * LoginActivity's demo button with nobody signed in.
 */
package com.fenbeto.app;

import static com.fenbeto.app.Screens.answerDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fenbeto.app.activities.LoginActivity;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.models.ProductModel;
import com.parse.ParseBackEnd;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** J28 to J32: the product sheet opened from the scanner's product box. */
@RunWith(RobolectricTestRunner.class)
public class ProductSheetTest {

    /**
     * Barcode of the product every test opens; its sheet shows three additives, two label images
     * and a read-more link ending in this code.
     */
    static final String HAM = "3302062009180";

    /**
     * Runs before each test so no user, rating, review or list carries over from the previous one;
     * the providers go in before any screen is launched.
     */
    @Before
    public void setUp() throws Exception {
        ParseBackEnd.reset();
        Screens.installProviders();
        StubServer.start();
    }

    /** Scans the code from the tabs' scan button and opens the sheet with the box's "show" button. */
    private static Activity openSheet(String code) throws Exception {
        // Screens.launch(null) follows the launcher to the tabs, which needs a signed-in user;
        // typeCode then waits until the product box or a toast shows.
        Activity scanner = ScannerTest.scannerFromTabs(Screens.launch(null));
        ScannerTest.typeCode(scanner, code);
        scanner.findViewById(R.id.showProductInformationBtn).performClick();
        // follow builds the sheet from the intent the show button queued, and also follows any
        // activity the sheet starts in turn.
        Activity sheet = Screens.follow(shadowOf(scanner).getNextStartedActivity());
        // The rating bar turning visible is taken as the sign that the sheet finished loading;
        // await fails the test after thirty seconds of trying.
        Screens.await(() -> sheet.findViewById(R.id.userRatingBar).getVisibility() == View.VISIBLE);
        return sheet;
    }

    private static String text(Activity activity, int id) {
        // Reads the view's current text; a view of that id that is not a TextView throws
        // ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String clickForLink(Activity activity, int id) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call returns
        // this click's link and not an earlier one; if the click started nothing it returns null
        // and getDataString throws.
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /**
     * Sets the stars straight on the bar, then runs a second of looper clock so the rating's save
     * answers before the next assertion.
     */
    private static void rate(Activity sheet, int stars) {
        ((RatingBar) sheet.findViewById(R.id.userRatingBar)).setRating(stars);
        Screens.idle();
    }

    @Test
    public void sheetShowsSectionsOverviewLabelsAdditivesAndReadMoreLinks() throws Exception {
        AccountsTest.signUp("claire@exemple.fr");
        Activity sheet = openSheet(HAM);
        assertEquals("Jambon de Paris supérieur découenné", text(sheet, R.id.pageTitle));
        assertEquals("EAN : " + HAM, text(sheet, R.id.textViewEan));
        assertEquals(sheet.getString(R.string.syntheseSilverC), text(sheet, R.id.overviewText));
        assertEquals("3", text(sheet, R.id.additiveNumber));
        assertEquals("Additifs", text(sheet, R.id.additiveText));
        // Label images arrive after the texts, so the test waits for the second one before
        // checking both.
        Screens.await(() -> ((ImageView) sheet.findViewById(R.id.label2)).getDrawable() != null);
        assertNotNull(((ImageView) sheet.findViewById(R.id.label1)).getDrawable());
        assertNotNull(((ImageView) sheet.findViewById(R.id.label2)).getDrawable());

        View sigaData = sheet.findViewById(R.id.sigaData);
        // The siga button toggles its panel: the first click shows it and the second hides it
        // again.
        sheet.findViewById(R.id.sigaLayoutBtn).performClick();
        assertEquals(View.VISIBLE, sigaData.getVisibility());
        sheet.findViewById(R.id.sigaLayoutBtn).performClick();
        assertEquals(View.GONE, sigaData.getVisibility());
        sheet.findViewById(R.id.overviewNutriImage).performClick();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.nutriscoreData).getVisibility());

        // Each read-more button starts a view intent whose data is the page's link, which
        // clickForLink returns.
        assertEquals("https://shoplens.example/degre-de-transformation-des-aliments/", clickForLink(sheet, R.id.sigaReadMoreBtn));
        assertEquals("https://shoplens.example/nutri-score/", clickForLink(sheet, R.id.nutriScoreReadMoreBtn));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.fermeFranceLayout).getVisibility());
        assertEquals("https://app.example/ferme-france/" + HAM, clickForLink(sheet, R.id.fermeFranceReadMoreBtn));
    }

    @Test
    public void communityRatingRecordsVotesOfTwoUsersAndShowsTheirAverage() throws Exception {
        // The users are kept to compare their object ids with those stored in the rating row.
        ParseUser claire = AccountsTest.signUp("claire@exemple.fr");
        Activity sheet = openSheet(HAM);
        assertEquals("Nombre de notes insuffisant", text(sheet, R.id.ratingText));
        rate(sheet, 3);

        // Logging out first makes the next sign-up the current user, so the second vote is counted
        // under a new id.
        ParseUser.logOut();
        ParseUser paul = AccountsTest.signUp("paul@exemple.fr");
        sheet = openSheet(HAM);
        // With only the first user's vote of 3 stored, the sheet still says there are too few
        // ratings, so one vote is not enough for an average.
        assertEquals("Nombre de notes insuffisant", text(sheet, R.id.ratingText));
        rate(sheet, 2);
        // Two votes give (3 + 2) / 2 = 2.5 out of 3; the expected text uses String.format in the
        // default locale, so its decimal separator follows the machine's locale.
        assertEquals(String.format("%.1f", 2.5) + " / 3", text(sheet, R.id.ratingText));
        assertEquals("Délicieux !", text(sheet, R.id.communityEvaluation));
        // Voting again replaces the second user's 2 instead of adding a third vote: (3 + 1) / 2 =
        // 2.0, and the evaluation word drops from Délicieux to Bon.
        rate(sheet, 1);
        assertEquals(String.format("%.1f", 2.0) + " / 3", text(sheet, R.id.ratingText));
        assertEquals("Bon", text(sheet, R.id.communityEvaluation));

        // The product has one ProductCommunityRating row, whose ratings list holds one [userId,
        // stars] pair per user in the order they first voted; a later vote overwrites the user's
        // pair.
        List<?> ratings = ParseQuery.getQuery("ProductCommunityRating").whereEqualTo("productEan", HAM).getFirst().getList("ratings");
        assertEquals(Arrays.asList(Arrays.asList(claire.getObjectId(), 3), Arrays.asList(paul.getObjectId(), 1)), ratings);
    }

    @Test
    public void feedbackAndZeiRequestAreSavedAsProductReviews() throws Exception {
        ParseUser claire = AccountsTest.signUp("claire@exemple.fr");
        Activity sheet = openSheet(HAM);
        // The feedback button opens a text dialog, which answerDialog fills and confirms.
        sheet.findViewById(R.id.feedBackButton).performClick();
        answerDialog("Trop salé");
        assertEquals("Merci d'avoir donné votre avis !", ShadowToast.getTextOfLatestToast());
        // The encouragement button saves without a dialog; idle lets the save and its toast
        // arrive.
        sheet.findViewById(R.id.encouragementButton).performClick();
        Screens.idle();
        assertEquals("Merci de votre aide !", ShadowToast.getTextOfLatestToast());

        // Ascending createdAt puts the typed feedback first and the ZEI request second.
        List<ParseObject> reviews = ParseQuery.getQuery("ProductReview").addAscendingOrder("createdAt").find();
        assertEquals(2, reviews.size());
        assertEquals("Trop salé", reviews.get(0).getString("review"));
        // The ZEI request stores the brand name shown on the sheet, prefixed with [ZEI], in place
        // of typed text.
        assertEquals("[ZEI] " + text(sheet, R.id.productInformationBrandName), reviews.get(1).getString("review"));
        for (ParseObject review : reviews) {
            assertEquals(HAM, review.getString("ean"));
            assertEquals(claire.getObjectId(), review.getParseUser("user").getObjectId());
        }
    }

    @Test
    public void visitorInDemoModeCannotRateReviewOrAskZei() throws Exception {
        // Nobody signs up here: the login screen's demo button reaches the scanner without an
        // account, and the box then offers its demo show button.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.demoBtn).performClick();
        Activity scanner = Screens.follow(shadowOf(login).getNextStartedActivity());
        ScannerTest.typeCode(scanner, HAM);
        scanner.findViewById(R.id.showProductInformationDemoBtn).performClick();
        Activity sheet = Screens.follow(shadowOf(scanner).getNextStartedActivity());

        // In demo mode each of the three actions only shows a toast asking the visitor to
        // register.
        rate(sheet, 3);
        assertEquals("Vous devez être inscrit(e) pour noter le produit", ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.feedBackButton).performClick();
        assertEquals("Vous devez être inscrit(e) pour laisser un commentaire", ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.encouragementButton).performClick();
        assertEquals("Vous devez être inscrit(e) pour faire cette demande", ShadowToast.getTextOfLatestToast());
        // Both counts summing to zero proves that neither a review nor a rating row was written.
        assertEquals(0, ParseQuery.getQuery("ProductReview").count() + ParseQuery.getQuery("ProductCommunityRating").count());
    }

    @Test
    public void shareSendsTheSheetAsPngThroughTheFileProvider() throws Exception {
        // FileProvider keeps the roots of the first data folder it saw; each test here has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so reflection needs setAccessible, and get(null) reads
        // it without an instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        AccountsTest.signUp("claire@exemple.fr");
        Activity sheet = openSheet(HAM);
        // Sharing writes images/image.png in the cache folder and offers it through a chooser.
        sheet.findViewById(R.id.sharePageBtn).performClick();

        Intent chooser = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's FileProvider authority, not a file path.
        assertEquals("content://com.fenbeto.app.fileprovider/images/image.png", png.toString());
        assertEquals("image/png", send.getType());
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(new File(sheet.getCacheDir(), "images/image.png"))) {
            // read must return all four bytes, so a shorter file fails here and not at the
            // comparison.
            assertEquals(4, in.read(head));
        }
        // These are the first four bytes of every PNG file: 0x89 followed by the letters P, N and
        // G.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
    }

    @Test
    public void addOnTheSheetPutsTheProductInTheList() throws Exception {
        AccountsTest.signUp("claire@exemple.fr");
        // Exactly one list exists before adding, so the product goes into it without a choice
        // dialog.
        ProductListModel courses = ScannerTest.list("Courses");
        Activity sheet = openSheet(HAM);
        sheet.findViewById(R.id.addProductInformationBtn).performClick();
        Screens.idle();

        assertEquals(sheet.getString(R.string.scanner_add_product_in_list), ShadowToast.getTextOfLatestToast());
        List<ProductModel> added = ScannerTest.products(courses);
        assertEquals(1, added.size());
        assertEquals(HAM, added.get(0).getEan13());
        // Adding from the sheet also closes the sheet.
        assertTrue(sheet.isFinishing());
    }
}
