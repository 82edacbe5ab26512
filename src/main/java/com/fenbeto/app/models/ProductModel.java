/*
 * Represents a product on a shopping list as a Parse-stored object whose fields live under the
 * kPRODUCT_* keys. getInfos asks WebService for the barcode's data. When the product is found,
 * mergeFromJson copies the response keys (kJSON_PRODUCT_*) into those fields. The callback then
 * restores any name the user gave that barcode, saves with saveEventually, and reports the outcome
 * both as a local broadcast and through the optional completion callback. Setters skip null
 * values, so missing data never clears a stored field, and productByDeepCopyingProduct rebuilds a
 * fresh object field by field through the same getters and setters.
 */
package com.fenbeto.app.models;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.fenbeto.app.Constants;
import com.fenbeto.app.interfaces.FetchProductCallback;
import com.fenbeto.app.interfaces.HandledFetchedProductCallback;
import com.fenbeto.app.services.WebService;
import com.fenbeto.app.utils.UserProductNamesHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
@ParseClassName("ProductModel")
public class ProductModel extends ParseObject {

    /**
     * Log tag used by every Log call in this class.
     */
    public final static String TAG = "ProductModel";

    /**
     * Keys read from the web service's product JSON in mergeFromJson. Most match the stored field
     * names below, but nutriments arrive under nutrimentsData and are stored under nutriments.
     */
    private final static String kJSON_PRODUCT_NAME = "name";
    private final static String kJSON_PRODUCT_CATEGORIES = "categories";
    private final static String kJSON_PRODUCT_CATEGORIES_FOR_ALTERNATIVES = "categoriesForAlternatives";
    private final static String kJSON_PRODUCT_BRAND_NAME = "brandName";
    /**
     * The thumbnail and the siga medal have no kPRODUCT counterpart, so their setters and getters
     * store them under these response keys.
     */
    private final static String kJSON_PRODUCT_THUMBNAIL_URL = "thumbnailURL";
    private final static String kJSON_PRODUCT_IMAGE_URL = "imageURL";
    private final static String kJSON_PRODUCT_SIGA_IMAGE_URL = "sigaScoreImageURL";
    private final static String kJSON_PRODUCT_SIGA_MEDAL = "sigaMedal";
    private final static String kJSON_PRODUCT_ZEI_BRAND_URL = "zeiBrandURL";
    private final static String kJSON_PRODUCT_ZEI_SCORE = "zeiScore";
    private final static String kJSON_PRODUCT_FERME_FRANCE_SCORE = "fermeFranceScore";
    private final static String kJSON_PRODUCT_FERME_FRANCE_URL = "fermeFranceURL";
    private final static String kJSON_PRODUCT_FERME_FRANCE_DETAILS_URL = "fermeFranceDetailsImageURL";
    private final static String kJSON_PRODUCT_NUTRITION_GRADE = "nutritionGrade";
    private final static String kJSON_PRODUCT_ECOSCORE_GRADE = "ecoScoreGrade";
    private final static String kJSON_PRODUCT_ECOSCORE_VALUE = "ecoScoreValue";
    private final static String kJSON_PRODUCT_NUTRIMENTS = "nutrimentsData";
    private final static String kJSON_PRODUCT_PRICE = "price";
    private final static String kJSON_PRODUCT_ALLERGENS = "allergens";
    private final static String kJSON_PRODUCT_INGREDIENTS = "ingredients";
    private final static String kJSON_PRODUCT_ADDITIVES = "additives";
    private final static String kJSON_PRODUCT_LABELS = "labels";
    // Camel case ████████████████████████████████████████████████████████████████| Camel case

