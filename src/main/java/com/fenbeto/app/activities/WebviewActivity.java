package com.fenbeto.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenbeto.app.R;

public class WebviewActivity extends Activity {
    public static final String TAG = "WebviewActivity";

    private WebView htmlWebView;
    private ImageButton backBtn;
    private RelativeLayout header;
    private Button refreshBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_webview);

        Bundle extras = getIntent().getExtras();
        // Requires the launching intent to carry a "url" extra, because extras is dereferenced
        // directly.
        final String url = (String) extras.get("url");

        refreshBtn = (Button) findViewById(R.id.buttonRefresh);
        htmlWebView = (WebView) findViewById(R.id.webview);

        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) htmlWebView.getLayoutParams();
        // setMargins takes pixels, so the page gets 5 px of left and right margin whatever the
        // screen density.
        marginParams.setMargins(5, 0, 5, 0);
        htmlWebView.setLayoutParams(marginParams);

        backBtn = (ImageButton) findViewById(R.id.webviewBackBtn);

        header = (RelativeLayout) findViewById(R.id.header);
        header.setBackgroundColor(getResources().getColor(R.color.su_orange));
        
        displayWV(url);

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayWV(url);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Resets visibility on each call so that a retry after an error shows the WebView again and
     * hides the refresh button.
     */
    private void displayWV(final String url){

        htmlWebView.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.GONE);

        //Enable JavaScript and DOM storage
        WebSettings settings = htmlWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDisplayZoomControls(false);

        //Handle fenbeto:// links and show a retry button on load errors
        htmlWebView.setWebViewClient(new WebViewClient() {
            // Returning true stops the WebView from loading the custom-scheme URL itself;
            // returning false lets any other URL load normally.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("fenbeto://message/")) {

                    // The text after the prefix is Base64-decoded and turned into a String with
                    // the platform default charset.
                    String msg = url.substring("fenbeto://message/".length());
                    byte[] data = Base64.decode(msg.getBytes(), Base64.DEFAULT);
                    msg = new String(data);

                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                    return true;

                } else if (url.startsWith("fenbeto://backToHomePage/")) {

                    onBackPressed();
                    return true;

                } else {
                    return false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, " Error occured while loading the page: " + description );
                // Replaces the WebView's own error page before the view is hidden.
                view.loadUrl("about:blank");
                Toast.makeText(getApplicationContext(), "Impossible d'afficher la page. Vérifiez votre connexion internet et réessayez", Toast.LENGTH_LONG).show();
                super.onReceivedError(view, errorCode, description, failingUrl);
                refreshBtn.setVisibility(View.VISIBLE);
                htmlWebView.setVisibility(View.GONE);
            }
        });

        htmlWebView.loadUrl(url);
    }
}
