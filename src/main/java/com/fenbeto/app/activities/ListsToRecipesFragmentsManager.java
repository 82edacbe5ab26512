package com.fenbeto.app.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.parse.CountCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.fenbeto.app.Constants;
import com.fenbeto.app.R;
import com.fenbeto.app.fragments.ConsumerTestsFragment;
import com.fenbeto.app.fragments.HomeFragment;
import com.fenbeto.app.fragments.ListsFragment;
import com.fenbeto.app.fragments.NewProductsFragment;
import com.fenbeto.app.fragments.PromotionsFragment;
import com.fenbeto.app.interfaces.AcceptListInvitationCallback;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.models.WebIntent;
import com.fenbeto.app.services.WebService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the five main tabs in a ViewPager and keeps the bottom navigation, the three "new item"
 * badges and the analytics events in step with the page shown. The PageIndex constants below are
 * the pager positions, so they must stay in the same order as the cases in the adapter's getItem
 * and below its getCount of 5.
 */
public class ListsToRecipesFragmentsManager extends FragmentActivity {

    public static final String TAG = "ListsToRecipesFrgmntMng";

    public static final int PageIndexHome = 0;
    public static final int PageIndexLists = 1;
    public static final int PageIndexRecipes = 2;
    public static final int PageIndexConsumerTests = 3;
    public static final int PageIndexPromotions = 4;

    private Button listsButton;
    private Button recipesButton;
    private Button consumerTestsButton;
    private Button promotionsButton;
    private LinearLayout selectedViewContainerLayout;
    private View selectedView;

    private ImageView logo;

    private LinearLayout iconsLayout;
    private Button homeButton;
    private ImageButton homeIcon;
    private ImageButton listIcon;
    // Direct scan btn
    private ImageButton directScanBtn;
    private ImageButton catalogIcon;
    private ImageButton testIcon;
    private ImageButton standUpIcon;

    private LinearLayout navigationMenu;
    private ViewPager viewPager;
    private HomeFragment homeFragment;
    private ListsFragment listFragment;
    private NewProductsFragment newProductFragment;
    private ConsumerTestsFragment consumerTestFragment;
    private PromotionsFragment promotionFragment;

    private LinearLayout notificationsLayout;
    private boolean userOnNavBar = false;

    private float fadeValueIcons;
    private float fadeValueBadges;

    private FirebaseAnalytics mFirebaseAnalytics;

    private TextView promotedProductsBadge;
    private int badgeNPCount = 0;
    private int npLastValue = 0;

    private TextView testableProductsBadge;
    private int badgeTPCount = 0;
    private int tpLastValue = 0;

    private TextView standUpProductsBadge;
    private int badgeSUPCount = 0;
    private int supLastValue = 0;


    public static String searchItem = "";
    private Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;

        setContentView(R.layout.activity_lists_to_recipes);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Fragments
        homeFragment = HomeFragment.newInstance();
        // When set, the lists tab is created with the request to build a default list. The flag is
        // read only here, so it affects only the first creation of this activity.
        boolean shouldCreateDefaultList = getIntent().getBooleanExtra(ProductListModel.kNEW_DEFAULT_LIST_INTENT_KEY, false);
        listFragment = ListsFragment.newInstance(shouldCreateDefaultList);
        newProductFragment = NewProductsFragment.newInstance();
        consumerTestFragment = ConsumerTestsFragment.newInstance();
        promotionFragment = PromotionsFragment.newInstance();

        viewPager = findViewById(R.id.viewPager);

        // Navigation Menu
        // Buttons
        homeButton = findViewById(R.id.homeButton);
        listsButton = findViewById(R.id.listsButton);
        recipesButton = findViewById(R.id.recipesButton);
        directScanBtn = findViewById(R.id.directScanBtn);
        consumerTestsButton = findViewById(R.id.consumerTestsButton);
        promotionsButton = findViewById(R.id.promotionsButton);

        // Selected View
        logo = findViewById(R.id.logo);
        selectedView = findViewById(R.id.selectedView);
        selectedViewContainerLayout = findViewById(R.id.selectedViewContainerLayout);

        // Notifications
        notificationsLayout = findViewById(R.id.notificationLayout);

        iconsLayout = (LinearLayout) findViewById(R.id.iconsLayout);

