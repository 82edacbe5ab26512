/*
 * Exercises the scanner screen without a camera. Every test types a barcode into the manual entry
 * prompt the scanner opens, then checks what the code leads to: the product box, a toast, or a
 * result handed back to the screen that asked for the scan. The helpers typeCode, scannerFromTabs,
 * list and products are also used by ProductSheetTest, to reach the sheet and to read lists back
 * from the Parse back end. Each test starts from a reset back end and a running StubServer and
 * signs up when it needs the tabs. It enters from the tabs' scan button, the login's demo button,
 * the consumer test page or a list screen.
 */
package com.fenbeto.app;

import static com.fenbeto.app.Screens.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenbeto.app.activities.HistoryManager;
import com.fenbeto.app.activities.LoginActivity;
import com.fenbeto.app.activities.ProductInformationActivity;
import com.fenbeto.app.activities.ProductScannerActivity;
import com.fenbeto.app.fragments.ConsumerTestsFragment;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.models.ProductModel;
import com.parse.ParseBackEnd;
import com.parse.ParseQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** J15, J24 to J27: the scanner's manual entry, its product box and where scanned codes go. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    /**
     * A barcode the product database knows; its box shows this name and the siga1, nutri1 and eco1
     * images.
     */
    static final String OATS = "3760091721013";
    /**
     * Thirteen digits that produce the enter-the-product-name message instead of a product box.
     */
    static final String UNKNOWN = "3000000000000";

    @Before
    public void setUp() throws Exception {
        ParseBackEnd.reset();
        Screens.installProviders();
        StubServer.start();
    }

    /** Runs the main looper until the condition holds, while the stand-in server answers. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 50 rounds, each sleeping 100 ms of real time so StubServer can answer, then
        // running a second of looper clock. Unlike Screens.await it does not assert, so a
        // condition still false after about five seconds simply returns.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            Screens.idle();
        }
    }

    /** Types the code into the scanner's manual entry prompt; waits until the box or a toast shows. */
    static void typeCode(Activity scanner, String code) throws InterruptedException {
        // Relies on the scanner having opened its manual entry prompt on start, so the latest
        // dialog is that prompt.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(code);
        // Clearing toasts first keeps a toast left by an earlier code from ending the wait at
        // once.
        ShadowToast.reset();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Any of three outcomes ends the wait: the scanner finishing with a result, a toast, or
        // the product box turning visible.
        waitFor(() -> scanner.isFinishing() || ShadowToast.getLatestToast() != null
                || scanner.findViewById(R.id.productInformationContainer).getVisibility() == View.VISIBLE);
    }

    /** Opens the tabs of the signed-in user, then the scanner from its scan button. */
    static Activity scannerFromTabs(Activity tabs) throws Exception {
        // The tabs must come from a signed-in launch; follow also follows anything the scanner
        // starts as it opens.
        tabs.findViewById(R.id.directScanBtn).performClick();
        return Screens.follow(shadowOf(tabs).getNextStartedActivity());
    }

    /**
     * Saves a NORMAL list so the app's list queries find it; callers keep it to read its products
     * back.
     */
    static ProductListModel list(String name) throws Exception {
        ProductListModel list = new ProductListModel(name, ProductListModel.Type.NORMAL);
        list.save();
        return list;
    }

    /**
     * Finds the list by its UUID; include("products") fetches the products' fields, so callers can
     * read their name and barcode.
     */
    static List<ProductModel> products(ProductListModel list) throws Exception {
        return ParseQuery.<ProductListModel>getQuery("ProductListModel").include("products")
                .whereEqualTo("UUID", list.getUUID()).getFirst().getProducts();
    }

    private static int image(Activity activity, int id) {
        // The resource id the shown drawable was created from, which the test compares with
        // R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void scanButtonOpensScannerWhoseTypedCodeShowsTheProductBox() throws Exception {
        AccountsTest.signUp("claire@exemple.fr");
        Activity scanner = scannerFromTabs(Screens.launch(null));
        // Opened from the tabs, the scanner is in its informationScanner mode.
        assertEquals(ProductScannerActivity.viewType.informationScanner, ((ProductScannerActivity) scanner).scannerType);

        typeCode(scanner, OATS);
        assertEquals("Flocons d'avoine complets bio", ((TextView) scanner.findViewById(R.id.textViewProductName)).getText().toString());
        assertEquals(R.drawable.siga1, image(scanner, R.id.sigaData));
        assertEquals(R.drawable.nutri1, image(scanner, R.id.nutriData));
        assertEquals(R.drawable.eco1, image(scanner, R.id.ecoData));
        // A signed-in user sees both the show button and the add button in the box.
        assertTrue(scanner.findViewById(R.id.showProductInformationBtn).isShown());
        assertTrue(scanner.findViewById(R.id.addProductBtn).isShown());
    }

    @Test
    public void unknownMalformedEmptyAndRefusedCodesEachGetTheirMessage() throws Exception {
        AccountsTest.signUp("claire@exemple.fr");
        Activity tabs = Screens.launch(null);
        // Each row pairs a code with the toast it must produce. The unknown 13 digits and an
        // 8-digit code both ask for a name, 12 digits are a bad format, and an empty entry asks
        // the user to type a code.
        String[][] cases = {
                {UNKNOWN, string(R.string.scanner_manual_enter_product_name)},
                {"37600917", string(R.string.scanner_manual_enter_product_name)},
                {"376009172101", string(R.string.scanner_bad_format)},
                {"", string(R.string.scanner_manual_enter_code_manually)},
                // The back end refuses this address (400): the fetch fails as without a network.
                {"37600917210%1", "Impossible de scanner un produit, veuillez vérifier votre connexion internet et réessayer"}};
        for (String[] c : cases) {
            // Each case gets a fresh scanner from the same tabs, so no box or toast from an
            // earlier case is left over.
            Activity scanner = scannerFromTabs(tabs);
            typeCode(scanner, c[0]);
            // The code is the assertion's message, so a failure names the case that broke.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, scanner.findViewById(R.id.productInformationContainer).getVisibility());
        }
    }

    @Test
    public void aCameraRefusedForGoodIsNotAskedForAgain() throws Exception {
        AccountsTest.signUp("claire@exemple.fr");
        Activity scanner = scannerFromTabs(Screens.launch(null));
        // The camera request the scanner made when it opened.
        ShadowActivity.PermissionsRequest asked = shadowOf(scanner).getLastRequestedPermission();
        // Android refuses at once, without asking the user, a permission refused for good.
        scanner.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // assertSame shows that the denial did not lead to a second request.
        assertSame(asked, shadowOf(scanner).getLastRequestedPermission());
        // Instead of asking again, the scanner toasts that the permission is missing.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("FenbeTo n'a pas reçu l'autorisation"));
    }

    @Test
    public void addPutsScannedProductInTheOnlyListAndInHistory() throws Exception {
        AccountsTest.signUp("claire@exemple.fr");
        // With exactly one list, the add button puts the product straight into it.
        ProductListModel courses = list("Courses");
        Activity scanner = scannerFromTabs(Screens.launch(null));
        typeCode(scanner, OATS);
        scanner.findViewById(R.id.addProductBtn).performClick();
        Screens.idle();

        assertEquals(string(R.string.scanner_add_product_in_list), ShadowToast.getTextOfLatestToast());
        List<ProductModel> added = products(courses);
        assertEquals(1, added.size());
        assertEquals("Flocons d'avoine complets bio", added.get(0).getName());
        assertEquals(OATS, added.get(0).getEan13());
        // Adding also puts the product at the head of HistoryManager's history list.
        assertEquals(OATS, HistoryManager.getInstance().historyList.getProducts().get(0).getEan13());
    }

    @Test
    public void addWithoutListsWarnsAndWithSeveralAsksWhichOne() throws Exception {
        AccountsTest.signUp("claire@exemple.fr");
        Activity scanner = scannerFromTabs(Screens.launch(null));
        typeCode(scanner, OATS);
        scanner.findViewById(R.id.addProductBtn).performClick();
        Screens.idle();
        // With no list at all, add only warns.
        assertEquals(string(R.string.scanner_no_list_found), ShadowToast.getTextOfLatestToast());

        // Two lists make add ask which one, through a dialog whose view is a spinner.
        ProductListModel courses = list("Courses"), fete = list("Fête");
        scanner = scannerFromTabs(Screens.launch(null));
        typeCode(scanner, OATS);
        scanner.findViewById(R.id.addProductBtn).performClick();
        Screens.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner spinner = (Spinner) shadowOf(dialog).getView();
        assertEquals(2, spinner.getCount());
        spinner.setSelection(1);
        // The test does not fix the spinner's order, so it maps position 1 back to its list by
        // name.
        ProductListModel chosen = "Fête".equals(spinner.getItemAtPosition(1)) ? fete : courses;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(OATS, products(chosen).get(0).getEan13());
        // The other list stays empty, so the product went only into the chosen one.
        assertEquals(0, products(chosen == fete ? courses : fete).size());
    }

    @Test
    public void demoFromLoginShowsTheBoxAndASheetWithoutAdd() throws Exception {
        // No sign-up here: demo mode starts from LoginActivity with no user.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.demoBtn).performClick();
        Activity scanner = Screens.follow(shadowOf(login).getNextStartedActivity());
        typeCode(scanner, OATS);
        assertTrue(scanner.findViewById(R.id.showProductInformationDemoBtn).isShown());
        // In demo mode the box offers the demo show button and hides add.
        assertFalse(scanner.findViewById(R.id.addProductBtn).isShown());

        scanner.findViewById(R.id.showProductInformationDemoBtn).performClick();
        Activity sheet = Screens.follow(shadowOf(scanner).getNextStartedActivity());
        assertTrue(sheet instanceof ProductInformationActivity);
        assertEquals("Flocons d'avoine complets bio", ((TextView) sheet.findViewById(R.id.pageTitle)).getText().toString());
        // A sheet reached in demo mode hides its add button.
        assertEquals(View.GONE, sheet.findViewById(R.id.addProductInformationBtn).getVisibility());
    }

    @Test
    public void productCheckScanReturnsTheCodeToTheConsumerTestPage() throws Exception {
        AccountsTest.signUp("claire@exemple.fr");
        FragmentActivity tabs = (FragmentActivity) Screens.launch(null);
        tabs.findViewById(R.id.consumerTestsButton).performClick();
        Screens.idle();
        // The consumer test fragment is looked up among the tabs' fragments after its button shows
        // it; if it is absent, page stays null and checkProduct throws.
        ConsumerTestsFragment page = null;
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConsumerTestsFragment) page = (ConsumerTestsFragment) f;
        }
        page.checkProduct(OATS);
        // checkProduct starts the scanner for a result.
        Intent request = shadowOf(tabs).getNextStartedActivityForResult().intent;
        Activity scanner = Screens.follow(request);
        typeCode(scanner, OATS);
        // In this flow a typed code ends the scanner at once, with the code in the result intent
        // rather than a box.
        assertTrue(scanner.isFinishing());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(OATS, result.getStringExtra(ProductScannerActivity.PRODUCT_SCANNER_RESULT_DATA));

        // Handing the result back to the tabs makes the page load the questionnaire for that code;
        // startsWith allows for more parameters after the id.
        shadowOf(tabs).receiveResult(request, Activity.RESULT_OK, result);
        String url = shadowOf((WebView) page.getView().findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://app-host.example/testConso/accueilQuestionnaire.html?id=" + OATS));
    }

    @Test
    public void listScanAddsTheProductAndFetchesItOrAsksItsName() throws Exception {
        AccountsTest.signUp("claire@exemple.fr");
        ProductListModel courses = list("Courses");
        Activity tabs = Screens.launch(null);
        tabs.findViewById(R.id.listsButton).performClick();
        Screens.idle();
        ListView lists = tabs.findViewById(R.id.listView);
        // Only one list exists, so the first row is Courses, and clicking it opens that list's
        // screen.
        lists.performItemClick(lists.getChildAt(0), 0, 0);
        Screens.idle();
        Activity listScreen = Screens.follow(shadowOf(tabs).getNextStartedActivity());

        for (String code : new String[]{OATS, UNKNOWN}) {
            listScreen.findViewById(R.id.scanProductBtn).performClick();
            // The list screen starts the scanner for a result and gets the typed code back through
            // receiveResult.
            Intent request = shadowOf(listScreen).getNextStartedActivityForResult().intent;
            Activity scanner = Screens.follow(request);
            typeCode(scanner, code);
            shadowOf(listScreen).receiveResult(request, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
            // A condition that is never true makes waitFor run all 50 rounds, about five seconds,
            // so each product's fetch can come back before the next scan.
            waitFor(() -> false); // lets the product's fetch come back
        }
        // The unknown code left a prompt asking for the product's name.
        AlertDialog namePrompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(namePrompt.isShowing());
        ((EditText) shadowOf(namePrompt).getView()).setText("Galettes maison");
        // Confirming saves the typed name on the second product.
        namePrompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // Products keep scan order: the fetched one first and the named unknown code second.
        List<ProductModel> added = products(courses);
        assertEquals("Flocons d'avoine complets bio", added.get(0).getName());
        assertEquals(UNKNOWN, added.get(1).getEan13());
        assertEquals("Galettes maison", added.get(1).getName());
    }
}
