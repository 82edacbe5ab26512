/*
 * Keeps a Parse object whose "products" array field holds ProductModel entries, along with its
 * name, UUID and owner. addProduct merges a product that equalsProduct already matches by raising
 * its quantity; otherwise it appends the product and can queue a saveEventually. Removal rebuilds
 * the array without the matching entries. Other helpers group products by nutrition grade, build a
 * share JSON carrying the current user's email, and render a plain text list. addProductsInHistory
 * checks this list but appends to HistoryManager's shared history list.
 */
package com.fenbeto.app.models;

import android.util.Log;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.fenbeto.app.activities.HistoryManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@ParseClassName("ProductListModel")
public class ProductListModel extends ParseObject {

    public static final String TAG = "ProductListModel";

    public static final String kPRODUCTLIST_OWNER = "owner";
    public static final String kPRODUCTLIST_NAME = "name";
    public static final String kPRODUCTLIST_SHARED_WITH_COUNT = "sharedWithCount"; // int
    public static final String kPRODUCTLIST_UUID = "UUID";
    public static final String kPRODUCTLIST_DELETED = "deleted";
    public static final String kPRODUCTLIST_PIN = "PIN";
    public static final String kPRODUCTLIST_PRODUCTS = "products";

    public static final String kNUTRISCORE_A = "a";
    public static final String kNUTRISCORE_B = "b";
    public static final String kNUTRISCORE_C = "c";
    public static final String kNUTRISCORE_D = "d";
    public static final String kNUTRISCORE_E = "e";

    /**
     * Held only in memory and never put into a Parse field, so it stays null on instances made by
     * the no-argument constructor.
     */
    public Type type;
    public static enum Type {
        NORMAL,
        HISTORY,
    }

    /**
     * Parse needs a no-argument constructor to instantiate subclasses for fetched objects.
     */
    public ProductListModel() {
        super();
    }

    /**
     * Seeds "products" with an empty list so getProducts and the loops over it have an array to
     * read, and gives each new list a random UUID.
     */
    public ProductListModel(String name, Type type) {
        super();
        this.put(kPRODUCTLIST_PRODUCTS, new ArrayList<ProductModel>());
        this.setName(name);
        this.setUUID(UUID.randomUUID().toString());
        this.setType(type);
    }

    private void setType(Type type) {
        this.type = type;
    }

    public ParseUser getOwner() {
        return this.getParseUser(kPRODUCTLIST_OWNER);
    }

    /**
     * Returns an empty string instead of null when no name is stored.
     */
    public String getName() { return this.getString(kPRODUCTLIST_NAME) != null ? this.getString(kPRODUCTLIST_NAME) : ""; }
    public void setName(String name) { this.put(kPRODUCTLIST_NAME, name); }

    /**
     * Parse's getInt yields 0 when the field is absent.
     */
    public int getSharedWithCount() { return this.getInt(kPRODUCTLIST_SHARED_WITH_COUNT); }

    public String getUUID() { return this.getString(kPRODUCTLIST_UUID); }
    public void setUUID(String uuid) { this.put(kPRODUCTLIST_UUID, uuid); }

    public List<ProductModel> getProducts() { return this.getList(kPRODUCTLIST_PRODUCTS); }

    public void setProducts(List<ProductModel> products) { this.put(kPRODUCTLIST_PRODUCTS, products); }

    /**
     * The map always has all five keys, even when a bucket is empty. Matching is exact, so a
     * product graded "c" lands in the "c" list, while one graded "C" or with no grade is in no
     * bucket.
     */
    public Map<String, List<ProductModel>> getProductsPerNutriscore() {

        List<ProductModel> listA = new ArrayList<>();
        List<ProductModel> listB = new ArrayList<>();
        List<ProductModel> listC = new ArrayList<>();
        List<ProductModel> listD = new ArrayList<>();
        List<ProductModel> listE = new ArrayList<>();

        Map<String, List<ProductModel>> productsPerNutriscore = new HashMap<>();
        productsPerNutriscore.put(kNUTRISCORE_A, listA);
        productsPerNutriscore.put(kNUTRISCORE_B, listB);
        productsPerNutriscore.put(kNUTRISCORE_C, listC);
        productsPerNutriscore.put(kNUTRISCORE_D, listD);
        productsPerNutriscore.put(kNUTRISCORE_E, listE);

        for (ProductModel product : this.getProducts()) {
            for (String nutritionGrade : productsPerNutriscore.keySet()) {
                if (product.getNutritionGrade() != null && product.getNutritionGrade().equals(nutritionGrade)) {
                    productsPerNutriscore.get(nutritionGrade).add(product);
                }
            }
        }

        return productsPerNutriscore;
    }

    public ProductModel addProduct(ProductModel product) {
        return this.addProduct(product, true, true);
    }

