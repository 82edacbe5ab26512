/*
 * Drives the app's tab screen under Robolectric against a back end emptied before each test. Each
 * test signs a user up, saves lists through list() and launches the app through Screens. It then
 * checks the pager and analytics, the tab badges, the share-link dialogs, the lists tab rows and
 * push broadcasts, reading views, toasts, dialogs and back-end queries. Rows are read through
 * listsTab, so the assertions follow the adapter's order. Dialog buttons are pressed through
 * click, which idles the looper afterwards so a button's follow-up work has finished before the
 * next assertion.
 */
package com.fenbeto.app;

import static com.fenbeto.app.Screens.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenbeto.app.activities.HistoryActivity;
import com.fenbeto.app.activities.ListsToRecipesFragmentsManager;
import com.fenbeto.app.activities.ProductListActivity;
import com.fenbeto.app.activities.ProductScannerActivity;
import com.fenbeto.app.fragments.ListsFragment;
import com.fenbeto.app.gcm.FenbetoBroadcasReceiver;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.utils.Base64Helper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.ParseBackEnd;
import com.parse.ParseObject;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseQuery;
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

/** J9 tabs, J10 badges, J11 shared lists, J13 lists tab, J41 push. */
@RunWith(RobolectricTestRunner.class)
public class TabsAndListsTest {

    @Before
    public void setUp() throws Exception {
        // Empties the back end so users, lists and flagged items saved by one test never show up
        // in the next.
        ParseBackEnd.reset();
        Screens.installProviders();
    }

    /** Saves a list of the current user; lists saved in turn differ in creation time. */
    private static ProductListModel list(String name) throws Exception {
        ProductListModel list = new ProductListModel(name, ProductListModel.Type.NORMAL);
        list.save();
        // The 5 ms pause gives each saved list a later creation time than the one before. Tests
        // rely on this for newest-first order: "Semaine" then "Apéro" must show as Apéro, Semaine.
        Thread.sleep(5);
        return list;
    }

