/*
 * Robolectric tests for the history screen, which lists each scanned product once, newest first,
 * with a search field, swipe-to-hide, clear, rename and move-to-list. Hiding does not delete the
 * stored product: it sets that product's displayInHistory flag to false, which shownInHistory
 * reads back from the backend. setUp empties the backend, starts the server barcodes are fetched
 * from, and signs a user up. openHistory taps the last row of the lists tab only once
 * HistoryManager reports LOADED, so the rows reflect what was saved before the app launched.
 */
package com.fenbeto.app;

import static com.fenbeto.app.Screens.await;
import static com.fenbeto.app.Screens.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbeto.app.activities.HistoryActivity;
import com.fenbeto.app.activities.HistoryManager;
import com.fenbeto.app.activities.ProductInformationActivity;
import com.fenbeto.app.interfaces.helper.ItemTouchHelperAdapter;
import com.fenbeto.app.interfaces.helper.SimpleItemTouchHelperCallback;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.models.ProductModel;
import com.parse.ParseBackEnd;
import com.parse.ParseQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J35 history: browse, search, delete, clear, rename, move to list. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Product names as the fetched products and the history rows show them. CREPES is never
     * fetched: it is stored by name only.
     */
    private static final String FLOCONS = "Flocons d'avoine complets bio";
    private static final String PETALES = "Pétales de maïs au chocolat";
    private static final String CREPES = "Crêpes au lait et à l'oeuf";

    @Before
    public void setUp() throws Exception {
        ParseBackEnd.reset();
        Screens.installProviders();
        stubserver.StubServer.start();
        AccountsTest.signUp("lucie@exemple.fr");
    }

    /** A saved list whose products went into history as the scanner adds them: barcodes are fetched, names kept. */
    private static ProductListModel savedList(String name, String... products) throws Exception {
        ProductListModel list = new ProductListModel(name, ProductListModel.Type.NORMAL);
        for (String p : products) {
            // Thirteen-digit strings are treated as barcodes and fetched. Any other text becomes a
            // product with that name and no barcode, which lets the search test choose its own
            // names.
            ProductModel product = p.matches("\\d{13}") ? Screens.fetched(p, list.getUUID()) : new ProductModel(p, "", list.getUUID());
            list.addProduct(product, false, true);
        }
        list.save();
        return list;
    }

    private static Activity openHistory() throws Exception {
        // Two rows by default: one list that is not deleted, plus the history row at the bottom.
        return openHistory(2);
    }

    /** Opens the app on its lists tab and, once it shows that many rows and the history has loaded, taps the last row, the history. */
    private static Activity openHistory(int rows) throws Exception {
        Activity tabs = Screens.launch(null);
        tabs.findViewById(R.id.listsButton).performClick();
        ListView lists = tabs.findViewById(R.id.listView);
        // Waits both for the rows and for HistoryManager to finish loading, so the history opens
        // with every product already known.
        await(() -> lists.getOnItemClickListener() != null && lists.getAdapter() != null && lists.getAdapter().getCount() >= rows
                && HistoryManager.getInstance().state == HistoryManager.State.LOADED);
        Screens.idle();
        // The history row is always last in the lists tab, whatever the number of lists.
        lists.performItemClick(null, lists.getAdapter().getCount() - 1, 0);
        Activity history = Screens.follow(shadowOf(tabs).getNextStartedActivity());
        assertTrue(history instanceof HistoryActivity);
        return history;
    }

    private static RecyclerView rows(Activity history) {
        return history.findViewById(R.id.historyListView);
    }

    private static List<String> names(Activity history) {
        RecyclerView recycler = rows(history);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            recycler.scrollToPosition(i);
            Screens.idle();
            names.add(((TextView) recycler.getLayoutManager().findViewByPosition(i).findViewById(R.id.productName)).getText().toString());
        }
        return names;
    }

    private static View row(Activity history, String name) {
        int position = names(history).indexOf(name);
        rows(history).scrollToPosition(position);
        Screens.idle();
        return rows(history).getLayoutManager().findViewByPosition(position);
    }

    private static String count(Activity history) {
        return ((TextView) history.findViewById(R.id.historyProductCount)).getText().toString();
    }

    private static void answer(int button) {
        // Clicks the given button of the most recently shown dialog, then idles so the change it
        // triggers is applied before the caller asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Screens.idle();
    }

    /** The displayInHistory flag of each stored product with that name. */
    private static List<Boolean> shownInHistory(String name) throws Exception {
        List<Boolean> shown = new ArrayList<>();
        // One flag per stored product with that name, in query order. Two copies of one product
        // therefore give two entries.
        for (ProductModel p : ParseQuery.<ProductModel>getQuery("ProductModel").whereEqualTo("name", name).find()) {
            shown.add(p.getBoolean("displayInHistory"));
        }
        return shown;
    }

    @Test
    public void historyRowOpensTheScannedProductsNewestFirstWithTheirCount() throws Exception {
        // FLOCONS is scanned first in Courses and again later in Goûter. Only the first copy stays
        // in history, so FLOCONS keeps the place of its first scan and comes after the newer
        // PETALES.
        savedList("Courses", "3760091721013", "3250390210450");
        savedList("Goûter", "3760091721013");
        Activity history = openHistory();

        assertEquals(string(R.string.history_list_name), ((TextView) history.findViewById(R.id.historyListName)).getText().toString());
        assertEquals("2 " + string(R.string.productlist_products), count(history));
        assertEquals(List.of(PETALES, FLOCONS), names(history));
        // The same product scanned again is shown once: the later copy is hidden from history.
        assertEquals(List.of(true, false), shownInHistory(FLOCONS));
    }

    @Test
    public void searchKeepsNamesHoldingEveryTermWithoutTheirPlural() throws Exception {
        savedList("Courses", "Lait demi-écrémé", "Oeufs frais", CREPES, "3760091721013");
        Activity history = openHistory();
        EditText search = history.findViewById(R.id.productSearchField);

        // "oeufs" is looked for as "oeuf".
        search.setText("lait, oeufs");
        Screens.idle();
        assertEquals(List.of(CREPES), names(history));
        assertEquals("1 " + string(R.string.productlist_product), count(history));

        // Upper-case input still matches, so the comparison ignores case.
        search.setText("FLOCONS");
        Screens.idle();
        assertEquals(List.of(FLOCONS), names(history));

        search.setText("");
        Screens.idle();
        assertEquals(4, names(history).size());
    }

    @Test
    public void swipeAsksThenHidesTheEntryAndClearHidesAll() throws Exception {
        savedList("Courses", "3760091721013", "3250390210450", CREPES);
        Activity history = openHistory();
        RecyclerView recycler = rows(history);
        // Built around the screen's own adapter so onSwiped can be called directly. The direction
        // is passed as 0.
        SimpleItemTouchHelperCallback swipe = new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) recycler.getAdapter());

        swipe.onSwiped(recycler.getChildViewHolder(row(history, PETALES)), 0);
        Screens.idle();
        // The neutral button cancels: the entry stays and all three rows remain.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(3, names(history).size());

        swipe.onSwiped(recycler.getChildViewHolder(row(history, PETALES)), 0);
        Screens.idle();
        assertEquals(string(R.string.productlist_delete_product), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(FLOCONS, CREPES), names(history));
        assertEquals("2 " + string(R.string.productlist_products), count(history));
        // The hidden product is still stored, with its flag now false. FLOCONS is untouched.
        assertEquals(List.of(false), shownInHistory(PETALES));
        assertEquals(List.of(true), shownInHistory(FLOCONS));

        history.findViewById(R.id.clearHistoryBtn).performClick();
        Screens.idle();
        // Clearing sets every remaining entry's flag to false. The search afterwards finds
        // nothing, so hidden products are not searched.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0 " + string(R.string.productlist_product), count(history));
        assertEquals(List.of(false), shownInHistory(FLOCONS));
        assertEquals(List.of(false), shownInHistory(CREPES));
        ((EditText) history.findViewById(R.id.productSearchField)).setText("flocons");
        Screens.idle();
        assertEquals(List.of(), names(history));
    }

    @Test
    public void renameChangesTheNameAndTappingOpensTheProductSheet() throws Exception {
        savedList("Courses", "3760091721013");
        Activity history = openHistory();

        row(history, FLOCONS).findViewById(R.id.expandBtn).performClick();
        Screens.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Flocons du matin");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Flocons du matin"), names(history));
        assertEquals(List.of(true), shownInHistory("Flocons du matin"));

        // Tapping the name starts the product sheet, which is followed to check it shows the new
        // name.
        row(history, "Flocons du matin").findViewById(R.id.productName).performClick();
        Intent sheet = shadowOf(history).getNextStartedActivity();
        assertEquals(ProductInformationActivity.class.getName(), sheet.getComponent().getClassName());
        assertTrue(Screens.texts(Screens.follow(sheet)).contains("Flocons du matin"));
    }

    @Test
    public void moveToListAddsACopyToTheOnlyListOrTheChosenOne() throws Exception {
        ProductListModel scanned = savedList("Anciennes courses", "3760091721013");
        // Marks the list that holds the scanned product as deleted. Courses is then the only list
        // a product can be moved to.
        scanned.put("deleted", true);
        scanned.save();
        ProductListModel courses = savedList("Courses");
        Activity history = openHistory();

        row(history, FLOCONS).findViewById(R.id.moveToListBtn).performClick();
        // With a single list, the copy is added straight away without a dialog, and only the toast
        // signals it.
        await(() -> "Le produit a bien été ajouté !".equals(ShadowToast.getTextOfLatestToast()));
        assertCopied(courses, "Courses");

        ProductListModel gouter = savedList("Goûter");
        // With a second list pinned before the tap, the move now asks through a dialog holding a
        // Spinner of list names.
        gouter.pinInBackground("kPIN_PRODUCT_LIST");
        Screens.idle();
        row(history, FLOCONS).findViewById(R.id.moveToListBtn).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Spinner spinner = (Spinner) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        spinner.setSelection(position(spinner, "Goûter"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertCopied(gouter, "Goûter");
        // The second move only adds to Goûter; Courses keeps its single copy.
        assertEquals(1, listNamed("Courses").getProducts().size());
        // Moving copies the product into a list without adding a second history entry.
        assertEquals(List.of(FLOCONS), names(history));
    }

    @Test
    public void moveToListWithoutAnyListSaysSo() throws Exception {
        ProductListModel scanned = savedList("Anciennes courses", "3760091721013");
        scanned.put("deleted", true);
        scanned.save();
        // One row: the deleted list is not shown, leaving only the history row.
        Activity history = openHistory(1);

        row(history, FLOCONS).findViewById(R.id.moveToListBtn).performClick();
        await(() -> string(R.string.scanner_no_list_found).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchWorksWhenTheHistoryWasStillLoadingAsTheScreenOpened() throws Exception {
        savedList("Courses", "3760091721013", "3250390210450");
        // Loading starts before the screen is built, so the activity opens while the state is not
        // yet LOADED. The search must still work once loading finishes.
        HistoryManager.getInstance().instantiateHistory(RuntimeEnvironment.getApplication());
        HistoryManager.getInstance().loadHistoryProducts(null);
        Activity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        await(() -> HistoryManager.getInstance().state == HistoryManager.State.LOADED);

        ((EditText) history.findViewById(R.id.productSearchField)).setText("flocons");
        Screens.idle();
        assertEquals(List.of(FLOCONS), names(history));
    }

    private static void assertCopied(ProductListModel list, String name) throws Exception {
        // Reads the list back by name with its products included. It expects exactly one copy of
        // FLOCONS with quantity 1 and the target list's UUID.
        List<ProductModel> copied = listNamed(name).getProducts();
        assertEquals(1, copied.size());
        assertEquals(FLOCONS, copied.get(0).getName());
        assertEquals(1, copied.get(0).getQuantity());
        assertEquals(list.getUUID(), copied.get(0).getListUUID());
    }

    private static int position(Spinner spinner, String name) {
        // The spinner items are compared as list names. Returns -1 when no item matches.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (name.equals(spinner.getAdapter().getItem(i))) return i;
        }
        return -1;
    }

    private static ProductListModel listNamed(String name) throws Exception {
        // Returns the first stored list with that name, with its products fetched so getProducts
        // can read them.
        return ParseQuery.<ProductListModel>getQuery("ProductListModel").whereEqualTo("name", name).include("products").getFirst();
    }
}