    /**
     * When a matching product already exists, saveInBatch and addToHistory are ignored. The
     * existing instance gets its quantity incremented and is saved and returned. Adding the same
     * product twice therefore leaves one entry with a higher quantity, not two entries.
     */
    public ProductModel addProduct(final ProductModel product, final boolean saveInBatch, boolean addToHistory) {

        ProductModel existingProductInList = this.productMatchingProduct(product);

        Log.i(TAG, "Adding product " + product + " to " + this.getName());

        if (existingProductInList == null) {
            this.add(kPRODUCTLIST_PRODUCTS, product);
            if (addToHistory) {
                // Set before the list is saved, so the flag travels with the product in the queued
                // save.
                product.put(ProductModel.kPRODUCT_DISPLAY_IN_HISTORY, true);
            }
            Log.i(TAG, "products = " + this.getProducts());
            if (saveInBatch) {
                Log.i(TAG, "Saving eventually list " + this.getUUID());
                // Queues the save so it can complete later, for example once connectivity returns;
                // the callback only logs the outcome.
                this.saveEventually(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            Log.i(TAG, "addProduct : Error saving eventually : " + e);
                        }
                        else  {
                            Log.i(TAG, "List successfully saved");
                        }
                    }
                });
            } else {
                Log.i(TAG, "Skipping batch saving");
            }

            return product;
        }
        else {
            existingProductInList.incrementQuantity();
            existingProductInList.saveEventually();
            return existingProductInList;
        }
    }

    /**
     * A product with no match here is appended to the history singleton's list, not to this one. A
     * different instance that matches an existing product is hidden from history and saved. If the
     * match is the very same instance, nothing happens.
     */
    public void addProductsInHistory(List<ProductModel> products) {
        for (ProductModel product : products) {
            ProductModel existingProductInList = this.productMatchingProduct(product);
            if (existingProductInList == null) {
                HistoryManager.getInstance().historyList.add(kPRODUCTLIST_PRODUCTS, product);
            }
            else if (product != existingProductInList) {
                product.put(ProductModel.kPRODUCT_DISPLAY_IN_HISTORY, false);
                product.saveEventually();
            }
        }
    }

    /**
     * Each product is queued for saving, then added with list saving suppressed. The list itself
     * is saved once after the loop rather than once per product.
     */
    public void saveEventuallyThenAddProducts(List<ProductModel> products) {
        for (ProductModel product : products) {
            product.saveEventually();
            this.addProduct(product, false, true);
        }

        this.saveEventually();
    }

    public void removeProduct(ProductModel product) {
        this.removeProduct(product, true);
    }

    /**
     * Every entry that equalsProduct matches is dropped, not just the first. The field is then
     * replaced with the rebuilt array.
     */
    public void removeProduct(ProductModel product, boolean saveEventually) {
        Log.i(TAG, "Removing product " + product + " from list");

        List<ProductModel> newList = new ArrayList<>();

        for (int i=0; i < this.getProducts().size(); i++) {
            ProductModel productModel = this.getProducts().get(i);
            if (!productModel.equalsProduct(product)) {
                newList.add(productModel);
            }
        }
        this.put(kPRODUCTLIST_PRODUCTS, newList);

        if (saveEventually) {
            this.saveEventually();
        }
    }

    public void removeAllProducts() {
        // Loops over a copy because each removeProduct call replaces the products field. Per-call
        // saves are suppressed so only one save is queued at the end.
        for (ProductModel product : new ArrayList<>(this.getProducts())) {
            this.removeProduct(product, false);
        }

        this.saveEventually();
    }

    /**
     * Returns the first entry equalsProduct matches, or null if there is none; addProduct and
     * addProductsInHistory branch on that null.
     */
    public ProductModel productMatchingProduct(ProductModel product) {
        for (ProductModel productInList : this.getProducts()) {
            if (product.equalsProduct(productInList)) {
                return productInList;
            }
        }
        return null;
    }

    /**
     * Returns null if a JSONException occurs while filling the object.
     */
    public JSONObject toSharableJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(WebIntent.kSHARE_ACTION_KEY, WebIntent.kSHARE_ACTION_SHARELIST_KEY);
            jsonObject.put(kPRODUCTLIST_UUID, this.getUUID());
            jsonObject.put(kPRODUCTLIST_OWNER, ParseUser.getCurrentUser().getEmail());

            return jsonObject;
        } catch (JSONException e) {
            Log.i(TAG, "toSharableJson error " + e);
        }
        return null;
    }

    /**
     * Builds one line per product with a non-empty name, for example "2x Milk(Dairy)\n", with no
     * space before the brand. Unnamed products are skipped, and an empty list gives "".
     */
    public String toHumanReadableList() {
        String humanReadableList = "";
        for (ProductModel product : this.getProducts()) {
            if (product.getName().length() > 0) {
                humanReadableList = humanReadableList + product.getQuantity() + "x " + product.getName();
                if (product.getBrandName() != null && product.getBrandName().length() > 0) {
                    humanReadableList += "(" + product.getBrandName() + ")\n";
                }
                else {
                    humanReadableList += "\n";
                }
            }
        }
        return humanReadableList;
    }

    // Intents
    public static final String kNEW_DEFAULT_LIST_INTENT_KEY = "kNEW_DEFAULT_LIST_INTENT_KEY";
    public static final String kDISPLAYED_BY_DEPARTMENT_LIST_INTENT_KEY = "kDISPLAYED_BY_DEPARTMENT_LIST_INTENT_KEY";
}
