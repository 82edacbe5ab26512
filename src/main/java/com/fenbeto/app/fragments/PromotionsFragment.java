/*
 * Hosts a promotions screen built on a WebView that loads server pages carrying the current Parse
 * session token, and turns the pages' custom-scheme navigations into native actions. Both display
 * methods apply the same settings and install an identical WebViewClient whose
 * shouldOverrideUrlLoading does the native work: it decodes Base64 payloads into toasts or
 * dialogs, opens the product scanner, adds products to the user's lists, builds e-mail intents or
 * starts the camera flow. Results come back through onActivityResult, keyed by request code 1 for
 * the scanner and REQUEST_IMAGE_CAPTURE for the camera, and the permission callback restarts the
 * camera flow. State shared across these steps lives in fields: productToCheck links checkProduct
 * to the scanner result, and photoURI links the camera, the media scan and the mail attachment.
 */
package com.fenbeto.app.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.fenbeto.app.Constants;
import com.fenbeto.app.R;
import com.fenbeto.app.activities.ProductScannerActivity;
import com.fenbeto.app.interfaces.GetProductListsCallback;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.models.ProductModel;
import com.fenbeto.app.services.WebService;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Views are bound in onViewCreated, so every display method assumes onViewCreated has already run.
 * Nothing is loaded until updateDisplayedFragment or displayWVWithItemParam is called.
 */
public class PromotionsFragment extends Fragment {

    private WebView htmlWebView;
    private Button refreshBtn;
    private ImageButton backBtn;
    /**
     * Created on the main thread in onViewCreated, so runnables posted to it touch views on that
     * thread. productDescriptionIsShowed depends on it being set first.
     */
    private Handler mHandler;

    public static final int WRITE_EXTERNAL_STORAGE_PERMISSION = 1;
    /**
     * Inserted as a path segment into all three page URLs built here (list, description,
     * questionnaire), so changing it switches them together.
     */
    public static final String VERSION = "prod";
    public static final String kRECIPES_BUNDLE_KEY = "kRECIPES_BUNDLE_KEY";

    /**
     * Expected EAN, set by checkProduct and compared when the scanner returns. It keeps its last
     * value between scans.
     */
    public String productToCheck;

    public static final String TAG = "PromotionsActivity";

