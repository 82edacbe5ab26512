/*
 * Shows the user's scan history as a swipeable, searchable list, and lets the user delete entries,
 * clear the whole history, rename a product, copy it into another product list, or open its detail
 * screen. Rows come from filteredProducts, a working list that starts as a copy of the shared
 * HistoryManager history and is replaced by search results. updateListDisplayedData rebuilds every
 * row from that list, but only once the history's state is LOADED. Deletions remove the product
 * from both the shared history and filteredProducts, then flag it with displayInHistory false and
 * save it eventually. Before the detail screen opens, updateScannedProductData fills the product*
 * fields, which act as scratch state that is read back into the launch Intent.
 */
package com.fenbeto.app.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.fenbeto.app.R;
import com.fenbeto.app.adapters.HistoryProductAdapter;
import com.fenbeto.app.interfaces.GetProductListsCallback;
import com.fenbeto.app.interfaces.HistoryCellViewDelegate;
import com.fenbeto.app.interfaces.ProductNameUpdateCallback;
import com.fenbeto.app.interfaces.helper.SimpleItemTouchHelperCallback;
import com.fenbeto.app.models.NutrimentsModel;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.models.ProductModel;
import com.fenbeto.app.services.HistoryService;
import com.fenbeto.app.services.WebService;
import com.fenbeto.app.utils.AdditiveFinder;
import com.fenbeto.app.utils.Translator;
import com.fenbeto.app.utils.UserProductNamesHelper;
import com.fenbeto.app.views.HistoryProductCellViewHolder;
import com.fenbeto.app.views.HistoryProductCellViewItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class HistoryActivity extends ProductListActivity implements HistoryCellViewDelegate {

    private HistoryProductAdapter adapter;
    private ImageButton backBtn;
    private ImageButton clearHistoryBtn;
    private RecyclerView listView;
    private TextView listName;
    private TextView productCount;
    private EditText productSearchField;
    private ArrayList<HistoryProductCellViewItem> historyProductCellViewItems;
    private List<ProductModel> filteredProducts;
    private HistoryService historyService;
    private String productName;
    private String productBrandName;
    private String productEcoScoreValue;
    private String productEcoScore;
    private Spanned productNutrientsLevels;
    private String productNutritionGrade;
    private String productPrice;
    private String productImageUrl;
    private String productAllergens;
    private String productIngredients;
    private String productLabels;
    private String productEan;
    private Spanned productAdditives;
    private String productSigaScoreImageUrl;
    private String productZeiScore;
    private String productZeiBrandURL;
    private String productFermeFranceScore;
    private String productFermeFranceURL;
    private String productFermeFranceDetailsURL;

    /**
     * productLabels starts empty. Each run of updateScannedProductData overwrites it with either
     * the labels text or null.
     */
    public HistoryActivity() {
        productLabels = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        listName = findViewById(R.id.historyListName);
        productCount = findViewById(R.id.historyProductCount);
        listView = findViewById(R.id.historyListView);
        backBtn = findViewById(R.id.historyBackBtn);
        clearHistoryBtn = findViewById(R.id.clearHistoryBtn);
        productSearchField = findViewById(R.id.productSearchField);

        // The products are copied into a new list so that filtering and removal on
        // filteredProducts start from a separate list. historyList must already have been created
        // by HistoryManager.instantiateHistory, or this read fails.
        filteredProducts = new ArrayList<>();
        for (ProductModel product : HistoryManager.getInstance().historyList.getProducts()) {
            filteredProducts.add(product);
        }

        setListeners();
        // Fixed size tells RecyclerView that adapter content changes never change its own size, so
        // it can skip re-measuring itself.
        listView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(listView.getContext(),
                linearLayoutManager.getOrientation());
        listView.addItemDecoration(dividerItemDecoration);

        initListDisplayedData();
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Builds the adapter and swipe helper whatever the history's state, as a search typed once it
     * has LOADED uses them. updateListDisplayedData shows the rows only when the history is LOADED.
     */
    private void initListDisplayedData()
    {
        // The adapter starts with an empty item list. Rows are only added by
        // updateListDisplayedData.
        historyProductCellViewItems = new ArrayList<>();
        adapter = new HistoryProductAdapter(historyProductCellViewItems, this, this);
        // Swipe and drag gestures go through SimpleItemTouchHelperCallback, which is handed the
        // adapter.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);

        updateListDisplayedData();
    }

    /**
     * Rebuilds every row item from filteredProducts, pushes the items into the adapter and
     * reattaches the swipe helper. While the history is IDLE, LOADING or in ERROR nothing happens,
     * so the screen stays empty until a later call made after loading.
     */
    private void updateListDisplayedData() {
        if (HistoryManager.getInstance().state == HistoryManager.State.LOADED) {
            updateProductCount();

            Resources r = getResources();
            // The row action sizes are given in dp and converted to pixels for the current screen.
            // At a density of 2.0, 70 dp becomes 140 px and 180 dp becomes 360 px.
            int actionWidth =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, r.getDisplayMetrics());

            int actionHeight =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, r.getDisplayMetrics());

            historyProductCellViewItems = new ArrayList<>();
            for (ProductModel product : filteredProducts) {
                HistoryProductCellViewItem item = new HistoryProductCellViewItem(product, actionWidth, actionHeight);
                historyProductCellViewItems.add(item);
            }

            // Reversing shows the rows in the opposite order of filteredProducts, so the last
            // product in the list sits at the top. For [A, B, C] the rows read C, B, A.
            Collections.reverse(historyProductCellViewItems);
            adapter.updateAdapter(historyProductCellViewItems);
            listView.setAdapter(adapter);
            // This runs on every refresh. ItemTouchHelper returns early when it is attached again
            // to the same RecyclerView.
            mItemTouchHelper.attachToRecyclerView(listView);
        }
    }

    private void updateProductCount()
    {
        // Only counts above one take the plural label, so both 0 and 1 use the singular string.
        if (filteredProducts.size() > 1) {
            productCount.setText(filteredProducts.size()  + " " + getString(R.string.productlist_products));
        } else {
            productCount.setText(filteredProducts.size() + " " + getString(R.string.productlist_product));
        }

        // The activity result is set again on every count update. It carries the history list's
        // UUID, so the calling screen can tell which list changed its product count.
        Intent intent = new Intent();
        intent.putExtra(kPRODUCT_LIST_UPDATED_UUID,
                HistoryManager.getInstance().historyList.getUUID());

        setResult(kPRODUCT_LIST_RESULT_UPDATED_PRODUCTS_COUNT, intent);
    }

    private void setListeners() {

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        clearHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayClearHistoryDialog();
            }
        });
        // Filtering runs on every keystroke from onTextChanged, so the rows always follow the
        // field's current text.
        productSearchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                updateSearchResultWithText(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Any non-empty text asks HistoryService for the matching history products. Clearing the field
     * switches filteredProducts to whatever the history list's getProducts returns.
     */
    private void updateSearchResultWithText(String searchText) {
        if (searchText.length() > 0) {
            // The history list is replaced when it finishes loading, so the search is pointed at
            // the current one.
            historyService = new HistoryService();
            filteredProducts = historyService.filteredHistoryProductsWith(searchText);
        } else {
            filteredProducts =  HistoryManager.getInstance().historyList.getProducts();
        }

        updateListDisplayedData();
    }

       private void displayProductOptions(final ProductModel product) {

        AlertDialog.Builder alert = new AlertDialog.Builder(
                new ContextThemeWrapper(this, android.R.style.Theme_Material_Light));

        alert.setMessage(R.string.productlist_delete_product);

        alert.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Products are matched by reference, not by equals. They are removed through the
                // iterator because, with a standard list, removing directly while looping over it
                // throws ConcurrentModificationException.
                Iterator<ProductModel> i = HistoryManager.getInstance().historyList.getProducts().iterator();
                while (i.hasNext()) {
                    ProductModel p = i.next();
                    if (p == product)
                        i.remove();
                }
                // The product is not deleted but flagged with displayInHistory false. Parse's
                // saveEventually queues the save so that it goes through once a connection is
                // available.
                product.put("displayInHistory", false);
                product.saveEventually();

                // filteredProducts drives the rows, so the product must also be removed here, or
                // its row comes back on the next refresh.
                filteredProducts.remove(product);

                updateListDisplayedData();
            }
        });

        // Cancel also rebuilds the rows from filteredProducts once the dialog closes.
        alert.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                updateListDisplayedData();
            }
        });

        alert.create().show();
    }

    private void wipeListProducts() {
        // The loop walks a snapshot because removeProduct changes the history list while it runs.
        // Each product is flagged hidden, saved eventually and dropped from both lists, and the
        // rows are refreshed once at the end.
        for (ProductModel product : new ArrayList<>(HistoryManager.getInstance().historyList.getProducts())) {
            product.put("displayInHistory", false);
            product.saveEventually();
            HistoryManager.getInstance().historyList.removeProduct(product, false);
            filteredProducts.remove(product);
        }

        updateListDisplayedData();
    }

    private void displayClearHistoryDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.lists_delete_products_message);

        alert.setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                wipeListProducts();
                updateListDisplayedData();
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.cancel();
            }
        });

        alert.create().show();
    }

    /**
     * Row callbacks from the adapter's holders arrive here and are forwarded to the matching
     * dialog or action in this activity.
     */
    @Override
    public void historyCellViewDisplayOptions(HistoryProductCellViewItem product) {
        displayProductOptions(product.getProduct());
    }

    @Override
    public void historyCellViewMoveToAnotherList(HistoryProductCellViewHolder holder) {
        moveToAnotherList(holder.getProduct());
    }

    /**
     * The product* fields are filled first because every extra below reads them. They hold only
     * the last product opened and are overwritten on the next tap.
     */
    @Override
    public void productCellViewHolderShowProductInformation(HistoryProductCellViewHolder holder, ProductModel product) {
        updateScannedProductData(product);
        Intent intent = new Intent(HistoryActivity.this, ProductInformationActivity.class);
        intent.putExtra("productName", productName);
        intent.putExtra("productImageUrl", productImageUrl);
        intent.putExtra("brandName", productBrandName);
        intent.putExtra("nutritionGrade", productNutritionGrade);
        intent.putExtra("ecoScoreGrade", productEcoScore);
        intent.putExtra("ecoScoreValue", productEcoScoreValue);
        intent.putExtra("nutriments", productNutrientsLevels);
        intent.putExtra("allergens", productAllergens);
        intent.putExtra("price", productPrice);
        intent.putExtra("ean", productEan);
        intent.putExtra("ingredients", productIngredients);
        intent.putExtra("additives", productAdditives);
        intent.putExtra("labels", productLabels);
        intent.putExtra("sigaScoreImageUrl", productSigaScoreImageUrl);
        intent.putExtra("displayAddBtn", true);
        intent.putExtra("zeiScore", productZeiScore);
        intent.putExtra("zeiBrandURL", productZeiBrandURL);
        intent.putExtra("fermeFranceScore", productFermeFranceScore);
        intent.putExtra("fermeFranceURL", productFermeFranceURL);
        intent.putExtra("fermeFranceDetailsURL", productFermeFranceDetailsURL);
        startActivity(intent);
    }

    /**
     * Uses the cached product lists. With more than one list the user picks a target; with one it
     * is used directly, and with none the user is told to create one first.
     */
    private void moveToAnotherList(final ProductModel product) {
        WebService.getProductLists(WebService.FetchType.CacheResult, new GetProductListsCallback() {
            @Override
            public void onProductFetched(boolean fromCache, List<ProductListModel> productListModels, ParseException errors) {
                if (errors == null) {
                    Log.i("ProductListActivity", "Fetched " + productListModels.size() + " lists fromCache ? " + fromCache);
                    if (productListModels.size() > 1) {
                        displayDialogToMoveProduct(productListModels, product);
                    } else if (productListModels.size() == 1) {
                        doMoveProductToList(product, productListModels.get(0));
                    } else {
                        Toast.makeText(HistoryActivity.this, R.string.scanner_no_list_found, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A fetch error is only logged, so the user sees no message in that case.
                    Log.i("ProductListActivity", "Unable to get product lists " + errors);
                }
            }
        });
    }

    private void doMoveProductToList(ProductModel product, ProductListModel productList) {
        // The history entry is left untouched. A deep copy gets the target list's UUID and a
        // quantity of 1 before it is added, so the product stays in the history and also appears
        // in the target list.
        ProductModel productCopy = ProductModel.productByDeepCopyingProduct(product);
        productCopy.setListUUID(productList.getUUID());
        productCopy.setQuantity(1);
        productList.addProduct(productCopy, true, false);
        Toast.makeText(this, "Le produit a bien été ajouté !", Toast.LENGTH_SHORT).show();
    }

    private void displayDialogToMoveProduct(final List<ProductListModel> productLists, final ProductModel product) {
        // With one list or none nothing is shown here; moveToAnotherList handles those cases
        // itself.
        if (productLists.size() > 1) {

            AlertDialog.Builder alert = new AlertDialog.Builder(
                    new ContextThemeWrapper(this, android.R.style.Theme_Material_Light));

            alert.setTitle("Déplacer vers :");

            // Names are added in the same order as productLists, so the spinner position read on
            // confirm is a valid index into productLists.
            List<String> productListNames = new ArrayList<>();

            for (ProductListModel plm : productLists) {
                productListNames.add(plm.getName());
            }

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                    this, android.R.layout.simple_spinner_item, productListNames);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            final Spinner spinner = new Spinner(getApplicationContext());
            spinner.setAdapter(spinnerArrayAdapter);

            alert.setView(spinner);
            // Because the dialog is not cancelable, the back key and taps outside it do nothing;
            // only the two buttons close it.
            alert.setCancelable(false)
                    .setPositiveButton("Valider", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ProductListModel productList = productLists.get(spinner.getSelectedItemPosition());
                            doMoveProductToList(product, productList);
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            // Displaying Dialog.
            alert.create().show();
        }
    }

    /**
     * Static, so any screen with a Context can reuse it. The entered name is only handed to the
     * delegate, which may be null, and applying the name is the delegate's job. Empty input does
     * nothing, and the dialog closes without feedback. The confirmation toast appears only for a
     * product whose EAN13 barcode is non-empty.
     */
    public static void displayUpdateProductNameDialog(final ProductModel product, final Context context,
                                                      final ProductNameUpdateCallback delegate) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(R.string.product_cell_enter_product_name);

        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setTextColor(context.getResources().getColor(R.color.black));
        input.setText(product.getName());
        input.setHint(R.string.product_cell_product_name_placeholder);
        alert.setView(input);

        alert.setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (input.getText().toString().length() > 0) {
                    if (delegate != null) {
                        delegate.onProductNameEntered(input.getText().toString());
                    }

                    if (product.getEan13().length() > 0) {
                        Toast.makeText(context,
                                R.string.productlist_did_edit_product_name_message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.cancel();
            }
        });

        alert.create().show();
    }

    @Override
    public void productCellViewHolderUpdatedName(HistoryProductCellViewHolder holder, String newName) {
        // updateProductName stores and saves the name, then the rows are rebuilt so that the new
        // name shows.
        updateProductName(holder.getProduct(), newName);
        updateListDisplayedData();
    }

    @Override
    void updateProductName(final ProductModel product, String newName) {
        product.setName(newName);
        product.saveEventually(new SaveCallback() {
            @Override
            public void done(ParseException error) {
                Log.i("ProductListActivity", "Saved eventually, error ? " + error);
            }
        });
        product.broadcastFetchSuccess(getApplicationContext());

        // Remember the user's name for this barcode
        UserProductNamesHelper.addUserProductNameForBarcode(getApplicationContext(),
                UserProductNamesHelper.getUserProductNamesPerBarcode(getApplicationContext()),
                product.getEan13(), newName);

        Log.i("ProductListActivity", "Saving new name " + newName + " on product " + product);
    }

    /**
     * Turns one product into display-ready values for the detail screen, with a fallback text for
     * each missing field. The nutrition and eco-score grades fall back to "0", and the score and
     * URL fields fall back to null.
     */
    private void updateScannedProductData(ProductModel product) {
        productEan = product.getEan13();

        if (product.getName() != null) {
            productName = product.getName();
        } else {
            productName = "Nom inconnu";
        }

        if (product.getBrandName() != null) {
            productBrandName = product.getBrandName();
        } else {
            productBrandName = getString(R.string.product_cell_product_no_brand_info);
        }

        if (product.getNutritionGrade() != null) {
            productNutritionGrade = product.getNutritionGrade().toLowerCase();
        } else {
            productNutritionGrade = "0";
        }

        if (product.getEcoScoreGrade() != null) {
            productEcoScore = product.getEcoScoreGrade().toLowerCase();
        } else {
            productEcoScore = "0";
        }

        if (product.getEcoScoreValue() != null) {
            productEcoScoreValue =  "Score environnemental : " + product.getEcoScoreValue() + "/100";
        } else {
            productEcoScoreValue = "Score environnemental inconnu";
        }


        // A nutrient line is added only when its value is above -1, so -1 marks a missing value
        // while 0 still shows. The colored dot is added only for a non-zero level. For fat 3.5
        // with unit "g" and a non-zero level, the line is the dot, then "3.5g", the fat label and
        // a line break.
        if (product.getNutriments() != null) {
            String nutriments = "";
            if (product.getNutriments().getFatValue() > -1) {
                String fat = "";
                if (product.getNutriments().getFatLevel() != 0) {
                    fat += htmlDotForNutrientLevel(product.getNutriments().getFatLevel());
                }
                fat += product.getNutriments().getFatValue() + product.getNutriments().getFatUnit() + " "
                        + getString(R.string.nutriments_fat) + "<br />";
                nutriments += fat;
            }

            if (product.getNutriments().getSaturatedFatValue() > -1) {
                String saturatedFat = "";
                if (product.getNutriments().getSaturatedFatLevel() != 0) {
                    saturatedFat += htmlDotForNutrientLevel(product.getNutriments().getSaturatedFatLevel());
                }
                saturatedFat += product.getNutriments().getSaturatedFatValue()
                        + product.getNutriments().getSaturatedFatUnit() + " "
                        + getString(R.string.nutriments_saturated_fat) + "<br />";

                nutriments += saturatedFat;
            }

            if (product.getNutriments().getSugarsValue() > -1) {
                String sugars = "";
                if (product.getNutriments().getSugarsLevel() != 0) {
                    sugars += htmlDotForNutrientLevel(product.getNutriments().getSugarsLevel());
                }
                sugars += product.getNutriments().getSugarsValue() + product.getNutriments().getSugarsUnit() + " "
                        + getString(R.string.nutriments_sugars) + "<br />";
                nutriments += sugars;
            }

            if (product.getNutriments().getSaltValue() > -1) {
                String salt = "";
                if (product.getNutriments().getSaltLevel() != 0) {
                    salt += htmlDotForNutrientLevel(product.getNutriments().getSaltLevel());
                }
                salt += product.getNutriments().getSaltValue() + product.getNutriments().getSaltUnit() + " "
                        + getString(R.string.nutriments_salt) + "<br />";
                nutriments += salt;
            }

            productNutrientsLevels = Html.fromHtml(nutriments);
        } else {
            productNutrientsLevels =  Html.fromHtml("");
        }

        if (product.getAllergens() != null && product.getAllergens().size() > 0) {
            List<String> allergenNames = new ArrayList<>();
            for (int i=0; i < product.getAllergens().size(); i++) {
                // Each allergen entry goes through Translator, and the translated names are joined
                // with ", ".
                String allergenName = Translator.translateAllergen(product.getAllergens().get(i));
                allergenNames.add(allergenName);
            }

            productAllergens = TextUtils.join(", ", allergenNames);
        } else {
            productAllergens = "Pas d'allergène connu";
        }

        if (product.getIngredients() != null && product.getIngredients().length() > 0) {
            // Underscores are stripped from the ingredient text before display.
            productIngredients = product.getIngredients().replace("_", "");
        } else {
            productIngredients = "Composition inconnue";
        }

        if (product.getAdditives() != null && product.getAdditives().size() > 0) {
            String additives = "<b>Additifs :</b><br :>";

            // An additive is skipped when the next entry contains it as a substring, so for ["A",
            // "AB"] only "AB" is translated. The last entry is always kept because it has no
            // successor to compare with.
            for (int i = 0; i < product.getAdditives().size(); i++) {
                int nextIndex = i + 1;

                if (nextIndex < product.getAdditives().size()) {
                    if (!product.getAdditives().get(nextIndex).contains(product.getAdditives().get(i))) {
                        additives += AdditiveFinder.translateAdditive(product.getAdditives().get(i)) + "<br />";
                    }
                } else {
                    additives += AdditiveFinder.translateAdditive(product.getAdditives().get(i)) + "<br />";
                }
            }

            additives += "<br/><i>Evaluation et gestion des risques proposées par <b>siga</b> sur la base des avis EFSA</i>";
            productAdditives = Html.fromHtml(additives);
        } else {
            productAdditives =  Html.fromHtml("Pas d'additif connu");
        }

        // check labels
        if (product.getLabels() != null && product.getLabels().size() > 0) {
            // Labels are passed as the collection's toString text, or as null when there are none,
            // which replaces the empty starting value.
            productLabels = product.getLabels().toString();
        } else {
            productLabels = null;
        }

        // A price of exactly 0 counts as unknown. Any other price is rounded to two decimals:
        // 2.456 becomes Math.round(245.6) = 246, then 246 / 100.0 = 2.46.
        if (product.getPrice() != 0f) {
            productPrice = "Prix moyen : "+Math.round(product.getPrice()*100)/100.0+" €";
        } else {
            productPrice = "Prix moyen : inconnu";
        }

        productImageUrl = product.getImageUrl();

        // Each branch from here down ends with either the product's own value or null, so every
        // one of these fields simply mirrors its getter.
        if (product.getSigaImageUrl() != null) {
            productSigaScoreImageUrl = product.getSigaImageUrl();
        } else {
            productSigaScoreImageUrl = null;
        }

        if (product.getZeiBrandUrl() != null) {
            productZeiBrandURL = product.getZeiBrandUrl();
        } else {
            productZeiBrandURL = null;
        }

        if (product.getZeiScore() != null) {
            productZeiScore = product.getZeiScore();
        } else {
            productZeiScore = null;
        }

        if (product.getFermeFranceScore() != null) {
            productFermeFranceScore = product.getFermeFranceScore();
        } else {
            productFermeFranceScore = null;
        }

        if (product.getFermeFranceURL() != null) {
            productFermeFranceURL = product.getFermeFranceURL();
        } else {
            productFermeFranceURL = null;
        }

        if (product.getFermeFranceDetailsURL() != null) {
            productFermeFranceDetailsURL = product.getFermeFranceDetailsURL();
        } else {
            productFermeFranceDetailsURL = null;
        }
    }

    /**
     * Returns a colored bullet as an HTML font tag. The hex color from
     * NutrimentsModel.colorForLevel is prefixed with "#", and Html.fromHtml turns the tag into a
     * colored span.
     */
    private String htmlDotForNutrientLevel(int nutrientLevel) {
        return "<font color=\"#" + NutrimentsModel.colorForLevel(nutrientLevel) + "\">● </font>";
    }

    @Override
    public Context productCellViewHolderActivityContext(HistoryProductCellViewHolder holder) {
        return this;
    }

    @Override
    protected void setLocalBroadcastManager() {

    }
}