    public final static String kPRODUCT_NAME = "name";
    /**
     * Stored field names on the Parse object, used by every getter and setter except those for the
     * thumbnail and the siga medal.
     */
    public final static String kPRODUCT_CATEGORIES = "categories";
    public final static String kPRODUCT_CATEGORIES_FOR_ALTERNATIVES = "categoriesForAlternatives";
    /**
     * listUUID ties the product to its list, and ean13 is the barcode that getInfos looks up and
     * equalsProduct compares first.
     */
    public final static String kPRODUCT_LISTUUID = "listUUID";
    public final static String kPRODUCT_EAN13 = "ean13";
    public final static String kPRODUCT_BRAND_NAME = "brandName";
    public final static String kPRODUCT_IMAGE_URL = "imageURL";
    public final static String kPRODUCT_SIGA_IMAGE_URL = "sigaScoreImageURL";
    public final static String kPRODUCT_ZEI_BRAND_URL = "zeiBrandURL";
    public final static String kPRODUCT_ZEI_SCORE = "zeiScore";
    public final static String kPRODUCT_FERME_FRANCE_SCORE = "fermeFranceScore";
    public final static String kPRODUCT_FERME_FRANCE_URL = "fermeFranceURL";
    public final static String kPRODUCT_FERME_FRANCE_DETAILS_URL = "fermeFranceDetailsImageURL";
    public final static String kPRODUCT_NUTRITION_GRADE = "nutritionGrade";
    public final static String kPRODUCT_ECOSCORE_GRADE = "ecoScoreGrade";
    public final static String kPRODUCT_ECOSCORE_VALUE = "ecoScoreValue";
    /**
     * Holds the nutriments as a JSON string, not a nested object; see setNutriments and
     * getNutriments.
     */
    public final static String kPRODUCT_NUTRIMENTS = "nutriments";
    /**
     * Kept as an int: setQuantity refuses negatives and decrementQuantity stops at zero.
     */
    public final static String kPRODUCT_QUANTITY = "quantity";
    public final static String kPRODUCT_PRICE = "price";
    public final static String kPRODUCT_ALLERGENS = "allergens";
    public final static String kPRODUCT_INGREDIENTS = "ingredients";
    public final static String kPRODUCT_ADDITIVES = "additives";
    public final static String kPRODUCT_LABELS = "labels";

    /**
     * Bookkeeping fields: lastFetchDate and isInDatabase are written by mergeFromJson and getInfos
     * after each lookup rather than read from the response.
     */
    public final static String kPRODUCT_LASTFETCHDATE = "lastFetchDate";
    public final static String kPRODUCT_ISINDATABASE = "isInDatabase";
    public final static String kPRODUCT_DELETED = "deleted";
    public final static String kPRODUCT_DISPLAY_IN_HISTORY = "displayInHistory";

    /**
     * No-argument constructor, which Parse needs to instantiate the subclass when loading stored
     * objects. It sets no fields, so quantity reads as 0 until set.
     */
    public ProductModel() {
    }

    /**
     * Creates a list entry with quantity 1. A null name, barcode or list id leaves that field
     * unset because the setters skip nulls.
     */
    public ProductModel(String prodName, String ean13, String listUUID) {
        Log.i(TAG, "Adding product " + prodName + " (" + ean13 + " ) to list " + listUUID);
        setName(prodName);
        setEan13(ean13);
        setListUUID(listUUID);
        setQuantity(1);
    }

    /**
     * Builds a new, unsaved ProductModel with the same values, read through the getters and
     * written through the setters. Fields the source lacks stay unset on the copy because the
     * setters ignore nulls. The exceptions are quantity, isInDatabase and price, whose getters
     * yield 0, false and 0, which are then written explicitly. The deleted and displayInHistory
     * fields are not copied.
     */
    public static ProductModel productByDeepCopyingProduct(ProductModel prod) {
        ProductModel copiedProd = new ProductModel();
        copiedProd.setName(prod.getName());
        copiedProd.setEan13(prod.getEan13());
        copiedProd.setListUUID(prod.getListUUID());
        copiedProd.setQuantity(prod.getQuantity());
        copiedProd.setIsInDatabase(prod.getIsInDatabase());
        copiedProd.setCategories(prod.getCategories());
        copiedProd.setCategoriesForAlternatives(prod.getCategoriesForAlternatives());
        copiedProd.setLastFetchDate(prod.getLastFetchDate());
        copiedProd.setImageURL(prod.getImageUrl());
        copiedProd.setThumbnailURL(prod.getThumbnailUrl());
        copiedProd.setBrandName(prod.getBrandName());
        copiedProd.setNutritionGrade(prod.getNutritionGrade());
        copiedProd.setEcoScoreGrade(prod.getEcoScoreGrade());
        copiedProd.setEcoScoreValue(prod.getEcoScoreValue());
        // Nutriments make a round trip: the stored JSON string is parsed into a NutrimentsModel
        // and serialized again, and if parsing fails the copy gets no nutriments.
        copiedProd.setNutriments(prod.getNutriments());
        copiedProd.setPrice(prod.getPrice());
        copiedProd.setAllergens(prod.getAllergens());
        copiedProd.setIngredients(prod.getIngredients());
        copiedProd.setAdditives(prod.getAdditives());
        copiedProd.setLabels(prod.getLabels());
        copiedProd.setSigaImageURL(prod.getSigaImageUrl());
        copiedProd.setSigaMedal(prod.getSigaMedal());
        copiedProd.setZeiBrandURL(prod.getZeiBrandUrl());
        copiedProd.setZeiScore(prod.getZeiScore());
        copiedProd.setFermeFranceScore(prod.getFermeFranceScore());
        copiedProd.setFermeFranceURL(prod.getFermeFranceURL());
        copiedProd.setFermeFranceDetailsURL(prod.getFermeFranceDetailsURL());
        return copiedProd;
    }

