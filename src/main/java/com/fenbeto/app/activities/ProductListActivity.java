/*
 * Shows one shopping list of products as a RecyclerView, in reverse model order, after loading the
 * list from a local cache when the screen is created. The user adds products by scanning, by
 * typing a name or barcode, or by picking an alternative product. The user removes them by
 * swiping, by pressing minus at quantity 1, or by wiping the list. Each change goes through the
 * list model, is saved with saveEventually and is followed by updateListDisplayedData, which
 * rebuilds the cells, the count and the autocomplete names. Deletions and wipes are pushed onto an
 * undo stack. Product detail screens are fed from fields that updateScannedProductData fills just
 * before launch.
 */
package com.fenbeto.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.leocardz.aelv.library.Aelv;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.fenbeto.app.Constants;
import com.fenbeto.app.R;
import com.fenbeto.app.adapters.ProductsAdapter;
import com.fenbeto.app.interfaces.HandledFetchedProductCallback;
import com.fenbeto.app.interfaces.ProductCellViewHolderDelegate;
import com.fenbeto.app.interfaces.ProductNameUpdateCallback;
import com.fenbeto.app.interfaces.ReachabilityObserverDelegate;
import com.fenbeto.app.interfaces.helper.OnStartDragListener;
import com.fenbeto.app.interfaces.helper.SimpleItemTouchHelperCallback;
import com.fenbeto.app.models.NutrimentsModel;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.models.ProductModel;
import com.fenbeto.app.models.UserActions.DeleteProductAction;
import com.fenbeto.app.models.UserActions.UserAction;
import com.fenbeto.app.models.UserActions.WipeListAction;
import com.fenbeto.app.services.WebService;
import com.fenbeto.app.utils.AdditiveFinder;
import com.fenbeto.app.utils.Base64Helper;
import com.fenbeto.app.utils.CategoriesHandler;
import com.fenbeto.app.utils.ReachabilityObserver;
import com.fenbeto.app.utils.Translator;
import com.fenbeto.app.utils.UndoManager;
import com.fenbeto.app.utils.UserProductNamesHelper;
import com.fenbeto.app.views.ProductCellViewHolder;
import com.fenbeto.app.views.ProductCellViewItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the delegate for product cells (quantity, name, swipe, move, detail and alternative
 * requests). It is also the reachability listener that fetches missing product info when the
 * network returns, and the drag starter for the item touch helper. Many members read
 * productListModel, adapter and mItemTouchHelper, which are set only after the cached-list
 * callback in onCreate succeeds.
 */
public class ProductListActivity extends Activity implements ProductCellViewHolderDelegate, ReachabilityObserverDelegate, OnStartDragListener {

    public static final String TAG = "ProductListActivity";

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The list being shown. It is null until WebService.getCachedCurrentList returns, which is why
     * the update receiver and the reachability handler check it before use.
     */
    private ProductListModel productListModel;
    /**
     * Stack of reversible deletions and wipes. undoBtn is made visible after each push and hidden
     * again once canUndo returns false after an undo.
     */
    private UndoManager undoManager = new UndoManager();

    /**
     * Names of the products in the history list, rebuilt on each updateListDisplayedData and used
     * as suggestions in the add-by-name dialog.
     */
    private ArrayList<String> historyProductNames;

    private boolean addProductContainerVisible;

    private ImageButton scanProductBtn;
    private ImageButton backBtn;
    private ImageButton buyBtn;
    private ImageButton undoBtn;
    private ImageButton optionBtn;
    private Button addProductByNameBtn;
    private RelativeLayout addProductContainer;
    private TextView listName;
    private TextView productCount;
    private RecyclerView recyclerListView;
    /**
     * Created once in initListDisplayedData and given a fresh item list on every refresh through
     * updateAdapter.
     */
    private ProductsAdapter adapter;
    private LinearLayoutManager linearLayoutManager;

    private ProductModel productToReplace; /*stores the product to replace when scanning for an alternative product*/

    /*properties to display product info*/
    private String productName;
    /**
     * These display fields are filled by updateScannedProductData and read straight after as
     * extras for ProductInformationActivity, so they describe only the last product opened.
     */
    private String productImageUrl;
    private String productBrandName;
    private String productNutritionGrade;
    private String productEcoScore;
    private String productEcoScoreValue;
    private String productEan;
    private String productAllergens;
    private Spanned productAdditives;
    private Spanned productNutrientsLevels;
    private String productIngredients;
    private String productPrice;
    private String productLabels = "";//initial value is set to an avoid null pointer exception
    private String productSigaScoreImageUrl;
    private String productZeiScore;
    private String productZeiBrandURL;
    private String productFermeFranceScore;
    private String productFermeFranceURL;
    private String productFermeFranceDetailsURL;

    private Aelv aelv;
    /**
     * Cell items in display order, which is the reverse of the model's product order; the list is
     * rebuilt from scratch on every refresh.
     */
    private ArrayList<ProductCellViewItem> productCellViewItems;
    private int currentVisiblePosition;

    /**
     * Wraps a SimpleItemTouchHelperCallback around the adapter; it is attached to the RecyclerView
     * on each refresh and used by onStartDrag.
     */
    protected ItemTouchHelper mItemTouchHelper;

    private Button recapBtn;

    private SearchView searchView;

    private ReachabilityObserver reachabilityObserver;

    /**
     * Result codes given to setResult; the caller finds the list UUID under
     * kPRODUCT_LIST_UPDATED_UUID and, after a rename, the new name under
     * kPRODUCT_LIST_UPDATED_LIST_NAME. Each setResult call replaces the previous result, so
     * whichever of updateProductCount or renameList ran last decides what the caller receives.
     */
    public static final int kPRODUCT_LIST_RESULT_UPDATED_NAME = 200;
    public static final int kPRODUCT_LIST_RESULT_UPDATED_PRODUCTS_COUNT = 201;
    public static final String kPRODUCT_LIST_UPDATED_LIST_NAME = "kPRODUCT_LIST_UPDATED_LIST_NAME";
    public static final String kPRODUCT_LIST_UPDATED_UUID = "kPRODUCT_LIST_UPDATED_UUID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "Logged in with user " + ParseUser.getCurrentUser());

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        setContentView(R.layout.activity_product_list);

