/*
 * Offers replacements for a product: products in its category whose nutrition grade is the same or
 * better, excluding the product itself. onCreate reads the category, grade and barcode from intent
 * extras and sends one category request per grade; each response adds candidate barcodes to
 * barCodesToFetch, and once the last grade has answered, displayAlternativeProducts looks each
 * barcode up and adds graded products to alternativeProductsList, rebuilding the adapter after
 * each. The delegate method alternativeCellViewReplaceProduct pins the chosen product under
 * kPIN_REPLACING_PRODUCT and finishes with RESULT_OK; the no-result and error paths finish with
 * RESULT_CANCELED.
 */
package com.fenbeto.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.fenbeto.app.Constants;
import com.fenbeto.app.R;
import com.fenbeto.app.adapters.AlternativeProductsAdapter;
import com.fenbeto.app.interfaces.AlternativeCellViewDelegate;
import com.fenbeto.app.interfaces.FetchProductCallback;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.models.ProductModel;
import com.fenbeto.app.services.WebService;
import com.fenbeto.app.views.AlternativeProductCellViewHolder;
import com.fenbeto.app.views.AlternativeProductCellViewItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AlternativeProductsActivity extends Activity implements AlternativeCellViewDelegate {

    public static final int PRODUCT_TO_REPLACE_RESULT = 2;

    public static final String TAG = "AlternativeProductsActivity";

    private RecyclerView alternativeRecyclerView;
    private ImageButton backBtn;
    private ArrayList<AlternativeProductCellViewItem> alternativeProductCellViewItems ;
    private ArrayList<String> betterGrades;
    private TextView pageTitle;

    /**
     * Collects the looked-up alternatives; its UUID is given to each ProductModel created in
     * displayAlternativeProducts, and its products are what updateListDisplayedData shows.
     */
    private ProductListModel alternativeProductsList;

    /**
     * Written by every grade callback and read once, after the last grade answers, by
     * displayAlternativeProducts.
     */
    private ArrayList<String> barCodesToFetch = new ArrayList<>();
    private int addedProductCount = 0;
    /**
     * Grades whose response has arrived. The responses come in any order, so the last one decides.
     */
    private int answeredGrades = 0;
    /**
     * Caps both the entries read from each grade response and the point where the barcode lookup
     * loop stops.
     */
    private int MAX_DISPLAYED_PRODUCTS = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alternatives);

        alternativeRecyclerView = findViewById(R.id.alternativeRecyclerView);
        backBtn = findViewById(R.id.alternativesBackBtn);
        pageTitle = findViewById(R.id.pageTitle);
        
        // Dummy list
        alternativeProductsList = new ProductListModel(getApplicationContext().getString(R.string.alternative_products), ProductListModel.Type.NORMAL);

        // Callers must supply these extras, since getExtras() returns null when the intent carries
        // none.
        Bundle extras = getIntent().getExtras();
        String productCategory = extras.getString(Constants.kPRODUCT_TO_REPLACE_CATEGORY);
        String productNutriscore = extras.getString(Constants.kPRODUCT_TO_REPLACE_NUTRISCORE);
        String productEan13 = extras.getString(Constants.kPRODUCT_TO_REPLACE_EAN13);

        setListeners();

        getAlternativeProducts(productCategory,productNutriscore,productEan13);

        alternativeRecyclerView.setHasFixedSize(true);
        final LinearLayoutManager alternativeLinearLayoutManager = new LinearLayoutManager(this);
        alternativeRecyclerView.setLayoutManager(alternativeLinearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(alternativeRecyclerView.getContext(),
                alternativeLinearLayoutManager.getOrientation());
        alternativeRecyclerView.addItemDecoration(dividerItemDecoration);

    }




    /**
     * Builds a new cell list and a new adapter from the whole product list on every call, so each
     * added product redraws all rows; a null product list leaves the screen unchanged.
     */
    private void updateListDisplayedData() {
        if (alternativeProductsList.getProducts() != null) {
            alternativeProductCellViewItems = new ArrayList<>();
            for (ProductModel product : alternativeProductsList.getProducts()) {
                // Linking with CellViewItem
                alternativeProductCellViewItems.add(new AlternativeProductCellViewItem(product));
            }
            AlternativeProductsAdapter alternativeProductsAdapter = new AlternativeProductsAdapter(alternativeProductCellViewItems, this);
            alternativeRecyclerView.setAdapter(alternativeProductsAdapter);
        }
    }

    private void setListeners() {
        this.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back Navigation
                onBackPressed();
            }
        });
    }

    /**
     * Makes one request per grade, from "a" up to the product's own grade. A failure for the
     * product's own grade finishes the activity; otherwise the last response to arrive closes it
     * when nothing was found, or starts the display. Barcodes from every grade accumulate in the
     * shared barCodesToFetch.
     */
    private void getAlternativeProducts(String category, String nutriscore,String originalEan13){

        // Kept in a field because each callback compares answeredGrades with its size; for grade
        // "c" this sends three requests, for "a", "b" and "c".
        betterGrades = getBetterGrades(nutriscore);
        for (String grade: betterGrades) {
            WebService.getAlternatives(category,grade, new FetchProductCallback() {
                @Override
                public void onProductFetched(boolean success, JSONObject jsonObject, Exception e) {
                    // Counted before any check, so failed and empty responses still bring the
                    // count to completion.
                    answeredGrades++;

                    if (jsonObject == null || e != null) {
                        // Only the product's own grade can close the screen here: a null response
                        // without an exception reports no product, one with an exception reports a
                        // reading error. For a better grade a failure is only counted.
                        if (grade.equals(nutriscore) && e == null) {
                            Toast.makeText(getApplicationContext(), R.string.no_product_found, Toast.LENGTH_SHORT).show();

                            Intent returnIntent = new Intent();
                            setResult(RESULT_CANCELED, returnIntent);

                            finish();
                        }else if(grade.equals(nutriscore) && (e != null)){
                            Toast.makeText(getApplicationContext(), R.string.error_reading_json, Toast.LENGTH_SHORT).show();

                            Intent returnIntent = new Intent();
                            setResult(RESULT_CANCELED, returnIntent);

                            finish();

                        }
                    }else{

                        try {
                            // A response without a products array throws JSONException, caught
                            // below, so that grade adds nothing but still counts.
                            for (int i = 0; i< jsonObject.getJSONArray(Constants.kPRODUCTS).length(); i++) {
                                // Only the first 15 entries of each grade are examined; a grade
                                // returning 40 products contributes at most 15 barcodes.
                                if (i < MAX_DISPLAYED_PRODUCTS) {
                                    String barCode = jsonObject.getJSONArray(Constants.kPRODUCTS).getJSONObject(i).get("id").toString();
                                    // Keeps ids of 13 or 8 characters, the EAN-13 and EAN-8
                                    // lengths, and skips the product being replaced so it is not
                                    // offered as its own alternative.
                                    if ((barCode.length() == 13 || barCode.length() == 8) &&
                                            !barCode.equals(originalEan13)) {

                                        barCodesToFetch.add(barCode);
                                        // The title switches as soon as the first usable barcode
                                        // arrives from any grade.
                                        pageTitle.setText(R.string.choose_product_to_replace);
                                    }
                                }
                            }
                        } catch (JSONException jsonException) {
                            Log.e(TAG, "Erreur" + jsonException);
                        }
                    }

                    // Once every grade has answered, nothing usable means nothing to offer, so the
                    // screen closes. Display runs with whatever barcodes were collected, also after
                    // a JSONException.
                    if (answeredGrades == betterGrades.size() && !isFinishing()) {
                        // The isFinishing() guard means an own-grade failure that already called
                        // finish() keeps this step from running.
                        if (barCodesToFetch.isEmpty()) {
                            Toast.makeText(getApplicationContext(), R.string.no_product_found, Toast.LENGTH_SHORT).show();

                            Intent returnIntent = new Intent();
                            setResult(RESULT_CANCELED, returnIntent);

                            finish();
                        }
                        // After the empty case this receives an empty list, so its loop sends no
                        // lookup.
                        displayAlternativeProducts(barCodesToFetch);
                    }



                }

            });

        }

    }

    /**
     * Sends one barcode lookup per collected entry; each response is handled on its own, adding
     * its product and rebuilding the display, so the list fills as lookups complete.
     */
    private void displayAlternativeProducts(ArrayList<String> barCodesToFetch) {
        for (String barCode : barCodesToFetch) {
            // indexOf gives the first position of the barcode, so the loop returns on reaching
            // position 15: with three grades giving 45 barcodes, positions 0 to 14 are looked up
            // and the rest are not.
            if (barCodesToFetch.indexOf(barCode) % MAX_DISPLAYED_PRODUCTS == 0
                    && barCodesToFetch.indexOf(barCode) != 0) {
                return;
            }

            if (barCode != null) {
                WebService.getInfosFromBarCode(barCode, new FetchProductCallback() {
                    @Override
                    public void onProductFetched(boolean success, JSONObject jsonObject, Exception e) {
                        if (jsonObject != null) {
                            ProductModel productModel;
                            try {
                                // The list's UUID ties each alternative to the list it is shown
                                // in.
                                productModel = new ProductModel("",barCode
                                        ,alternativeProductsList.getUUID());

                            // Fills the product from the lookup response; a JSONException here
                            // drops this product and leaves the list as it was.
                            productModel.mergeFromJson(jsonObject);

                            // Products still without a nutrition grade after merging are not
                            // offered.
                            if (productModel.getNutritionGrade() != null) {
                                alternativeProductsList.addProduct(productModel,false,false);

                                addedProductCount++;
                                updateListDisplayedData();

                            }
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }


    // Grades at least as good as the given one, best first
    private ArrayList<String> getBetterGrades(String nutriscore) {
        // Each grade is inserted at index 0, so the list ends up best first: for "c" the inserts
        // give [c], [b, c], then [a, b, c]. "unknown" yields all five letters followed by
        // "unknown"; any other value leaves the list empty, so no request is sent and nothing is
        // shown.
        ArrayList<String> betterGrades = new ArrayList<>();

        switch (nutriscore) {
            case "a":
                betterGrades.add(0, "a");
                break;
            case "b":
                betterGrades.add(0, "b");

                betterGrades.add(0, "a");
                break;
            case "c":
                betterGrades.add(0, "c");

                betterGrades.add(0, "b");

                betterGrades.add(0, "a");
                break;
            case "d":
                betterGrades.add(0, "d");

                betterGrades.add(0, "c");

                betterGrades.add(0, "b");

                betterGrades.add(0, "a");
                break;
            case "e":
                betterGrades.add(0, "e");

                betterGrades.add(0, "d");

                betterGrades.add(0, "c");

                betterGrades.add(0, "b");

                betterGrades.add(0, "a");
                break;
            case "unknown":
                betterGrades.add(0, "unknown");

                betterGrades.add(0, "e");

                betterGrades.add(0, "d");

                betterGrades.add(0, "c");

                betterGrades.add(0, "b");

                betterGrades.add(0, "a");
                break;
        }

        return betterGrades;
    }

    /**
     * The result is set only inside done, after the pin finishes, so the caller can read the
     * product from the kPIN_REPLACING_PRODUCT pin on return; done runs with or without an
     * exception, and both cases return RESULT_OK.
     */
    @Override
    public void alternativeCellViewReplaceProduct(AlternativeProductCellViewHolder holder, ProductModel productModel) {
        // Pin the replacing product then finish activity
        productModel.pinInBackground(Constants.kPIN_REPLACING_PRODUCT, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                Log.i(TAG, "Pinned replacing product: " + productModel + " with exception : " + e);
                // The intent carries no data; the caller gets the chosen product through the pin.
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }
}