    // JSON ████████████████████████████████████████████████████████████████| JSON

    public void mergeFromJson(JSONObject productJson) throws JSONException {
        // Overlays the response onto this product. Each key present in the JSON replaces the
        // stored value and absent keys leave it untouched. A value of the wrong type throws
        // JSONException partway through, leaving the fields already merged changed.
        Log.i(TAG, "Merging " + getEan13() + " from json " + productJson);
        if (productJson.has(kJSON_PRODUCT_NAME) && productJson.getString(kJSON_PRODUCT_NAME) != null)
            setName(productJson.getString(kJSON_PRODUCT_NAME));

        if (productJson.has(kJSON_PRODUCT_CATEGORIES)) {
            final JSONArray categories = productJson.getJSONArray(kJSON_PRODUCT_CATEGORIES);
            // Copies the array's strings in order into a new list through an instance initializer.
            // An empty array stores an empty list, which still replaces the old categories.
            List<String> finalCat = new ArrayList<String>() {
                {
                    for (int i = 0; i < categories.length(); i++) {
                        add(categories.getString(i));
                    }
                }
            };
            setCategories(finalCat);
        }

        // Alternative categories are stored separately, and getCategoriesForAlternatives falls
        // back to the plain categories when this key never arrived.
        if (productJson.has(kJSON_PRODUCT_CATEGORIES_FOR_ALTERNATIVES)) {
            final JSONArray categories = productJson.getJSONArray(kJSON_PRODUCT_CATEGORIES_FOR_ALTERNATIVES);
            List<String> finalCat = new ArrayList<String>() {
                {
                    for (int i = 0; i < categories.length(); i++) {
                        add(categories.getString(i));
                    }
                }
            };
            setCategoriesForAlternatives(finalCat);
        }

        if (productJson.has(kJSON_PRODUCT_BRAND_NAME))
            setBrandName(productJson.getString(kJSON_PRODUCT_BRAND_NAME));

        if (productJson.has(kJSON_PRODUCT_THUMBNAIL_URL))
            setThumbnailURL(productJson.getString(kJSON_PRODUCT_THUMBNAIL_URL));

        if (productJson.has(kJSON_PRODUCT_IMAGE_URL))
            setImageURL(productJson.getString(kJSON_PRODUCT_IMAGE_URL));

        if (productJson.has(kJSON_PRODUCT_SIGA_IMAGE_URL))
            setSigaImageURL(productJson.getString(kJSON_PRODUCT_SIGA_IMAGE_URL));

        if(productJson.has(kJSON_PRODUCT_SIGA_MEDAL))
            setSigaMedal(productJson.getString(kJSON_PRODUCT_SIGA_MEDAL));

        if (productJson.has(kJSON_PRODUCT_ZEI_BRAND_URL))
            setZeiBrandURL(productJson.getString(kJSON_PRODUCT_ZEI_BRAND_URL));

        if (productJson.has(kJSON_PRODUCT_ZEI_SCORE))
            setZeiScore(productJson.getString(kJSON_PRODUCT_ZEI_SCORE));

        if (productJson.has(kJSON_PRODUCT_FERME_FRANCE_SCORE))
            setFermeFranceScore(productJson.getString(kJSON_PRODUCT_FERME_FRANCE_SCORE));

        if (productJson.has(kJSON_PRODUCT_FERME_FRANCE_URL))
            setFermeFranceURL(productJson.getString(kJSON_PRODUCT_FERME_FRANCE_URL));

        if (productJson.has(kJSON_PRODUCT_FERME_FRANCE_DETAILS_URL))
            setFermeFranceDetailsURL(productJson.getString(kJSON_PRODUCT_FERME_FRANCE_DETAILS_URL));

        if (productJson.has(kJSON_PRODUCT_NUTRITION_GRADE))
            setNutritionGrade(productJson.getString(kJSON_PRODUCT_NUTRITION_GRADE));

        if (productJson.has(kJSON_PRODUCT_ECOSCORE_GRADE))
            setEcoScoreGrade(productJson.getString(kJSON_PRODUCT_ECOSCORE_GRADE));

        if (productJson.has(kJSON_PRODUCT_ECOSCORE_VALUE))
            setEcoScoreValue(productJson.getString(kJSON_PRODUCT_ECOSCORE_VALUE));

        // The nutriments object is wrapped in NutrimentsModel and stored as its JSON string under
        // the stored key nutriments.
        if (productJson.has(kJSON_PRODUCT_NUTRIMENTS)) {
            NutrimentsModel nutrimentsModel = new NutrimentsModel(productJson.getJSONObject(kJSON_PRODUCT_NUTRIMENTS));
            setNutriments(nutrimentsModel);
        }

        // getDouble throws JSONException if the price value cannot be read as a number.
        if (productJson.has(kJSON_PRODUCT_PRICE))
            setPrice(productJson.getDouble(kJSON_PRODUCT_PRICE));

        if (productJson.has(kJSON_PRODUCT_ALLERGENS)) {
            final JSONArray allergens = productJson.getJSONArray(kJSON_PRODUCT_ALLERGENS);
            List<String> finalAllergens = new ArrayList<String>() {
                {
                    for (int i = 0; i < allergens.length(); i++) {
                        add(allergens.getString(i));
                    }
                }
            };
            setAllergens(finalAllergens);
        }

        if (productJson.has(kJSON_PRODUCT_ADDITIVES)) {
            final JSONArray additives = productJson.getJSONArray(kJSON_PRODUCT_ADDITIVES);
            List<String> finalAdditives = new ArrayList<String>() {
                {
                    for (int i = 0; i < additives.length(); i++) {
                        add(additives.getString(i));
                    }
                }
            };
            setAdditives(finalAdditives);
        }

        if (productJson.has(kJSON_PRODUCT_LABELS)) {
            final JSONArray labels = productJson.getJSONArray(kJSON_PRODUCT_LABELS);
            List<String> finalLabels = new ArrayList<String>() {
                {
                    for (int i = 0; i < labels.length(); i++) {
                        add(labels.getString(i));
                    }
                }
            };
            setLabels(finalLabels);
        }

        // Ingredients come as a single string, unlike allergens, additives and labels, which are
        // lists.
        if (productJson.has(kJSON_PRODUCT_INGREDIENTS))
            setIngredients(productJson.getString(kJSON_PRODUCT_INGREDIENTS));

        // Reaching here means every present key merged, so the product is flagged as found and
        // stamped with the current time.
        setIsInDatabase(true);
        setLastFetchDate(new Date());
    }

