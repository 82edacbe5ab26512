/*
 * Shows a web catalogue of products and recipes in a WebView and connects it to native
 * shopping-list and product-detail screens. Each display method turns on JavaScript and exposes
 * this fragment to the page as "Android". It then installs a WebViewClient that intercepts the
 * app's custom-scheme URLs, and loads a catalogue page with the Parse session token as the st
 * query parameter. Intercepted URLs and the two @JavascriptInterface methods lead to one of two
 * flows: adding one product or all of a recipe's products to a shopping list, directly or through
 * a list-picker dialog, or fetching a product and opening ProductInformationActivity. The product
 * fields are shared scratch state: updateScannedProductData fills them, and showProductInformation
 * copies them into Intent extras straight afterwards.
 */
package com.fenbeto.app.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.fenbeto.app.R;
import com.fenbeto.app.activities.ProductInformationActivity;
import com.fenbeto.app.interfaces.GetProductListsCallback;
import com.fenbeto.app.interfaces.HandledFetchedProductCallback;
import com.fenbeto.app.models.NutrimentsModel;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.models.ProductModel;
import com.fenbeto.app.services.WebService;
import com.fenbeto.app.utils.AdditiveFinder;
import com.fenbeto.app.utils.Translator;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment's view must already be created before any display method is called, since they all
 * use the views looked up in onViewCreated.
 */
public class NewProductsFragment extends Fragment {
    public static final String TAG = "NewProductsActivity";
    private Button refreshBtn;
    private ImageButton backBtn;
    /**
     * All three display methods reuse this one WebView, and each call replaces its WebViewClient.
     * Only the most recently installed client's URL routing and onPageFinished behavior is active.
     */
    private WebView htmlWebViewNP;

    /**
     * Display values for the product detail screen, overwritten by updateScannedProductData on
     * every fetch. productLabels starts as "" but becomes null once a product without labels has
     * been handled.
     */
    private String productName, productBrandName, productNutritionGrade, productEcoScoreGrade, productEcoScoreValue, productImageUrl, productSigaScoreImageUrl;
    private String productPrice, productAllergens, productIngredients, productLabels = "", productEan;
    /**
     * HTML-formatted nutrient lines and additive list, passed to the detail screen as Intent
     * extras.
     */
    private Spanned productNutrientsLevels, productAdditives;
    /**
     * Created in onViewCreated on the main thread, so bridge calls arriving from page scripts can
     * post view changes back to it. It is null until onViewCreated runs.
     */
    private Handler mHandler;

    /**
     * No arguments are set. The display methods need only the created view and a logged-in Parse
     * user.
     */
    public static NewProductsFragment newInstance() {
        NewProductsFragment fragment = new NewProductsFragment();

        return fragment;
    }

    /**
     * The layout must contain the webview, buttonRefresh and webviewBackBtn ids, because
     * onViewCreated attaches listeners to those views without null checks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        htmlWebViewNP = (WebView) view.findViewById(R.id.webview);

        refreshBtn = (Button) view.findViewById(R.id.buttonRefresh);
        // The refresh button becomes visible only after a load error. Tapping it reloads the plain
        // catalogue start page, dropping any search word or single product page shown before.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDisplayedFragment();
            }
        });

        backBtn = (ImageButton) view.findViewById(R.id.webviewBackBtn);
        // The back button appears once the page reports that a product description is shown. It
        // reloads the catalogue start page and does not step back through WebView history.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDisplayedFragment();
            }
        });
        mHandler = new Handler();
    }

    /**
     * Used by both buttons, after a product is added with origin "new", and after recipe products
     * are added. It always returns to the unfiltered catalogue page.
     */
    public void updateDisplayedFragment() {
        displayWV();
    }

    /**
     * Hides both buttons first, so they reappear only through onReceivedError (refresh) or
     * productDescriptionIsShowed (back).
     */
    private void displayWV() {
        htmlWebViewNP.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.GONE);
        backBtn.setVisibility(View.GONE);
        //load javascript interface
        htmlWebViewNP.addJavascriptInterface(this, "Android");

        // JavaScript must be enabled for both the "Android" bridge and the page's own scripts. DOM
        // storage lets the page use web storage.
        final WebSettings webSettings = htmlWebViewNP.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDisplayZoomControls(false);