    public static PromotionsFragment newInstance() {
        return new PromotionsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshBtn = view.findViewById(R.id.buttonRefresh);
        htmlWebView = view.findViewById(R.id.webview);
        backBtn = view.findViewById(R.id.webviewBackBtn);
        // Refresh and back both reload the list page, so back from a description page returns to
        // the list rather than stepping through WebView history.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDisplayedFragment();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDisplayedFragment();
            }
        });

        mHandler = new Handler();
    }

    /**
     * Public entry point for showing the list page. It is also called after a mailto link, so the
     * page reloads once the e-mail intent has been handed off.
     */
    public void updateDisplayedFragment() {
        displayWV();
    }

    private void displayWV() {
        htmlWebView.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.GONE);
        backBtn.setVisibility(View.GONE);
        // Settings are reapplied on every display. JavaScript must stay enabled for the
        // javascript: URLs loaded by moveProductToList and by the move dialog to run.
        WebSettings webSettings = htmlWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDisplayZoomControls(false);

        // Precondition: a Parse user must be logged in, because its session token is read directly
        // for the st query parameter.
        String curURL = "https://promo-server.example/app/" + VERSION + "/v1.1/standUp/listOfStandUpProducts.html" + "?st=" + ParseUser.getCurrentUser().getSessionToken();

        htmlWebView.setWebViewClient(new WebViewClient() {

            // Returning true keeps the WebView from navigating to the custom URL; only unmatched
            // URLs return false and load normally. Each branch strips its prefix with a fixed
            // offset equal to that prefix's character count.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("fenbeto://message/")) {
                    // 18 is the prefix length, so the rest is Base64 text, decoded into bytes and
                    // turned into a String with the platform default charset before being shown as
                    // a toast.
                    byte[] valueDecoded = Base64.decode(url.substring(18).getBytes(), Base64.DEFAULT);
                    String messageToDisplay = new String(valueDecoded);
                    showToast(messageToDisplay);
                    return true;
                } else if (url.startsWith("fenbeto://checkProduct/")) {
                    // 23 strips the 23-character prefix. The decoded text is the EAN the user must
                    // then scan.
                    byte[] valueDecoded = Base64.decode(url.substring(23).getBytes(), Base64.DEFAULT);
                    String productEAN = new String(valueDecoded);
                    checkProduct(productEAN);
                    return true;
                } else if (url.startsWith("fenbeto://productIsShowed")) {
                    productDescriptionIsShowed();
                    return true;
                } else if (url.startsWith("fenbeto://list/add/")) {
                    // After the 19-character prefix the path is EAN/productId/origin. For example,
                    // 3017620422003/abc12/new splits into [3017620422003, abc12, new]. Only origin
                    // new triggers moveProductToList; other origins are consumed without action.
                    String[] infoProductId = url.substring(19).split("/");
                    String productEAN = infoProductId[0];
                    String origin = infoProductId[2];
                    if (origin.equals("new")) {
                        String productId = infoProductId[1];
                        moveProductToList(productEAN, origin, productId);
                    }
                    return true;
                } else if (url.startsWith("fenbeto://popup/")) {
                    // Same Base64 decoding as the message branch, but the text is shown in a
                    // dialog instead of a toast.
                    byte[] valueDecoded = Base64.decode(url.substring(16).getBytes(), Base64.DEFAULT);
                    String messageToDisplay = new String(valueDecoded);
                    displayDialogBox(messageToDisplay);
                    return true;
                } else if (url.startsWith("mailto")) {
                    handleMailToLink(url);
                    updateDisplayedFragment();
                    return true;
                } else if (url.startsWith("fenbeto://openCGUWebpage")) {
                    // Opens a fixed page in an external app through ACTION_VIEW instead of inside
                    // this WebView.
                    Intent myWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://promo-server.example/CGU_Test_Conso"));
                    startActivity(myWebIntent);
                    return true;
                } else if (url.startsWith("fenbeto://createPermissionsIfNeeded")) {
                    // Starts the permission check that leads to the camera.
                    createPermissionsIfNeeded();
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, " Error occured while loading the page. " + description);
                view.loadUrl("about:blank");
                Toast.makeText(getContext(), "Impossible d'afficher la liste des sondages en cours. Vérifiez votre connexion internet et réessayez", Toast.LENGTH_LONG).show();
                super.onReceivedError(view, errorCode, description, failingUrl);
                refreshBtn.setVisibility(View.VISIBLE);
                htmlWebView.setVisibility(View.GONE);
            }
        });
        htmlWebView.loadUrl(curURL);
    }

    /**
     * Same setup and URL handling as displayWV, but loads the description page for itemID. itemID
     * is concatenated as-is, so it must already be valid inside a query string.
     */
    public void displayWVWithItemParam(String itemID) {
        htmlWebView.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.GONE);
        backBtn.setVisibility(View.GONE);
        WebSettings webSettings = htmlWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDisplayZoomControls(false);
        // This client duplicates the one in displayWV, so any change to the URL protocol has to be
        // made in both.
        htmlWebView.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("fenbeto://message/")) {
                    byte[] valueDecoded = Base64.decode(url.substring(18).getBytes(), Base64.DEFAULT);
                    String messageToDisplay = new String(valueDecoded);
                    showToast(messageToDisplay);
                    return true;
                } else if (url.startsWith("fenbeto://checkProduct/")) {
                    byte[] valueDecoded = Base64.decode(url.substring(23).getBytes(), Base64.DEFAULT);
                    String productEAN = new String(valueDecoded);
                    checkProduct(productEAN);
                    return true;
                } else if (url.startsWith("fenbeto://productIsShowed")) {
                    productDescriptionIsShowed();
                    return true;
                } else if (url.startsWith("fenbeto://list/add/")) {
                    String[] infoProductId = url.substring(19).split("/");
                    String productEAN = infoProductId[0];
                    String origin = infoProductId[2];
                    if (origin.equals("new")) {
                        String productId = infoProductId[1];
                        moveProductToList(productEAN, origin, productId);
                    }
                    return true;
                } else if (url.startsWith("fenbeto://popup/")) {
                    byte[] valueDecoded = Base64.decode(url.substring(16).getBytes(), Base64.DEFAULT);
                    String messageToDisplay = new String(valueDecoded);
                    displayDialogBox(messageToDisplay);
                    return true;
                } else if (url.startsWith("mailto")) {
                    handleMailToLink(url);
                    updateDisplayedFragment();
                    return true;
                } else if (url.startsWith("fenbeto://openCGUWebpage")) {
                    Intent myWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://promo-server.example/CGU_Test_Conso"));
                    startActivity(myWebIntent);
                    return true;
                } else if (url.startsWith("fenbeto://createPermissionsIfNeeded")) {
                    createPermissionsIfNeeded();
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, " Error occured while loading the page. " + description);
                view.loadUrl("about:blank");
                Toast.makeText(getContext(), "Impossible d'afficher la liste des sondages en cours. Vérifiez votre connexion internet et réessayez", Toast.LENGTH_LONG).show();
                super.onReceivedError(view, errorCode, description, failingUrl);
                refreshBtn.setVisibility(View.VISIBLE);
                htmlWebView.setVisibility(View.GONE);
            }
        });
        // The URL is built after the client is installed. The order makes no difference, because
        // nothing loads before loadUrl.
        String curURL = "https://promo-server.example/app/" + VERSION + "/v1.1/standUp/showProductDescription.html?id=" + itemID + "&st=" + ParseUser.getCurrentUser().getSessionToken();
        htmlWebView.loadUrl(curURL);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, " onPause");
    }

    /**
     * Posted through mHandler so the visibility change runs on the main thread, where
     * onViewCreated created the handler.
     */
    public void productDescriptionIsShowed() {
        // Activate back btn
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                backBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds a one-button dialog whose only button cancels it, so the dialog just shows the
     * decoded text.
     */
    private void displayDialogBox(String messageToDisplay) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Incidence des choix");
        builder.setMessage(messageToDisplay);
        builder.setPositiveButton("Compris",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches the user's lists with the CacheResult fetch type and branches on their count. No
     * list gives a toast, one list takes the product directly, and several open a picker dialog.
     * Fetch errors are only logged.
     */
    public void moveProductToList(final String productEAN, final String origin, final String productId) {
        WebService.getProductLists(WebService.FetchType.CacheResult, new GetProductListsCallback() {
            @Override
            public void onProductFetched(boolean fromCache, List<ProductListModel> productLists, ParseException e) {
                if (e == null) {
                    Log.i(TAG, "Fetched " + productLists.size() + " lists fromCache ? " + fromCache);
                    if (productLists.size() == 0) {
                        Toast.makeText(FacebookSdk.getApplicationContext(), R.string.scanner_no_list_found, Toast.LENGTH_LONG).show();
                    } else if (productLists.size() == 1) {
                        // Calls the page's registerUserAsTester script with productId and the
                        // session token. The picker dialog makes the same call when the user
                        // confirms.
                        htmlWebView.loadUrl("javascript:registerUserAsTester('" + productId + "','" + ParseUser.getCurrentUser().getSessionToken() + "')");
                        final String listUUID = productLists.get(0).getUUID();
                        // The EAN fills both of the first two constructor arguments, and the list
                        // UUID ties the product to the chosen list.
                        final ProductModel productToAddToList = new ProductModel(productEAN, productEAN, listUUID);
                        productLists.get(0).addProduct(productToAddToList, true, false);
                        Toast.makeText(FacebookSdk.getApplicationContext(), R.string.scanner_add_product_in_list, Toast.LENGTH_LONG).show();
                    } else {
                        displayDialogToMoveProduct(productLists, productEAN, origin, productId);
                    }
                } else {
                    Log.i(TAG, "Unable to get product lists " + e);
                }
            }
        });
    }

    /**
     * Re-checks that there is more than one list, then fills a spinner with list names in the same
     * order as productLists. That shared order makes a spinner position also an index into
     * productLists.
     */
    private void displayDialogToMoveProduct(final List<ProductListModel> productLists, final String productEAN, String origin, final String productId) {
        if (productLists.size() > 1) {
            final List<String> listsName = new ArrayList<>();
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_Material_Light));
            builder.setTitle("Ajouter ce produit à ma liste :");
            for (ProductListModel productList : productLists) {
                listsName.add(productList.getName());
            }
            final ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, listsName);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Context context = FacebookSdk.getApplicationContext();
            final Spinner spinner = new Spinner(context);
            spinner.setAdapter(adapter);
            builder.setView(spinner);
            // Not cancelable, so the user must pick Valider or Annuler. Only Valider registers the
            // user and adds the product to the list at the selected position.
            builder.setCancelable(false).setPositiveButton("Valider", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    htmlWebView.loadUrl("javascript:registerUserAsTester('" + productId + "','" + ParseUser.getCurrentUser().getSessionToken() + "')");
                    // Example: with lists [Home, Work] and Work selected, position 1 yields Work's
                    // UUID and the product is added to Work.
                    final String listUUID = productLists.get(spinner.getSelectedItemPosition()).getUUID();
                    final ProductModel productToAddToList = new ProductModel(productEAN, productEAN, listUUID);
                    productLists.get(spinner.getSelectedItemPosition()).addProduct(productToAddToList, true, false);
                    Toast.makeText(FacebookSdk.getApplicationContext(), R.string.scanner_add_product_in_list, Toast.LENGTH_LONG).show();
                    dialog.cancel();
                }
            }).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Stores the expected EAN, then opens the scanner in product-checker mode with request code 1.
     * The comparison happens later in onActivityResult.
     */
    public void checkProduct(String productEAN) {
        // 1 / identify the product EAN to check
        productToCheck = productEAN;
        Log.i(TAG, "Should scan a product that matches " + productEAN);
        // 2 / open the scanner
        Intent i = new Intent(getContext(), ProductScannerActivity.class);
        i.putExtra(Constants.kSCAN_TYPE, ProductScannerActivity.viewType.productChecker);
        startActivityForResult(i, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the scanner started by checkProduct. Only RESULT_OK results are
        // inspected; all others are ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra(ProductScannerActivity.PRODUCT_SCANNER_RESULT_DATA);
                // compare the item scanned and check it
                if (productToCheck.equals(result)) {
                    String curURL = "https://promo-server.example/app/" + VERSION + "/v1.1/standUp/accueilQuestionnaire.html?id=" + result + "&st=" + ParseUser.getCurrentUser().getSessionToken() + "&ag=1";
                    // If OK, then go to the webpage with the product id to display the standup question
                    htmlWebView.loadUrl(curURL);
                } else {
                    // If not, then explain that it is not the product to check
                    Toast.makeText(getContext(), "Il ne s'agit pas du bon produit", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                galleryAddPic();
            }
        }
    }

    /**
     * Camera request code. It differs from the scanner's 1 so that onActivityResult can tell the
     * two results apart.
     */
    static final int REQUEST_IMAGE_CAPTURE = 99;

    /**
     * Asks the media scanner to index the file at photoURI so it shows up in galleries. It is
     * called only after the camera returns RESULT_OK.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(photoURI);
        FacebookSdk.getApplicationContext().sendBroadcast(mediaScanIntent);
    }

    /**
     * Target file of the latest capture attempt. It is reset to null when file creation fails.
     */
    File photoFile = null;

    /************* PERMISSIONS  ****************/

    @JavascriptInterface
    public void createPermissionsIfNeeded() {
        // Below API 23 the permission is granted at install, so the camera starts at once. From
        // API 23 on, a missing permission is requested at runtime, and the camera then starts from
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // request permission
            int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                // asked again after a refusal too (rationale shown)
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION);
                return;
            } else {
                // launch the camera when permission onRequestPermissionsResult
                dispatchTakePictureIntent();
            }
        } else {
            // granted at install before Android 6
            dispatchTakePictureIntent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are matched by permission name, not by position. A grant starts the camera. A
        // denial re-requests only while the system still allows a rationale, so a permanent
        // refusal ends the loop.
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_PERMISSION: {
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            // launch the camera when permission onRequestPermissionsResult
                            dispatchTakePictureIntent();
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                            createPermissionsIfNeeded(); // Do it again, unless refused for good
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Does nothing if no app can handle image capture. Otherwise it creates the target file,
     * stores its file URI in photoURI for galleryAddPic and handleMailToLink, and starts the
     * camera with REQUEST_IMAGE_CAPTURE.
     */
    public void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
                photoFile = null;
                Toast.makeText(getContext(), "Impossible de sauvegarder la photo, pas d'accès au dossier", Toast.LENGTH_SHORT).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                photoURI = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            } else {
                Toast.makeText(getContext(), "Impossible de lancer l'appareil photo", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shared by the camera, media-scan and mail steps. It is set when the camera is started,
     * before any result arrives.
     */
    Uri photoURI;

    /**
     * createTempFile inserts a unique generated part between the prefix and .jpg, so each capture
     * gets a new file. It throws IOException when the folder cannot be written.
     */
    private File createImageFile() throws IOException {
        // Create an empty image file in the public pictures folder
        return File.createTempFile("fenbeto", ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    /**
     * Turns a mailto URL into an ACTION_SENDTO intent. Recipients come from the text between the
     * scheme and '?', subject and body come from their query parameters, and the last photo is
     * attached when photoURI is set.
     */
    protected void handleMailToLink(String mailToString) {
        // First, the process is to check if there is a mailTo to build the Mail Intent
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));


        // Extract the mail
        String emailTo = (mailToString.split("[:?]")[1]);

        if (!TextUtils.isEmpty(emailTo)) {
            emailIntent.putExtra(Intent.EXTRA_EMAIL, emailTo.split(";"));

        }

        // Extract subject if it exists
        if (mailToString.contains("subject=")) {
            // Takes the text after subject= up to the next '&' and URL-decodes it, so
            // Hi%20there&body=Ok becomes Hi there. A missing subject only shows an error toast,
            // and building the mail continues.
            String subject = (mailToString.split("subject=")[1]);
            if (!TextUtils.isEmpty(subject)) {
                String decoded = subject.split("&")[0];
                try {
                    decoded = URLDecoder.decode(decoded, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, decoded);
            }
        } else {
            Toast.makeText(getContext(), "Une erreur est survenue", Toast.LENGTH_SHORT).show();
        }

        // Extract body if it exists
        if (mailToString.contains("body=")) {
            // Same extraction for body=; with the example above, the body is Ok.
            String body = (mailToString.split("body=")[1]);
            if (!TextUtils.isEmpty(body)) {
                String decoded = body.split("&")[0];
                try {
                    decoded = URLDecoder.decode(decoded, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                emailIntent.putExtra(Intent.EXTRA_TEXT, decoded);
            }
        } else {
            Toast.makeText(getContext(), "Une erreur est survenue", Toast.LENGTH_SHORT).show();
        }

        // Attach the last taken photo if there is one
        if (photoURI != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        } else {
            Toast.makeText(getContext(), "Impossible de récupérer l'image automatiquement", Toast.LENGTH_SHORT).show();
        }

        // Without a recipient no mail app is started, even though the subject, body and attachment
        // steps have already run and shown their toasts.
        if (!TextUtils.isEmpty(emailTo)) {
            // Start the e-mail client only if one can handle the intent
            if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(emailIntent);
            } else {
                Toast.makeText(getContext(), "No email client found.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
