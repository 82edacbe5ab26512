/*
 * Drives the store selection screen as the list screen's buy button would open it, and checks the
 * cart it prices, the deep link a franprix order opens, the SMS order and the failure messages.
 * The order helper signs a user up and can save an address on that user. It then pins a list of
 * products, reads it back through WebService's cache and builds the same intent extras as the buy
 * button. StubServer is started before each test. The tests then poll the availability text until
 * a price or a failure shows.
 */
package com.fenbeto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbeto.app.activities.StoreSelectorActivity;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.models.ProductModel;
import com.fenbeto.app.services.WebService;
import com.parse.ParseBackEnd;
import com.parse.ParseUser;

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

/** J36: ordering a list, from the screen the list's buy button opens. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private static final String RIVOLI = "12 Rue de Rivoli, 75004 Paris, France";
    private static final String SAINT_GERMAIN = "48 Boulevard Saint-Germain, 75005 Paris, France";
    private static final String FLOCONS = "3760091721013", JAMBON = "3302062009180", SARDINES = "3564700033296";

    @Before
    public void setUp() throws Exception {
        ParseBackEnd.reset();
        Screens.installProviders();
        // The cart, suggestion and link assertions below all wait on replies to the requests the
        // store screen makes once it is set up.
        stubserver.StubServer.start();
    }

    /** Signs a user up with that saved address, and opens the store screen as the list screen does for its pinned list. */
    private static Activity order(String address, String... eanAndQuantity) throws Exception {
        ParseUser user = AccountsTest.signUp("claire@exemple.fr");
        // A null address leaves the user without one, so those tests type or pick the address on
        // the screen.
        if (address != null) {
            user.put("address", address);
            user.save();
        }
        ProductListModel list = new ProductListModel("Courses", ProductListModel.Type.NORMAL);
        // The varargs alternate EAN and quantity, so the loop steps by two. For example
        // ("A","2","B","1") makes two products with quantities 2 and 1, and the intent below then
        // carries "A-2" and "B-1". An odd count makes the index step past the end and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < eanAndQuantity.length; i += 2) {
            ProductModel product = new ProductModel("Produit " + eanAndQuantity[i], eanAndQuantity[i], list.getUUID());
            product.setQuantity(Integer.parseInt(eanAndQuantity[i + 1]));
            list.getProducts().add(product);
        }
        // The list is pinned under the label kPIN_CURRENT_LIST_ID and read back through
        // WebService.getCachedCurrentList, so the intent is built from the list the cache returns.
        list.pinInBackground("kPIN_CURRENT_LIST_ID");
        // A one-slot array lets the callback lambda store the list, since a lambda cannot assign a
        // local variable. The slot stays null until the callback runs, which the idle call below
        // lets happen.
        final ProductListModel[] pinned = new ProductListModel[1];
        WebService.getCachedCurrentList((l, e) -> pinned[0] = l);
        Screens.idle();
        // As ProductListActivity's buy button builds it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreSelectorActivity.class);
        // The message fills the shipping template with the list's readable text. The product extra
        // holds one "EAN-quantity" string per product, in the list's order.
        intent.putExtra("message", String.format(RuntimeEnvironment.getApplication().getString(R.string.productlist_shipping_message_content), pinned[0].toHumanReadableList()));
        ArrayList<String> mArray = new ArrayList<String>();
        for (ProductModel product : pinned[0].getProducts()) {
            mArray.add(product.getEan13() + "-" + product.getQuantity());
        }
        intent.putExtra("ArrayListOfProduct", mArray);
        // setup() takes the screen through creation to a resumed, visible state, so the lookups it
        // starts are already running when the caller begins to wait.
        return Robolectric.buildActivity(StoreSelectorActivity.class, intent).setup().get();
    }

    private static String availability(Activity screen) {
        return ((TextView) screen.findViewById(R.id.productAvailabilityTextView)).getText().toString();
    }

    private static void waitForCart(Activity screen) throws InterruptedException {
        // Polls until the text shows a euro amount or starts with the "Oups" of the no-product
        // case. Any other text, such as "Calcul du panier..." while a lookup runs, keeps it
        // waiting.
        Screens.await(() -> availability(screen).contains("€") || availability(screen).startsWith("Oups"));
    }

    private static String clickFranprix(Activity screen) {
        // Returns the latest toast after the click, which may be one left by an earlier click if
        // this click shows none.
        screen.findViewById(R.id.franprix).performClick();
        Screens.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void savedAddressPricesTheCartAndFranprixOrderOpensTheDeepLink() throws Exception {
        Activity screen = order(RIVOLI, FLOCONS, "2", JAMBON, "1");
        waitForCart(screen);
        assertEquals("Total du panier : 7.45€", availability(screen));

        // The first toast only signals loading. The link is started later, so the test waits for
        // it before taking it.
        assertEquals("Chargement...", clickFranprix(screen));
        Screens.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Any digits are accepted after the fixed prefix of the order id. The saved address must
        // appear percent-encoded, with spaces as %20 and commas kept.
        assertTrue(link.getDataString(), link.getDataString().matches("https://franprix\\.app\\.link/partner\\?origin=application/fenbeto"
                + "&orderId=3301-\\d+&address=12%20Rue%20de%20Rivoli,%2075004%20Paris,%20France"));
    }

    @Test
    public void typedAddressSuggestsPlacesAndThePickedOneIsSavedAndPriced() throws Exception {
        // With no saved address, the cart is only priced after an address is picked.
        Activity screen = order(null, FLOCONS, "1", JAMBON, "1", SARDINES, "3");
        AutoCompleteTextView address = screen.findViewById(R.id.autoCompleteTextView);
        address.performClick();
        address.setText("saint-germain");
        Screens.await(() -> {
            try {
                return address.getAdapter().getCount() > 0;
            } catch (NullPointerException noAnswerYet) {
                return false;
            }
        });
        // Exactly one suggestion is expected for the typed text; the key presses below pick it.
        assertEquals(1, address.getAdapter().getCount());
        // Robolectric's window counts as gone, so the list of suggestions is opened here as Android would.
        address.showDropDown();
        Screens.idle();
        // The user moves down to the suggestion and picks it.
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER}) {
            address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            Screens.idle();
        }

        // Logging in again reads the user back from the back end, showing that the picked
        // suggestion was saved on it.
        assertEquals(SAINT_GERMAIN, ParseUser.logIn("claire@exemple.fr", "motdepasse").getString("address"));
        waitForCart(screen);
        // Three products were listed, but the cart counts only two as available at the store found
        // for this address.
        assertEquals("2 produit(s) disponible(s) chez franprix\nTotal : 11.14€", availability(screen));
    }

    @Test
    public void anAddressPickedWhileTheSavedOneIsLookedUpPricesOnlyItsOwnStore() throws Exception {
        Activity screen = order(RIVOLI, FLOCONS, "1", JAMBON, "1", SARDINES, "3");
        // The saved address starts a lookup. Waiting for "Calcul du panier..." makes the pick
        // happen while that lookup is still running.
        Screens.await(() -> availability(screen).equals("Calcul du panier..."));
        // The click goes straight to onItemClick, at position 0, with a list whose only item is
        // the second address.
        ListView suggestions = new ListView(screen);
        suggestions.setAdapter(new ArrayAdapter<>(screen, R.layout.list_item, List.of(SAINT_GERMAIN)));
        ((StoreSelectorActivity) screen).onItemClick(suggestions, null, 0, 0);

        String saintGermainCart = "2 produit(s) disponible(s) chez franprix\nTotal : 11.14€";
        Screens.await(() -> availability(screen).equals(saintGermainCart));
        // After the expected text appears, one more idle lets a late answer for the saved address
        // run. The text must still be the picked address's cart.
        Screens.idle();
        assertEquals(saintGermainCart, availability(screen));
    }

    @Test
    public void smsButtonAsksThenSendsTheListText() throws Exception {
        Activity screen = order(null, FLOCONS, "2");
        screen.findViewById(R.id.clac_des_doigts).performClick();
        // The first confirmation is refused with its negative button, so no activity is started.
        // The second one, accepted, opens the SMS.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.clac_des_doigts).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals("sms:0639980000", sms.getDataString());
        // The body is a greeting line followed by one "quantity x name" line per product. Here
        // quantity 2 gives "2x Produit " plus the code.
        assertEquals("Bonjour, je souhaite commander les produits suivants :\n2x Produit " + FLOCONS + "\n", sms.getStringExtra("sms_body"));
    }

    @Test
    public void orderingFailsWhereNoStoreDeliversOrTheStoreSellsNothing() throws Exception {
        Activity screen = order("3 Place Bellecour, 69002 Lyon, France", FLOCONS, "1");
        String unavailable = "Vous ne pouvez malheureusement pas vous faire livrer par Franprix à cette adresse";
        // Each poll clicks the franprix button again and reads the latest toast, so the click is
        // retried until the no-delivery message shows.
        Screens.await(() -> clickFranprix(screen).equals(unavailable));
        assertEquals("livraison indisponible", availability(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The back end is reset again so the second order signs up the same email on an emptied
        // back end.
        ParseBackEnd.reset();
        Activity nothing = order(RIVOLI, SARDINES, "1");
        waitForCart(nothing);
        // When the store sells none of the products, the text shows the Oups message, and an order
        // attempt ends with the error toast instead of a link.
        assertEquals("Oups, aucun produit disponible chez franprix", availability(nothing));
        clickFranprix(nothing);
        Screens.await(() -> "Une erreur est survenue - veuillez réessayer dans quelques instants".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(nothing).getNextStartedActivity());
    }
}