        // Requires a logged-in Parse user, because getCurrentUser() is dereferenced directly here.
        String sessionToken = ParseUser.getCurrentUser().getSessionToken();
        String productsCatalogUrl = "https://catalog-host.example/app/prod/v1/catalogue/catalogue.html?st=" + sessionToken;

        htmlWebViewNP.setWebViewClient(new WebViewClient() {
            // Returning true stops the WebView from navigating to a custom-scheme URL, while false
            // lets any other URL load normally. "list/add/" needs a slash right after "add", so
            // addRecipeProducts URLs never match that branch.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 18 is the length of the message prefix, so the rest of the URL is the Base64
                // payload. The decoded bytes become text using the platform default charset and
                // are shown in a long toast.
                if (url.startsWith("fenbeto://message/")) {
                    //decode the Base64 message that follows the prefix
                    byte[] data = Base64.decode(url.substring(18).getBytes(), Base64.DEFAULT);
                    //show the message
                    String text = new String(data);
                    Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
                    return true;
                } else if (url.startsWith("fenbeto://productIsShowed")) {
                    // Same effect as the page calling Android.productDescriptionIsShowed(): the
                    // back button is revealed.
                    productDescriptionIsShowed();
                    return true;
                } else if (url.startsWith("fenbeto://list/add/")) {
                    // 19 strips the add prefix. For example, ".../list/add/3017620422003/new"
                    // gives ["3017620422003", "new"] and adds that EAN to a list. Any second
                    // segment other than "new" opens the detail screen for params[0] instead.
                    final String[] params = url.substring(19).split("/");
                    //check if we need to show the product
                    if (params[1].equals("new")) {
                        moveProductToList(params[0], params[1]);
                    } else {
                        showProductInformation(params[0]);
                    }
                    return true;
                } else if (url.startsWith("fenbeto://list/addRecipeProducts/")) {
                    // 33 is the length of the addRecipeProducts prefix. Only the first path
                    // segment is used, read as comma-separated EANs; for example "111,222/x" gives
                    // ["111", "222"].
                    final String[] params = url.substring(33).split("/");
                    String[] paramsProduct = params[0].split(",");
                    moveRecipeIngredientsToList(paramsProduct);
                    return true;
                }
                return false;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The page is blanked and the user is asked to check the connection. The WebView
                // is then swapped for the refresh button, which retries through displayWV.
                Log.e(TAG," Error occured while loading the page: " + description);
                view.loadUrl("about:blank");
                Toast.makeText(getContext(), "Impossible d'afficher le catalogue. " +
                        "Vérifiez votre connexion internet et réessayez", Toast.LENGTH_LONG).show();
                super.onReceivedError(view, errorCode, description, failingUrl);
                refreshBtn.setVisibility(View.VISIBLE);
                htmlWebViewNP.setVisibility(View.GONE);
            }
        });

        htmlWebViewNP.loadUrl(productsCatalogUrl);
    }

    /**
     * Same setup as displayWV, plus an onPageFinished hook that runs the page's searchFunction
     * with wordToFind. Exceptions during setup, such as a missing Parse user, are caught and
     * reported with a generic toast instead of propagating.
     */
    public void displayWVWithSearchParam(final String wordToFind) {
        try {
            htmlWebViewNP.setVisibility(View.VISIBLE);
            refreshBtn.setVisibility(View.GONE);
            backBtn.setVisibility(View.GONE);
            //load javascript interface
            htmlWebViewNP.addJavascriptInterface(this, "Android");

            final WebSettings webSettings = htmlWebViewNP.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDisplayZoomControls(false);

            String sessionToken = ParseUser.getCurrentUser().getSessionToken();
            String productsCatalogUrl = "https://catalog-host.example/app/prod/v1/catalogue/catalogue.html?st=" + sessionToken;

            htmlWebViewNP.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("fenbeto://message/")) {
                        //decode the Base64 message that follows the prefix
                        byte[] data = Base64.decode(url.substring(18).getBytes(), Base64.DEFAULT);
                        //show the message
                        String text = new String(data);
                        Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
                        return true;
                    } else if (url.startsWith("fenbeto://productIsShowed")) {
                        productDescriptionIsShowed();
                        return true;
                    } else if (url.startsWith("fenbeto://list/add/")) {
                        final String[] params = url.substring(19).split("/");
                        //check if we need to show the product
                        if (params[1].equals("new")) {
                            moveProductToList(params[0], params[1]);
                        } else {
                            showProductInformation(params[0]);
                        }
                        return true;
                    } else if (url.startsWith("fenbeto://list/addRecipeProducts/")) {
                        final String[] params = url.substring(33).split("/");
                        String[] paramsProduct = params[0].split(",");
                        moveRecipeIngredientsToList(paramsProduct);
                        return true;
                    }
                    return false;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.e(TAG, " Error occured while loading the page: " + description);
                    view.loadUrl("about:blank");
                    Toast.makeText(getContext(), "Impossible d'afficher le catalogue. " +
                            "Vérifiez votre connexion internet et réessayez", Toast.LENGTH_LONG).show();
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    refreshBtn.setVisibility(View.VISIBLE);
                    htmlWebViewNP.setVisibility(View.GONE);
                }
                // JSONObject.quote adds surrounding quotes and escapes quotes, backslashes and
                // control characters. A word such as a"b therefore arrives as one valid JavaScript
                // string literal. The hook runs whenever a page finishes loading while this client
                // is installed.
                @Override
                public void onPageFinished(final WebView view, String url) {
                    // pass the search word as a quoted JS string literal
                    htmlWebViewNP.evaluateJavascript("searchFunction(" + JSONObject.quote(wordToFind) + ")", null);
                }
            });

            htmlWebViewNP.loadUrl(productsCatalogUrl);
        } catch (Exception e) {
            Toast.makeText(getContext(), "Une erreur est survenue, veuillez réessayer", Toast.LENGTH_LONG).show();
            Log.e(TAG, " Error occured while searching " + e);
        }

    }

    /**
     * Loads one product or recipe page. pageProduitOrRecette becomes the HTML file name and
     * idProduitOrRecette the id parameter; for example ("p", "42") loads
     * .../catalogue/p.html?id=42&st=<token>. URL routing and error handling match displayWV, and
     * setup exceptions are caught as in the search variant.
     */
    public void displayProductOrRecipe(String pageProduitOrRecette, String idProduitOrRecette) {
        try {
        htmlWebViewNP.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.GONE);
        backBtn.setVisibility(View.GONE);
        //load javascript interface
        htmlWebViewNP.addJavascriptInterface(this, "Android");

        final WebSettings webSettings = htmlWebViewNP.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDisplayZoomControls(false);

        String sessionToken = ParseUser.getCurrentUser().getSessionToken();

        final String productsCatalogUrl = "https://catalog-host.example/app/prod/v1/catalogue/" + pageProduitOrRecette
                + ".html?id=" + idProduitOrRecette + "&st=" + sessionToken;

        htmlWebViewNP.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("fenbeto://message/")) {
                    //decode the Base64 message that follows the prefix
                    byte[] data = Base64.decode(url.substring(18).getBytes(), Base64.DEFAULT);
                    //show the message
                    String text = new String(data);
                    Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
                    return true;
                } else if (url.startsWith("fenbeto://productIsShowed")) {
                    productDescriptionIsShowed();
                    return true;
                } else if (url.startsWith("fenbeto://list/add/")) {
                    final String[] params = url.substring(19).split("/");
                    //check if we need to show the product
                    if (params[1].equals("new")) {
                        moveProductToList(params[0], params[1]);
                    } else {
                        showProductInformation(params[0]);
                    }
                    return true;
                } else if (url.startsWith("fenbeto://list/addRecipeProducts/")) {
                    final String[] params = url.substring(33).split("/");
                    String[] paramsProduct = params[0].split(",");
                    moveRecipeIngredientsToList(paramsProduct);
                    return true;
                }
                return false;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG," Error occured while loading the page: " + description);
                view.loadUrl("about:blank");
                Toast.makeText(getContext(), "Impossible d'afficher le catalogue. " +
                        "Vérifiez votre connexion internet et réessayez", Toast.LENGTH_LONG).show();
                super.onReceivedError(view, errorCode, description, failingUrl);
                refreshBtn.setVisibility(View.VISIBLE);
                htmlWebViewNP.setVisibility(View.GONE);
            }
        });

        htmlWebViewNP.loadUrl(productsCatalogUrl);
        } catch (Exception e) {
            Toast.makeText(getContext(), "Une erreur est survenue, veuillez réessayer", Toast.LENGTH_LONG).show();
            Log.e(TAG, " Error occured while searching " + e);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, " onPause");
    }

    //Produit consulté
    @JavascriptInterface
    public void productDescriptionIsShowed() {
        // JavaScript bridge methods run on a WebView background thread, so the visibility change
        // is posted to the main-thread handler. When this is called from shouldOverrideUrlLoading,
        // which already runs on the main thread, the post only defers the change.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                backBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    //Afficher la description du produit
    public void showProductInformation(String ean) {
        // Only the EAN is known here, and getInfos fills in the rest of the model. Without a
        // @JavascriptInterface annotation, the page reaches this method only through a list/add
        // URL whose second segment is not "new".
        ProductModel searchedProduct = new ProductModel("", ean, "");
        searchedProduct.getInfos(FacebookSdk.getApplicationContext(), new HandledFetchedProductCallback() {
            @Override
            public void onProductFetchedAndHandled(ProductModel product, boolean fetchedFromCache,  Exception e) {
                // The shared fields must be written before the extras are built from them, so
                // these steps must stay in this order. The ean extra comes from the argument
                // rather than from the fetched model.
                updateScannedProductData(product);
                Intent intent = new Intent(FacebookSdk.getApplicationContext(),
                        ProductInformationActivity.class);
                intent.putExtra("productName", productName);
                intent.putExtra("productImageUrl", productImageUrl);
                intent.putExtra("brandName", productBrandName);
                intent.putExtra("nutritionGrade", productNutritionGrade);
                intent.putExtra("ecoScoreGrade", productEcoScoreGrade);
                intent.putExtra("ecoScoreValue", productEcoScoreValue);
                intent.putExtra("nutriments", productNutrientsLevels);
                intent.putExtra("allergens", productAllergens);
                intent.putExtra("price", productPrice);
                intent.putExtra("ean", ean);
                intent.putExtra("ingredients", productIngredients);
                intent.putExtra("additives", productAdditives);
                intent.putExtra("labels", productLabels);
                intent.putExtra("sigaScoreImageUrl", productSigaScoreImageUrl);
                intent.putExtra("displayAddBtn", true);
                startActivity(intent);
            }
        });
    }

    //Produit ajouté à une liste de course
    @JavascriptInterface
    public void moveProductToList(final String productEAN, final String origin) {
        // Lists are requested with FetchType.CacheResult, and their count picks the path. No lists
        // gives a toast, exactly one list receives the product directly, and several lists open a
        // picker dialog. A ParseException is only logged.
        WebService.getProductLists(WebService.FetchType.CacheResult, new GetProductListsCallback() {
            @Override
            public void onProductFetched(boolean fetchedFromCache, List<ProductListModel> productLists, ParseException e) {
                if ( e == null) {
                    Log.i(TAG, "Fetched " + productLists.size() + " lists fromCache ? " + fetchedFromCache);
                    if (productLists.size() == 0) {
                        Toast.makeText(FacebookSdk.getApplicationContext(), R.string.scanner_no_list_found, Toast.LENGTH_LONG).show();
                    } else if (productLists.size() == 1) {

                        String listUuid = productLists.get(0).getUUID();
                        // The EAN fills both of the first two constructor arguments, and the list
                        // UUID ties the product to that list.
                        ProductModel productInTheList = new ProductModel(productEAN, productEAN,
                                listUuid);
                        productLists.get(0).addProduct(productInTheList, true, false);
                        Toast.makeText(FacebookSdk.getApplicationContext(), R.string.scanner_add_product_in_list, Toast.LENGTH_LONG).show();
                        // Only origin "new" reloads the catalogue after adding. The URL route
                        // always passes "new", while page script calling the bridge directly can
                        // pass another value to stay on the current page.
                        if(origin.equals("new")){
                            updateDisplayedFragment();
                        }

                    } else {
                        displayDialogToMoveProduct(productLists, productEAN, origin);
                    }

                } else {
                    Log.i(TAG, "Unable to get product lists " + e);
                }
            }
        });
    }

    private void displayDialogToMoveProduct(final List<ProductListModel> productLists, final String productEAN, final String origin) {

        // Runs only for more than one list, matching the branch that calls it. Spinner positions
        // line up with productLists indices because listNames is built in the same order.
        if (productLists.size() > 1) {

            // ContextThemeWrapper gives the dialog the light Material theme whatever the host
            // theme is.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getContext(), android.R.style.Theme_Material_Light));
            alertDialogBuilder.setTitle("Ajouter ce produit à ma liste :");

            List<String> listNames= new ArrayList<>();
            for (ProductListModel element: productLists){
                listNames.add(element.getName());
            }
            //create the adapter
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>
                    (getContext(), android.R.layout.simple_spinner_item, listNames);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            //create the spinner
            final Spinner spinner = new Spinner(FacebookSdk.getApplicationContext());
            spinner.setAdapter(arrayAdapter);
            //add the spinner into the dialog
            alertDialogBuilder.setView(spinner);

            // set dialog message
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("Valider", new DialogInterface.OnClickListener() {
                        // The selection is read when Valider is pressed; for example, choosing the
                        // second name adds the product to productLists.get(1). Because the dialog
                        // is not cancelable, only Valider or Annuler can close it.
                        public void onClick(DialogInterface dialog, int id) {
                            //get selected listId
                            String listUuid = productLists.get(spinner.getSelectedItemPosition()).getUUID();
                            ProductModel productInTheList = new ProductModel(productEAN, productEAN,
                                    listUuid);
                            productLists.get(spinner.getSelectedItemPosition()).addProduct(productInTheList, true, false);
                            Toast.makeText(FacebookSdk.getApplicationContext(), R.string.scanner_add_product_in_list, Toast.LENGTH_LONG).show();
                            dialog.cancel();
                            if(origin.equals("new")){
                                updateDisplayedFragment();
                            }
                        }
                    })
                    .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                        // Annuler adds nothing and leaves the current page loaded.
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();

        }
    }

    //Ajouter les ingrédients d'une recette à une liste
    public void moveRecipeIngredientsToList(final String[] productEANTab) {
        // Same list lookup as moveProductToList, but every EAN from the recipe URL is added to the
        // chosen list. The catalogue then always reloads, with no origin check. The page can reach
        // this only through an addRecipeProducts URL, since it has no @JavascriptInterface
        // annotation.
        WebService.getProductLists(WebService.FetchType.CacheResult, new GetProductListsCallback() {
            @Override
            public void onProductFetched(boolean fetchedFromCache, List<ProductListModel> productLists, ParseException e) {
                if ( e == null) {
                    Log.i(TAG, "Fetched " + productLists.size() + " lists fromCache ? " + fetchedFromCache);
                    if (productLists.size() == 0) {
                        Toast.makeText(FacebookSdk.getApplicationContext(), R.string.scanner_no_list_found, Toast.LENGTH_LONG).show();
                    } else if (productLists.size() == 1) {
                        // Each EAN gets its own ProductModel and addProduct call, so a repeated
                        // EAN in the array produces repeated calls.
                        for (String productEAN : productEANTab) {
                            ProductModel productInTheList = new ProductModel(productEAN, productEAN,
                                    productLists.get(0).getUUID());
                            productLists.get(0).addProduct(productInTheList, true, false);
                        }
                        Toast.makeText(FacebookSdk.getApplicationContext(), R.string.scanner_add_product_in_list, Toast.LENGTH_LONG).show();
                        updateDisplayedFragment();
                    } else {
                        displayDialogToMoveRecipeProducts(productLists,productEANTab);
                    }

                } else {
                    Log.i(TAG, "Unable to get product lists " + e);
                }
            }
        });
    }

    /**
     * Same picker as displayDialogToMoveProduct. Valider adds every EAN to the selected list, then
     * reloads the catalogue.
     */
    private void displayDialogToMoveRecipeProducts(final List<ProductListModel> productLists, final String[] productEANTab) {
        if (productLists.size() > 1) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getContext(), android.R.style.Theme_Material_Light));
            alertDialogBuilder.setTitle("Ajouter ce produit à ma liste :");

            List<String> listNames= new ArrayList<>();
            for (ProductListModel element: productLists){
                listNames.add(element.getName());
            }
            //create the adapter
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>
                    (getContext(), android.R.layout.simple_spinner_item, listNames);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            //create the spinner
            final Spinner spinner = new Spinner(FacebookSdk.getApplicationContext());
            spinner.setAdapter(arrayAdapter);
            //add the spinner into the dialog
            alertDialogBuilder.setView(spinner);

            // set dialog message
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("Valider", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The selected position is read again for each EAN. It stays the same
                            // throughout the loop, because the modal dialog is still open while
                            // this click handler runs.
                            for (String productEAN : productEANTab) {
                                ProductModel productInTheList = new ProductModel(productEAN, productEAN,
                                        productLists.get(spinner.getSelectedItemPosition()).getUUID());
                                productLists.get(spinner.getSelectedItemPosition()).addProduct(productInTheList, true, false);
                            }
                            Toast.makeText(FacebookSdk.getApplicationContext(), R.string.scanner_add_product_in_list, Toast.LENGTH_LONG).show();
                            dialog.cancel();
                            updateDisplayedFragment();
                        }
                    })
                    .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();

        }
    }

    private void updateScannedProductData(ProductModel model) {
        // Turns a fetched ProductModel into display strings, using a French placeholder when a
        // field is null or empty. It calls getString, so the fragment must still be attached when
        // the fetch callback arrives.
        productEan = model.getEan13();

        if (model.getName() != null){
            productName = model.getName();
        } else {
            productName = "Nom inconnu";
        }

        if (model.getBrandName() != null){
            productBrandName = model.getBrandName();
        } else {
            productBrandName = getString(R.string.product_cell_product_no_brand_info);
        }

        // Grades are lower-cased, so "B" becomes "b". A missing grade becomes "0" rather than
        // null.
        if (model.getNutritionGrade() != null){
            productNutritionGrade = model.getNutritionGrade().toLowerCase();
        } else {
            productNutritionGrade = "0";
        }

        if (model.getEcoScoreGrade() != null){
            productEcoScoreGrade = model.getEcoScoreGrade().toLowerCase();
        } else {
            productEcoScoreGrade = "0";
        }

        // For example, a value of 67 becomes "Score environnemental : 67/100".
        if (model.getEcoScoreValue() != null){
            productEcoScoreValue = "Score environnemental : " + model.getEcoScoreValue() + "/100";
        } else {
            productEcoScoreValue = "Score environnemental inconnu";
        }

        if (model.getNutriments() != null) {
            String nutrimentsBuilder = "";

            // A nutrient line is written only when its value is above -1, so -1 marks an absent
            // value while 0 still prints. The colored dot is added only for a non-zero level. For
            // example, fat 3.5 with unit "g" and a non-zero level gives a dot, then "3.5g", the
            // fat label and a line break.
            if (model.getNutriments().getFatValue() > -1) {
                if (model.getNutriments().getFatLevel() != 0) {
                    nutrimentsBuilder += htmlDotForNutrientLevel(model.getNutriments().getFatLevel());
                }
                nutrimentsBuilder += model.getNutriments().getFatValue() + model.getNutriments().getFatUnit() + " " + getString(R.string.nutriments_fat) + "<br />";
            }
            if (model.getNutriments().getSaturatedFatValue() > -1) {
                if (model.getNutriments().getSaturatedFatLevel() != 0) {
                    nutrimentsBuilder += htmlDotForNutrientLevel(model.getNutriments().getSaturatedFatLevel());
                }
                nutrimentsBuilder += model.getNutriments().getSaturatedFatValue() + model.getNutriments().getSaturatedFatUnit() + " " + getString(R.string.nutriments_saturated_fat) + "<br />";
            }
            if (model.getNutriments().getSugarsValue() > -1) {
                if (model.getNutriments().getSugarsLevel() != 0) {
                    nutrimentsBuilder += htmlDotForNutrientLevel(model.getNutriments().getSugarsLevel());
                }
                nutrimentsBuilder += model.getNutriments().getSugarsValue() + model.getNutriments().getSugarsUnit() + " " + getString(R.string.nutriments_sugars) + "<br />";
            }
            if (model.getNutriments().getSaltValue() > -1) {
                if (model.getNutriments().getSaltLevel() != 0) {
                    nutrimentsBuilder += htmlDotForNutrientLevel(model.getNutriments().getSaltLevel());
                }
                nutrimentsBuilder += model.getNutriments().getSaltValue() + model.getNutriments().getSaltUnit() + " " + getString(R.string.nutriments_salt) + "<br />";
            }

            // When all four values are -1 the builder stays empty, giving the same empty Spanned
            // as a missing nutriments object.
            productNutrientsLevels = Html.fromHtml(nutrimentsBuilder);
        } else {
            productNutrientsLevels = Html.fromHtml("");
        }

        if (model.getAllergens() != null && model.getAllergens().size() > 0) {
            List<String> allergensList = new ArrayList<>();
            // Each allergen is translated separately, and the results are joined with ", ", so two
            // allergens read "A, B".
            for (int i = 0; i < model.getAllergens().size(); i++) {
                allergensList.add(Translator.translateAllergen(model.getAllergens().get(i)));
            }
            productAllergens = TextUtils.join(", ",allergensList);
        } else {
            productAllergens = "Pas d'allergène connu";
        }

        if (model.getIngredients() != null && model.getIngredients().length() > 0){
            // Underscores are removed, so "_lait_ entier" becomes "lait entier".
            productIngredients = model.getIngredients().replace("_","");
        } else {
            productIngredients = "Composition inconnue";
        }

        String additivesBuilder = "";
        if (model.getAdditives() != null && model.getAdditives().size() > 0) {
            for (int i = 0; i < model.getAdditives().size(); i++) {
                // An additive is skipped when the next entry contains it as a substring, so for
                // ["e150", "e150d"] only "e150d" is translated. The i + 1 bound check means the
                // last entry is always included.
                if ((i + 1 < model.getAdditives().size()) && (model.getAdditives().get(i + 1).contains(model.getAdditives().get(i)))) {
                    //skip: the next additive already contains this one
                } else {
                    additivesBuilder += AdditiveFinder.translateAdditive(model.getAdditives().get(i)) + "<br />";
                }
            }
            // The attribution line is added only when at least one additive exists, after the
            // translated additive lines.
            additivesBuilder += "<br/><i>Evaluation et gestion des risques proposées par <b>siga</b> sur la base des avis EFSA</i>";
            productAdditives = Html.fromHtml(additivesBuilder);
        } else {
            productAdditives = Html.fromHtml("Pas d'additif connu");
        }

        if (model.getLabels() != null && model.getLabels().size() > 0){
            // getLabels().toString() is used as is, with no joining or translation. When there are
            // no labels the field becomes null, replacing its initial "".
            productLabels = model.getLabels().toString();
        } else {
            productLabels = null;
        }

        if(model.getPrice() != 0.0) {
            // Rounds to cents with Math.round: 2.346 → 234.6 → 235 → 2.35. The result is printed
            // as a double, so 3.1 shows as "3.1", not "3.10". A price of exactly 0.0 counts as
            // unknown.
            productPrice = "Prix moyen : " + ((double)Math.round((model.getPrice()*100)))/100 + " €";
        }else {
            productPrice = "Prix moyen : inconnu";
        }

        // The image URL is copied as is, with no placeholder when it is null.
        productImageUrl = model.getImageUrl();

        if (model.getSigaImageUrl() != null) {
            productSigaScoreImageUrl = model.getSigaImageUrl();
        } else {
            productSigaScoreImageUrl = null;
        }
    }

    private String htmlDotForNutrientLevel(int nutrientLevel) {
        // The color attribute is "#" followed by colorForLevel's result, so that method must
        // return a bare hex color without its own "#".
        return "<font color=\"#" + NutrimentsModel.colorForLevel(nutrientLevel) + "\">● </font>";
    }
}
