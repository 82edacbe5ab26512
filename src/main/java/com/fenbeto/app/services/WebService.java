/*
 * Static entry points for remote and cached data, each reporting through a callback rather than a
 * return value. Parse queries load product lists and history products, local pins serve cached
 * objects, and a cloud function accepts list invitations. Plain HTTP requests to a store API, a
 * barcode URL and a category URL run through background tasks. Their callbacks receive a success
 * flag, a JSON object or null, and an exception or null. getProductLists may call back twice, once
 * from the local pin and once from the network.
 */
package com.fenbeto.app.services;

import android.net.Uri;
import android.util.Log;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.fenbeto.app.Constants;
import com.fenbeto.app.interfaces.AcceptListInvitationCallback;
import com.fenbeto.app.interfaces.FetchProductCallback;
import com.fenbeto.app.interfaces.FetchProductHistoryCallback;
import com.fenbeto.app.interfaces.GetJsonCallback;
import com.fenbeto.app.interfaces.GetProductListsCallback;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.models.ProductModel;
import com.fenbeto.app.tasks.GetFranprixApiTask;
import com.fenbeto.app.tasks.GetWebPageTask;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebService {

    public static final String TAG = "WebService";

    /**
     * Chooses the source for getProductLists: network only, local pin only, or both.
     */
    public enum FetchType {
        NetworkResult,
        CacheResult,
        CacheThenNetworkResult
    }

    public FetchType fetchtype;

    /**
     * With CacheThenNetworkResult both queries run on their own background tasks, so the callback
     * can fire twice, with a first argument of true for the cached result and false for the
     * network one. This code does not fix which result arrives first.
     */
    public static void getProductLists(FetchType fetchType, final GetProductListsCallback callback) {

        ParseQuery<ProductListModel> query = ParseQuery.getQuery(Constants.kPRODUCTLIST_CLASSNAME);
        // Newest lists come first, products are fetched with each list, and lists flagged deleted
        // are left out.
        query.addDescendingOrder("createdAt");
        query.include(ProductListModel.kPRODUCTLIST_PRODUCTS); // Load products at time of list fetch
        query.whereEqualTo(ProductListModel.kPRODUCTLIST_DELETED, false);

        if (fetchType != FetchType.NetworkResult) {
            // The copy keeps the order, the include and the deleted filter but reads from the
            // local pin; ignoreACLs lets the local query return pinned objects regardless of their
            // ACLs.
            final ParseQuery<ProductListModel> cacheQuery = new ParseQuery<>(query);
            cacheQuery.fromPin(Constants.kPIN_PRODUCT_LIST);
            cacheQuery.ignoreACLs();

            Log.i(TAG, "  Returning cached results");
            cacheQuery.findInBackground(new FindCallback<ProductListModel>() {

                @Override
                public void done(final List<ProductListModel> results, ParseException e) {
                    // A null result from the pin is only logged, and the callback is not called
                    // for the cache pass.
                    if (results != null) {
                        Log.i(TAG, "Returned " + results.size() + " lists from cache with error " + e);
                        callback.onProductFetched(true, results, e);

                    } else {
                        Log.i(TAG, "Error getting list from localDataStore " +e);
                    }
                }
            });
        }
        if (fetchType != FetchType.CacheResult) {
            Log.i(TAG, "  Getting online lists");
            query.findInBackground(new FindCallback<ProductListModel>() {

                @Override
                public void done(final List<ProductListModel> objects, ParseException e) {
                    Log.i(TAG, "  Returning network results " + objects);

                    // Only a successful fetch replaces the cache: old pinned lists are unpinned
                    // first and the new ones are pinned inside that callback, so the pin ends up
                    // holding just the latest network result.
                    if (e == null)
                        ParseObject.unpinAllInBackground(Constants.kPIN_PRODUCT_LIST, new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                ParseObject.pinAllInBackground(Constants.kPIN_PRODUCT_LIST, objects, new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        Log.i(TAG, "Updated cached results ? " + (e == null));
                                    }
                                });
                            }
                        });

                    // Runs whether or not the fetch failed, possibly with null objects, and does
                    // not wait for the cache update.
                    callback.onProductFetched(false, objects, e);
                }
            });
        }
    }

    /**
     * Network only, with the oldest last-fetch date first, limited to products flagged for
     * history; the first callback argument is always false.
     */
    public static void getProductsFromHistory(final FetchProductHistoryCallback callback) {

        ParseQuery<ProductModel> query = ParseQuery.getQuery(Constants.kPRODUCT_CLASSNAME);
        query.addAscendingOrder(ProductModel.kPRODUCT_LASTFETCHDATE);
        query.whereEqualTo(ProductModel.kPRODUCT_DISPLAY_IN_HISTORY, true);

            Log.i(TAG, "  Getting products from history");
            query.findInBackground(new FindCallback<ProductModel>() {

                @Override
                public void done(final List<ProductModel> objects, ParseException e) {
                    Log.i(TAG, "  Returning network results " + objects);

                    callback.onProductFetched(false, objects, e);
                }
            });
    }

    public static void getStoreIdFromFranprixApi(String location,FetchProductCallback fetchProductCallback) {

        // The caller has already written spaces as %20, so % is kept as it is.
        String url = "https://prod.mcommerce.franprix.fr/api/franprix/v1/storelocator?input=" + Uri.encode(location, "%") ;

        // On success the callback gets (true, json, null), and on failure (false, null, e); the
        // three other store API methods below use the same contract.
        GetFranprixApiTask task = new GetFranprixApiTask(15000, "GET", "", new GetJsonCallback() {
            @Override
            public void onJsonFetched(JSONObject json, Exception e) {

                if (e == null) {
                    fetchProductCallback.onProductFetched(true, json, e);
                }
                else
                {
                    fetchProductCallback.onProductFetched(false, null, e);
                }
            }
        });

        task.execute(url);
    }

    public static void getStoreCategoriesIdFromFranprixApi(String storeID, FetchProductCallback fetchProductCallback) {

        String url = "https://prod.mcommerce.franprix.fr/api/franprix/v1/categories?store_id=" + storeID ;

        GetFranprixApiTask task = new GetFranprixApiTask(15000, "GET", "", new GetJsonCallback() {
            @Override
            public void onJsonFetched(JSONObject json, Exception e) {

                if (e == null) {
                    fetchProductCallback.onProductFetched(true, json, e);
                }
                else
                {
                    fetchProductCallback.onProductFetched(false, null, e);
                }
            }
        });

        task.execute(url);
    }

    public static void getProductsFromCategoriesIdFromFranprixApi(String categoryID, String storeID, FetchProductCallback fetchProductCallback) {

        // The category ID goes into the path and the store ID into the query string.
        String url = "https://prod.mcommerce.franprix.fr/api/franprix/v1/products/" + categoryID + "?store_id=" + storeID ;

        GetFranprixApiTask task = new GetFranprixApiTask(15000, "GET", "", new GetJsonCallback() {
            @Override
            public void onJsonFetched(JSONObject json, Exception e) {

                if (e == null) {
                    fetchProductCallback.onProductFetched(true, json, e);
                }
                else
                {
                    fetchProductCallback.onProductFetched(false, null, e);
                }
            }
        });

        task.execute(url);
    }

    public static void postOrderFromFranprixApi(String order, FetchProductCallback fetchProductCallback) {

        String url = "https://prod.mcommerce.franprix.fr/api/franprix/v1/create/order" ;

        // Uses POST and passes the order text in the position where the GET calls pass an empty
        // string.
        GetFranprixApiTask task = new GetFranprixApiTask(15000, "POST", order, new GetJsonCallback() {
            @Override
            public void onJsonFetched(JSONObject json, Exception e) {

                if (e == null) {
                    fetchProductCallback.onProductFetched(true, json, e);
                }
                else
                {
                    fetchProductCallback.onProductFetched(false, null, e);
                }
            }
        });

        task.execute(url);
    }

    public static void getAlternatives(String categoryRelatedTag, String locale, final FetchProductCallback fetchProductCallback) {

        // Constants builds the URL from the tag and locale, and the page is fetched as JSON with
        // the same callback contract as the store API methods.
        String url = Constants.kOFF_CATEGORY_URL(categoryRelatedTag, locale);
        GetWebPageTask task = new GetWebPageTask(15000, new GetJsonCallback() {

            @Override
            public void onJsonFetched(JSONObject json, Exception e) {

                if (e == null) {
                    fetchProductCallback.onProductFetched(true, json, e);
                }
                else
                {
                    fetchProductCallback.onProductFetched(false, null, e);
                }
            }
        });

        task.execute(url);
    }

    public static void getCachedReplacingProduct(GetCallback<ProductModel> callback) {
        ParseQuery<ProductModel> query = ParseQuery.getQuery(Constants.kPRODUCT_CLASSNAME);

        // Reads only the locally pinned object, never the network; getFirstInBackground reports an
        // empty pin to the callback as an error.
        query.fromPin(Constants.kPIN_REPLACING_PRODUCT);
        query.ignoreACLs();

        query.getFirstInBackground(callback);
    }

    public static void getCachedCurrentList(GetCallback<ProductListModel> callback) {
        ParseQuery<ProductListModel> query = ParseQuery.getQuery(Constants.kPRODUCTLIST_CLASSNAME);

        // Same local-only lookup as above, for the list pinned as current.
        query.fromPin(Constants.kPIN_CURRENT_LIST_ID);
        query.ignoreACLs();

        query.getFirstInBackground(callback);
    }

    public static void getInfosFromBarCode(String barCode, final FetchProductCallback fetchProductCallback) {

        String url = Constants.kBARCODE_DB_URL(barCode);

        GetWebPageTask task = new GetWebPageTask(15000, new GetJsonCallback() {

            @Override
            public void onJsonFetched(JSONObject json, Exception e) {

                if (e == null) {

                    try {
                        // Status 1 with a product object passes just that object on. Status 0 with
                        // PRODUCT_NOT_FOUND reports (false, null, null), so callers can tell a
                        // missing product from a failure. Anything else becomes an exception
                        // holding the whole response text.
                        if (json.getInt("status") == 1 && json.getJSONObject("product") != null) {
                            JSONObject product = json.getJSONObject("product");
                            fetchProductCallback.onProductFetched(true, product, null);

                        } else if (json.getInt("status") == 0 && json.getString("message").equals("PRODUCT_NOT_FOUND")){
                            fetchProductCallback.onProductFetched(false, null, null);
                        } else {
                            fetchProductCallback.onProductFetched(false, null, new Exception(json.toString()));
                        }
                    } catch (JSONException error) {
                        // getInt and getJSONObject throw rather than return null, so a missing
                        // status, message or product key lands here and is reported with the
                        // response text.
                        error.printStackTrace();
                        fetchProductCallback.onProductFetched(false, null, new Exception (error + " from json : " + json.toString()));
                    }
                }
                else
                {
                    fetchProductCallback.onProductFetched(false, null, e);
                }
            }
        });

        task.execute(url);
    }

    public static void acceptInvitationToList(final String listUUID, final String listPIN, final AcceptListInvitationCallback callback) {

        // The anonymous HashMap subclass carries the list UUID and PIN as the cloud function's
        // parameters.
        ParseCloud.callFunctionInBackground("acceptInvitationToList", new HashMap<String, Object>() {{
            put("listUUID", listUUID);
            put("listPIN", listPIN);
        }}, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> response, ParseException e) {
                ProductListModel list = null;

                if (e == null) {
                    Log.i(TAG, "acceptInvitationToList response :" + response);
                    // The response's "list" entry is cast to ProductListModel; on error, list
                    // stays null and the exception is passed on.
                    list = (ProductListModel)response.get("list");

                } else {
                    Log.i(TAG, "acceptInvitationToList error :" + e);
                }

                // A null callback is allowed; the result is then only logged.
                if (callback != null)
                    callback.onListInvitationAccepted(list, e);
            }
        });
    }
}
