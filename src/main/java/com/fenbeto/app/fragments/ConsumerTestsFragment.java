/*
 * Shows a web page listing products to test in a WebView and registers this fragment with the
 * page's JavaScript under the name "Android", so the page can trigger native actions: toasts, the
 * back button, the product scanner, the terms page, adding a product to a shopping list, and
 * taking a photo. displayWV runs only through updateDisplayedFragment, which the refresh and back
 * buttons and the mailto handling call, and each load appends the current Parse session token to
 * the URL. checkProduct stores the expected barcode in productToCheck, and onActivityResult
 * compares the scanned code against it before loading a questionnaire. The photo flow runs
 * createPermissionsIfNeeded, then dispatchTakePictureIntent, then onActivityResult and
 * galleryAddPic; the resulting photoURI is later attached to the email built when the page
 * navigates to a mailto link.
 */
package com.fenbeto.app.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
 * {@link ConsumerTestsFragment} displays list of products to test.
 */
public class ConsumerTestsFragment extends Fragment {
    public final static String TAG = "ConsumerTestActivity";
    /**
     * Barcode the page asked the user to scan; written by checkProduct and compared with the
     * scanner's result in onActivityResult.
     */
    public String productToCheck;
    private WebView htmlWebView;
    private Button refreshBtn;
    private ImageButton backBtn;

    /**
     * Request code for the camera intent; the scanner launch uses the literal 1 instead, and
     * onActivityResult tells the two apart by these values.
     */
    static final int REQUEST_IMAGE_CAPTURE = 99;
    /**
     * Request code matched in onRequestPermissionsResult to resume the photo flow.
     */
    public static final int WRITE_EXTERNAL_STORAGE_PERMISSION = 1;
    /**
     * File URI of the most recent photo target, set in dispatchTakePictureIntent and read by
     * galleryAddPic and handleMailToLink; stays null until a photo file has been created.
     */
    Uri photoURI;
    File photoFile = null;

    /**
     * Bound to the main thread in onViewCreated; JavascriptInterface methods are called on a
     * WebView background thread, so they post view changes through this handler.
     */
    private Handler mHandler;

    public ConsumerTestsFragment() {
    }

