/*
 * Home screen of the ListsToRecipesFragmentsManager host: four styled buttons switch its pages,
 * the search field forwards text to its catalog search, an info icon opens a web page, and a
 * WebView shows a news feed loaded with the Parse session token. The feed talks back through
 * custom URLs caught in shouldOverrideUrlLoading: a message URL shows a Base64-decoded toast, and
 * a performAction URL routes commands to the host activity, a browser, or WebviewActivity. The
 * page buttons, the search and the in-app actions all cast getActivity() to
 * ListsToRecipesFragmentsManager, so the fragment must be hosted by that activity.
 */
package com.fenbeto.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.parse.ParseUser;
import com.fenbeto.app.R;
import com.fenbeto.app.activities.ListsToRecipesFragmentsManager;
import com.fenbeto.app.activities.WebviewActivity;

/**
 * {@link HomeFragment} displays News from newsfeed.html webpage and has a search field
 * to search in the Product Catalog.
 */
public class HomeFragment extends Fragment {
    public final static String TAG = "HomeFragment";

    private WebView htmlWebViewNews;
    private EditText searchField;
    private ImageButton infoIcon;
    private ImageButton searchBtn;

    private Button listBtn;
    private Button catalogBtn;
    private Button testBtn;
    private Button standUpBtn;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * newInstance
     *
     * @return a HomeFragment.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * onViewCreated
     *
     * @param view view
     * @param savedInstanceState saved instance state
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchBtn = view.findViewById(R.id.searchInCatalogButton);
        searchField = view.findViewById(R.id.searchField);

        listBtn = (Button) view.findViewById(R.id.homeListBtn);
        // Html.fromHtml renders the bold, coloured labels; the colours live in the markup, not in
        // the layout.
        listBtn.setText(Html.fromHtml("<b><font color=#1fbcd2>Mes listes de courses</font></b>"));
        catalogBtn = (Button) view.findViewById(R.id.homeCatalogBtn);
        catalogBtn.setText(Html.fromHtml("<b><font color=#fdc02f>Notre catalogue de produits</font></b><br/><small><font color=#616161>plus de 40 000 articles disponibles</font></small>"));
        testBtn = (Button) view.findViewById(R.id.homeTestBtn);
        testBtn.setText(Html.fromHtml("<b><font color=#8cc152>Testez des produits</font></b><br/><small><font color=#616161>et donnez votre avis</font></small>"));
        standUpBtn = (Button) view.findViewById(R.id.homeStandUpBtn);
        standUpBtn.setText(Html.fromHtml("<b><font color=#8cc152>Créons les produits naturels de demain</font></b><br><small><font color=#616161>avec les marques qui s'engagent</font></small>"));

        htmlWebViewNews = (WebView) view.findViewById(R.id.webviewNews);
        infoIcon = (ImageButton) view.findViewById(R.id.info_icon);