        listName = (TextView) findViewById(R.id.listName);
        productCount = (TextView) findViewById(R.id.productCount);
        recyclerListView = (RecyclerView) findViewById(R.id.recyclerListView);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        scanProductBtn = (ImageButton) findViewById(R.id.scanProductBtn);
        addProductByNameBtn = (Button) findViewById(R.id.addProductByNameBtn);
        buyBtn = (ImageButton) findViewById(R.id.buy_btn);
        undoBtn = (ImageButton) findViewById(R.id.undoBtn);
        optionBtn = (ImageButton) findViewById(R.id.optionBtn);
        recapBtn = (Button) findViewById(R.id.recapBtn);

        //we hide undo btn
        undoBtn.setVisibility(View.INVISIBLE);

        // Click handlers are attached before the list is loaded; they read productListModel only
        // at the moment of a tap.
        setListeners();
        // The observer reports network changes to onReachabilityChanged; its receiver is
        // registered in onResume and unregistered in onPause.
        reachabilityObserver = new ReachabilityObserver(this, this);

        // The list comes from the local cache. On success it is stored and the adapter and cells
        // are built; on any error the activity finishes instead of showing an empty screen.
        WebService.getCachedCurrentList(new GetCallback<ProductListModel>() {
            @Override
            public void done(ProductListModel productListModel, ParseException e) {
                if (e == null){
                    ProductListActivity.this.productListModel = productListModel;
                    initListDisplayedData();
                }
                else {
                    Log.i(TAG, "Error getting cached list " + e);
                    ProductListActivity.this.finish();
                }
            }
        });