    /** The names on the rows of the lists tab, top to bottom. */
    private static List<String> listsTab(Activity tabs) {
        ListView rows = tabs.findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        // Each row is built by getView with a null convertView, so the name comes from the
        // adapter's own binding of that position. Views that are off screen or recycled play no
        // part. The adapter's last row is the history entry.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            names.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.listName)).getText().toString());
        }
        return names;
    }

    private static String link(String json) {
        // The list's sharable JSON is Base64-encoded, then URI-encoded, so Base64 characters such
        // as "/" and "+" stay inside one path segment of the link.
        return "https://share.example/" + Uri.encode(Base64Helper.encodeString(json));
    }

    private static void click(int which) {
        // Acts on the most recent alert dialog, so it must come straight after the action that
        // opened the dialog. Idling afterwards runs the click's handler and any queued work.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        Screens.idle();
    }

    @Test
    public void tabButtonsMoveThePagerAndLogAndBackReturnsHome() throws Exception {
        AccountsTest.signUp("claire@exemple.fr");
        Activity tabs = Screens.launch(null);
        ViewPager pager = tabs.findViewById(R.id.viewPager);
        int[] buttons = {R.id.listsButton, R.id.recipesButton, R.id.consumerTestsButton, R.id.promotionsButton, R.id.homeButton};
        String[] titles = {"Listes", "Catalogue", "Test Conso", "Co-Création", "Home"};
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(tabs);
        // Buttons are tapped in pager order starting from the lists button. The pager opens on
        // item 0, so the expected item (i + 1) % 5 gives lists 1, catalogue 2, tests 3, promotions
        // 4, and home wraps to 0. Each tap must log a "screenSelection" event whose item name is
        // the matching title.
        for (int i = 0; i < buttons.length; i++) {
            tabs.findViewById(buttons[i]).performClick();
            Screens.idle();
            assertEquals((i + 1) % 5, pager.getCurrentItem());
            List<FirebaseAnalytics.Event> events = analytics.getLoggedEvents();
            FirebaseAnalytics.Event last = events.get(events.size() - 1);
            assertEquals("screenSelection", last.name);
            assertEquals(titles[i], last.params.getString(FirebaseAnalytics.Param.ITEM_NAME));
        }

        tabs.findViewById(R.id.consumerTestsButton).performClick();
        // Back from a page other than the first returns the pager to item 0 and keeps the activity
        // open. A second back, on item 0, finishes it.
        tabs.onBackPressed();
        Screens.idle();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(tabs.isFinishing());
        tabs.onBackPressed();
        assertTrue(tabs.isFinishing());

        tabs.findViewById(R.id.directScanBtn).performClick();
        Intent scan = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ProductScannerActivity.class.getName(), scan.getComponent().getClassName());
        // The scan button must start the scanner in information mode, read from the "scanType"
        // extra.
        assertEquals(ProductScannerActivity.viewType.informationScanner, scan.getSerializableExtra("scanType"));
    }

    @Test
    public void badgesCountFlaggedItemsBeyondTheBaselineStoredWhenTheTabOpens() throws Exception {
        // Three flagged promoted products and one flagged surveyable product are saved before
        // sign-up, plus one stand-up product whose flag is false. Only flagged items count, so the
        // badges read 3 and 1 and the stand-up badge stays invisible.
        for (String cls : new String[]{"PromotedProductModel", "PromotedProductModel", "PromotedProductModel", "SurveyableProduct"}) {
            ParseObject item = new ParseObject(cls);
            item.put("badgeIncrement", true);
            ParseBackEnd.save(item);
        }
        ParseObject unflagged = new ParseObject("StandUpProduct");
        unflagged.put("badgeIncrement", false);
        ParseBackEnd.save(unflagged);
        AccountsTest.signUp("claire@exemple.fr");

        Activity tabs = Screens.launch(null);
        TextView promoted = tabs.findViewById(R.id.badgePromotedProducts);
        assertEquals(View.VISIBLE, promoted.getVisibility());
        assertEquals("3", promoted.getText().toString());
        assertEquals("1", ((TextView) tabs.findViewById(R.id.badgeTestableProducts)).getText().toString());
        assertEquals(View.INVISIBLE, tabs.findViewById(R.id.badgeStandUpProducts).getVisibility());

        // Moving to another tab must hide the promoted badge.
        tabs.findViewById(R.id.recipesButton).performClick();
        Screens.idle();
        assertEquals(View.INVISIBLE, promoted.getVisibility());

        // One more flagged promoted item makes four in all, yet the badge reads 1. The count now
        // starts from the 3 stored when that tab was opened, so 4 - 3 = 1. The testable badge
        // still reads 1 because its tab was never opened.
        ParseObject item = new ParseObject("PromotedProductModel");
        item.put("badgeIncrement", true);
        ParseBackEnd.save(item);
        tabs = Screens.launch(null);
        assertEquals("1", ((TextView) tabs.findViewById(R.id.badgePromotedProducts)).getText().toString());
        assertEquals("1", ((TextView) tabs.findViewById(R.id.badgeTestableProducts)).getText().toString());
    }

    @Test
    public void sharedListLinkOffersTheListAndAcceptPutsItFirst() throws Exception {
        AccountsTest.signUp("paul@exemple.fr");
        ProductListModel shared = list("Courses de Paul");
        String link = link(shared.toSharableJson().toString());
        // The owner opening their own list's link gets no dialog.
        Screens.launch(link);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ParseUser.logOut();
        AccountsTest.signUp("claire@exemple.fr");
        list("Semaine");
        // A second user who already has "Semaine" opens the link. The dialog names the sharer's
        // email, and accepting puts the shared list at the top, above the user's own list and the
        // history row.
        Activity tabs = Screens.launch(link);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.liststorecipes_add_shared_list), shadowOf(dialog).getTitle().toString());
        assertEquals("Vous avez été invité à accéder à une liste partagée par paul@exemple.fr",
                shadowOf(dialog).getMessage().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Courses de Paul", "Semaine", string(R.string.history_list_name)), listsTab(tabs));
        // Two list objects come back for this user: their own list and the accepted shared one.
        assertEquals(2, ParseQuery.getQuery("ProductListModel").find().size());

        ParseUser.logOut();
        ParseUser.logIn("paul@exemple.fr", "motdepasse");
        tabs = Screens.launch(null);
        ListView rows = tabs.findViewById(R.id.listView);
        TextView details = rows.getAdapter().getView(0, null, rows).findViewById(R.id.listDetails);
        // Back as the owner, the first row's details must end with the count of people the list is
        // shared with, here 1.
        assertTrue(details.getText().toString().endsWith(" | Partagée avec 1 personne(s)"));
    }

    @Test
    public void sharedListRefusedOrWithWrongPinIsNotAdded() throws Exception {
        AccountsTest.signUp("paul@exemple.fr");
        ProductListModel shared = list("Courses de Paul");
        // The PIN field of the sharable JSON is overwritten, so this link carries a PIN the saved
        // list does not have.
        String wrongPin = link(shared.toSharableJson().put("PIN", "0000").toString());
        String link = link(shared.toSharableJson().toString());
        ParseUser.logOut();
        AccountsTest.signUp("claire@exemple.fr");
        Screens.launch(link);
        // Refusing the valid link must add nothing. Accepting the link with the altered PIN must
        // only toast the accept error.
        click(DialogInterface.BUTTON_NEGATIVE);
        Screens.launch(wrongPin);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.liststorecipes_accept_list_error), ShadowToast.getTextOfLatestToast());
        // The back end returns no list to the second user after either link.
        assertEquals(0, ParseQuery.getQuery("ProductListModel").find().size());
    }

    @Test
    public void pinnedListsStayWhenTheBackEndFails() throws Exception {
        ParseUser user = AccountsTest.signUp("claire@exemple.fr");
        // The list is pinned locally under "kPIN_PRODUCT_LIST". Then the back end forgets the
        // user's sessions, so the tab's fetch of the lists fails.
        list("Semaine").pinInBackground("kPIN_PRODUCT_LIST");
        ParseBackEnd.forgetSessions(user);
        Activity tabs = Robolectric.buildActivity(ListsToRecipesFragmentsManager.class).setup().get();
        Screens.idle();
        // The pinned list is still shown above the history row, and a toast warns that the lists
        // may not be up to date.
        assertEquals(List.of("Semaine", string(R.string.history_list_name)), listsTab(tabs));
        assertEquals("Toutes les listes ne sont peut-être pas à jour. Vérifiez votre connexion internet",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsTabShowsNewestFirstThenHistoryAndCreatesDeletesOpens() throws Exception {
        AccountsTest.signUp("claire@exemple.fr");
        list("Semaine");
        list("Apéro");
        Activity tabs = Screens.launch(null);
        tabs.findViewById(R.id.listsButton).performClick();
        Screens.idle();
        String history = string(R.string.history_list_name);
        // "Apéro", saved last, comes first: lists run newest first, with the history row always
        // last.
        assertEquals(List.of("Apéro", "Semaine", history), listsTab(tabs));

        tabs.findViewById(R.id.addListBtn).performClick();
        // Confirming the new-list dialog with an empty name only toasts a request for a name. With
        // a name typed in, the new list becomes adapter item 0.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.productlist_enter_a_name), ShadowToast.getTextOfLatestToast());
        tabs.findViewById(R.id.addListBtn).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Fête");
        click(DialogInterface.BUTTON_POSITIVE);
        ListView rows = tabs.findViewById(R.id.listView);
        assertEquals("Fête", ((ProductListModel) rows.getAdapter().getItem(0)).getName());

        // Rows are now Fête, Apéro, Semaine, history, so position 3 is the history row, and
        // long-pressing it only toasts an error.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 3, 3);
        assertEquals(string(R.string.history_delete_list_error), ShadowToast.getTextOfLatestToast());
        ProductListModel semaine = (ProductListModel) rows.getAdapter().getItem(2);
        // Position 2 is "Semaine". The first positive button leads to a second dialog with the
        // delete title, and confirming that one removes the row.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 2, 2);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.lists_delete_list_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Fête", "Apéro", history), listsTab(tabs));
        // The deleted list stays in the back end with its "deleted" flag set to true.
        assertTrue(ParseQuery.getQuery("ProductListModel").whereEqualTo("name", "Semaine").getFirst().getBoolean("deleted"));

        // Position 1, "Apéro", opens the list screen and is pinned under "kPIN_CURRENT_LIST_ID".
        // After the deletion, position 2 is the history row, and it opens the history screen.
        shadowOf(rows).performItemClick(1);
        Screens.idle();
        assertEquals(ProductListActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Apéro", ParseQuery.<ProductListModel>getQuery("ProductListModel").fromPin("kPIN_CURRENT_LIST_ID").getFirst().getName());
        shadowOf(rows).performItemClick(2);
        assertEquals(HistoryActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRowThatShowedTheHistoryShowsAListAsAFreshRowDoes() throws Exception {
        AccountsTest.signUp("claire@exemple.fr");
        list("Semaine");
        ListView rows = Screens.launch(null).findViewById(R.id.listView);
        View fresh = rows.getAdapter().getView(0, null, rows);
        // With one list, position 1 is the history row. Its view is passed back as convertView for
        // position 0, the list row. The arrow, clock, bar, quantity and name style must then match
        // a row built fresh, so the adapter has to reset whatever the history row changed.
        View reused = rows.getAdapter().getView(0, rows.getAdapter().getView(1, null, rows), rows);
        for (int id : new int[]{R.id.arrow, R.id.clock, R.id.listBar, R.id.listProductsQuantity}) {
            assertEquals(fresh.findViewById(id).getVisibility(), reused.findViewById(id).getVisibility());
        }
        TextView name = fresh.findViewById(R.id.listName), reusedName = reused.findViewById(R.id.listName);
        assertEquals(List.of(name.getTextSize(), name.getCurrentTextColor()), List.of(reusedName.getTextSize(), reusedName.getCurrentTextColor()));
    }

    @Test
    public void theLastListCannotBeDeleted() throws Exception {
        AccountsTest.signUp("claire@exemple.fr");
        list("Unique");
        Activity tabs = Screens.launch(null);
        tabs.findViewById(R.id.listsButton).performClick();
        Screens.idle();
        ListView rows = tabs.findViewById(R.id.listView);
        // With one list left, confirming the delete must only toast the last-list error; the list
        // and the history row remain.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.lists_delete_last_list_error), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Unique", string(R.string.history_list_name)), listsTab(tabs));
    }

    @Test
    public void listsArrivingAfterTheTabIsGoneAreDropped() throws Exception {
        AccountsTest.signUp("claire@exemple.fr");
        list("Semaine");
        ListsToRecipesFragmentsManager tabs = (ListsToRecipesFragmentsManager) Screens.launch(null);
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ListsFragment) {
                ((ListsFragment) fragment).updateListData();
                tabs.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
                Screens.idle();
                assertNull(fragment.getActivity());
            }
        }
    }

    @Test
    public void pushOfTypeOneReloadsTheListsOthersDoNot() throws Exception {
        Intent push = new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE);
        // The push-receive action must resolve first to the app's own broadcast receiver.
        assertEquals(FenbetoBroadcasReceiver.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryBroadcastReceivers(push, 0).get(0).activityInfo.name);
        AccountsTest.signUp("claire@exemple.fr");
        list("Semaine");
        Activity tabs = Screens.launch(null);
        // "Apéro" is saved after the tab has loaded, so only a reload can show it. putExtra
        // replaces the push data on the same intent: type 2 leaves the rows as they were, and type
        // 1 reloads them with Apéro first.
        list("Apéro");
        RuntimeEnvironment.getApplication().sendBroadcast(push.putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, "{\"type\":2}"));
        Screens.idle();
        assertEquals(List.of("Semaine", string(R.string.history_list_name)), listsTab(tabs));
        RuntimeEnvironment.getApplication().sendBroadcast(push.putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, "{\"type\":1}"));
        Screens.idle();
        assertEquals(List.of("Apéro", "Semaine", string(R.string.history_list_name)), listsTab(tabs));
    }
}
