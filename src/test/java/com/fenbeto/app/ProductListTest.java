/*
 * Exercises the product list screen as reached from the lists tab. It covers how rows show product
 * data, quantity edits, swipe and wipe with undo, drag to reorder, rename and share, adding by
 * name or barcode, the buttons leading to other screens, and reloads on reconnection or push. Each
 * test signs up a user, saves a list "Courses" with products built from
 * stubs/stubserver/products.json, launches the app and taps that list. In the tests' starting
 * lists, rows show the reverse of the saved order. The back end's copy is read with Parse
 * re-initialised without its local datastore, then switched back.
 */
package com.fenbeto.app;

import static com.fenbeto.app.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbeto.app.activities.ProductInformationActivity;
import com.fenbeto.app.activities.ProductListActivity;
import com.fenbeto.app.activities.RecapActivity;
import com.fenbeto.app.activities.StoreSelectorActivity;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.models.ProductModel;
import com.fenbeto.app.utils.Base64Helper;
import com.parse.Parse;
import com.parse.ParseBackEnd;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseQuery;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J14, J16 to J21 and J23: the product list screen, opened from the lists tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProductListTest {

    /**
     * EAN codes used as keys into products.json, and below them the product names those entries
     * give, which rows and stored lists are checked against.
     */
    private static final String OATS = "3760091721013", SARDINES = "3564700033296", WATER = "3256220004176";
    private static final String FLAKES = "Flocons d'avoine complets bio", SARDINE = "Sardines à l'huile d'olive vierge extra",
            EAU = "Eau minérale naturelle";
    /**
     * Set by open(): the launched tabs screen, the list screen it started, and the UUID of the
     * saved list that stored() looks up.
     */
    private Activity tabs;
    private Activity screen;
    private String uuid;

    @Before
    public void setUp() throws Exception {
        ParseBackEnd.reset();
        Screens.installProviders();
        // Every test runs with this user signed up, and the share link checked later names this
        // user as the owner.
        AccountsTest.signUp("lea@exemple.fr");
    }

    /** A product as a fetch from the stand-in server's data leaves it. */
    private static ProductModel fetched(String ean) throws Exception {
        // The name comes from the merged JSON and the list UUID from saveList. getJSONObject
        // throws JSONException if the code has no entry, and the file path is read relative to the
        // directory the tests run from.
        ProductModel product = new ProductModel("", ean, "");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/stubserver/products.json")), "UTF-8"));
        product.mergeFromJson(data.getJSONObject("products").getJSONObject(ean));
        return product;
    }

    /** Saves a list of the user, holding the products in this order. */
    private static ProductListModel saveList(String name, ProductModel... products) throws Exception {
        ProductListModel list = new ProductListModel(name, ProductListModel.Type.NORMAL);
        for (ProductModel product : products) {
            // Each product gets the list's UUID before it is added, and the list is saved to the
            // back end only once all products are in.
            product.setListUUID(list.getUUID());
            list.addProduct(product, false, true);
        }
        list.save();
        return list;
    }

    /** Saves the list "Courses" with the products, then taps it in the lists tab. */
    private void open(ProductModel... products) throws Exception {
        uuid = saveList("Courses", products).getUUID();
        // With a user signed up, launch opens the tabs screen, where the lists button shows that
        // user's lists.
        tabs = Screens.launch(null);
        click(tabs.findViewById(R.id.listsButton));
        ListView lists = tabs.findViewById(R.id.listView);
        // Each list named "Courses" is clicked. The list screen is then taken from the tabs
        // screen's started intents and brought up by Screens.follow.
        for (int i = 0; i < lists.getAdapter().getCount(); i++) {
            if (((ProductListModel) lists.getAdapter().getItem(i)).getName().equals("Courses")) lists.performItemClick(null, i, i);
        }
        Screens.idle();
        screen = Screens.follow(shadowOf(tabs).getNextStartedActivity());
    }

    private RecyclerView rows() {
        return screen.findViewById(R.id.recyclerListView);
    }

    private View row(int position) {
        // Only laid-out rows have a view holder, so this throws NullPointerException for a row off
        // screen. The tall screen set in @Config keeps these short lists on screen.
        return rows().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Moves a finger over the rows from one point to another, pressing first for the given time. */
    private void touch(float x0, float y0, float x1, float y1, long press) {
        // All events share the down time t. After the press, twenty moves 16 ms apart step evenly
        // toward the end point: from x 10 to 1010, the fifth move is at 260. The up event lands
        // exactly on the end point. A press of 0 makes a swipe, while 1000 holds long enough to
        // start a drag.
        long t = SystemClock.uptimeMillis();
        rows().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(press));
        for (int i = 1; i <= 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            rows().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20, 0));
        }
        rows().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        Screens.idle();
        Screens.idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Reads each row's name in screen order, so every row must have a holder (see row).
        for (int i = 0; i < rows().getAdapter().getItemCount(); i++) names.add(text(row(i), R.id.productName));
        return names;
    }

    private void click(View view) {
        view.performClick();
        Screens.idle();
    }

    /** Types the text (if any) in the latest dialog and accepts it. */
    private static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null text accepts the dialog as it stands, as for a confirmation. Otherwise the
        // dialog's view must itself be the EditText, or the cast fails.
        if (text != null) ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    /** Picks an entry of the options menu, which opens in a popup window of its own. */
    @SuppressWarnings("unchecked")
    private void menu(String title) throws Exception {
        click(screen.findViewById(R.id.optionBtn));
        // The popup is a window of its own, so WindowManagerGlobal's private list of root views is
        // read by reflection. The last root added is taken, which is the popup just opened.
        Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = windows.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(windows);
        ListView items = find(roots.get(roots.size() - 1), ListView.class);
        // Each entry whose first TextView matches the title is clicked; with no match nothing is
        // clicked.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) find(items.getChildAt(i), TextView.class)).getText().toString().equals(title)) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        Screens.idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first: returns the view itself if it matches, otherwise the first match among its
        // descendants in child order, or null.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Parse as the app sets it up (local datastore) or as another device of the user without it. */
    private static void localStore(boolean on) {
        Parse.Configuration.Builder parse = new Parse.Configuration.Builder(RuntimeEnvironment.getApplication());
        // Parse is initialised again with a fresh configuration, with or without
        // enableLocalDataStore.
        Parse.initialize((on ? parse.enableLocalDataStore() : parse).build());
    }

    /** The list "Courses" as the back end holds it, read as another device of the user would. */
    private ProductListModel stored() throws Exception {
        localStore(false);
        // The finally turns the local datastore back on even when the query throws, so the screen
        // and later steps run under the app's setup again.
        try {
            // include("products") loads the product objects with the list so their names and
            // quantities can be read.
            return ParseQuery.<ProductListModel>getQuery("ProductListModel").whereEqualTo("UUID", uuid).include("products").getFirst();
        } finally {
            localStore(true);
        }
    }

    private List<String> storedNames() throws Exception {
        List<String> names = new ArrayList<>();
        // Names in the order the back end holds them, which can differ from the order the rows
        // show.
        for (ProductModel product : stored().getProducts()) names.add(product.getName());
        return names;
    }

    @Test
    public void rowsShowNameCategoryOrEanBrandPriceAllergensGradeAndNutrients() throws Exception {
        // A fetched product and a bare one that holds only the water's code.
        open(fetched(OATS), new ProductModel("", WATER, ""));

        // The first two texts on screen are the list name and its product count.
        assertEquals(Arrays.asList("Courses", "2 produits"), Screens.texts(screen).subList(0, 2));
        // The last product of the list comes first; never fetched, it shows its EAN.
        assertEquals("Récupération des informations…", text(row(0), R.id.productName));
        assertEquals(WATER, text(row(0), R.id.productCatOrEan13));
        View oats = row(1);
        assertEquals(Arrays.asList(FLAKES, "Céréales pour petit-déjeuner", "Moulin des Coteaux", "1.89 €", "Gluten"),
                Arrays.asList(text(oats, R.id.productName), text(oats, R.id.productCatOrEan13), text(oats, R.id.productBrandName),
                        text(oats, R.id.productPrice), text(oats, R.id.productAllergens)));
        // The grade image is checked by the drawable resource it was created from.
        assertEquals(R.drawable.nutrition_score_a,
                shadowOf(((ImageView) oats.findViewById(R.id.productNutritionGrades)).getDrawable()).getCreatedFromResId());
        assertTrue(text(oats, R.id.productNutrientsLevels).contains("7.0g matières grasses"));
    }

    @Test
    public void aRowReboundToAProductWithoutCategoryOrCodeHidesItsButtons() throws Exception {
        ProductModel bread = new ProductModel("Pain de campagne", "", "");
        bread.setCategories(new ArrayList<>());
        open(bread, fetched(OATS));
        // Row 0 holds the oats, with both buttons visible. Binding that same holder to position 1,
        // the bread with no code and an empty category list, must hide both, so a reused row does
        // not keep the buttons of the product it showed before.
        RecyclerView.ViewHolder oats = rows().findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, oats.itemView.findViewById(R.id.alternativeBtn).getVisibility());
        rows().getAdapter().bindViewHolder(oats, 1);
        assertEquals("Pain de campagne", text(oats.itemView, R.id.productName));
        assertEquals(Arrays.asList(View.GONE, View.GONE), Arrays.asList(oats.itemView.findViewById(R.id.alternativeBtn).getVisibility(),
                oats.itemView.findViewById(R.id.productInfoBtn).getVisibility()));
    }

    @Test
    public void plusMinusAndTypedQuantitiesAreSavedAndMinusAtOneAsksToDelete() throws Exception {
        open(fetched(OATS), fetched(SARDINES));

        // Row 0 is the sardines and row 1 the oats. Starting from quantity 1, plus, plus, minus
        // leaves 2.
        click(row(0).findViewById(R.id.increaseBtn));
        click(row(0).findViewById(R.id.increaseBtn));
        click(row(0).findViewById(R.id.decreaseBtn));
        assertEquals("2", text(row(0), R.id.quantity));
        ((EditText) row(1).findViewById(R.id.quantity)).setText("6");
        // The back end keeps the saved order, so index 0 is the oats typed to 6 and index 1 the
        // sardines at 2; typing alone, with no click, is saved.
        assertEquals(Arrays.asList(6, 2), Arrays.asList(stored().getProducts().get(0).getQuantity(), stored().getProducts().get(1).getQuantity()));

        ((EditText) row(1).findViewById(R.id.quantity)).setText("1");
        // At quantity 1, minus asks to delete rather than going to 0. Accepting removes the oats
        // from both the screen and the back end.
        click(row(1).findViewById(R.id.decreaseBtn));
        assertEquals("Supprimer ce produit ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(null);
        assertEquals(Arrays.asList(SARDINE), names());
        assertEquals(Arrays.asList(SARDINE), storedNames());
    }

    @Test
    public void swipeAndWipeAreUndoneLastFirst() throws Exception {
        open(fetched(OATS), fetched(SARDINES), fetched(WATER));
        View undo = screen.findViewById(R.id.undoBtn);
        assertEquals(View.INVISIBLE, undo.getVisibility());

        // Rows start as water, sardines, oats. Swiping the middle row across the full width
        // removes the sardines.
        View sardines = row(1);
        touch(10, sardines.getTop() + 20, rows().getWidth() - 10, sardines.getTop() + 20, 0);
        assertEquals(Arrays.asList(EAU, FLAKES), names());
        menu("Vider la liste");
        answer(null);
        assertEquals(Arrays.asList(), storedNames());
        assertEquals("0 produit", Screens.texts(screen).get(1));

        // Undo takes back the latest action first: the wipe, restoring water and oats with undo
        // still shown. The second undo takes back the swipe; undo then hides and all three are
        // stored again, with the sardines last.
        click(undo);
        assertEquals("Annuler l'action « Vider la liste » ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(null);
        assertEquals(Arrays.asList(EAU, FLAKES), names());
        assertEquals(View.VISIBLE, undo.getVisibility());
        click(undo);
        answer(null);
        assertEquals(View.INVISIBLE, undo.getVisibility());
        assertEquals("3 produits", Screens.texts(screen).get(1));
        assertEquals(Arrays.asList(FLAKES, EAU, SARDINE), storedNames());
    }

    @Test
    public void dragIsSavedInTheOrderShown() throws Exception {
        open(fetched(OATS), fetched(SARDINES), fetched(WATER));
        // The top row is held, then dragged below the third.
        touch(10, 20, 10, row(2).getBottom() - 5, 1000);
        // Rows started as water, sardines, oats. Once the drop has been idled through, the rows
        // read sardines, oats, water, and the back end holds the reverse.
        for (int i = 0; i < 3; i++) Screens.idle();
        assertEquals(Arrays.asList(SARDINE, FLAKES, EAU), names());
        assertEquals(Arrays.asList(EAU, FLAKES, SARDINE), storedNames());
    }

    @Test
    public void renameChangesTitleAndListsTabAndShareSendsTheLink() throws Exception {
        open(fetched(OATS));
        menu("Renommer la liste");
        // An empty name is refused with a toast.
        answer("");
        assertEquals("Veuillez saisir un nom.", ShadowToast.getTextOfLatestToast());

        menu("Renommer la liste");
        answer("Courses du samedi");
        assertEquals("Courses du samedi", Screens.texts(screen).get(0));
        // The new name is returned as the screen's result. Handing that result to the tabs screen,
        // as if the list screen had finished, updates the name in the lists tab.
        assertEquals(ProductListActivity.kPRODUCT_LIST_RESULT_UPDATED_NAME, shadowOf(screen).getResultCode());
        shadowOf(tabs).receiveResult(new Intent(tabs, ProductListActivity.class), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Screens.idle();
        ListView lists = tabs.findViewById(R.id.listView);
        assertEquals("Courses du samedi", text(lists.getChildAt(0), R.id.listName));

        menu("Partager la liste");
        // The started intent wraps the ACTION_SEND in EXTRA_INTENT. Its text is a link whose q
        // parameter is Base64 JSON holding the owner and the list UUID.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri link = Uri.parse(send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("fenbeto.example/sharing/shareList.html", link.getHost() + link.getPath());
        JSONObject shared = new JSONObject(Base64Helper.decodeString(link.getQueryParameter("q")));
        assertEquals(Arrays.asList("lea@exemple.fr", uuid), Arrays.asList(shared.getString("owner"), shared.getString("UUID")));
        assertEquals("Courses du samedi", stored().getName());
    }

    @Test
    public void addByNameAddsNewOrHistoryProduct() throws Exception {
        // Saving a second list first puts the sardines in the user's history.
        saveList("Anciennes courses", fetched(SARDINES));
        open(fetched(OATS));

        click(screen.findViewById(R.id.addProductByNameBtn));
        // The empty name is answered first. The next answer goes to whichever dialog is then the
        // latest, with no new tap on the add button.
        answer("");
        answer("Pain de campagne");
        click(screen.findViewById(R.id.addProductByNameBtn));
        answer(SARDINE);

        // Three products: the bread, new, with "N/C" as its category, and the sardines, taken from
        // history together with their brand.
        assertEquals("3 produits", Screens.texts(screen).get(1));
        assertEquals("N/C", text(row(1), R.id.productCatOrEan13));
        assertEquals("Conserverie de l'Iroise", text(row(0), R.id.productBrandName));
        assertEquals(Arrays.asList(FLAKES, "Pain de campagne", SARDINE), storedNames());
    }

    @Test
    public void thirteenDigitsAreFetchedAndAnUnknownCodeAsksForAName() throws Exception {
        // Barcodes are fetched from the server, so it is started here. The typed 13-digit code
        // becomes the fetched sardines at the top row.
        stubserver.StubServer.start();
        open(fetched(OATS));

        click(screen.findViewById(R.id.addProductByNameBtn));
        answer(SARDINES);
        await(() -> names().get(0).equals(SARDINE));
        assertEquals("Conserverie de l'Iroise", text(row(0), R.id.productBrandName));

        click(screen.findViewById(R.id.addProductByNameBtn));
        // A code the server does not know gives a "Produit inconnu" row and a dialog asking for a
        // name. The typed name replaces the row and is stored last.
        answer("2000000000001");
        await(() -> names().get(0).equals("Produit inconnu"));
        assertEquals("Saisissez le nom du produit", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer("Confiture de la ferme");
        assertEquals("Confiture de la ferme", names().get(0));
        assertEquals(Arrays.asList(FLAKES, SARDINE, "Confiture de la ferme"), storedNames());
    }

    @Test
    public void aProductNamedWithItsBarcodeBecomesTheFetchedOneWithItsQuantity() throws Exception {
        stubserver.StubServer.start();
        // The name field holds the oats' code and the code field is empty. After the fetch, the
        // only row is the fetched oats at the quantity 3 set here, and a single product is stored.
        ProductModel named = new ProductModel(OATS, "", "");
        named.setQuantity(3);
        open(named);
        await(() -> names().contains(FLAKES));

        assertEquals(Arrays.asList(FLAKES), names());
        assertEquals("3", text(row(0), R.id.quantity));
        assertEquals(Arrays.asList(FLAKES), storedNames());
    }

    @Test
    public void buyRecapAndSheetButtonsOpenTheirScreens() throws Exception {
        open(fetched(OATS), fetched(SARDINES));

        click(screen.findViewById(R.id.buy_btn));
        Intent buy = shadowOf(screen).getNextStartedActivity();
        assertEquals(StoreSelectorActivity.class.getName(), buy.getComponent().getClassName());
        // The product extra lists "EAN-quantity" in stored order, oats first even though its row
        // is second. The message ends with one "1x name(brand)" line per product.
        assertEquals(Arrays.asList(OATS + "-1", SARDINES + "-1"), buy.getStringArrayListExtra("ArrayListOfProduct"));
        assertTrue(buy.getStringExtra("message").endsWith("1x " + FLAKES + "(Moulin des Coteaux)\n1x " + SARDINE + "(Conserverie de l'Iroise)\n"));

        click(screen.findViewById(R.id.recapBtn));
        Intent recap = shadowOf(screen).getNextStartedActivity();
        assertEquals(RecapActivity.class.getName(), recap.getComponent().getClassName());
        assertEquals("listRecap", recap.getStringExtra("recapType"));
        assertEquals(uuid, recap.getStringExtra("ListUUID"));

        // Tapping the oats' name opens its sheet with name, code, average price and allergens, and
        // tells it to hide the add button.
        click(row(1).findViewById(R.id.productName));
        Intent sheet = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductInformationActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals(Arrays.asList(FLAKES, OATS, "Prix moyen : 1.89 €", "Gluten"), Arrays.asList(sheet.getStringExtra("productName"),
                sheet.getStringExtra("ean"), sheet.getStringExtra("price"), sheet.getStringExtra("allergens")));
        assertFalse(sheet.getBooleanExtra("displayAddBtn", true));
    }

    @Test
    public void unfetchedProductsAreFetchedWhenTheNetworkReturns() throws Exception {
        stubserver.StubServer.start();
        open(fetched(OATS), new ProductModel("", WATER, ""));
        // The water row stays unfetched until a connectivity broadcast arrives; the test then
        // waits for its fetched name.
        assertEquals("Récupération des informations…", names().get(0));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> names().get(0).equals(EAU));
        assertEquals(EAU, names().get(0));
        assertEquals("Source des Aiguilles", text(row(0), R.id.productBrandName));
    }

    @Test
    public void listReloadsOnListUpdatedPush() throws Exception {
        open(fetched(OATS));
        // Another device of the user adds a product to the list, then the back end pushes.
        ProductListModel elsewhere = stored();
        // The water is added to the back end's copy and saved with the local datastore off, so the
        // screen only shows it after it reloads.
        ProductModel water = fetched(WATER);
        water.setListUUID(elsewhere.getUUID());
        elsewhere.addProduct(water, false, true);
        localStore(false);
        elsewhere.save();
        localStore(true);

        // A push whose data has type 1 makes the open list reload. The new water row then comes
        // first, and the count shows two.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, "{\"type\":1}"));
        Screens.idle();
        assertEquals(Arrays.asList(EAU, FLAKES), names());
        assertEquals("2 produits", Screens.texts(screen).get(1));
    }
}