        navigationMenu = findViewById(R.id.navigationMenu);

        // Images
        homeIcon = (ImageButton) findViewById(R.id.homeIcon);
        listIcon = (ImageButton) findViewById(R.id.listIcon);
        catalogIcon = (ImageButton) findViewById(R.id.catalogIcon);
        testIcon = findViewById(R.id.testIcon);
        standUpIcon = findViewById(R.id.standUpIcon);

        // Retrieving badges
        promotedProductsBadge = findViewById(R.id.badgePromotedProducts);
        testableProductsBadge = findViewById(R.id.badgeTestableProducts);
        standUpProductsBadge = findViewById(R.id.badgeStandUpProducts);

        ListsToRecipesFragmentPageAdapter pagerAdapter = new ListsToRecipesFragmentPageAdapter(getSupportFragmentManager(),
                homeFragment,
                listFragment,
                newProductFragment,
                consumerTestFragment,
                promotionFragment);

        viewPager.setAdapter(pagerAdapter);
        // With 5 pages this gives a limit of 4, so every page stays attached once the pager is
        // laid out. The isResumed checks in displayPageAtIndex depend on the fragments not being
        // torn down when the user moves away from them.
        int offPageLimit = pagerAdapter.getCount() > 1 ? pagerAdapter.getCount() - 1 : 1;
        viewPager.setOffscreenPageLimit(offPageLimit);

        setListeners();

        // This only sets the initial highlight. At this point the home fragment is not resumed
        // yet, so its updateDisplayedFragment call is skipped.
        displayPageAtIndex(ListsToRecipesFragmentsManager.PageIndexHome, false);

        // Handle webIntent if any
        WebIntent webIntent = getIntent().getParcelableExtra(WebIntent.WebTriggerIntentKey);
        if (webIntent != null) {
            Log.i(TAG, "Handling webIntent " + webIntent);
            handleSharedListFromWebIntent(webIntent);
        }

        // Link the current installation to the current user
        ParseInstallation.getCurrentInstallation().put("user", ParseUser.getCurrentUser());
        // saveEventually queues the save, so the installation is linked to the user even if the
        // device is offline now.
        ParseInstallation.getCurrentInstallation().saveEventually();