        // Loads the feed on every view creation, before the listeners are attached.
        updateDisplayedFragment();
        setListeners();
    }

    private void setListeners() {
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebLink("https://app-host.example/on-vous-dit-tout");
            }
        });

        // Forwards the current text, even when empty, then clears the field and hides the
        // keyboard.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInCatalog(searchField.getText().toString());
                searchField.clearFocus();
                searchField.setText("");
                hideKeyboard();
            }
        });

        // Done on the keyboard does the same as the search button; returning false lets the IME's
        // default handling still run.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchInCatalog(searchField.getText().toString());
                    searchField.clearFocus();
                    searchField.setText("");
                    hideKeyboard();
                }
                return false;
            }
        });

        // Each home button asks the host activity to show one of its page indexes.
        listBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListsToRecipesFragmentsManager)getActivity()).displayPageAtIndex(ListsToRecipesFragmentsManager.PageIndexLists, false);
            }
        });

        catalogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListsToRecipesFragmentsManager)getActivity()).displayPageAtIndex(ListsToRecipesFragmentsManager.PageIndexRecipes, false);
            }
        });

        testBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListsToRecipesFragmentsManager)getActivity()).displayPageAtIndex(ListsToRecipesFragmentsManager.PageIndexConsumerTests, false);
            }
        });

        standUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListsToRecipesFragmentsManager)getActivity()).displayPageAtIndex(ListsToRecipesFragmentsManager.PageIndexPromotions, false);
            }
        });

    }

    private void searchInCatalog(String text) {
        ((ListsToRecipesFragmentsManager)getActivity()).searchInCatalog(text);
    }

    /**
     * Hides the keyboard only when some view in the activity has focus; otherwise there is no
     * window token to use.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void updateDisplayedFragment() {
        displayWV();
    }

    /**
     * Sets up the WebView like the consumer tests screen but registers no JavaScript interface;
     * the page reaches native code only through the URLs intercepted below.
     */
    private void displayWV() {
        htmlWebViewNews.setVisibility(View.VISIBLE);

        // Allows localstorage to be saved
        WebSettings webSettings = htmlWebViewNews.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDisplayZoomControls(false);

        // Requires a logged-in Parse user, since getCurrentUser() is dereferenced.
        String urlStr = "https://app-host.example/app/prod/v1/newsFeed/newsfeed.html?st=" + ParseUser.getCurrentUser().getSessionToken();

        htmlWebViewNews.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // 18 is the length of the message prefix; the rest is Base64, decoded with the
                // platform's default charset and shown as a toast. Returning true stops the
                // WebView from navigating.
                if (url.startsWith("fenbeto://message/")) {
                    String text = url.substring(18);
                    byte[] data = Base64.decode(text.getBytes(), Base64.DEFAULT);
                    text = new String(data);
                    Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
                    return true;
                } else if (url.startsWith("fenbeto://performAction/")) {
                    try {
                        // 24 is the length of the performAction prefix, so urlComponentStr starts
                        // at the command.
                        String urlComponentStr = url.substring(24);
                        String[] components = urlComponentStr.split("/");
                        String command = components[0];
                        // parameter is everything after "command/", so it keeps any later slashes.
                        // Malformed input, such as a command with no slash, throws here and lands
                        // in the catch.
                        String parameter = urlComponentStr.substring(command.length() + 1);

                        // extapp, product, popup and unknown commands do nothing but still return
                        // true, so the WebView does not load the URL.
                        switch (command) {
                            case "extapp":
                                break;
                            case "inapp":
                                String subCommand = components[1];

                                switch (subCommand) {
                                    case "newproduct":
                                        // Skips "inapp/", the subcommand and its slash: for
                                        // "inapp/recipe/42" the offset is 5 + 6 + 2 = 13, giving
                                        // "42".
                                        parameter = urlComponentStr.substring(command.length() + subCommand.length() + 2);
                                        ((ListsToRecipesFragmentsManager) getActivity()).displayNewProductProductOrRecipe(true, parameter);
                                        break;
                                    case "recipe":
                                        parameter = urlComponentStr.substring(command.length() + subCommand.length() + 2);
                                        ((ListsToRecipesFragmentsManager) getActivity()).displayNewProductProductOrRecipe(false, parameter);
                                        break;
                                    // Last case of the inner switch, so the missing break lets
                                    // nothing fall through.
                                    case "standup":
                                        parameter = urlComponentStr.substring(command.length() + subCommand.length() + 2);
                                        ((ListsToRecipesFragmentsManager) getActivity()).displayStandUpProduct(parameter);
                                }
                                break;
                            case "web":
                                openWebLink(parameter);
                                break;
                            case "product":
                                break;
                            case "popup":
                                break;
                            case "consultation":
                                // Display Consumer Questionnaire
                                String productEAN = components[1];
                                String urlStr = "https://app-host.example/app/prod/v1/consultation/accueilQuestionnaire_" + productEAN + ".html?id=" + productEAN + "&st=" + ParseUser.getCurrentUser().getSessionToken() + "&ag=1";
                                // Launch the WebviewActivity for the current user.
                                Intent i = new Intent(getContext(), WebviewActivity.class);
                                i.putExtra("url", urlStr);
                                startActivity(i);
                                break;
                            default:
                                break;
                        }

                        return true;
                    } catch (Exception e) {
                        // Any failure while routing, such as a missing path segment or a host of
                        // the wrong type, is logged and false is returned, leaving the URL to the
                        // WebView.
                        Log.e(TAG, " Error occured while in newsfeed : " + e);
                        return false;
                    }
                }

                // Ordinary URLs return false, so the WebView loads them itself.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, " Error occured while loading the page: " + description);
                // Clears the error page, then shows a toast and hides the feed; no retry control
                // is shown, so the feed comes back only when displayWV runs again.
                view.loadUrl("about:blank");

                Toast.makeText(getContext(),
                        "Impossible d'afficher les actualités. Vérifiez votre connexion internet et réessayez",
                        Toast.LENGTH_LONG).show();

                super.onReceivedError(view, errorCode, description, failingUrl);

                htmlWebViewNews.setVisibility(View.GONE);
            }
        });

        htmlWebViewNews.loadUrl(urlStr);
    }

    /**
     * openWebLink
     *
     * @param url url to open.
     */
    private void openWebLink(String url) {
        // With no app to handle the URL, startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