    // Infos ████████████████████████████████████████████████████████████████| Infos

    public void broadcastFetchSuccess(Context context) {
        Log.i(TAG, "broadcastFetchSuccess");
        // Success and failure share one action and are told apart by the status extra; only the
        // success broadcast carries the name.
        Intent intent = new Intent(Constants.kNOTIF_PRODUCT_FETCH);
        intent.putExtra(Constants.kNOTIF_PRODUCT_EAN13, getEan13());
        intent.putExtra(Constants.kNOTIF_PRODUCT_NAME, getName());
        intent.putExtra(Constants.kNOTIF_PRODUCT_STATUS, true);
        // LocalBroadcastManager delivers only to receivers registered within this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The failure broadcast attaches the exception itself as a Serializable extra, so receivers
     * can read the cause.
     */
    private void broadcastFetchError(Context context, Exception e) {
        Log.i(TAG, "broadcastFetchError " + e);
        Intent intent = new Intent(Constants.kNOTIF_PRODUCT_FETCH);
        intent.putExtra(Constants.kNOTIF_PRODUCT_EAN13, getEan13());
        intent.putExtra(Constants.kNOTIF_PRODUCT_STATUS, false);
        intent.putExtra(Constants.kNOTIF_PRODUCT_ERROR, e);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void getInfos(final Context context, final HandledFetchedProductCallback completion) {
        Log.i(TAG, "Fetching infos of " + getEan13());
        // Returns without calling completion when the barcode is null.
        if (getEan13() == null) return;
        // A name the user gave this barcode is looked up before the request, so it can override
        // the fetched name on the success, not-found and request-error outcomes.
        final String userProductName = UserProductNamesHelper.productNameForBarcode(context, getEan13());
        // Kept so the anonymous callback can hand this product to completion.
        final ProductModel thisProd = this;
        WebService.getInfosFromBarCode(getEan13(), new FetchProductCallback() {
            @Override
            public void onProductFetched(boolean success, JSONObject response, Exception e) {
                Log.i(TAG, "onProductFetched : found " + success + " e ?" + e);
                // There are three outcomes. With no exception and the product found, the response
                // is merged. With no exception and the product not found, the miss is recorded.
                // With an exception, the error is reported.
                if (e == null) {
                    if (success) {
                        try {
                            // mergeFromJson must run before setName so that the user's name wins
                            // over the fetched one.
                            mergeFromJson(response);
                            if (userProductName != null) {
                                setName(userProductName);
                            }
                            saveEventually();
                        } catch (JSONException jsonException) {
                            broadcastFetchError(context, jsonException);
                            // Reassigning e suppresses the success broadcast below and passes the
                            // parse error on to completion, which still receives success as true.
                            e = jsonException;
                        }
                    } else {
                        if (userProductName != null) setName(userProductName);
                        // A not-found product is still stamped with the fetch date and saved, so
                        // the miss itself is recorded.
                        setIsInDatabase(false);
                        setLastFetchDate(new Date());
                        saveEventually();
                    }
                    if (e == null) broadcastFetchSuccess(context);
                } else {

                    // On a request error only the user's name is applied, and the object is saved
                    // only when such a name exists.
                    Log.d(TAG, "Error fetching infos of product " + getEan13() + " : " + e);
                    if (userProductName != null) {
                        setName(userProductName);
                        saveEventually();
                    }
                    broadcastFetchError(context, e);
                }
                // Called on every path that reaches the callback, with the raw success flag and
                // the request's or the merge's exception.
                if (completion != null) {
                    completion.onProductFetchedAndHandled(thisProd, success, e);
                }
            }
        });
    }

    // Utils ████████████████████████████████████████████████████████████████| Utils

    @Override
    public String toString() {
        // Adds the name and barcode to Parse's default description for logging.
        return super.toString() + ": name:" + getName() + ", ean13:" + getEan13();
    }

    /**
     * Matches by barcode, ignoring case, when the other product has a non-empty one, and otherwise
     * by name; a non-ProductModel gives false. Example: two products with no barcode, named "Milk"
     * and "milk", match, because getEan13 returns an empty string when the field is absent.
     */
    public boolean equalsProduct(Object o) {
        if (o instanceof ProductModel) {
            ProductModel otherProduct = (ProductModel) o;
            if (otherProduct.getEan13().length() > 0) {
                return otherProduct.getEan13().equalsIgnoreCase(this.getEan13());
            } else {
                return otherProduct.getName().equalsIgnoreCase(this.getName());
            }
        }
        return false;
    }

    // Getters & Setters ████████████████████████████████████████████████████████████| Getters & Setters

    public String getName() {
        return getString(kPRODUCT_NAME);
    }

    public void setName(String name) {
        // Null names are ignored, so this setter can replace a name but never clear it.
        if (name != null) put(kPRODUCT_NAME, name);
    }

    /**
     * Returns an empty string rather than null when no barcode is stored, which the length check
     * in equalsProduct relies on.
     */
    public String getEan13() {
        if (has(kPRODUCT_EAN13)) {
            return getString(kPRODUCT_EAN13);
        } else {
            return "";
        }
    }

    public void setEan13(String ean13) {
        if (ean13 != null) put(kPRODUCT_EAN13, ean13);
    }

    public void setCategories(List<String> categories) {
        if (categories != null) put(kPRODUCT_CATEGORIES, categories);
    }

    public List<String> getCategories() {
        return getList(kPRODUCT_CATEGORIES);
    }

    public void setCategoriesForAlternatives(List<String> categories) {
        if (categories != null) put(kPRODUCT_CATEGORIES_FOR_ALTERNATIVES, categories);
    }

    public List<String> getCategoriesForAlternatives() {
        // Falls back to the plain categories when no alternative list was ever stored.
        if (getList(kPRODUCT_CATEGORIES_FOR_ALTERNATIVES) != null) {
            return getList(kPRODUCT_CATEGORIES_FOR_ALTERNATIVES);
        } else {
            return getList(kPRODUCT_CATEGORIES);
        }
    }

    public void setAllergens(List<String> allergens) {
        if (allergens != null) put(kPRODUCT_ALLERGENS, allergens);
    }

    public List<String> getAdditives() {
        return getList(kPRODUCT_ADDITIVES);
    }

    public void setAdditives(List<String> additives) {
        if (additives != null) put(kPRODUCT_ADDITIVES, additives);
    }

    public List<String> getLabels() {
        return getList(kPRODUCT_LABELS);
    }

    public void setLabels(List<String> labels) {
        if (labels != null) put(kPRODUCT_LABELS, labels);
    }

    public List<String> getAllergens() {
        return getList(kPRODUCT_ALLERGENS);
    }

    public void setIngredients(String ingredients) {
        if (ingredients != null) put(kPRODUCT_INGREDIENTS, ingredients);
    }

    public String getIngredients() {
        return getString(kPRODUCT_INGREDIENTS);
    }

    public int getQuantity() {
        // Parse returns 0 when the field is absent.
        return getInt(kPRODUCT_QUANTITY);
    }

    public void setQuantity(int quantity) {
        // Negative values are ignored and the previous quantity is kept.
        if (quantity >= 0) put(kPRODUCT_QUANTITY, quantity);
    }

    public void incrementQuantity() {
        // Uses Parse's atomic increment by 1, so concurrent changes combine on the server when
        // saved.
        increment(kPRODUCT_QUANTITY);
    }

    public boolean decrementQuantity() {
        // At 0 it changes nothing and returns false, so quantity never drops below zero through
        // this method. Example: quantity 1 becomes 0 and returns true, and a second call returns
        // false.
        if (getQuantity() > 0) {
            increment(kPRODUCT_QUANTITY, -1);
            return true;
        } else {
            return false;
        }
    }

    public void setListUUID(String listId) {
        if (listId != null) put(kPRODUCT_LISTUUID, listId);
    }

    public String getListUUID() {
        return getString(kPRODUCT_LISTUUID);
    }

    public void setLastFetchDate(Date date) {
        if (date != null) put(kPRODUCT_LASTFETCHDATE, date);
    }

    public Date getLastFetchDate() {
        return getDate(kPRODUCT_LASTFETCHDATE);
    }

    public void setIsInDatabase(boolean isInDatabase) {
        put(kPRODUCT_ISINDATABASE, isInDatabase);
    }

    public boolean getIsInDatabase() {
        return getBoolean(kPRODUCT_ISINDATABASE);
    }

    public void setBrandName(String brandName) {
        if (brandName != null) put(kPRODUCT_BRAND_NAME, brandName);
    }

    public String getBrandName() {
        return getString(kPRODUCT_BRAND_NAME);
    }

    /**
     * The price is a primitive, so any value including 0 is stored, and getPrice returns 0 when
     * none was set.
     */
    public void setPrice(double price) {
        put(kPRODUCT_PRICE, price);
    }

    public double getPrice() {
        return getDouble(kPRODUCT_PRICE);
    }

    public void setThumbnailURL(String thumbnailURL) {
        if (thumbnailURL != null) put(kJSON_PRODUCT_THUMBNAIL_URL, thumbnailURL);
    }

    public String getThumbnailUrl() {
        return getString(kJSON_PRODUCT_THUMBNAIL_URL);
    }

    public void setImageURL(String imageURL) {
        if (imageURL != null) put(kPRODUCT_IMAGE_URL, imageURL);
    }

    public String getImageUrl() {
        return getString(kPRODUCT_IMAGE_URL);
    }

    public void setSigaImageURL(String imageURL) {
        if (imageURL != null) put(kPRODUCT_SIGA_IMAGE_URL, imageURL);
    }

    public String getSigaImageUrl() {
        return getString(kPRODUCT_SIGA_IMAGE_URL);
    }

    public void setSigaMedal(String sigaMedal) {
        if (sigaMedal != null) put(kJSON_PRODUCT_SIGA_MEDAL, sigaMedal);
    }

    public String getSigaMedal() {
        return getString(kJSON_PRODUCT_SIGA_MEDAL);
    }

    public void setZeiBrandURL(String zeiBrandURL) {
        if (zeiBrandURL != null) put(kPRODUCT_ZEI_BRAND_URL, zeiBrandURL);
    }

    public String getZeiBrandUrl() {
        return getString(kPRODUCT_ZEI_BRAND_URL);
    }

    public void setZeiScore(String zeiScore) {
        if (zeiScore != null) put(kPRODUCT_ZEI_SCORE, zeiScore);
    }

    public String getZeiScore() {
        return getString(kPRODUCT_ZEI_SCORE);
    }

    public void setFermeFranceScore(String fermeFranceScore) {
        if (fermeFranceScore != null) put(kPRODUCT_FERME_FRANCE_SCORE, fermeFranceScore);
    }

    public String getFermeFranceScore() {
        return getString(kPRODUCT_FERME_FRANCE_SCORE);
    }

    public void setFermeFranceURL(String fermeFranceURL) {
        if (fermeFranceURL != null) put(kPRODUCT_FERME_FRANCE_URL, fermeFranceURL);
    }

    public String getFermeFranceURL() {
        return getString(kPRODUCT_FERME_FRANCE_URL);
    }

    public void setFermeFranceDetailsURL(String fermeFranceDetailsURL) {
        if (fermeFranceDetailsURL != null) put(kPRODUCT_FERME_FRANCE_DETAILS_URL, fermeFranceDetailsURL);
    }

    public String getFermeFranceDetailsURL() {
        return getString(kPRODUCT_FERME_FRANCE_DETAILS_URL);
    }

    public void setNutriments(NutrimentsModel nutriments) {
        // Stored as the JSON string from toJsonString, so getNutriments must parse it back.
        if (nutriments != null) put(kPRODUCT_NUTRIMENTS, nutriments.toJsonString());
    }

    public NutrimentsModel getNutriments() {
        // Builds a fresh NutrimentsModel on each call. Returns null when nothing is stored, or
        // when the string cannot be parsed, after printing the stack trace.
        String nutrimentsJson = getString(kPRODUCT_NUTRIMENTS);
        if (nutrimentsJson == null) {
            return null;
        } else {
            try {
                return new NutrimentsModel(new JSONObject(nutrimentsJson));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setNutritionGrade(String nutritionGrade) {
        if (nutritionGrade != null) put(kPRODUCT_NUTRITION_GRADE, nutritionGrade);
    }

    public String getNutritionGrade() {
        return getString(kPRODUCT_NUTRITION_GRADE);
    }

    public void setEcoScoreGrade(String ecoScoreGrade) {
        if (ecoScoreGrade != null) put(kPRODUCT_ECOSCORE_GRADE, ecoScoreGrade);
    }

    public String getEcoScoreGrade() {
        return getString(kPRODUCT_ECOSCORE_GRADE);
    }


    public void setEcoScoreValue(String ecoScoreValue) {
        if (ecoScoreValue != null) put(kPRODUCT_ECOSCORE_VALUE, ecoScoreValue);
    }

    public String getEcoScoreValue() {
        return getString(kPRODUCT_ECOSCORE_VALUE);
    }

}
