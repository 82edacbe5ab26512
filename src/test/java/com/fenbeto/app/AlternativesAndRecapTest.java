/*
 * Robolectric tests for the alternatives screen, which offers better-graded products to replace
 * one in a list, and for the recap screen's nutrition-grade pie chart. setUp empties the backend,
 * starts the server that barcode lookups are answered from, and signs a user up. Each test saves
 * lists of fetched products, then reaches a screen the way a user does: the tabs, the lists tab, a
 * list, then a row button. The remaining helpers scroll each RecyclerView row into view before
 * reading it, because rows that are not laid out have no view.
 */
package com.fenbeto.app;

import static com.fenbeto.app.Screens.await;
import static com.fenbeto.app.Screens.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbeto.app.activities.AlternativeProductsActivity;
import com.fenbeto.app.activities.ProductListActivity;
import com.fenbeto.app.activities.RecapActivity;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.models.ProductModel;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.parse.ParseBackEnd;
import com.parse.ParseQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J22 replace by an alternative, J33 alternatives, J34 recap pie chart. */
@RunWith(RobolectricTestRunner.class)
public class AlternativesAndRecapTest {

    /**
     * Product names as the fetched products show them, and as the list and alternatives rows
     * display them.
     */
    private static final String FLOCONS = "Flocons d'avoine complets bio";
    private static final String MUESLI = "Muesli croustillant aux fruits secs";
    private static final String PETALES = "Pétales de maïs au chocolat";

    @Before
    public void setUp() throws Exception {
        ParseBackEnd.reset();
        Screens.installProviders();
        // Started before any test saves a list, since savedList fetches each barcode from it.
        stubserver.StubServer.start();
        AccountsTest.signUp("claire@exemple.fr");
    }

    /** A saved list of products fetched from the product database, as scans leave them. */
    private static ProductListModel savedList(String name, String... eans) throws Exception {
        ProductListModel list = new ProductListModel(name, ProductListModel.Type.NORMAL);
        for (String ean : eans) {
            list.add(ProductListModel.kPRODUCTLIST_PRODUCTS, Screens.fetched(ean, list.getUUID()));
        }
        list.save();
        return list;
    }

    /** Opens the app on its lists tab and taps the list, which opens the list screen. */
    private static Activity openList(ProductListModel list) throws Exception {
        Activity tabs = Screens.launch(null);
        tabs.findViewById(R.id.listsButton).performClick();
        ListView lists = tabs.findViewById(R.id.listView);
        // Tapping before the listener is set, or before the saved list reaches the adapter, would
        // start nothing. position returns -1 until the list appears.
        await(() -> lists.getOnItemClickListener() != null && position(lists, list) >= 0);
        lists.performItemClick(null, position(lists, list), 0);
        Screens.idle();
        return Screens.follow(shadowOf(tabs).getNextStartedActivity());
    }

    private static int position(ListView lists, ProductListModel list) {
        // The null check sits in the loop condition because this runs inside await, possibly
        // before the adapter is set.
        for (int i = 0; lists.getAdapter() != null && i < lists.getAdapter().getCount(); i++) {
            if (list.getUUID().equals(((ProductListModel) lists.getAdapter().getItem(i)).getUUID())) return i;
        }
        return -1;
    }

    /** The product names of the recycler view's rows, each scrolled into view in turn. */
    private static List<String> names(Activity screen, int recyclerId) {
        RecyclerView recycler = screen.findViewById(recyclerId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            // findViewByPosition returns null for a row that is not laid out, so each position is
            // scrolled to and idled first.
            recycler.scrollToPosition(i);
            Screens.idle();
            names.add(((TextView) recycler.getLayoutManager().findViewByPosition(i).findViewById(R.id.productName)).getText().toString());
        }
        return names;
    }