    public static ConsumerTestsFragment newInstance() {
        ConsumerTestsFragment fragment = new ConsumerTestsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshBtn = (Button) view.findViewById(R.id.buttonRefresh);
        htmlWebView = (WebView) view.findViewById(R.id.webview);

        // Refresh retries loading the list page after onReceivedError has shown this button.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDisplayedFragment();
            }
        });

        // The back button is hidden on each load and shown by productDescriptionIsShowed; pressing
        // it reloads the list page, which leaves the product description.
        backBtn = view.findViewById(R.id.webviewBackBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDisplayedFragment();
            }
        });

        // A Handler built with no Looper uses the current thread's Looper, which here is the main
        // thread.
        mHandler = new Handler();
    }

    /**
     * Public entry point for loading or reloading the page; it also resets the buttons and the
     * WebView client.
     */
    public void updateDisplayedFragment() {
        displayWV();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, " onPause");
    }

    /**
     * Display Webview
    */
    private void displayWV() {
        // Resets visibility on every load: refresh shows only after an error, and back only after
        // the page reports a product description.
        htmlWebView.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.GONE);
        backBtn.setVisibility(View.GONE);

        //Allows javascript to call java function "showToast" to display Toasts
        htmlWebView.addJavascriptInterface(this, "Android");

        // Allows localstorage to be saved
        WebSettings webSettings = htmlWebView.getSettings();
        // JavaScript must be on for the page to reach the methods registered under "Android" and
        // for the javascript: URLs this class loads later.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDisplayZoomControls(false);

        // Dereferences getCurrentUser(), so a logged-in Parse user is a precondition; the token
        // goes to the page in the st query parameter.
        String urlStr = "https://app-host.example/app/prod/v1/testConso/listOfProductsToTest.html?st=" + ParseUser.getCurrentUser().getSessionToken();

        // A new client replaces the previous one on each load.
        htmlWebView.setWebViewClient(new WebViewClient() {
            // When navigation ends on a mailto URL, the link becomes an email intent, and the list
            // page is reloaded so the WebView does not stay on that URL.
            public void onPageFinished(WebView view, String url) {
                    if (url.startsWith("mailto")) {
                        handleMailToLink(url);
                        updateDisplayedFragment();
                    }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, " Error occured while loading the page. " + description);
                // Clears the WebView's own error page before the view is hidden.
                view.loadUrl("about:blank");

                // Failures on mailto URLs get no connection toast, since onPageFinished handles
                // those links.
                if (!failingUrl.startsWith("mailto")) {
                    Toast.makeText(getContext(),
                            "Impossible d'afficher la liste des produits à tester. Vérifiez votre connexion internet et réessayez",
                            Toast.LENGTH_LONG).show();
                }

                super.onReceivedError(view, errorCode, description, failingUrl);
                // Swaps the WebView for the refresh button; pressing it runs displayWV again.
                refreshBtn.setVisibility(View.VISIBLE);
                htmlWebView.setVisibility(View.GONE);
            }
        });

        htmlWebView.loadUrl(urlStr);
    }

    @JavascriptInterface
    public void showToast(String toast) {
        //Display messages send by javascript via native Android Toast.
        Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void productDescriptionIsShowed() {
        // Called from a WebView thread, so the visibility change is posted to the main thread.
        mHandler.post(new Runnable() {
            public void run() {
                backBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Records the expected barcode and opens the scanner in product-checker mode; request code 1
     * routes the result to the scanner branch of onActivityResult.
     */
    @JavascriptInterface
    public void checkProduct(String prodEAN) {
        productToCheck = prodEAN;
        Log.i(TAG, "Should scan a product that matches " + prodEAN);

        // Launch Scanner activity
        Intent intent = new Intent(getContext(), ProductScannerActivity.class);
        intent.putExtra(Constants.kSCAN_TYPE, ProductScannerActivity.viewType.productChecker);
        startActivityForResult(intent, 1);
    }

    @JavascriptInterface
    public void openCGUWebpage() {
        // Opens the terms page outside the app through an ACTION_VIEW intent.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-host.example/CGU_Test_Conso")));
    }

    @JavascriptInterface
    public void moveProductToList(final String productEAN, final String productId) {
        // Zero lists shows a toast, exactly one list takes the product at once, and more than one
        // opens a chooser dialog; every add path also tells the page to register the user as a
        // tester.
        WebService.getProductLists(WebService.FetchType.CacheResult, new GetProductListsCallback() {
            @Override
            public void onProductFetched(boolean fromCache, List<ProductListModel> productLists, ParseException exception) {
                if (exception == null) {
                    Log.i(TAG, "Fetched " + productLists.size() + " lists fromCache ? " + fromCache);

                    if (productLists.size() == 0) {
                        Toast.makeText(FacebookSdk.getApplicationContext(),
                                R.string.scanner_no_list_found,
                                Toast.LENGTH_LONG).show();

                    } else if (productLists.size() == 1) {
                        // Runs the page's registerUserAsTester function with the product id and
                        // session token, each inside single quotes.
                        htmlWebView.loadUrl("javascript:registerUserAsTester('" + productId + "','" +
                                ParseUser.getCurrentUser().getSessionToken() + "')");
                        ProductModel product;
                        // The barcode is passed as both of the first two constructor arguments,
                        // along with the target list's UUID.
                        product = new ProductModel(productEAN, productEAN, productLists.get(0).getUUID());
                        productLists.get(0).addProduct(product, true, false);
                        Toast.makeText(FacebookSdk.getApplicationContext(),
                                R.string.scanner_add_product_in_list,
                                Toast.LENGTH_LONG).show();

                    } else {
                        displayDialogToMoveProduct(productLists, productEAN, productId);
                    }

                } else {
                    // On a fetch error the user gets no message; the exception is only logged.
                    Log.i(TAG, "Unable to get product lists " + exception);
                }
            }
        });
    }

    /**
     * displayDialogToMoveProduct display a dialog window with a list of Lists to add the new product to.
     *
     * @param lists A list of ProductListModel.
     */
    private void displayDialogToMoveProduct(final List<ProductListModel> lists, final String productEAN, final String productId) {
        // Guard for more than one list; moveProductToList handles the zero and one cases itself.
        if (lists.size() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_Material_Light));
            builder.setTitle("Ajouter ce produit à ma liste :");

            // Spinner entries follow the order of lists, so the selected position indexes lists
            // directly: with lists A, B, C, position 2 picks C.
            List<String> spinnerArray = new ArrayList<String>();
            for (ProductListModel list : lists) {
                spinnerArray.add(list.getName());
            }
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    getContext(), android.R.layout.simple_spinner_item, spinnerArray);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            final Spinner listSpinner = new Spinner(FacebookSdk.getApplicationContext());
            listSpinner.setAdapter(spinnerArrayAdapter);

            builder.setView(listSpinner);

            // Not cancelable, so the dialog closes only through Valider or Annuler.
            builder.setCancelable(false)
                    .setPositiveButton("Valider", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            htmlWebView.loadUrl("javascript:registerUserAsTester('" + productId + "','" +
                                    ParseUser.getCurrentUser().getSessionToken() + "')");
                            ProductModel product;
                            // Reads the spinner position when the button is pressed, so the
                            // current selection decides the target list.
                            product = new ProductModel(productEAN, productEAN, lists.get(listSpinner.getSelectedItemPosition()).getUUID());
                            lists.get(listSpinner.getSelectedItemPosition()).addProduct(product, true, false);
                            Toast.makeText(FacebookSdk.getApplicationContext(),
                                    R.string.scanner_add_product_in_list,
                                    Toast.LENGTH_LONG).show();
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * onActivityResult
     * @param requestCode request code.
     * @param resultCode result code.
     * @param data data of the intent.
    */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the scanner started by checkProduct.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {

                String productEAN = data.getStringExtra(ProductScannerActivity.PRODUCT_SCANNER_RESULT_DATA);

                // Exact string match between the requested and scanned barcodes; on a match the
                // questionnaire loads in the same WebView with the barcode, session token and
                // ag=1.
                if (productToCheck.equals(productEAN)) {
                    // Display consumer questionnaire
                    String urlStr = "https://app-host.example/testConso/accueilQuestionnaire.html?id=" + productEAN + "&st=" + ParseUser.getCurrentUser().getSessionToken() + "&ag=1";
                    htmlWebView.loadUrl(urlStr);
                } else {
                    Toast.makeText(getContext(),
                            "Il ne s'agit pas du bon produit",
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // After a successful capture the photo file is handed to the media scanner; a
            // cancelled capture does nothing here.
            if (resultCode == Activity.RESULT_OK) {
                galleryAddPic();
            }
        }
    }

    /**
     * handleMailToLink
     * @param link mail link.
     */
    protected void handleMailToLink(String link) {
        // ACTION_SENDTO with bare mailto: data limits the chooser to email apps, while recipients,
        // subject, body and photo travel as extras.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));

        // Splitting on ':' or '?' and taking index 1 keeps the recipient part:
        // "mailto:x;y?subject=Hi" splits into "mailto", "x;y", "subject=Hi", giving "x;y".
        String url = link.split("[:?]")[1];
        if (!TextUtils.isEmpty(url)) {
            // Recipients are separated by semicolons, so "x;y" becomes two EXTRA_EMAIL entries.
            String[] to = url.split(";");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        }

        // The subject is the text after the first "subject=", up to the next '&', URL-decoded as
        // UTF-8: "subject=Mon%20avis&body=..." gives "Mon avis". A missing subject shows a toast,
        // but building continues.
        if (link.contains("subject=")) {
            String subject = link.split("subject=")[1];
            if (!TextUtils.isEmpty(subject)) {
                subject = subject.split("&")[0];
                try {
                    subject = URLDecoder.decode(subject, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
        } else {
            Toast.makeText(getContext(),
                    "Une erreur est survenue",
                    Toast.LENGTH_SHORT).show();
        }

        // The body is extracted the same way as the subject, from "body=" up to the next '&'.
        if (link.contains("body=")) {
            String body = link.split("body=")[1];
            if (!TextUtils.isEmpty(body)) {
                body = body.split("&")[0];
                try {
                    body = URLDecoder.decode(body, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            }
        } else {
            Toast.makeText(getContext(),
                    "Une erreur est survenue",
                    Toast.LENGTH_SHORT).show();
        }

        // Attaches the photo from an earlier dispatchTakePictureIntent; without one, the user is
        // told and the email goes out without an attachment.
        if (photoURI != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        } else {
            Toast.makeText(getContext(),
                    "Impossible de récupérer l'image automatiquement",
                    Toast.LENGTH_SHORT).show();
        }

        // The intent starts only when recipients were found and an installed app can handle it.
        if (!TextUtils.isEmpty(url)) {
            if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {

                startActivity(emailIntent);
            } else {
                Toast.makeText(getContext(),
                        "No email client found.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * createTempFile adds a unique suffix between the prefix and ".jpg" in the public Pictures
     * directory, and throws IOException when that directory cannot be written.
     */
    private File createImageFile() throws IOException {
        String imageFileName = "fenbeto";
        File storageDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    @JavascriptInterface
    public void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens, and no message appears, when no camera app can handle the intent.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                photoFile = null;
                Toast.makeText(getContext(),
                        "Impossible de sauvegarder la photo, pas d'accès au dossier",
                        Toast.LENGTH_SHORT).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                photoURI = Uri.fromFile(photoFile);
                // EXTRA_OUTPUT makes the camera write the full image into photoFile rather than
                // return a thumbnail.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            } else {
                Toast.makeText(getContext(),
                        "Impossible de lancer l'appareil photo",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the media scanner to index the new photo so it shows up in the gallery.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(photoURI);
        FacebookSdk.getApplicationContext().sendBroadcast(mediaScanIntent);
    }

    @JavascriptInterface
    public void createPermissionsIfNeeded() {
        // Runtime permissions exist only from API 23; on API 23 and above a missing grant routes
        // through onRequestPermissionsResult before the camera opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // asked again after a refusal too (rationale shown)
                String[] permissions = new String[1];
                permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                // Fragment.requestPermissions delivers the answer to this fragment's
                // onRequestPermissionsResult.
                requestPermissions(permissions, WRITE_EXTERNAL_STORAGE_PERMISSION);
            } else {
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

        if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION) {
            // permissions and grantResults are parallel arrays, so index i pairs each permission
            // with its result.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // A grant goes straight to the camera; a denial with "don't ask again" falls
                    // through both branches and ends the flow silently.
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        dispatchTakePictureIntent();
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                        createPermissionsIfNeeded(); // unless refused for good
                    }
                }
            }
        }
    }
}