        //Local broadcast manager to handle when a new product list is given to this activity.
        setLocalBroadcastManager();
        //slight optimisation:
        recyclerListView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerListView.setLayoutManager(linearLayoutManager);
        // The divider follows the layout manager's orientation, which is vertical by default, so a
        // line is drawn between rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerListView.getContext(),
                linearLayoutManager.getOrientation());
        recyclerListView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Registers two receivers on the app-local broadcast bus: one reacts to pushed-list notices,
     * the other to product list updates. Both are removed in onDetachedFromWindow.
     */
    protected void setLocalBroadcastManager(){
        LocalBroadcastManager.getInstance(this).registerReceiver(productListActivityBroadcastReceiverPush,
                new IntentFilter(Constants.kNOTIF_PUSH_UPDATED_LIST));
        LocalBroadcastManager.getInstance(this).registerReceiver(productListActivityBroadcastReceiverUpdate,
                new IntentFilter(Constants.kNOTIF_UPDATE_PRODUCT_LIST));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(productListActivityBroadcastReceiverPush);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(productListActivityBroadcastReceiverUpdate);
        // Clearing the adapter detaches it from the RecyclerView once the window goes away.
        recyclerListView.setAdapter(null);
    }

    /***
     *
     * Handlers for push and updated product list
     *
     */

    protected BroadcastReceiver productListActivityBroadcastReceiverPush = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only logs; a pushed-list notice does not change the display here.
            Log.i(TAG, "kNOTIF_PUSH_UPDATED_LIST received");
        }
    };

    protected BroadcastReceiver productListActivityBroadcastReceiverUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "kNOTIF_UPDATE_PRODUCT_LIST received");

            /*Checks for simple difference, if the list did not change we can directly notifyDatasetChanged*/
            if (productListModel == null)
                return;
            // Compares the counts first and, when they are equal, the name and EAN13 of the cell
            // product and the model product at each index. The first mismatch stops the loop and
            // forces a full rebuild. With no mismatch, the adapter only redraws its current items;
            // for example, a quantity-only change keeps both checks equal and just rebinds the
            // rows.
            boolean productsSimpleDifference = productCellViewItems.size() == productListModel.getProducts().size();
            if (productsSimpleDifference){
                //checks individual products
                for(int i=0;i<productCellViewItems.size();i++){
                    if (!productCellViewItems.get(i).getProduct().getName().equals(productListModel.getProducts().get(i).getName()) ||
                            !productCellViewItems.get(i).getProduct().getEan13().equals(productListModel.getProducts().get(i).getEan13())){
                        Log.i(TAG, "Products are differing, let's refresh");
                        productsSimpleDifference = false;
                        break;
                    }
                }
            }
            if (productsSimpleDifference)
                adapter.notifyDataSetChanged();
            else
                updateListDisplayedData();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Network changes are watched only while the activity is in the foreground; the observer
        // already exists by the first onResume because onCreate creates it.
        if (reachabilityObserver != null)
            reachabilityObserver.unregisterReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reachabilityObserver != null)
            reachabilityObserver.registerReceiver();
    }


    /**
     * Starts a fetch, with no callback, for each product whose last-fetch date is null. Products
     * added by name get a fetch date when created, so this skips them. It is called when the
     * network comes back.
     */
    private void getInfosOfUnfetchedProducts(){
        for(ProductModel product : productListModel.getProducts()){
            if (product.getLastFetchDate() == null)
                product.getInfos(getApplicationContext(), null);
        }
    }
    /*****************************************************************
     Displayed data (name and recycler list)
     *****************************************************************/

    private void initListDisplayedData(){
        // Builds the adapter and the touch helper once; updateListDisplayedData needs both, so
        // they must exist before it runs, and only then are barcode-named products resolved.
        if (productListModel != null){
            productCellViewItems = new ArrayList<>();
            adapter = new ProductsAdapter(productCellViewItems, this, this);
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
            mItemTouchHelper = new ItemTouchHelper(callback);
            currentVisiblePosition = 0;
            updateListDisplayedData();

            //We can now check if any of scanned products is in fact a bar code
            checkIfNameIsBarcode();
        }
    }

    /*When a barcode scanning fails, which will then use user entered name,
    the returned candidate may not be a proper name, but a barcode. We check for it, and fetch
    info if it is a barcode. Barcode needs to be stored as EAN13
     */
    private void checkIfNameIsBarcode(){

        // A product whose name is 13 digits is treated as an unresolved barcode. A new product is
        // added with that value as its EAN and an empty name, and its info is fetched; it then
        // takes the place of the barcode-named one.
        for(final ProductModel productSuspected : productListModel.getProducts()){
            if (isEan13(productSuspected.getName())){
                // The quantity is captured now because the fetch callback runs later and moves it
                // onto the fetched product.
                final int quantity = productSuspected.getQuantity();
                final ProductModel product = productListModel.addProduct( new ProductModel("", productSuspected.getName(), productListModel.getUUID()));
                product.pinInBackground(Constants.kPIN_PRODUCT);
                product.getInfos(getApplicationContext(), new HandledFetchedProductCallback() {
                    @Override
                    public void onProductFetchedAndHandled(ProductModel product, boolean success, Exception error) {
                        // A failed fetch with no error and an empty name means the barcode was not
                        // found, so the user is asked to name the product; the replacement below
                        // happens whatever the fetch outcome.
                        if (!success && product.getName().length() == 0 && error == null){
                            displayUpdateProductNameDialog(product, ProductListActivity.this, new ProductNameUpdateCallback() {
                                @Override
                                public void onProductNameEntered(String name) {
                                    updateProductName(product, name);
                                }
                            });
                        }

                        // The barcode-named entry leaves the list, flagged deleted as in
                        // deleteProduct, and the fetched product takes its quantity.
                        productListModel.removeProduct(productSuspected);
                        productSuspected.put("deleted", true);
                        productSuspected.put("displayInHistory", true);
                        product.put("quantity", quantity);
                        productSuspected.saveEventually();
                        product.saveEventually();

                        updateListDisplayedData();
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the whole display from the model: the count and the result, the title, a new cell
     * list, the adapter contents, the touch helper and the cached history names. Callers use it
     * after any change instead of targeted adapter notifications.
     */
    private void updateListDisplayedData(){
        if (productListModel != null){
            updateProductCount();
            listName.setText(productListModel.getName());
            Resources r = getResources();
            // Converts 64+6 dp for the image and 195+10 dp for a cell into pixels for this screen.
            // At a density of 2.0 these are 140 and 410 px; the int cast drops any fraction.
            int imageWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    64 + 6,
                    r.getDisplayMetrics()
            );

            int cellHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    195 + 10,
                    r.getDisplayMetrics()
            );

            productCellViewItems = new ArrayList<>();
            for(ProductModel product : productListModel.getProducts()){
                productCellViewItems.add(new ProductCellViewItem(product, imageWidth, cellHeight));
            }
            // Reversing puts the model's last product in the first row; productCellViewHolderMoved
            // maps drag positions back through the same reversal.
            Collections.reverse(productCellViewItems);

            adapter.updateAdapter(productCellViewItems);
            // Setting the adapter again makes the RecyclerView drop and rebind all rows.
            // attachToRecyclerView returns early when called again with the same view, so repeated
            // refreshes do not stack touch helpers.
            recyclerListView.setAdapter(adapter);
            mItemTouchHelper.attachToRecyclerView(recyclerListView);

            historyProductNames = getHistoryProductsNames(); //just storing it to avoid having to recompute it each time
        }
    }

    /*****************************************************************
     Listeners and methods
     *****************************************************************/

    private void setListeners(){

        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        scanProductBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG, "Should scan a product");
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "scanFromList");
                // The analytics event marks that this scan started from the list screen; the
                // barcode comes back to onActivityResult under request code 0x1.
                mFirebaseAnalytics.logEvent("scan", params);

                Intent scanProductActivity = new Intent(ProductListActivity.this, ProductScannerActivity.class);
                scanProductActivity.putExtra(Constants.kSCAN_TYPE, ProductScannerActivity.viewType.listScanner);
                startActivityForResult(scanProductActivity, 0x1);

            }
        });

        addProductByNameBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                displayAddProductByNameDialog();
            }
        });

        undoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                displayUndoActionDialog();
            }
        });

        // A named reference to the activity, used as the context inside the nested anonymous
        // classes below.
        final ProductListActivity that = this;
        optionBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The options popup is built from a menu resource and anchored to optionBtn with
                // icons forced on. An item id that is not listed is ignored but still reported as
                // handled.
                MenuBuilder menuBuilder = new MenuBuilder(that);
                menuBuilder.setCallback(new MenuBuilder.Callback() {
                    @Override
                    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                        switch(item.getItemId()){
                            case R.id.wipeList:
                                displayWipeListDialog();
                                break;
                            case R.id.renameList:
                                displayRenameListDialog();
                                break;
                            case R.id.shareList:
                                shareList();
                                break;
                        }
                        return true;
                    }

                    @Override
                    public void onMenuModeChange(MenuBuilder menu) {

                    }
                });

                MenuInflater inflater = new MenuInflater(that);
                inflater.inflate(R.menu.product_list_edit_menu, menuBuilder);

                MenuPopupHelper optionsMenu = new MenuPopupHelper(that, menuBuilder, optionBtn);
                optionsMenu.setForceShowIcon(true);
                optionsMenu.show();
            }
        });

        buyBtn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {

            // Gives StoreSelectorActivity a readable message and one "ean-quantity" string per
            // product. For example, EAN 1234567890123 with quantity 2 gives "1234567890123-2", and
            // a product with an empty EAN gives "-2".
            final String message = String.format(ProductListActivity.this.getString(R.string.productlist_shipping_message_content), productListModel.toHumanReadableList());
            Intent intent = new Intent(ProductListActivity.this, StoreSelectorActivity.class);
            intent.putExtra("message", message);
            //Send the list of product of the current List (eans and quantity)
            ArrayList<String> eanQuantities = new ArrayList<String>();
            for(ProductModel product : productListModel.getProducts()){
                eanQuantities.add(product.getEan13()+"-"+product.getQuantity());
            }
            intent.putExtra("ArrayListOfProduct", eanQuantities);
            startActivity(intent);

        }
    });

        recapBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The recap screen receives the list recap type and this list's UUID.
                Intent intent = new Intent(ProductListActivity.this, RecapActivity.class);
                intent.putExtra(Constants.kRECAP_TYPE, Constants.kLIST_RECAP);
                intent.putExtra(Constants.kPRODUCTLIST_UUID, productListModel.getUUID());
                startActivity(intent);

            }
        });
    }

    /**
     * The products are copied first because removeAllProducts empties the model's list, and
     * WipeListAction keeps the copy so an undo can restore them. Each product is flagged deleted
     * and saved before the model is cleared.
     */
    private void wipeListProducts(){
        List<ProductModel> products = new ArrayList<ProductModel>(productListModel.getProducts());
        for(ProductModel product : products){
            product.put("deleted", true);
            product.saveEventually();
        }
        undoManager.add(new WipeListAction(getString(R.string.productlist_menu_empty_list), products, productListModel));
        productListModel.removeAllProducts();
        updateListDisplayedData();
        undoBtn.setVisibility(View.VISIBLE);
    }

    private void updateProductCount(){
        // The plural label is used only above one, so 0 and 1 both take the singular. The method
        // also sets result 201 with the UUID, so every refresh reports a count change to the
        // caller.
        if (productListModel.getProducts().size() > 1)
            productCount.setText(productListModel.getProducts().size()  + " " + getString(R.string.productlist_products));
        else
            productCount.setText(productListModel.getProducts().size() + " " + getString(R.string.productlist_product));

        Intent returnIntent = new Intent();
        returnIntent.putExtra(kPRODUCT_LIST_UPDATED_UUID, productListModel.getUUID());
        setResult(kPRODUCT_LIST_RESULT_UPDATED_PRODUCTS_COUNT, returnIntent);
    }

    private void shareList(){
        // Analytic tracking
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, productListModel.getName());
        params.putString(FirebaseAnalytics.Param.ITEM_ID, productListModel.getUUID());
        mFirebaseAnalytics.logEvent("sharedList", params);

        // The list's JSON is Base64-encoded and appended as the q parameter of a sharing link,
        // sent as plain text through the system chooser. If toSharableJson returns null, only a
        // toast is shown.
        JSONObject jsonList = productListModel.toSharableJson();
        if (jsonList != null){

            String jsonAsText = jsonList.toString();
            String encodedString = Base64Helper.encodeString(jsonAsText);

            Log.i(TAG, jsonAsText);
            Log.i(TAG, encodedString);

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "http://fenbeto.example/sharing/shareList.html?q="+encodedString);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.productlist_share_list_message)));
        }
        else {
            Toast.makeText(getApplicationContext(), R.string.productlist_share_list_error_serializing, Toast.LENGTH_SHORT).show();
        }
    }

    private void displayUndoActionDialog(){
        // Does nothing when the stack is empty. The message names the top action; confirming
        // undoes only that one action, refreshes the list and hides undoBtn once no action is
        // left.
        if (!undoManager.canUndo())
            return;

        UserAction action = undoManager.getTopStackedAction();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ProductListActivity.this);
        dialogBuilder.setMessage(String.format(getString(R.string.productlist_undo_action_message), action.actionTitle()));
        dialogBuilder.setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                undoManager.undo();
                updateListDisplayedData();//Not necessary everytime for undoing action
                undoBtn.setVisibility(undoManager.canUndo() ? View.VISIBLE : View.INVISIBLE);
            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    private void displayAddProductByNameDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.productlist_add_product_manually);
        final AutoCompleteTextView input = new AutoCompleteTextView(getApplicationContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // Pressing Done on the keyboard removes the suggestions and closes the drop-down. It
        // returns false, so the editor's default Done handling still runs.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    input.setAdapter(null);
                    input.dismissDropDown();
                }
                return handled;
            }
        });
        // Suggestions come from historyProductNames as cached by the last refresh.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, historyProductNames);
        input.setTextColor(getResources().getColor(R.color.black));
        input.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.abc_popup_background_mtrl_mult));
        input.setAdapter(adapter);
        dialogBuilder.setView(input);
        dialogBuilder.setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                // The raw text goes to addProduct, which reopens this dialog when the text is
                // empty.
                addProduct(value);
            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        AlertDialog alert = dialogBuilder.create();
        // Asks for the soft keyboard to be shown as soon as the dialog opens.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.show();
    }

    /**
     * Returns one entry per history product, in history order; duplicate names are kept.
     */
    private ArrayList<String> getHistoryProductsNames(){
        ArrayList<String> productsNames = new ArrayList<>();
        for(ProductModel productModel : HistoryManager.getInstance().historyList.getProducts()){
            productsNames.add(productModel.getName());
        }
        return productsNames;
    }

    private void deleteProduct(final ProductModel product){

        // Removes the product from the list, flags it deleted, saves it eventually and drops its
        // local pin. It then records a DeleteProductAction so undo can bring the product back.
        productListModel.removeProduct(product);
        product.put("deleted", true);
        product.saveEventually();
        product.unpinInBackground(Constants.kPIN_PRODUCT);

        undoManager.add(
                new DeleteProductAction(getString(R.string.productlist_undo_delete_product),
                        product, productListModel));
        undoBtn.setVisibility(View.VISIBLE);
        updateListDisplayedData();
    }

    /**
     * Shown when minus is pressed at quantity 1. Delete goes through deleteProduct; cancel
     * refreshes the list so the cell returns to its normal look.
     */
    private void displayProductOptions(final ProductModel product){

        // Wraps this activity in the platform Material Light theme for this dialog only.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light));
        dialogBuilder.setMessage(R.string.productlist_delete_product);

        dialogBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteProduct(product);
            }
        });

        dialogBuilder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                updateListDisplayedData();//To set back tupple to original display value (opacity etc)
            }
        });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    private void displayRenameListDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.productlist_edit_list);
        final EditText input = new EditText(getApplicationContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setTextColor(getResources().getColor(R.color.black));
        // The field starts with the current name; renameList refuses an empty result.
        input.setText(productListModel.getName());//initial text is current name of list
        dialogBuilder.setView(input);
        dialogBuilder.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                renameList(value);
            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    /*Used by the adapter to change product name, for user feedback while searching for products*/
    public static void displayUpdateProductNameDialog(final ProductModel product, final Context context, final ProductNameUpdateCallback callback){
        // Static and context-driven so that code outside this activity can open it. An empty entry
        // closes the dialog without calling the callback. The toast appears only for products that
        // have an EAN13, after the callback has run.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.product_cell_enter_product_name);
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setTextColor(context.getResources().getColor(R.color.black));
        input.setText(product.getName());//initial text is current product name
        input.setHint(R.string.product_cell_product_name_placeholder);//shown when text is empty
        dialogBuilder.setView(input);
        dialogBuilder.setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (input.getText().toString().length() > 0){
                    if (callback != null)
                        callback.onProductNameEntered(input.getText().toString());

                    if (product.getEan13().length() > 0){
                        Toast.makeText(context, R.string.productlist_did_edit_product_name_message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    private void displayWipeListDialog(){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.lists_delete_products_message);

        dialogBuilder.setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The wipe runs only after confirmation; wipeListProducts records it for undo.
                wipeListProducts();
            }
        });

        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    private void sendListToNumber(String phoneNumber){
        String message = String.format(getString(R.string.productlist_shipping_message_content), productListModel.toHumanReadableList());
        // Opens an SMS composer addressed to phoneNumber, with the readable list as the message
        // body.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phoneNumber));
        sendIntent.putExtra("sms_body", message);
        startActivity(sendIntent);
    }


    private boolean isEan13(String candidate){
        // True only for exactly 13 characters that Long.parseLong accepts. For example,
        // "1234567890123" passes; "12345" fails on length, and "123456789012a" fails to parse and
        // is logged. No check digit is verified.
        if (candidate.length() == 13){
            boolean isEan = false;
            try {
                Long.parseLong(candidate);
                isEan = true;
            }
            catch(NumberFormatException exception){
                Log.i(TAG, "candidate is not ean13 " + exception);
            }
            return isEan;
        }
        return false;
    }

    private void addProduct(String text){

        // Text that passes isEan13 is treated as a barcode and fetched. Other non-empty text is
        // treated as a name: it is copied from history on an exact, case-sensitive match, or else
        // created as a new product. Empty text reopens the add dialog.
        if (isEan13(text)){
            // Adds a product with an empty name and the text as its EAN, pinned locally before the
            // fetch; the flow is the same as for a scan result.
            final ProductModel product = productListModel.addProduct( new ProductModel("", text, productListModel.getUUID()));
            product.pinInBackground(Constants.kPIN_PRODUCT);
            product.getInfos(getApplicationContext(), new HandledFetchedProductCallback() {
                @Override
                public void onProductFetchedAndHandled(ProductModel product, boolean success, Exception error) {
                    if (!success && product.getName().length() == 0 && error == null){
                        displayUpdateProductNameDialog(product, ProductListActivity.this, new ProductNameUpdateCallback() {
                            @Override
                            public void onProductNameEntered(String name) {
                                updateProductName(product, name);
                            }
                        });
                    }
                    updateListDisplayedData();
                }
            });
        }
        else {

            if (text.length() > 0){
                boolean foundInHistory = false;
                //Copy from history if found in history
                for(ProductModel product : HistoryManager.getInstance().historyList.getProducts()){
                    if (product.getName().equals(text)){
                        foundInHistory = true;
                        Log.i(TAG, "Product Found in History");
                        // The deep copy is moved to this list with its quantity reset to 1, and
                        // the loop stops at the first matching name.
                        ProductModel copyProduct = ProductModel.productByDeepCopyingProduct(product);
                        copyProduct.setListUUID(productListModel.getUUID());
                        copyProduct.setQuantity(1);//This is to prevent duplicate products have the same quantity
                        productListModel.addProduct(copyProduct , true, false);//force adding
                        updateListDisplayedData();
                        break;
                    }
                }

                //Create a new product if not found in history
                if (!foundInHistory) {
                    // A name-only product gets a fetch date of now, so getInfosOfUnfetchedProducts
                    // leaves it alone. Its category list holds only "N/C", passed through the
                    // normalizer.
                    ProductModel newProduct = new ProductModel(text, "", productListModel.getUUID());
                    newProduct.setLastFetchDate(new Date());
                    final ArrayList<String> categories = new ArrayList<String>(){{ add("N/C"); }}; //adds category not communicated
                    newProduct.setCategories(CategoriesHandler.normalizedCategories(categories));
                    productListModel.addProduct(newProduct, true, false);//force adding

                    updateListDisplayedData();
                }
            }
            else
                displayAddProductByNameDialog();
        }
    }

    private void renameList(String newName){
        // Empty names are refused with a toast. Otherwise the model is renamed and saved
        // eventually, the title is updated, and result 200 is set with the UUID and the new name.
        if (newName.length() > 0){
            productListModel.setName(newName);
            productListModel.saveEventually();

            listName.setText(newName);


            Intent returnIntent = new Intent();
            returnIntent.putExtra(kPRODUCT_LIST_UPDATED_UUID, productListModel.getUUID());
            returnIntent.putExtra(kPRODUCT_LIST_UPDATED_LIST_NAME, newName);
            setResult(kPRODUCT_LIST_RESULT_UPDATED_NAME, returnIntent);
        }
        else {
            Toast.makeText(getApplicationContext(), R.string.productlist_enter_a_name, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 0x1 is the scanner request; 0x2 is the alternative products request started in
        // productCellViewHolderGetAlternativeProducts.
        if (requestCode == 0x1){
            if (resultCode == Activity.RESULT_OK){
                String resultBarcode = data.getStringExtra(ProductScannerActivity.PRODUCT_SCANNER_RESULT_DATA);
                // The scanned code is added as a new product with an empty name and fetched; an
                // unknown barcode leads to the naming dialog, as in addProduct.
                final ProductModel product = productListModel.addProduct( new ProductModel("", resultBarcode, productListModel.getUUID()));
                product.pinInBackground(Constants.kPIN_PRODUCT);
                product.getInfos(getApplicationContext(), new HandledFetchedProductCallback() {
                    @Override
                    public void onProductFetchedAndHandled(ProductModel product, boolean success, Exception error) {
                        if (!success && product.getName().length() == 0 && error == null){
                            displayUpdateProductNameDialog(product, ProductListActivity.this, new ProductNameUpdateCallback() {
                                @Override
                                public void onProductNameEntered(String name) {
                                    updateProductName(product, name);
                                }
                            });
                        }
                        updateListDisplayedData();
                    }
                });
            }
        }
        else if (requestCode == 0x2){
            if (resultCode == RESULT_OK){

                // The chosen alternative is read from the cache, and nothing changes on error or
                // when the product is null. A new product is built for this list from the
                // alternative's fields, but its categories come from productToReplace, so the new
                // product takes both the place and the category of the product it replaces.
                WebService.getCachedReplacingProduct(new GetCallback<ProductModel>() {
                    @Override
                    public void done(ProductModel product, ParseException e) {

                        if (e == null){
                            if (product != null){

                                ProductModel newProduct = new ProductModel(product.getName(), product.getEan13(), productListModel.getUUID());
                                newProduct.setNutritionGrade(product.getNutritionGrade());
                                newProduct.setNutriments(product.getNutriments());
                                newProduct.setBrandName(product.getBrandName());
                                newProduct.setPrice(product.getPrice());
                                newProduct.setAllergens(product.getAllergens());
                                newProduct.setIngredients(product.getIngredients());
                                newProduct.setAdditives(product.getAdditives());
                                newProduct.setLabels(product.getLabels());
                                newProduct.setSigaImageURL(product.getSigaImageUrl());
                                newProduct.setZeiScore(product.getZeiScore());
                                newProduct.setZeiBrandURL(product.getZeiBrandUrl());
                                newProduct.setFermeFranceScore(product.getFermeFranceScore());
                                newProduct.setFermeFranceURL(product.getFermeFranceURL());
                                newProduct.setFermeFranceDetailsURL(product.getFermeFranceDetailsURL());
                                newProduct.setCategories(CategoriesHandler.normalizedCategories(productToReplace.getCategories()));

                                // The thumbnail falls back to the full image URL when none is
                                // given; the image URL is copied only when it is not null.
                                if (product.getThumbnailUrl() != null)
                                    newProduct.setThumbnailURL(product.getThumbnailUrl());
                                else
                                    newProduct.setThumbnailURL(product.getImageUrl());

                                if (product.getImageUrl() != null)
                                    newProduct.setImageURL(product.getImageUrl());

                                newProduct.setLastFetchDate(new Date());

                                //Standard add method with force
                                productListModel.addProduct(newProduct, true, true);

                                // Once copied, the cached alternative is unpinned from its own
                                // pin. The old product is removed, flagged deleted, saved and
                                // unpinned; unlike deleteProduct, no undo action is recorded.
                                product.unpinInBackground(Constants.kPIN_REPLACING_PRODUCT);

                                //Delete previous product.
                                productListModel.removeProduct(productToReplace);
                                productToReplace.put("deleted", true);
                                productToReplace.saveEventually();
                                productToReplace.unpinInBackground(Constants.kPIN_PRODUCT);

                                updateListDisplayedData();
                                Toast.makeText(getApplicationContext(), R.string.confirmation_replace_product, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

            }
        }
    }

    @Override
    public void productCellViewHolderUpdatedQuantity(ProductCellViewHolder cellViewHolder, int newQuantity) {
        // Applies a quantity entered in the cell to the cell's own product and saves it
        // eventually.
        cellViewHolder.getProduct().setQuantity(newQuantity);
        cellViewHolder.getProduct().saveEventually();
    }

    @Override
    public void productCellViewHolderIncreasedQuantity(ProductCellViewHolder cellViewHolder) {
        // The model's matching product is incremented rather than the cell's, and the cell label
        // is set from it; the save outcome is only logged.
        final ProductModel product = productListModel.productMatchingProduct(cellViewHolder.getProduct());

        Log.i(TAG, "productCellViewHolderIncreasedQuantity " + product);
        product.incrementQuantity();
        cellViewHolder.productQuantity.setText(product.getQuantity() + "");
        product.saveEventually(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null)
                    Log.i(TAG, "Saved eventually new quantity");
                else
                    Log.i(TAG, "Error saving new quantity : " + e);
            }
        });
    }

    @Override
    public void productCellViewHolderDecreasedQuantity(ProductCellViewHolder cellViewHolder) {
        // Above 1, the quantity is decremented and the label updated only when decrementQuantity
        // reports a change. At 1 or below, the delete dialog opens instead; for example, 2 becomes
        // 1, and pressing minus again at 1 asks to delete.
        if(cellViewHolder.getProduct().getQuantity() > 1){

            if (cellViewHolder.getProduct().decrementQuantity())
                cellViewHolder.productQuantity.setText(cellViewHolder.getProduct().getQuantity() + "");

            cellViewHolder.getProduct().saveEventually();
        }
        else{
            displayProductOptions(cellViewHolder.getProduct());
        }
    }

    /**
     * Renames the product and saves it eventually, broadcasts a fetch success for it, and stores
     * the barcode-to-name pair through UserProductNamesHelper.
     */
    void updateProductName(ProductModel product, String name){
        product.setName(name);
        product.saveEventually(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                Log.i(TAG, "Saved eventually, error ? " + e);
            }
        });

        product.broadcastFetchSuccess(getApplicationContext());


        /*Updates local storage of user defined name, it will help preventing having to edit again*/
        UserProductNamesHelper.addUserProductNameForBarcode(getApplicationContext(),
                UserProductNamesHelper.getUserProductNamesPerBarcode(getApplicationContext()), product.getEan13(), name);

        Log.i(TAG, "Saving new name " + name + " on product " + product);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void productCellViewHolderUpdatedName(ProductCellViewHolder cellViewHolder, String name) {
        updateProductName(cellViewHolder.getProduct(), name);
    }


    @Override
    public void productCellViewHolderDidSwipeProductCell(ProductCellViewItem productCell) {
        // A swipe deletes without a confirmation dialog; the deletion still goes onto the undo
        // stack.
        deleteProduct(productCell.getProduct());
    }

    /*Stores the current product to replace, that is the parameter product*/
    @Override
    public void productCellViewHolderGetAlternativeProducts(ProductCellViewHolder cellViewHolder,  final ProductModel product, String category, String nutriscore, final String ean13) {

        //Stores target product to replace
        productToReplace = product;

        Intent alternativesActivity = new Intent(this, AlternativeProductsActivity.class);
        alternativesActivity.putExtra(Constants.kPRODUCT_TO_REPLACE_CATEGORY, category);
        alternativesActivity.putExtra(Constants.kPRODUCT_TO_REPLACE_NUTRISCORE, nutriscore);
        alternativesActivity.putExtra(Constants.kPRODUCT_TO_REPLACE_EAN13, ean13);
        startActivityForResult(alternativesActivity, 0x2);
    }


    /**
     *
     * Shows information for a product.
     *
     */
    @Override
    public void productCellViewHolderShowProductInformation(ProductCellViewHolder cellViewHolder, ProductModel product) {

        // The display fields are filled first because every extra below reads them.
        updateScannedProductData(product);

        Intent productInformationIntent = new Intent(this, ProductInformationActivity.class);
        productInformationIntent.putExtra("productName", productName);
        productInformationIntent.putExtra("productImageUrl", productImageUrl);
        productInformationIntent.putExtra("brandName", productBrandName);
        productInformationIntent.putExtra("nutritionGrade", productNutritionGrade);
        productInformationIntent.putExtra("ecoScoreGrade", productEcoScore);
        productInformationIntent.putExtra("ecoScoreValue", productEcoScoreValue);
        productInformationIntent.putExtra("nutriments", productNutrientsLevels);
        productInformationIntent.putExtra("allergens", productAllergens);
        productInformationIntent.putExtra("price", productPrice);
        productInformationIntent.putExtra("ean", productEan);
        productInformationIntent.putExtra("ingredients", productIngredients);
        productInformationIntent.putExtra("additives", productAdditives);
        productInformationIntent.putExtra("labels", productLabels);
        productInformationIntent.putExtra("sigaScoreImageUrl", productSigaScoreImageUrl);
        productInformationIntent.putExtra("displayAddBtn", false);
        productInformationIntent.putExtra("zeiScore", productZeiScore);
        productInformationIntent.putExtra("zeiBrandURL", productZeiBrandURL);
        productInformationIntent.putExtra("fermeFranceScore", productFermeFranceScore);
        productInformationIntent.putExtra("fermeFranceURL", productFermeFranceURL);
        productInformationIntent.putExtra("fermeFranceDetailsURL", productFermeFranceDetailsURL);

        startActivity(productInformationIntent);

        // Analytic tracking
        Bundle params = new Bundle();
        // The analytics event records the opened product's EAN, name and brand as computed for
        // display.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, productEan);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, productName);
        params.putString(FirebaseAnalytics.Param.ITEM_BRAND, productBrandName);
        mFirebaseAnalytics.logEvent("openedProduct", params);


    }

    private void updateScannedProductData(ProductModel product) {
        // Turns a product into display values with fallbacks. A missing grade or eco grade becomes
        // "0", and a missing name, eco value, allergens, ingredients, additives or price becomes a
        // fixed French text. Optional URLs and scores stay null.
        productEan = product.getEan13();

        if (product.getName() != null)
            productName = product.getName();
        else
            productName = "Nom inconnu";

        if (product.getBrandName() != null)
            productBrandName = product.getBrandName();
        else
            productBrandName = this.getString(R.string.product_cell_product_no_brand_info);

        if (product.getNutritionGrade() != null)
            productNutritionGrade = product.getNutritionGrade().toLowerCase();
        else
            productNutritionGrade = "0";

        if (product.getEcoScoreGrade() != null)
            productEcoScore = product.getEcoScoreGrade().toLowerCase();
        else
            productEcoScore = "0";

        if (product.getEcoScoreValue() != null)
            productEcoScoreValue = "Score environnemental : " + product.getEcoScoreValue() + "/100";
        else
            productEcoScoreValue = "Score environnemental inconnu";

        if (product.getNutriments() != null){
            // A nutrient line is added only when its value is above -1. It gets a coloured dot
            // when its level is not 0, then the value, unit and localized label. For example, fat
            // 3.5 with unit "g" and level 1 gives a dot, "3.5g " and the fat label. Lines end with
            // <br /> and the result is parsed as HTML.
            String nutrimentsTxt = "";
            if (product.getNutriments().getFatValue() > -1){
                if (product.getNutriments().getFatLevel() != 0)
                    nutrimentsTxt += htmlDotForNutrientLevel(product.getNutriments().getFatLevel());
                nutrimentsTxt += product.getNutriments().getFatValue() + product.getNutriments().getFatUnit() + " " + this.getString(R.string.nutriments_fat) + "<br />";
            }

            if (product.getNutriments().getSaturatedFatValue() > -1){
                if (product.getNutriments().getSaturatedFatLevel() != 0)
                    nutrimentsTxt += htmlDotForNutrientLevel(product.getNutriments().getSaturatedFatLevel());
                nutrimentsTxt += product.getNutriments().getSaturatedFatValue() + product.getNutriments().getSaturatedFatUnit() + " " + this.getString(R.string.nutriments_saturated_fat) + "<br />";
            }

            if (product.getNutriments().getSugarsValue() > -1){
                if (product.getNutriments().getSugarsLevel() != 0)
                    nutrimentsTxt += htmlDotForNutrientLevel(product.getNutriments().getSugarsLevel());
                nutrimentsTxt += product.getNutriments().getSugarsValue() + product.getNutriments().getSugarsUnit() + " " + this.getString(R.string.nutriments_sugars) + "<br />";
            }

            if (product.getNutriments().getSaltValue() > -1){
                if (product.getNutriments().getSaltLevel() != 0)
                    nutrimentsTxt += htmlDotForNutrientLevel(product.getNutriments().getSaltLevel());
                nutrimentsTxt += product.getNutriments().getSaltValue() + product.getNutriments().getSaltUnit() + " " + this.getString(R.string.nutriments_salt) + "<br />";
            }

            productNutrientsLevels = Html.fromHtml(nutrimentsTxt);
        }
        else {
            productNutrientsLevels = Html.fromHtml("");
        }


        if (product.getAllergens() != null && product.getAllergens().size() > 0){
            ArrayList<String> firstLetterUppercaseAllergens = new ArrayList<>();
            for(int i=0;i<product.getAllergens().size();i++){
                // Each allergen is translated before the list is joined with ", ".
                firstLetterUppercaseAllergens.add(Translator.translateAllergen(product.getAllergens().get(i)));
            }
            productAllergens = TextUtils.join(", ", firstLetterUppercaseAllergens);
        }
        else
            productAllergens = "Pas d'allergène connu";



        if (product.getIngredients() != null && product.getIngredients().length() > 0){
            // Removes underscores, for example "_lait_ entier" becomes "lait entier".
            productIngredients = product.getIngredients().replace("_", "");
        }
        else
            productIngredients = "Composition inconnue";

        if (product.getAdditives() != null && product.getAdditives().size() > 0){
            String additivesHtml = "<b>Additifs :</b><br :>";
            for(int i=0;i<product.getAdditives().size();i++){

                /*Some additives may appear two times in the list, for example "E330" and "e330"
                Those would also appear two times to the user, if not filtered.
                Detection is done very simply, by comparing if next additive contains the current one*/

                if (i + 1 < product.getAdditives().size()){
                    // Only neighbouring entries are compared. For ["E330", "E330", "E322"], index
                    // 0 is skipped because the next entry contains it, while index 1 and the last
                    // entry are kept, giving two lines.
                    if (!product.getAdditives().get(i + 1).contains(product.getAdditives().get(i)))
                        additivesHtml += AdditiveFinder.translateAdditive(product.getAdditives().get(i)) + "<br />";
                }
                else {
                    additivesHtml += AdditiveFinder.translateAdditive(product.getAdditives().get(i)) + "<br />";
                }
            }

            productAdditives = Html.fromHtml(additivesHtml + "<br/><i>Evaluation et gestion des risques proposées par <b>siga</b> sur la base des avis EFSA</i>");
        }
        else
            productAdditives = Html.fromHtml("Pas d'additif connu");



        if (product.getLabels() != null && product.getLabels().size() > 0){
            // Labels are shown as the list's toString and set to null when there are none.
            productLabels = product.getLabels().toString();
        }
        else
            productLabels = null;


        if (product.getPrice() != 0){
            // A price of 0 counts as unknown; other prices are rounded to cents. For example,
            // 1.999 gives Math.round(199.9) = 200, shown as 2.0.
            productPrice = "Prix moyen : " + Math.round(product.getPrice()*100)/100.0d + " €";
        }
        else
            productPrice = "Prix moyen : inconnu";


        // Copied as is, so the detail screen gets null when the product has no image URL.
        productImageUrl = product.getImageUrl();


        if (product.getSigaImageUrl() != null)
            productSigaScoreImageUrl = product.getSigaImageUrl();
        else
            productSigaScoreImageUrl = null;

        if(product.getZeiBrandUrl() != null)
            productZeiBrandURL = product.getZeiBrandUrl();
        else
            productZeiBrandURL = null;

        if(product.getZeiScore() != null)
            productZeiScore = product.getZeiScore();
        else
            productZeiScore = null;

        if(product.getFermeFranceScore() != null)
            productFermeFranceScore = product.getFermeFranceScore();
        else
            productFermeFranceScore = null;

        if(product.getFermeFranceURL() != null)
            productFermeFranceURL = product.getFermeFranceURL();
        else
            productFermeFranceURL = null;

        if(product.getFermeFranceDetailsURL() != null)
            productFermeFranceDetailsURL = product.getFermeFranceDetailsURL();
        else
            productFermeFranceDetailsURL = null;

    }

    private String htmlDotForNutrientLevel(int level){
        // The colour from NutrimentsModel.colorForLevel is written after '#' in a font tag around
        // a bullet and a space; Html.fromHtml turns it into a coloured span.
        return "<font color=\"#" + NutrimentsModel.colorForLevel(level) + "\">● </font>";
    }

    @Override
    public void productCellViewHolderMoved(int fromPosition, int toPosition) {

        List<ProductModel> products = productListModel.getProducts();
        // The positions are display positions; cells are shown in reverse model order, so they are
        // mapped to model positions first.
        fromPosition = products.size() - 1 - fromPosition;
        toPosition = products.size() - 1 - toPosition;
        // Reorders the model list in place and sets it back. With products a,b,c,d shown as
        // d,c,b,a, dragging row 0 to row 1 gives from 3 and to 2. Inserting d at 2 gives
        // a,b,d,c,d, and removing index 4 leaves a,b,d,c, shown as c,d,b,a.
        if (fromPosition < toPosition) {
            products.add(fromPosition, products.get(toPosition));
            products.remove(toPosition + 1);
        } else if (fromPosition > toPosition) {

            products.add(toPosition, products.get(fromPosition));
            products.remove(fromPosition + 1);
        }
        productListModel.setProducts(products);

        //Saves only once moves have stopped for a while
        saveEventuallyAfterDelay.removeCallbacksAndMessages(null);
        // Each move cancels any pending save and schedules a new one 2500 ms later, so a drag made
        // of several quick steps ends in one save.
        saveEventuallyAfterDelay.postDelayed(new Runnable() {
            @Override
            public void run() {
                productListModel.saveEventually();
            }
        }, 2500);
    }

    /**
     * Created when the activity object is built on the main thread, so the delayed saves run on
     * the main looper.
     */
    final Handler saveEventuallyAfterDelay = new Handler();

    @Override
    public void onReachabilityChanged(boolean isReachable) {
        // Only a regained connection triggers work; losing the connection does nothing.
        if (isReachable){
            if (productListModel != null)
                getInfosOfUnfetchedProducts();
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Depends on mItemTouchHelper, which exists only after initListDisplayedData has run.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public Context productCellViewHolderActivityContext(ProductCellViewHolder productCellViewHolder) {
        // Gives cells this activity as their context.
        return this;
    }
}