    /** The row showing that product, scrolled into view. */
    private static View row(Activity screen, int recyclerId, String name) {
        // The position comes from names, which scrolls through every row. The view is then
        // scrolled back to that position so the returned row is laid out.
        int position = names(screen, recyclerId).indexOf(name);
        RecyclerView recycler = screen.findViewById(recyclerId);
        recycler.scrollToPosition(position);
        Screens.idle();
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    /** Taps the product's alternatives button and opens the screen the list screen starts. */
    private static Activity alternativesOf(Activity listScreen, String name) throws Exception {
        row(listScreen, R.id.recyclerListView, name).findViewById(R.id.alternativeBtn).performClick();
        // The list screen starts the alternatives screen for a result, so its intent is taken from
        // the for-result queue.
        Intent started = shadowOf(listScreen).getNextStartedActivityForResult().intent;
        return Screens.follow(started);
    }

    @Test
    public void alternativesListBetterGradedProductsOfTheCategory() throws Exception {
        // The one saved barcode gives the row named PETALES. Its alternatives are the two other
        // products of its category with a better grade.
        Activity alternatives = alternativesOf(openList(savedList("Courses", "3250390210450")), PETALES);
        RecyclerView shown = alternatives.findViewById(R.id.alternativeRecyclerView);
        await(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() == 2);

        assertTrue(Screens.texts(alternatives).contains(string(R.string.choose_product_to_replace)));
        // Both alternatives are shown, FLOCONS first and MUESLI second.
        assertEquals(List.of(FLOCONS, MUESLI), names(alternatives, R.id.alternativeRecyclerView));
    }

    @Test
    public void replacePutsTheChosenAlternativeInPlaceOfTheOldOne() throws Exception {
        ProductListModel list = savedList("Courses", "3250390210450");
        Activity listScreen = openList(list);
        Activity alternatives = alternativesOf(listScreen, PETALES);
        RecyclerView shown = alternatives.findViewById(R.id.alternativeRecyclerView);
        await(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() == 2);

        row(alternatives, R.id.alternativeRecyclerView, FLOCONS).findViewById(R.id.replaceBtn).performClick();
        await(alternatives::isFinishing);
        // The two activities are driven separately, so the finished screen's result code and
        // intent are handed to the list screen by hand, as onActivityResult would receive them.
        shadowOf(listScreen).receiveResult(alternatives.getIntent(),
                shadowOf(alternatives).getResultCode(), shadowOf(alternatives).getResultIntent());
        Screens.idle();

        assertEquals(string(R.string.confirmation_replace_product), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(FLOCONS), names(listScreen, R.id.recyclerListView));
        // include("products") fetches the products with the list so their barcodes can be read.
        // Only the chosen alternative's barcode remains, so the old product was replaced rather
        // than added to.
        ProductListModel saved = ParseQuery.<ProductListModel>getQuery("ProductListModel").include("products").getFirst();
        List<String> eans = new ArrayList<>();
        for (ProductModel product : saved.getProducts()) eans.add(product.getEan13());
        assertEquals(List.of("3760091721013"), eans);
    }

    @Test
    public void alternativesAskTheCategorySiteAndCloseWhenNoneIsBetter() throws Exception {
        Activity listScreen = openList(savedList("Courses", "3378500040312", "3302062009180"));

        // An "fr:" category is looked up on the French site: the d-graded spread beats the e-graded one.
        Activity alternatives = alternativesOf(listScreen, "Pâte à tartiner cacao et noisettes");
        RecyclerView shown = alternatives.findViewById(R.id.alternativeRecyclerView);
        await(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Pâte à tartiner noisettes bio sans huile de palme"), names(alternatives, R.id.alternativeRecyclerView));

        // No better ham than this one: the screen closes with no_product_found.
        alternatives = alternativesOf(listScreen, "Jambon de Paris supérieur découenné");
        // With no better product, the screen finishes by itself, shows no_product_found and sets
        // RESULT_CANCELED, so the list screen has nothing to replace.
        await(alternatives::isFinishing);
        assertEquals(string(R.string.no_product_found), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(alternatives).getResultCode());
    }

    @Test
    public void recapShowsShareOfGradesAndAddsAListSwitchedOn() throws Exception {
        // Saved before Courses and not opened: its products join the recap only once its switch is
        // turned on.
        savedList("Goûter", "3596711008321", "3378500040312");
        Activity listScreen = openList(savedList("Courses", "3760091721013", "3560070154425", "3250390210450"));
        listScreen.findViewById(R.id.recapBtn).performClick();
        Activity recap = Screens.follow(shadowOf(listScreen).getNextStartedActivity());
        Screens.idle();

        PieChart chart = recap.findViewById(R.id.nutriPieChart);
        assertEquals("3 " + string(R.string.productlist_products), ((TextView) recap.findViewById(R.id.nbrProducts)).getText().toString());
        // The three Courses products are graded A, B and D. Two of three are A or B, about 67%,
        // which selects fifty_percent_a_b_products.
        assertEquals(string(R.string.fifty_percent_a_b_products), ((TextView) recap.findViewById(R.id.bilanTextView)).getText().toString());
        assertEquals("A1.0 B1.0 D1.0", slices(chart.getData().getDataSet()));
        // With no C product, the third slice takes bar_d. Colours therefore follow the grades
        // present, not five fixed slots.
        int[] colours = {R.color.bar_a, R.color.bar_b, R.color.bar_d};
        for (int i = 0; i < colours.length; i++) {
            assertEquals(recap.getColor(colours[i]), chart.getData().getDataSet().getColor(i));
        }

        ListView lists = recap.findViewById(R.id.listView);
        // Only the rows currently laid out are scanned. The recap lists both saved lists, and the
        // row named Goûter has its switch turned on.
        for (int i = 0; i < lists.getChildCount(); i++) {
            if (((TextView) lists.getChildAt(i).findViewById(R.id.listName)).getText().toString().equals("Goûter")) {
                ((Switch) lists.getChildAt(i).findViewById(R.id.listSwitch)).setChecked(true);
            }
        }
        Screens.idle();
        // Goûter adds two E products, giving 5 in all with 2 of 5, 40%, graded A or B. The summary
        // flips to less_than_fifty_percent_a_b_products, and an E slice of 2 is added.
        assertEquals("5 " + string(R.string.productlist_products), ((TextView) recap.findViewById(R.id.nbrProducts)).getText().toString());
        assertEquals(string(R.string.less_than_fifty_percent_a_b_products), ((TextView) recap.findViewById(R.id.bilanTextView)).getText().toString());
        assertEquals("A1.0 B1.0 D1.0 E2.0", slices(chart.getData().getDataSet()));
    }

    /** Opens the recap with the extras the list screen's recap button gives it: its type and the chosen list. */
    private static Activity recap(String type, String listUUID) {
        // Builds the recap directly rather than from a list screen, so a test can pass any type
        // and any list UUID, including one that matches no list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecapActivity.class)
                .putExtra("recapType", type).putExtra("ListUUID", listUUID);
        Activity recap = Robolectric.buildActivity(RecapActivity.class, intent).setup().get();
        Screens.idle();
        return recap;
    }

    @Test
    public void recapOfAUserWithoutListsShowsNone() throws Exception {
        // No stored list has this UUID, and signUp created none, so the list view has no rows.
        Activity recap = recap("listRecap", "liste-absente");
        assertEquals(0, ((ListView) recap.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void generalRecapCountsEachListOnceWhenTheChosenOneIsOffScreen() throws Exception {
        // Five lists, each holding one apple graded a, saved in this order.
        for (String name : new String[]{"Lundi", "Mardi", "Mercredi", "Jeudi", "Vendredi"}) {
            ProductListModel list = new ProductListModel(name, ProductListModel.Type.NORMAL);
            ProductModel apple = new ProductModel("Pomme", "", list.getUUID());
            apple.setNutritionGrade("a");
            list.addProduct(apple, false, true);
            list.save();
        }
        // The query is sorted newest first, so the last row is the list created first. Its UUID is
        // passed as the chosen list.
        List<ProductListModel> rows = ParseQuery.<ProductListModel>getQuery("ProductListModel").addDescendingOrder("createdAt").find();
        Activity recap = recap("generalRecap", rows.get(rows.size() - 1).getUUID());
        // Five products means each list was counted once. The chosen list was not added a second
        // time.
        assertEquals("5 " + string(R.string.productlist_products), ((TextView) recap.findViewById(R.id.nbrProducts)).getText().toString());
    }

    /**
     * Joins each entry's label with its float value, separated by spaces. For example, entries
     * A=1, B=1 and D=1 give "A1.0 B1.0 D1.0".
     */
    private static String slices(PieDataSet set) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < set.getEntries().size(); i++) {
            text.append(i == 0 ? "" : " ").append(set.getEntries().get(i).getLabel()).append(set.getEntries().get(i).getValue());
        }
        return text.toString();
    }
}
