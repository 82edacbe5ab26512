package com.fenbeto.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbeto.app.activities.HistoryActivity;
import com.fenbeto.app.activities.ProductInformationActivity;
import com.fenbeto.app.adapters.HistoryProductAdapter;
import com.fenbeto.app.fragments.ListsFragment;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.models.ProductModel;
import com.parse.ParseBackEnd;
import com.parse.ParseQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J35: the history screen as the lists tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void setUp() throws Exception {
        ParseBackEnd.reset();
        Screens.installProviders();
    }

    /** A user who signed up (default list as current list) and scanned these products into it. */
    private static ProductListModel scanned(String... names) throws Exception {
        AccountsTest.signUp("claire@exemple.fr");
        ListsFragment.createDefaultList(RuntimeEnvironment.getApplication());
        ProductListModel list = ParseQuery.<ProductListModel>getQuery("ProductListModel").getFirst();
        for (int i = 0; i < names.length; i++) {
            list.addProduct(new ProductModel(names[i], "300000000000" + i, list.getUUID()));
        }
        Screens.idle();
        return list;
    }

    /** Opens the lists tab and taps its last row, the history. */
    private static HistoryActivity openHistory(List<String> details) throws Exception {
        Activity tabs = Screens.launch(null);
        tabs.findViewById(R.id.listsButton).performClick();
        Screens.idle();
        ListView rows = tabs.findViewById(R.id.listView);
        int last = rows.getAdapter().getCount() - 1;
        details.add(((TextView) rows.getAdapter().getView(last, null, rows).findViewById(R.id.listDetails)).getText().toString());
        shadowOf(rows).performItemClick(last);
        return (HistoryActivity) Screens.follow(shadowOf(tabs).getNextStartedActivity());
    }

    private static List<String> names(Activity history) {
        RecyclerView rows = history.findViewById(R.id.historyListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.productName)).getText().toString());
        }
        return names;
    }

    private static String count(Activity history) {
        return ((TextView) history.findViewById(R.id.historyProductCount)).getText().toString();
    }

    private static void tapInRow(Activity history, int row, int id) {
        ((RecyclerView) history.findViewById(R.id.historyListView)).getChildAt(row).findViewById(id).performClick();
        Screens.idle();
    }

    private static void click(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        Screens.idle();
    }

    private static long shownInHistory() throws Exception {
        return ParseQuery.getQuery("ProductModel").whereEqualTo("displayInHistory", true).count();
    }

    @Test
    public void historyScreenSearchesRenamesOpensMovesHidesAndClears() throws Exception {
        scanned("Lait entier", "Oeufs bio", "Flan lait et oeuf").removeAllProducts();
        List<String> details = new ArrayList<>();
        HistoryActivity history = openHistory(details);
        assertEquals("3 produits scannés", details.get(0));
        assertEquals("3 produits", count(history));
        assertEquals(List.of("Flan lait et oeuf", "Oeufs bio", "Lait entier"), names(history));

        EditText search = history.findViewById(R.id.productSearchField);
        search.setText("lait, oeufs");
        Screens.idle();
        assertEquals(List.of("Flan lait et oeuf"), names(history));
        assertEquals("1 produit", count(history));
        search.setText("");
        Screens.idle();

        tapInRow(history, 0, R.id.expandBtn);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Flan maison");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Flan maison", names(history).get(0));
        assertEquals("Flan maison", ParseQuery.getQuery("ProductModel").whereEqualTo("ean13", "3000000000002").getFirst().getString("name"));

        tapInRow(history, 0, R.id.productName);
        Intent sheet = shadowOf(history).getNextStartedActivity();
        assertEquals(ProductInformationActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals("Flan maison", sheet.getStringExtra("productName"));

        tapInRow(history, 1, R.id.moveToListBtn);
        assertEquals("Le produit a bien été ajouté !", ShadowToast.getTextOfLatestToast());
        ProductListModel saved = ParseQuery.<ProductListModel>getQuery("ProductListModel").getFirst();
        assertEquals(1, saved.getProducts().size());
        assertEquals("Oeufs bio", saved.getProducts().get(0).getName());

        ((HistoryProductAdapter) ((RecyclerView) history.findViewById(R.id.historyListView)).getAdapter()).onItemDismiss(2);
        Screens.idle();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Flan maison", "Oeufs bio"), names(history));
        assertEquals(2, shownInHistory());

        history.findViewById(R.id.clearHistoryBtn).performClick();
        Screens.idle();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(), names(history));
        assertEquals("0 produit", count(history));
        assertEquals(0, shownInHistory());
    }

    @Test
    public void moveToListAsksWhichListWhenThereAreSeveral() throws Exception {
        scanned("Lait entier");
        Thread.sleep(5);
        ProductListModel apero = new ProductListModel("Apéro", ProductListModel.Type.NORMAL);
        apero.save();
        Thread.sleep(5);
        new ProductListModel("Fête", ProductListModel.Type.NORMAL).save();
        HistoryActivity history = openHistory(new ArrayList<>());
        tapInRow(history, 0, R.id.moveToListBtn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner spinner = (Spinner) shadowOf(dialog).getView();
        assertEquals("Apéro", spinner.getItemAtPosition(1));
        spinner.setSelection(1);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Lait entier", ParseQuery.<ProductListModel>getQuery("ProductListModel").whereEqualTo("UUID", apero.getUUID())
                .getFirst().getProducts().get(0).getName());
    }
}