        // Fetch current user to check if token is still valid
        fetchUserAndCheckForInvalidSession();
    }

    /**
     * Fetch user informations.
     * If the session token is invalid, log the user out
     */
    private void fetchUserAndCheckForInvalidSession() {
        // Invalid session tokens log the user out. Any other error is only logged, and the user
        // stays in the app.
        ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    Log.i(TAG, "Successfully updated user");
                    getUserSharedPreferences();
                } else if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                    Log.i(TAG, "INVALID SESSION TOKEN");

                    logoutUser();
                } else {
                    Log.i(TAG, "Error fetching current user " + e);
                }
            }
        });
    }

    private void getUserSharedPreferences() {
        getBadgeForNewProducts();
        getBadgeForTestableProducts();
        getBadgeForStandUpProducts();
    }

    /**
     * The badge shows how many flagged products exist beyond the count stored the last time the
     * catalog tab was opened. Example: stored 12 and server count 15 give a badge of 3. When
     * nothing is stored, the integer resource is used as the baseline.
     */
    private void getBadgeForNewProducts() {
        final SharedPreferences prodPreferences = getPreferences(Context.MODE_PRIVATE);
        final int nbNewProd = prodPreferences.getInt(
                "nb_prod_last_seen",
                getResources().getInteger(R.integer.nb_prod_new_default)
        );
        ParseQuery<ParseObject> query = ParseQuery.getQuery("PromotedProductModel");
        query.whereEqualTo("badgeIncrement", true);
        query.countInBackground(new CountCallback() {

            // Nb of new prod is the lama badge count of new produccts - the last value we saw
            @Override
            public void done(int count, ParseException e) {

                if (e == null) {
                    // This is kept even when no badge is shown, so that opening the tab stores the
                    // latest server count.
                    npLastValue = count;
                    // If the count is equal to or below the stored value, the badge is left
                    // untouched. It is not hidden here.
                    if (count - nbNewProd > 0) {
                        badgeNPCount = count - nbNewProd;
                        promotedProductsBadge.setText(badgeNPCount + "");
                        promotedProductsBadge.setVisibility(View.VISIBLE);
                    }
                } else {
                    Log.i(TAG, "LAMA nb is KO");
                }

            }
        });
    }

    /**
     * Same rule as the catalog badge, applied to surveyable products and their own preference key.
     * Example: stored 4 and server count 4 give no badge.
     */
    private void getBadgeForTestableProducts() {
        final SharedPreferences prodPreferences = getPreferences(Context.MODE_PRIVATE);
        final int nbTestProd = prodPreferences.getInt(
                "nb_test_last_seen",
                getResources().getInteger(R.integer.nb_prod_testable_default)
        );
        ParseQuery<ParseObject> query = ParseQuery.getQuery("SurveyableProduct");
        query.whereEqualTo("badgeIncrement", true);
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {

                if (e == null) {
                    tpLastValue = count;
                    if (count - nbTestProd > 0) {
                        badgeTPCount = count - nbTestProd;
                        testableProductsBadge.setText(badgeTPCount + "");
                        testableProductsBadge.setVisibility(View.VISIBLE);
                    }
                } else {
                    Log.i(TAG, "LAMA tp is KO");
                }
            }
        });
    }

    /**
     * Same rule again, for stand-up products on the promotions tab.
     */
    private void getBadgeForStandUpProducts() {
        final SharedPreferences prodPreferences = getPreferences(Context.MODE_PRIVATE);
        final int nbStandUpProd = prodPreferences.getInt(
                "nb_standup_last_seen",
                getResources().getInteger(R.integer.nb_prod_standup_default)
        );
        ParseQuery<ParseObject> query = ParseQuery.getQuery("StandUpProduct");
        query.whereEqualTo("badgeIncrement", true);
        query.countInBackground(new CountCallback() {

            // Nb of new prod is the lama badge count of new produccts - the last value we saw
            @Override
            public void done(int count, ParseException e) {

                if (e == null) {
                    supLastValue = count;
                    if (count - nbStandUpProd > 0) {
                        badgeSUPCount = count - nbStandUpProd;
                        standUpProductsBadge.setText(badgeSUPCount + "");
                        standUpProductsBadge.setVisibility(View.VISIBLE);
                    }
                } else {
                    Log.i(TAG, "LAMA nb is KO");
                }
            }
        });
    }

    /**
     * logOutInBackground does not block. The login screen is started right away, and the
     * task-clearing flags remove this activity so that Back cannot return to it.
     */
    private void logoutUser() {
        // Session token is invalid
        // Logout
        ParseUser.logOutInBackground();

        // Go to login activity in a new task, clearing the existing one
        Intent loginActivityIntent = new Intent(this, LoginActivity.class);
        loginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginActivityIntent);
    }

    private void setListeners() {
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayPageAtIndex(ListsToRecipesFragmentsManager.PageIndexHome, true);
            }
        });

        listsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayPageAtIndex(ListsToRecipesFragmentsManager.PageIndexLists, true);
            }
        });

        recipesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayPageAtIndex(ListsToRecipesFragmentsManager.PageIndexRecipes, true);
            }
        });

        consumerTestsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayPageAtIndex(ListsToRecipesFragmentsManager.PageIndexConsumerTests, true);
            }
        });

        promotionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayPageAtIndex(ListsToRecipesFragmentsManager.PageIndexPromotions, true);
            }
        });

        // The anonymous listener's this is the listener, so the activity is captured here to build
        // the intent.
        final ListsToRecipesFragmentsManager that = this;
        directScanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "scanFromMenu");
                mFirebaseAnalytics.logEvent("scan", bundle);
                Intent scannerIntent = new Intent(that, ProductScannerActivity.class);
                scannerIntent.putExtra(Constants.kSCAN_TYPE, ProductScannerActivity.viewType.informationScanner);
                startActivity(scannerIntent);
            }
        });
    }

    /**
     * This recolours all tabs, giving the selected one su_pink. It refreshes the target fragment
     * only if it is already resumed, moves the pager, and logs a screenSelection event. Any index
     * outside 0 to 4 still moves the pager, but it logs an empty title.
     */
    public void displayPageAtIndex(int pageIndex, boolean animateEnable) {
        String pageTitleSel = "";

        if (pageIndex == ListsToRecipesFragmentsManager.PageIndexHome) {
            homeButton.setTextColor(getResources().getColor(R.color.su_pink));
            homeIcon.setColorFilter(getResources().getColor(R.color.su_pink));
            listsButton.setTextColor(getResources().getColor(R.color.black));
            listIcon.setColorFilter(getResources().getColor(R.color.black));
            catalogIcon.setColorFilter(getResources().getColor(R.color.black));
            recipesButton.setTextColor(getResources().getColor(R.color.black));
            consumerTestsButton.setTextColor(getResources().getColor(R.color.black));
            testIcon.setColorFilter(getResources().getColor(R.color.black));
            promotionsButton.setTextColor(getResources().getColor(R.color.black));
            standUpIcon.setColorFilter(getResources().getColor(R.color.black));

            if (homeFragment.isResumed()) {
                homeFragment.updateDisplayedFragment();
            }

            directScanBtn.setVisibility(View.VISIBLE);

            pageTitleSel = "Home";

        } else if (pageIndex == ListsToRecipesFragmentsManager.PageIndexLists) {
            homeButton.setTextColor(getResources().getColor(R.color.black));
            homeIcon.setColorFilter(getResources().getColor(R.color.black));
            listsButton.setTextColor(getResources().getColor(R.color.su_pink));
            listIcon.setColorFilter(getResources().getColor(R.color.su_pink));
            recipesButton.setTextColor(getResources().getColor(R.color.black));
            catalogIcon.setColorFilter(getResources().getColor(R.color.black));
            consumerTestsButton.setTextColor(getResources().getColor(R.color.black));
            testIcon.setColorFilter(getResources().getColor(R.color.black));
            promotionsButton.setTextColor(getResources().getColor(R.color.black));
            standUpIcon.setColorFilter(getResources().getColor(R.color.black));

            if (listFragment.isResumed()) {
                listFragment.updateDisplayedFragment();
            }

            directScanBtn.setVisibility(View.VISIBLE);

            pageTitleSel = "Listes";

        } else if (pageIndex == ListsToRecipesFragmentsManager.PageIndexRecipes) {
            homeButton.setTextColor(getResources().getColor(R.color.black));
            homeIcon.setColorFilter(getResources().getColor(R.color.black));
            listsButton.setTextColor(getResources().getColor(R.color.black));
            listIcon.setColorFilter(getResources().getColor(R.color.black));
            recipesButton.setTextColor(getResources().getColor(R.color.su_pink));
            catalogIcon.setColorFilter(getResources().getColor(R.color.su_pink));
            consumerTestsButton.setTextColor(getResources().getColor(R.color.black));
            testIcon.setColorFilter(getResources().getColor(R.color.black));
            promotionsButton.setTextColor(getResources().getColor(R.color.black));
            standUpIcon.setColorFilter(getResources().getColor(R.color.black));

            if (newProductFragment.isResumed()) {
                newProductFragment.updateDisplayedFragment();
                // The badge is cleared and its count stored only when the catalog fragment is
                // resumed. A jump to this tab before the fragment is resumed leaves the badge as
                // it is.
                setValueForNewProducts();

            }

            directScanBtn.setVisibility(View.VISIBLE);

            pageTitleSel = "Catalogue";

        } else if (pageIndex == ListsToRecipesFragmentsManager.PageIndexConsumerTests) {
            homeButton.setTextColor(getResources().getColor(R.color.black));
            homeIcon.setColorFilter(getResources().getColor(R.color.black));
            listsButton.setTextColor(getResources().getColor(R.color.black));
            listIcon.setColorFilter(getResources().getColor(R.color.black));
            recipesButton.setTextColor(getResources().getColor(R.color.black));
            catalogIcon.setColorFilter(getResources().getColor(R.color.black));
            consumerTestsButton.setTextColor(getResources().getColor(R.color.su_pink));
            testIcon.setColorFilter(getResources().getColor(R.color.su_pink));
            promotionsButton.setTextColor(getResources().getColor(R.color.black));
            standUpIcon.setColorFilter(getResources().getColor(R.color.black));

            if (consumerTestFragment.isResumed()) {
                consumerTestFragment.updateDisplayedFragment();
                // The same resumed-only rule applies to the consumer-tests badge.
                setValueForTestableProducts();
            }

            directScanBtn.setVisibility(View.VISIBLE);

            pageTitleSel = "Test Conso";

        } else if (pageIndex == ListsToRecipesFragmentsManager.PageIndexPromotions) {
            homeButton.setTextColor(getResources().getColor(R.color.black));
            homeIcon.setColorFilter(getResources().getColor(R.color.black));
            listsButton.setTextColor(getResources().getColor(R.color.black));
            listIcon.setColorFilter(getResources().getColor(R.color.black));
            recipesButton.setTextColor(getResources().getColor(R.color.black));
            catalogIcon.setColorFilter(getResources().getColor(R.color.black));
            consumerTestsButton.setTextColor(getResources().getColor(R.color.black));
            testIcon.setColorFilter(getResources().getColor(R.color.black));
            promotionsButton.setTextColor(getResources().getColor(R.color.su_pink));
            standUpIcon.setColorFilter(getResources().getColor(R.color.su_pink));

            if (promotionFragment.isResumed()) {
                promotionFragment.updateDisplayedFragment();
                // The same resumed-only rule applies to the stand-up badge.
                setValueForStandUpProducts();
            }

            directScanBtn.setVisibility(View.VISIBLE);

            pageTitleSel = "Co-Création";
        }

        // The page change is always animated, whatever the caller passes.
        viewPager.setCurrentItem(pageIndex, true);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, pageTitleSel);
        mFirebaseAnalytics.logEvent("screenSelection", bundle);
    }

    /**
     * A last value of 0 means no successful count has arrived yet, or the server count is 0. In
     * either case the stored baseline is kept and the badge is left unchanged.
     */
    private void setValueForNewProducts() {
        if (npLastValue != 0) {
            promotedProductsBadge.setVisibility(View.INVISIBLE);
            final SharedPreferences prodPreferences = getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prodPreferences.edit();
            edit.putInt("nb_prod_last_seen", npLastValue);
            // commit writes synchronously, so the new baseline is on disk before the next badge
            // query reads it.
            edit.commit();
        }
    }

    private void setValueForTestableProducts() {
        if (tpLastValue != 0) {
            testableProductsBadge.setVisibility(View.INVISIBLE);
            final SharedPreferences prodPreferences = getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prodPreferences.edit();
            edit.putInt("nb_test_last_seen", tpLastValue);
            edit.commit();
        }
    }

    private void setValueForStandUpProducts() {
        if (supLastValue != 0) {
            standUpProductsBadge.setVisibility(View.INVISIBLE);
            final SharedPreferences prodPreferences = getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prodPreferences.edit();
            edit.putInt("nb_standup_last_seen", supLastValue);
            edit.commit();
        }
    }

    /**
     * Offers to join a list shared through a web link. No dialog is shown when the invitation's
     * owner email equals the current user's email.
     */
    private void handleSharedListFromWebIntent(final WebIntent webIntent) {
        Log.i(TAG, ParseUser.getCurrentUser().getEmail());
        Log.i(TAG, webIntent.getRelatedOwner());
        // The comparison is exact, so an owner email that differs only in letter case still shows
        // the dialog.
        if (webIntent.getRelatedOwner().equals(ParseUser.getCurrentUser().getEmail())) {
            return;
        }

        final ListsToRecipesFragmentsManager that = this;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.liststorecipes_add_shared_list);
        alertDialogBuilder.setMessage("Vous avez été invité à accéder à une liste partagée par " + webIntent.getRelatedOwner());

        alertDialogBuilder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The HUD is dismissed in the callback on both success and error. Every path
                // through the callback has to keep that dismiss.
                KProgressHUD hud = KProgressHUD.create(that)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(getString(R.string.liststorecipes_please_wait))
                        .setDetailsLabel(getString(R.string.liststorecipes_fetching_list))
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                        .show();

                WebService.acceptInvitationToList(webIntent.getRelatedObject(), webIntent.getRelatedAdditionalInfo(), new AcceptListInvitationCallback() {
                    @Override
                    public void onListInvitationAccepted(ProductListModel newList, Exception e) {
                        hud.dismiss();
                        if (e == null) {
                            // The accepted list is placed at the top of the lists fragment before
                            // its view is refreshed.
                            listFragment.productLists.add(0, newList);
                            listFragment.updateListView();
                        } else {
                            Log.i(TAG, "Error adding shared list " + e.getMessage());
                            try {
                                // A "status" field means the server answered with an error
                                JSONObject jsonObj = new JSONObject(e.getMessage());
                                jsonObj.get("status");

                                Toast.makeText(that, R.string.liststorecipes_accept_list_error, Toast.LENGTH_LONG).show();

                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                                Toast.makeText(that, R.string.liststorecipes_accept_list_network_error, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        });

        // A null listener means Deny just closes the dialog and nothing is sent.
        alertDialogBuilder.setNegativeButton(R.string.deny, null);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back from any non-home tab returns to the home tab. Only Back on the home tab reaches
        // the default handling, which leaves the activity.
        int currentPage = viewPager.getCurrentItem();
        if (currentPage == ListsToRecipesFragmentsManager.PageIndexHome) {
            super.onBackPressed();
        } else {
            displayPageAtIndex(ListsToRecipesFragmentsManager.PageIndexHome, true);
        }
    }

    /**
     * The search text is logged to analytics as is, before the catalog tab is selected and given
     * the search parameter.
     */
    public void searchInCatalog(String param) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, param);
        mFirebaseAnalytics.logEvent("textSearched", bundle);

        displayPageAtIndex(ListsToRecipesFragmentsManager.PageIndexRecipes, false);
        newProductFragment.displayWVWithSearchParam(param);
    }

    /**
     * The flag only chooses which action string the catalog fragment receives,
     * "showProductDescription" or "showRecipe". The same param is passed either way.
     */
    public void displayNewProductProductOrRecipe(boolean showProductDescription, String param) {

        displayPageAtIndex(ListsToRecipesFragmentsManager.PageIndexRecipes, false);

        if (showProductDescription) {
            newProductFragment.displayProductOrRecipe("showProductDescription", param);
        } else {
            newProductFragment.displayProductOrRecipe("showRecipe", param);
        }
    }

    /**
     * This switches to the promotions tab first, then has it show the given item.
     */
    public void displayStandUpProduct(String param) {

        displayPageAtIndex(ListsToRecipesFragmentsManager.PageIndexPromotions, false);
        promotionFragment.displayWVWithItemParam(param);
    }


    /**
     * Pager adapter over a fixed set of five fragments built once in onCreate. getItem returns the
     * same instances every time, and these are the ones the activity later checks and calls.
     */
    private class ListsToRecipesFragmentPageAdapter extends FragmentPagerAdapter {

        private HomeFragment homeFragment;
        private ListsFragment listsFragment;
        private NewProductsFragment newProductsFragment;
        private ConsumerTestsFragment consumerTestsFragment;
        private PromotionsFragment promotionsFragment;

        public ListsToRecipesFragmentPageAdapter(FragmentManager fm, HomeFragment homeFragment,
                                                 ListsFragment listsFragment,
                                                 NewProductsFragment newProductsFragment,
                                                 ConsumerTestsFragment consumerTestsFragment,
                                                 PromotionsFragment promotionsFragment) {
            super(fm);
            this.homeFragment = homeFragment;
            this.listsFragment = listsFragment;
            this.newProductsFragment = newProductsFragment;
            this.consumerTestsFragment = consumerTestsFragment;
            this.promotionsFragment = promotionsFragment;
        }

        @Override
        public int getCount() {
            // This must match the number of PageIndex constants. Positions outside 0 to 4 reach
            // the default case below and return null.
            return 5;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case ListsToRecipesFragmentsManager.PageIndexHome:
                    return this.homeFragment;

                // This uses the activity's fields rather than the adapter's copies. Both hold the
                // same instances passed in from onCreate.
                case ListsToRecipesFragmentsManager.PageIndexLists:
                    return listFragment;

                case ListsToRecipesFragmentsManager.PageIndexRecipes:
                    return newProductFragment;

                case ListsToRecipesFragmentsManager.PageIndexConsumerTests:
                    return consumerTestFragment;

                case ListsToRecipesFragmentsManager.PageIndexPromotions:
                    return promotionFragment;

                default:
                    return null;
            }
        }
    }
}
