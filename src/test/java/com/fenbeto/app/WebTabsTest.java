/*
 * Plays the web-based tabs and the web page screen through their WebViews. signedIn creates a user
 * and lists, launches the tabs activity and records the session token that the expected page URLs
 * carry as "st". follow hands a URL to a page's WebViewClient as the page's JavaScript would. The
 * tests then check toasts, dialogs, the pager page, the last loaded URL or evaluated JavaScript,
 * and the EANs the back end holds for each list. Scanner results go in through scanned, which must
 * come right after the step that starts the scanner.
 */
package com.fenbeto.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenbeto.app.activities.ListsToRecipesFragmentsManager;
import com.fenbeto.app.activities.ProductInformationActivity;
import com.fenbeto.app.activities.ProductScannerActivity;
import com.fenbeto.app.activities.WebviewActivity;
import com.fenbeto.app.fragments.ConsumerTestsFragment;
import com.fenbeto.app.fragments.HomeFragment;
import com.fenbeto.app.fragments.NewProductsFragment;
import com.fenbeto.app.fragments.PromotionsFragment;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.models.ProductModel;
import com.parse.ParseBackEnd;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** J12 home tab, J37 catalogue, J38 consumer tests, J39 stand-up, J40 web page screen: pages played through their links. */
@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {
    private static final String OATS = "3760091721013", MUESLI = "3560070154425";

    /**
     * Both are set by signedIn, which each test calls first; the helpers below read them.
     */
    private ListsToRecipesFragmentsManager tabs;
    private String token;

    @Before
    public void setUp() throws Exception {
        ParseBackEnd.reset();
        Screens.installProviders();
    }

    /** Signs up, gives the user these lists, and opens the app from the start. */
    private void signedIn(String... lists) throws Exception {
        AccountsTest.signUp("claire@exemple.fr");
        for (String name : lists) {
            ProductListModel list = new ProductListModel(name, ProductListModel.Type.NORMAL);
            // Each list is saved with its deleted flag set to false and is also pinned locally
            // under "kPIN_PRODUCT_LIST".
            list.put(ProductListModel.kPRODUCTLIST_DELETED, false);
            list.save();
            list.pinInBackground("kPIN_PRODUCT_LIST");
        }
        tabs = (ListsToRecipesFragmentsManager) Screens.launch(null);
        // The token is read after launch from the signed-in user. Every page URL and
        // registerUserAsTester call asserted below contains it.
        token = ParseUser.getCurrentUser().getSessionToken();
    }

    private Fragment tab(Class<? extends Fragment> type) {
        // Returns the first attached fragment of that type. It fails, naming the type, when no
        // such fragment is attached.
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private WebView web(Class<? extends Fragment> type) {
        // The home fragment holds its WebView under another id than the other tabs.
        return tab(type).getView().findViewById(type == HomeFragment.class ? R.id.webviewNews : R.id.webview);
    }

    private int page() {
        return ((ViewPager) tabs.findViewById(R.id.viewPager)).getCurrentItem();
    }

    private void click(View view) {
        view.performClick();
        Screens.idle();
    }

    /** The page follows a link, as its JavaScript would. */
    private static boolean follow(WebView web, String url) {
        // Calls the client directly. A true result means the app handled the link itself instead
        // of letting the WebView load it. Idling lets any work posted by the handler run.
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        Screens.idle();
        return handled;
    }

    private static String base64(String text) {
        // Base64 of the UTF-8 bytes, the form the message, popup and checkProduct links carry, so
        // accented text such as "Nouveautés" survives the link.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String loaded(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The EANs the back end holds for the list of this name. */
    private static List<String> eans(String listName) throws Exception {
        ParseQuery<ProductListModel> query = ParseQuery.getQuery("ProductListModel");
        // Including the products makes getProducts return fetched products in list order. getFirst
        // requires a list of that name to exist.
        query.include(ProductListModel.kPRODUCTLIST_PRODUCTS);
        query.whereEqualTo(ProductListModel.kPRODUCTLIST_NAME, listName);
        List<String> eans = new ArrayList<>();
        for (ProductModel product : query.getFirst().getProducts()) {
            eans.add(product.getEan13());
        }
        return eans;
    }

    private void scanned(String ean) {
        // The scanner must be the next started activity and be in product-check mode. Its result
        // goes back to the tabs activity as if that EAN had been scanned.
        Intent scanner = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ProductScannerActivity.viewType.productChecker, scanner.getSerializableExtra("scanType"));
        shadowOf(tabs).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra(ProductScannerActivity.PRODUCT_SCANNER_RESULT_DATA, ean));
        Screens.idle();
    }

    @Test
    public void homeLoadsNewsWithTokenShowsMessagesSearchesAndSwitchesTabs() throws Exception {
        signedIn();
        WebView news = web(HomeFragment.class);
        // The news page loads with the token, and a message link toasts its decoded text.
        assertEquals("https://app-host.example/app/prod/v1/newsFeed/newsfeed.html?st=" + token, loaded(news));
        assertTrue(follow(news, "fenbeto://message/" + base64("Nouveautés de la semaine !")));
        assertEquals("Nouveautés de la semaine !", ShadowToast.getTextOfLatestToast());

        ((EditText) tabs.findViewById(R.id.searchField)).setText("avoine");
        // Searching moves the pager to the catalogue. The query is only passed once the catalogue
        // page reports it finished loading, as a call to searchFunction.
        click(tabs.findViewById(R.id.searchInCatalogButton));
        assertEquals(ListsToRecipesFragmentsManager.PageIndexRecipes, page());
        WebView catalogue = web(NewProductsFragment.class);
        assertEquals("https://catalog-host.example/app/prod/v1/catalogue/catalogue.html?st=" + token, loaded(catalogue));
        shadowOf(catalogue).getWebViewClient().onPageFinished(catalogue, loaded(catalogue));
        assertEquals("searchFunction(\"avoine\")", shadowOf(catalogue).getLastEvaluatedJavascript());

        int[] buttons = {R.id.homeListBtn, R.id.homeCatalogBtn, R.id.homeTestBtn, R.id.homeStandUpBtn};
        // The four home buttons move the pager to pages 1 to 4 in order.
        for (int i = 0; i < buttons.length; i++) {
            click(tabs.findViewById(buttons[i]));
            assertEquals(i + 1, page());
        }
    }

    @Test
    public void newsActionsOpenCatalogueItemsAndStandUpProduct() throws Exception {
        signedIn();
        WebView news = web(HomeFragment.class), catalogue = web(NewProductsFragment.class);
        // The newproduct and recipe actions move to the catalogue page and load that item's page
        // there. The standup action moves to the promotions page and loads the product's page
        // there.
        assertTrue(follow(news, "fenbeto://performAction/inapp/newproduct/" + OATS));
        assertEquals(ListsToRecipesFragmentsManager.PageIndexRecipes, page());
        assertEquals("https://catalog-host.example/app/prod/v1/catalogue/showProductDescription.html?id=" + OATS + "&st=" + token,
                loaded(catalogue));
        follow(news, "fenbeto://performAction/inapp/recipe/r-12");
        assertEquals("https://catalog-host.example/app/prod/v1/catalogue/showRecipe.html?id=r-12&st=" + token, loaded(catalogue));
        follow(news, "fenbeto://performAction/inapp/standup/su-7");
        assertEquals(ListsToRecipesFragmentsManager.PageIndexPromotions, page());
        assertEquals("https://promo-server.example/app/prod/v1.1/standUp/showProductDescription.html?id=su-7&st=" + token,
                loaded(web(PromotionsFragment.class)));
    }

    @Test
    public void webPageScreenFromNewsShowsPageRetryMessageAndGoesBack() throws Exception {
        signedIn();
        // The consultation action starts the web page screen, and Screens.follow opens it. Its URL
        // holds the EAN twice, the token and ag=1.
        follow(web(HomeFragment.class), "fenbeto://performAction/consultation/" + OATS);
        Activity screen = Screens.follow(shadowOf(tabs).getNextStartedActivity());
        assertTrue(screen instanceof WebviewActivity);
        WebView web = screen.findViewById(R.id.webview);
        View refresh = screen.findViewById(R.id.buttonRefresh);
        String url = "https://app-host.example/app/prod/v1/consultation/accueilQuestionnaire_" + OATS + ".html?id=" + OATS
                + "&st=" + token + "&ag=1";
        assertEquals(url, loaded(web));

        // A load error hides the page and shows the refresh button. Tapping refresh hides the
        // button again and reloads the same URL.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        click(refresh);
        assertEquals(View.GONE, refresh.getVisibility());
        assertEquals(url, loaded(web));

        assertTrue(follow(web, "fenbeto://message/" + base64("Merci pour vos réponses")));
        assertEquals("Merci pour vos réponses", ShadowToast.getTextOfLatestToast());
        // The backToHomePage link finishes the web page screen.
        assertTrue(follow(web, "fenbeto://backToHomePage/"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void catalogueShowsBackAndAddsProductAndRecipeToTheOnlyList() throws Exception {
        signedIn("Courses");
        click(tabs.findViewById(R.id.recipesButton));
        WebView catalogue = web(NewProductsFragment.class);
        View back = tab(NewProductsFragment.class).getView().findViewById(R.id.webviewBackBtn);
        // productIsShowed shows the catalogue's back button. An add, with one list only, goes
        // straight into that list, toasts the added message and hides the back button again.
        assertTrue(follow(catalogue, "fenbeto://productIsShowed"));
        assertEquals(View.VISIBLE, back.getVisibility());

        assertTrue(follow(catalogue, "fenbeto://list/add/" + OATS + "/new"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.scanner_add_product_in_list),
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, back.getVisibility());
        // addRecipeProducts takes comma-separated EANs and appends them in order after the product
        // already added, giving OATS, MUESLI, 20000001.
        assertTrue(follow(catalogue, "fenbeto://list/addRecipeProducts/" + MUESLI + ",20000001"));
        assertEquals(List.of(OATS, MUESLI, "20000001"), eans("Courses"));
    }

    @Test
    public void catalogueAsksWhichListWhenThereAreSeveralAndOpensSheetForOtherOrigins() throws Exception {
        stubserver.StubServer.start();
        signedIn("Courses", "Apéro");
        click(tabs.findViewById(R.id.recipesButton));
        WebView catalogue = web(NewProductsFragment.class);
        follow(catalogue, "fenbeto://list/add/" + MUESLI + "/new");
        // With two lists, an add asks through a dialog holding a spinner. The expected list name
        // is read back from the spinner, so the assertion does not depend on the spinner's order.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner spinner = (Spinner) shadowOf(dialog).getView();
        spinner.setSelection(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(List.of(MUESLI), eans(spinner.getSelectedItem().toString()));

        // An add with the catalogue origin opens the product sheet. The sheet opens only after the
        // product's details come back, so the test polls up to 50 times 100 ms, idling each time.
        // Its name is what the stub server answers for OATS.
        follow(catalogue, "fenbeto://list/add/" + OATS + "/catalogue");
        Intent sheet = null;
        for (int i = 0; i < 50 && sheet == null; i++) {
            Thread.sleep(100);
            Screens.idle();
            sheet = shadowOf(tabs).getNextStartedActivity();
        }
        assertEquals(ProductInformationActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals("Flocons d'avoine complets bio", sheet.getStringExtra("productName"));
    }

    @Test
    public void consumerTestsPageToastsAddsToListAndRegistersTester() throws Exception {
        signedIn("Courses");
        click(tabs.findViewById(R.id.consumerTestsButton));
        WebView web = web(ConsumerTestsFragment.class);
        assertEquals("https://app-host.example/app/prod/v1/testConso/listOfProductsToTest.html?st=" + token, loaded(web));
        // The page's "Android" JavaScript interface is the fragment itself, so its methods are
        // called as the page would call them.
        ConsumerTestsFragment page = (ConsumerTestsFragment) shadowOf(web).getJavascriptInterface("Android");
        page.showToast("Merci de votre participation");
        assertEquals("Merci de votre participation", ShadowToast.getTextOfLatestToast());

        // Moving a product adds it to the only list. It also loads a call to registerUserAsTester
        // with the test id and the token.
        page.moveProductToList(OATS, "test-42");
        Screens.idle();
        assertEquals("javascript:registerUserAsTester('test-42','" + token + "')", loaded(web));
        assertEquals(List.of(OATS), eans("Courses"));
    }

    @Test
    public void consumerTestCheckLoadsQuestionnaireOnlyForTheRightProduct() throws Exception {
        signedIn();
        click(tabs.findViewById(R.id.consumerTestsButton));
        WebView web = web(ConsumerTestsFragment.class);
        ConsumerTestsFragment page = (ConsumerTestsFragment) shadowOf(web).getJavascriptInterface("Android");
        // A scan of another EAN only toasts the wrong-product message. A scan of the EAN that was
        // asked for loads the questionnaire page for it.
        page.checkProduct(OATS);
        scanned(MUESLI);
        assertEquals("Il ne s'agit pas du bon produit", ShadowToast.getTextOfLatestToast());
        page.checkProduct(OATS);
        scanned(OATS);
        assertEquals("https://app-host.example/testConso/accueilQuestionnaire.html?id=" + OATS + "&st=" + token + "&ag=1",
                loaded(web));
    }

    @Test
    public void standUpTabHandlesMessagePopupListAddAndCheckProduct() throws Exception {
        signedIn("Courses");
        click(tabs.findViewById(R.id.promotionsButton));
        WebView web = web(PromotionsFragment.class);
        assertEquals("https://promo-server.example/app/prod/v1.1/standUp/listOfStandUpProducts.html?st=" + token, loaded(web));
        assertTrue(follow(web, "fenbeto://message/" + base64("Votre vote est enregistré")));
        assertEquals("Votre vote est enregistré", ShadowToast.getTextOfLatestToast());
        // A popup link shows its decoded text in an alert dialog rather than a toast.
        assertTrue(follow(web, "fenbeto://popup/" + base64("Chaque choix change la recette.")));
        assertEquals("Chaque choix change la recette.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // A stand-up add carries the stand-up id before the origin. It registers the user as
        // tester with that id and adds the product to the only list.
        assertTrue(follow(web, "fenbeto://list/add/" + MUESLI + "/su-9/new"));
        assertEquals("javascript:registerUserAsTester('su-9','" + token + "')", loaded(web));
        assertEquals(List.of(MUESLI), eans("Courses"));

        // checkProduct carries its EAN in Base64. A matching scan loads the stand-up questionnaire
        // with ag=1.
        assertTrue(follow(web, "fenbeto://checkProduct/" + base64(MUESLI)));
        scanned(MUESLI);
        assertEquals("https://promo-server.example/app/prod/v1.1/standUp/accueilQuestionnaire.html?id=" + MUESLI + "&st=" + token
                + "&ag=1", loaded(web));
    }

    @Test
    public void storageIsAskedForAgainAfterARefusalButNotAfterARefusalForGood() throws Exception {
        signedIn();
        int[] buttons = {R.id.promotionsButton, R.id.consumerTestsButton};
        for (int button : buttons) {
            click(tabs.findViewById(button));
            Fragment page = tab(button == R.id.promotionsButton ? PromotionsFragment.class : ConsumerTestsFragment.class);
            // With a rationale to show, each tab asks for storage access: the promotions page
            // through a link, the tests page through a direct call.
            shadowOf(tabs.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            if (page instanceof PromotionsFragment) {
                assertTrue(follow(web(PromotionsFragment.class), "fenbeto://createPermissionsIfNeeded"));
            } else {
                ((ConsumerTestsFragment) page).createPermissionsIfNeeded();
            }
            ShadowActivity.PermissionsRequest asked = shadowOf(tabs).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);

            // After a denial with no rationale left to show, no new request may follow, checked by
            // the last request still being the same object.
            shadowOf(tabs.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
            page.onRequestPermissionsResult(PromotionsFragment.WRITE_EXTERNAL_STORAGE_PERMISSION,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
            Screens.idle();
            assertSame(asked, shadowOf(tabs).getLastRequestedPermission());
        }
    }

    @Test
    public void standUpMailLinkOpensMailAppWithAddressSubjectAndBody() throws Exception {
        signedIn();
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.exemple.mail";
        mailApp.activityInfo.name = "com.exemple.mail.Compose";
        // A mail app is registered for "mailto:" SENDTO intents so the mail intent can resolve.
        shadowOf(tabs.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        click(tabs.findViewById(R.id.promotionsButton));
        WebView web = web(PromotionsFragment.class);

        // The two semicolon-separated addresses become the EMAIL array, and the percent-encoded
        // subject and body are decoded into their extras. The page itself keeps its list URL.
        assertTrue(follow(web, "mailto:avis@exemple.fr;equipe@exemple.fr?subject=Mon%20avis&body=Tr%C3%A8s%20bon"));
        Intent mail = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"avis@exemple.fr", "equipe@exemple.fr"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Mon avis", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Très bon", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://promo-server.example/app/prod/v1.1/standUp/listOfStandUpProducts.html?st=" + token, loaded(web));
    }
}
