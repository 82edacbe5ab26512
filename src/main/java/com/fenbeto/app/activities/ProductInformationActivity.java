/*
 * Shows one scanned food product's details, which arrive as Intent extras, and lets a signed-in
 * user rate it, leave feedback, share a screenshot of the page or add it to a product list.
 * onCreate reads the extras, binds the views, fills the overview row from the SIGA image URL and
 * the nutrition and eco grades, then starts the asynchronous community-rating fetch and attaches
 * the listeners. Ratings live in one Parse "ProductCommunityRating" object per EAN, whose
 * "ratings" array holds [userObjectId, rating] pairs. setRating, modifyVote and createFirstRating
 * write that object, and getProductRatings reads it back to show the average. Feedback and brand
 * requests are saved as Parse "ProductReview" objects, and list additions go through WebService.
 */
package com.fenbeto.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.fenbeto.app.R;
import com.fenbeto.app.interfaces.GetProductListsCallback;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.models.ProductModel;
import com.fenbeto.app.services.WebService;
import com.fenbeto.app.utils.LabelsHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each view field is looked up once in onCreate, and the listeners and Parse callbacks later use
 * those fields without null checks. Every ID used there must therefore exist in
 * activity_product_information.
 */
public class ProductInformationActivity extends Activity {

    public static final String TAG = "ProductInformationActivity";

    /**
     * Value of the "ean" extra. It is the key for the rating lookups and writes, the review
     * records, the list addition and the analytics events.
     */
    private String productEan;
    /**
     * Second copy of the "productName" extra, kept for the feedback dialog message and the
     * analytics item name.
     */
    private String productNameInfo;

    private TextView productNameInTextView;
    private ImageButton backBtn;
    private ImageView productImageView;
    private TextView productBrandNameInTextView;

    private ImageView productNutritionGradeInformation;
    private ImageView productEcoScoreGradeInformation;
    private TextView productEcoScoreValueTextView;

    private TextView productNutrientsLevelsInTextView;
    private TextView productPriceInTextView;
    private TextView productAllergensInTextView;
    private TextView productAdditivesInTextView;
    private TextView productIngredientsInTextView;
    private TextView productEanInTextView;

    private ImageView allergensImageView;
    private ImageView productSigaScoreImageView;
    private ImageView productLabel1, productLabel2, productLabel3, productLabel4, productLabel5;

    /**
     * Hidden when LabelsHandler returns no labels.
     */
    private LinearLayout labelsLayout;
    /**
     * Hidden when no SIGA image URL was passed.
     */
    private LinearLayout sigaLayout;
    private Button sigaReadMoreBtn, nutriReadMoreBtn, ecoScoreReadMoreBtn;
    /**
     * Source of the shared screenshot and the target of the overview icons' smooth scrolls.
     */
    private ScrollView scrollView;

    /**
     * The two characters right after "CAT" in the SIGA image URL, set as a side effect of
     * getSigaData. The SIGA read-more button opens one of two fixed pages depending on whether
     * this equals "ZZ". It stays null when no SIGA URL was passed.
     */
    private String typeOfSigaScore;

    private LinearLayout fermeFranceLayout;
    private LinearLayout fermeFranceLayoutBtn;
    private Button fermeFranceReadMoreBtn;
    private LinearLayout fermeFranceData;
    private ImageView productFermeFranceDetailsImageView;
    /**
     * Set in onCreate from whether the "fermeFranceScore" extra exists. The section's visibility
     * follows the details URL instead.
     */
    private boolean fermeFranceScoreIsPresent;

    private LinearLayout sigaLayoutBtn, sigaData;
    private LinearLayout ecoLayoutBtn, ecoData;
    private LinearLayout nutriscoreLayoutBtn, nutriscoreData;
    private LinearLayout additivesLayoutBtn, additivesData;
    private LinearLayout communityLayoutBtn, communityData;
    private LinearLayout mscInfoLayoutBtn, mscInfoData;
    private Button addProductBtn;
    /**
     * Arrows beside each collapsible section. The toggles rotate an arrow to 90 degrees when its
     * section opens and to 270 when it closes.
     */
    private ImageView sigaArrow, nutritionArrow, ecoArrow, additivesArrow, communityArrow, mscArrow, fermeFranceArrow;

    private TextView additiveNumber, additiveText;
    private ImageView sigaScorePreview, nutriscorePreview, ecoPreview;
    private TextView ratingText, communityEvalText;

    private ImageView overviewSigaImage, overviewNutriImage, overviewEcoImage;
    private TextView overviewText;

    /**
     * Hidden in onCreate and shown only by getProductRatings, once the rating record has been read
     * or found absent.
     */
    private RatingBar ratingBar;

    /**
     * Hidden by getProductRatings when a record was read or none exists. It is left untouched on a
     * connection failure.
     */
    private TextView ratingErrorMessage;

    private ImageButton feedBackButton;
    private ImageView encouragementButton;
    /**
     * Value of the "zeiBrandURL" extra.
     */
    private String productZeiBrandUrl;

    private ImageView sharePageBtn;

    /**
     * Value of the "fermeFranceURL" extra, opened by the fermeFrance read-more button.
     */
    private String productFermeFranceUrl;

    /**
     * Gate checked by the rating bar listener. Only getProductRatings sets it to true, after
     * reading the record or finding none. A change made before that, or after a connection
     * failure, is not saved.
     */
    private boolean userCanRateTheProduct = false;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Used by the add, share and section-toggle listeners to log events.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_product_information);

        // All product data comes from this bundle, and getExtras() is used without a check, so the
        // launching screen must attach one. Each value is read with a cast, so each key must hold
        // the expected type or be absent. An absent key gives null.
        Bundle extras = getIntent().getExtras();

        String productName = (String) extras.get("productName");
        String productBrandName = (String) extras.get("brandName");
        String productImageUrl = (String) extras.get("productImageUrl");
        String productNutritionGrade = (String) extras.get("nutritionGrade");
        String productEcoscoreGrade = (String) extras.get("ecoScoreGrade");
        String productEcoScoreValue = (String) extras.get("ecoScoreValue");
        // "nutriments" and "additives" are cast to Spanned, so the sender must put styled text
        // under those keys, not plain Strings.
        Spanned productNutrientsLevels = (Spanned) extras.get("nutriments");
        String productAllergens = (String) extras.get("allergens");
        String productIngredients = (String) extras.get("ingredients");
        String productLabels = (String) extras.get("labels");
        Spanned productAdditives = (Spanned) extras.get("additives");
        String productPrice = (String) extras.get("price");

        // The Boolean is unboxed by the if below, so the "displayAddBtn" key has to be present.
        Boolean displayAddBtn = (Boolean) extras.get("displayAddBtn");

        String productSigaScoreImageUrl = (String) extras.get("sigaScoreImageUrl");

        productZeiBrandUrl = (String) extras.get("zeiBrandURL");

        String productFermeFranceScore = (String) extras.get("fermeFranceScore");
        productFermeFranceUrl = (String) extras.get("fermeFranceURL");
        String productFermeFranceDetailsUrl = (String) extras.get("fermeFranceDetailsURL");

        productEan = (String) extras.get("ean");
        productNameInfo = (String) extras.get("productName");

        productNameInTextView = findViewById(R.id.pageTitle);
        backBtn = findViewById(R.id.productInformationBackBtn);
        productImageView = findViewById(R.id.productInformationImageView);
        productBrandNameInTextView = findViewById(R.id.productInformationBrandName);

        productNutritionGradeInformation = findViewById(R.id.nutritionGradeInformation);
        productEcoScoreGradeInformation = findViewById(R.id.ecoScoreGradeInformation);
        productEcoScoreValueTextView = findViewById(R.id.ecoScoreValueTxtView);

        productNutrientsLevelsInTextView = findViewById(R.id.productInformationNutrientsLevels);
        productPriceInTextView = findViewById(R.id.productInformationPrice);
        productAllergensInTextView = findViewById(R.id.productInformationAllergens);
        productAdditivesInTextView = findViewById(R.id.productInformationAdditives);
        productIngredientsInTextView = findViewById(R.id.productIngredients);
        allergensImageView = findViewById(R.id.allergensInformationImageView);
        productEanInTextView = findViewById(R.id.textViewEan);

        productSigaScoreImageView = findViewById(R.id.sigaScoreImageView);

        productLabel1 = findViewById(R.id.label1);
        productLabel2 = findViewById(R.id.label2);
        productLabel3 = findViewById(R.id.label3);
        productLabel4 = findViewById(R.id.label4);
        productLabel5 = findViewById(R.id.label5);
        labelsLayout = findViewById(R.id.labelsLayout);

        sigaLayout = findViewById(R.id.sigaLayout);
        sigaReadMoreBtn = findViewById(R.id.sigaReadMoreBtn);
        nutriReadMoreBtn = findViewById(R.id.nutriScoreReadMoreBtn);
        ecoScoreReadMoreBtn = findViewById(R.id.ecoScoreReadMoreBtn);

        scrollView = findViewById(R.id.myScrollView);

        fermeFranceLayout = findViewById(R.id.fermeFranceLayout);
        fermeFranceLayoutBtn = findViewById(R.id.fermeFranceLayoutBtn);
        fermeFranceReadMoreBtn = findViewById(R.id.fermeFranceReadMoreBtn);
        fermeFranceData = findViewById(R.id.fermeFranceData);
        productFermeFranceDetailsImageView = findViewById(R.id.fermeFranceDetailsImageView);

        sigaLayoutBtn = findViewById(R.id.sigaLayoutBtn);
        sigaData = findViewById(R.id.sigaData);

        ecoLayoutBtn = findViewById(R.id.ecoLayoutBtn);
        ecoData = findViewById(R.id.ecoData);

        nutriscoreLayoutBtn = findViewById(R.id.nutriscoreLayoutBtn);
        nutriscoreData = findViewById(R.id.nutriscoreData);

        additivesLayoutBtn = findViewById(R.id.additivesLayoutBtn);
        additivesData = findViewById(R.id.additivesData);

        communityLayoutBtn = findViewById(R.id.communityLayoutBtn);
        communityData = findViewById(R.id.communityData);

        mscInfoLayoutBtn = findViewById(R.id.mscInfoLayoutBtn);
        mscInfoData = findViewById(R.id.mscInfoData);

        additiveNumber = findViewById(R.id.additiveNumber);
        additiveText = findViewById(R.id.additiveText);

        sigaScorePreview = findViewById(R.id.sigaScorePreview);
        nutriscorePreview = findViewById(R.id.nutriscorePreview);
        ecoPreview = findViewById(R.id.ecoPreview);

        ratingText = findViewById(R.id.ratingText);
        communityEvalText = findViewById(R.id.communityEvaluation);

        overviewSigaImage = findViewById(R.id.overviewSigaImage);
        overviewNutriImage = findViewById(R.id.overviewNutriImage);
        overviewEcoImage = findViewById(R.id.overviewEcoImage);
        overviewText = findViewById(R.id.overviewText);

        sigaArrow = findViewById(R.id.sigaArrow);
        nutritionArrow = findViewById(R.id.nutritionArrow);
        ecoArrow = findViewById(R.id.ecoArrow);
        additivesArrow = findViewById(R.id.additivesArrow);
        communityArrow = findViewById(R.id.communityArrow);
        mscArrow = findViewById(R.id.mscArrow);
        fermeFranceArrow = findViewById(R.id.fermeFranceArrow);

        ratingErrorMessage = findViewById(R.id.ratingErrorMessage);

        ratingBar = findViewById(R.id.userRatingBar);

        ratingBar.setVisibility(View.GONE);

        communityEvalText.setVisibility(View.GONE);

        feedBackButton = findViewById(R.id.feedBackButton);
        encouragementButton = findViewById(R.id.encouragementButton);

        sharePageBtn = findViewById(R.id.sharePageBtn);

        addProductBtn = findViewById(R.id.addProductInformationBtn);

        // The EAN label is built directly from the extra. A missing EAN shows as "EAN : null".
        productEanInTextView.setText("EAN : " + productEan);

        // The add button shows only when the caller asked for it.
        if (displayAddBtn) {
            addProductBtn.setVisibility(View.VISIBLE);
        } else {
            addProductBtn.setVisibility(View.GONE);
        }

        productNameInTextView.setText(productName);
        productBrandNameInTextView.setText(productBrandName);
        // A null URL and an empty URL both fall back to the bundled no_image drawable. Picasso
        // loads asynchronously, so the image appears after onCreate returns.
        if(productImageUrl != null) {
            if(!productImageUrl.isEmpty()) {
                Picasso.get().load(productImageUrl).into(productImageView);
            } else {
                Picasso.get().load(R.drawable.no_image).into(productImageView);
            }
        } else {
            Picasso.get().load(R.drawable.no_image).into(productImageView);
        }

        // With a SIGA URL, getSigaData extracts its code; for example "...CATXYS5g.PNG" gives
        // "S5g" and sets typeOfSigaScore to "XY". A missing nutrition or eco grade is replaced by
        // "0". "0" matches no grade case in setOverviewData, so the "not classified" images are
        // shown.
        if (productSigaScoreImageUrl != null) {
            Log.i(TAG, "Loading SIGA Score for " + productName);
            if(productNutritionGrade != null) {
                if (productEcoscoreGrade != null) {
                    setOverviewData(getSigaData(productSigaScoreImageUrl), productNutritionGrade, productEcoscoreGrade);
                } else {
                    setOverviewData(getSigaData(productSigaScoreImageUrl), productNutritionGrade, "0");
                }
            } else {
                if (productEcoscoreGrade != null) {
                    setOverviewData(getSigaData(productSigaScoreImageUrl), "0", productEcoscoreGrade);
                } else {
                    setOverviewData(getSigaData(productSigaScoreImageUrl), "0", "0");
                }
            }
            // setSigaPreview parses the same URL again to choose the coloured preview. The full
            // SIGA image is then loaded into the detail section.
            setSigaPreview(productSigaScoreImageUrl);
            Picasso.get().load(productSigaScoreImageUrl).into(productSigaScoreImageView);
        } else {
            if(productNutritionGrade != null) {
                if (productEcoscoreGrade != null) {
                    setOverviewData("X", productNutritionGrade, productEcoscoreGrade);
                } else {
                    setOverviewData("X", productNutritionGrade, "0");
                }
            } else {
                if (productEcoscoreGrade != null) {
                    setOverviewData("X", "0", productEcoscoreGrade);
                } else {
                    setOverviewData("X", "0", "0");
                }
            }
            sigaLayout.setVisibility(View.GONE);
        }

        if (productFermeFranceScore != null) {
            fermeFranceScoreIsPresent = true;
        } else {
            fermeFranceScoreIsPresent = false;
        }
        // The fermeFrance section appears only when a details image URL exists, whatever the score
        // extra holds.
        if (productFermeFranceDetailsUrl != null) {
            fermeFranceLayout.setVisibility(View.VISIBLE);
            Picasso.get().load(productFermeFranceDetailsUrl).into(productFermeFranceDetailsImageView);
        } else {
            fermeFranceLayout.setVisibility(View.GONE);
        }

        // Builds a drawable name from the grade, for example "a" gives nutrition_score_a.
        // getIdentifier returns 0 when no drawable has that name, which also covers
        // "nutrition_score_null" for a missing grade. In that case unknown_score is shown and the
        // preview is skipped.
        int nutriScoreDrawable = getResources().getIdentifier("nutrition_score_" + productNutritionGrade, "drawable", getPackageName());
        if (nutriScoreDrawable > 0) {
            productNutritionGradeInformation.setImageResource(nutriScoreDrawable);
            setNutriScorePreview(productNutritionGrade);
        } else {
            productNutritionGradeInformation.setImageResource(R.drawable.unknown_score);
        }

        // Same lookup for the eco grade: eco_score_<grade>, with unknown_eco_score when nothing
        // matches. The coloured eco preview is set only on a match.
        int ecoScoreDrawable = getResources().getIdentifier("eco_score_" + productEcoscoreGrade, "drawable", getPackageName());
        if (ecoScoreDrawable > 0) {
            productEcoScoreGradeInformation.setImageResource(ecoScoreDrawable);
            setEcoScorePreview(productEcoscoreGrade);
        } else {
            productEcoScoreGradeInformation.setImageResource(R.drawable.unknown_eco_score);
        }

        // The eco value text is set only when the extra exists; otherwise the layout's default
        // text stays.
        if(productEcoScoreValue != null) {
            productEcoScoreValueTextView.setText(productEcoScoreValue);
        }

        // LabelsHandler turns the raw labels extra into label names. Each name is mapped to a
        // drawable called label_<name>.
        List<String> labelsList = LabelsHandler.normalizedLabel(productLabels);

        // Slots are filled by index. The switch sends the first five names to productLabel1 to
        // productLabel5 and ignores any sixth or later name. A name with no matching drawable
        // leaves its slot empty. A null or empty list hides the whole labels row.
        if(labelsList != null && labelsList.size() > 0) {
            for (int i = 0; i < labelsList.size(); ++i) {
                switch (i) {
                    case 0:
                        int drawableId = getResources().getIdentifier("label_" + labelsList.get(0), "drawable", getPackageName());
                        if (drawableId > 0) {
                            Picasso.get().load(drawableId).into(productLabel1);
                        }
                        break;
                    case 1:
                        drawableId = getResources().getIdentifier("label_" + labelsList.get(1), "drawable", getPackageName());
                        if (drawableId > 0) {
                            Picasso.get().load(drawableId).into(productLabel2);
                        }
                        break;
                    case 2:
                        drawableId = getResources().getIdentifier("label_" + labelsList.get(2), "drawable", getPackageName());
                        if (drawableId > 0) {
                            Picasso.get().load(drawableId).into(productLabel3);
                        }
                        break;
                    case 3:
                        drawableId = getResources().getIdentifier("label_" + labelsList.get(3), "drawable", getPackageName());
                        if (drawableId > 0) {
                            Picasso.get().load(drawableId).into(productLabel4);
                        }
                        break;
                    case 4:
                        drawableId = getResources().getIdentifier("label_" + labelsList.get(4), "drawable", getPackageName());
                        if (drawableId > 0) {
                            Picasso.get().load(drawableId).into(productLabel5);
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            labelsLayout.setVisibility(View.GONE);
        }

        productNutrientsLevelsInTextView.setText(productNutrientsLevels);
        productAllergensInTextView.setText(productAllergens);
        productPriceInTextView.setText(productPrice);
        // The ingredients line is prefixed even when the extra is missing, which then reads
        // "Ingrédients : null".
        productIngredientsInTextView.setText("Ingrédients : " + productIngredients);

        // Concatenating with "" turns a null Spanned into the text "null". That text has no marker
        // character, so it counts 0. Any exception while counting or setting the additives text is
        // logged, and onCreate continues with the ratings and listeners.
        try
        {
            int nbOfAdditives = getNumberOfAdditives("" + productAdditives);
            // One additive sets only the count and keeps the layout's singular label. More than
            // one also switches the label to "Additifs". With zero, neither view changes.
            if(nbOfAdditives==1) {
                additiveNumber.setText(nbOfAdditives + "");
            }
            if(nbOfAdditives>1) {
                additiveNumber.setText(nbOfAdditives + "");
                additiveText.setText("Additifs");
            }
            productAdditivesInTextView.setText(productAdditives);
        }
        catch (Exception e) {
            Log.i(TAG, "error with additives : " + e);
        }

        // The fetch is asynchronous. Its callback later shows the average, restores the user's own
        // vote and enables rating.
        getProductRatings(this.productEan);

        // Listeners are attached after typeOfSigaScore and every view they read have been set.
        setListeners();

        addListenerOnRatingBar();
    }

    /**
     * Reads the rating record for the EAN. It restores the current user's own vote on the bar,
     * shows the average when at least two votes exist, and enables rating. It runs from onCreate
     * and again after each successful vote save in setRating and modifyVote, so the display
     * follows the stored data.
     */
    private void getProductRatings(String ean)
    {
        try
        {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("ProductCommunityRating");
            query.whereEqualTo("productEan", ean);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null)
                    {
                        if(object != null) {
                            // Each element of "ratings" is a two-item list: the user's objectId at
                            // index 0 and the integer rating at index 1.
                            List ratings = (List) object.get("ratings");
                            if (ratings.size() > 0) {
                                for (int i = 0; i < ratings.size(); ++i) {
                                    // Only the signed-in user's own pair is copied onto the bar.
                                    // On the first load userCanRateTheProduct is still false at
                                    // this point, so this restore does not pass through setRating.
                                    if(ParseUser.getCurrentUser() != null) {
                                        if (((List) ratings.get(i)).get(0).toString().equals(ParseUser.getCurrentUser().getObjectId())) {
                                            ratingBar.setRating((int) ((List) ratings.get(i)).get(1));
                                        }
                                    }
                                }
                            }

                            // A single vote is not averaged. Fewer than two entries show the "not
                            // enough ratings" text instead.
                            if (ratings.size() < 2)
                            {
                                Log.i(TAG, "Not enough ratings to compute average");
                                ratingText.setText("Nombre de notes insuffisant");
                                communityEvalText.setVisibility(View.GONE);
                            }
                            else
                            {
                                // Sums every pair's rating, then divides as double so the fraction
                                // is kept. For example, pairs [u1, 2] and [u2, 3] give sum 5 and
                                // average 2.5, which displayRating shows as "2.5 / 3" with the
                                // label "Délicieux !".
                                int sum = 0;
                                for (int i = 0; i < ratings.size(); ++i)
                                {
                                    sum += (int) ((List) ratings.get(i)).get(1);
                                }

                                double average = (double) sum / ratings.size();

                                displayRating(average);
                            }

                            // Runs for any record found, whether or not an average was shown. It
                            // hides the error message, reveals the bar and allows rating.
                            communityEvalText.setVisibility(View.VISIBLE);
                            ratingErrorMessage.setVisibility(View.GONE);
                            ratingBar.setVisibility(View.VISIBLE);
                            userCanRateTheProduct = true;
                        }


                    }
                    else
                    {
                        Log.i(TAG, "Impossible to get ratings " + e);
                        // When no record exists for this EAN, the exception text contains "no
                        // results found". That case still reveals the bar and allows rating, and
                        // setRating then creates the first record. Any other error shows a
                        // connection-failure text and leaves the bar hidden and rating disabled.
                        if (e.toString().contains("no results found")) {
                            ratingErrorMessage.setVisibility(View.GONE);
                            ratingBar.setVisibility(View.VISIBLE);
                            userCanRateTheProduct = true;
                            ratingText.setText("Nombre de notes insuffisant");
                            communityEvalText.setVisibility(View.GONE);
                        } else {
                            ratingText.setText("Echec de connexion");
                            communityEvalText.setVisibility(View.GONE);
                        }
                    }
                }
            });

        }
        catch (Exception e)
        {
            Log.i(TAG, "Error : " + e);
        }
    }

    /**
     * Shows the average on a 3-point scale, formatted with one decimal in the default locale. The
     * label is chosen by thirds of the 1 to 3 range: below 1.67 gives "Pas très bon", below 2.33
     * gives "Bon", and 2.33 or more gives "Délicieux !". An average under 1, which zero-star votes
     * could produce, hides the label.
     */
    private void displayRating(double rating)
    {
        ratingText.setText(String.format("%.1f", rating) + " / 3");

        communityEvalText.setVisibility(View.VISIBLE);

        if(1 <= rating && rating < 1.67) {
            communityEvalText.setText("Pas très bon");
        }
        else if(1.67 <= rating && rating < 2.33)
        {
            communityEvalText.setText("Bon");
        }
        else if(2.33 <= rating){
            communityEvalText.setText("Délicieux !");
        }
        else
        {
            communityEvalText.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the record for an EAN that has none, holding a single [currentUserObjectId, rating]
     * pair. setRating calls it only after a "no results found" lookup, inside its signed-in check,
     * which matters because getCurrentUser() is used here without a check. Its save callback only
     * logs, so the shown average is not refreshed here.
     */
    private void createFirstRating(int rating)
    {
        ParseObject productCommunityRating = new ParseObject("ProductCommunityRating");

        List<Object> rates = new ArrayList<>();
        rates.add(ParseUser.getCurrentUser().getObjectId());
        rates.add(rating);

        List<Object> fullRates = new ArrayList<>();
        fullRates.add(rates);

        productCommunityRating.put("productEan", productEan);
        productCommunityRating.put("ratings", fullRates);
        productCommunityRating.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.i(TAG, "Rating saved");
                } else {
                    Log.i(TAG, "Error saving rating " + e);
                }
            }
        });
    }

    /**
     * Replaces the current user's vote in an existing record. It fetches the record again and
     * rebuilds the whole "ratings" array, copying every pair and swapping in userNewRating where
     * the objectId matches. It then saves the array and re-runs getProductRatings on success.
     */
    private void modifyVote(final int userNewRating)
    {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("ProductCommunityRating");
        query.whereEqualTo("productEan", productEan);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null)
                {
                    if(object != null) {
                        List ratings = (List) object.get("ratings");

                        List<Object> newRatings = new ArrayList<>();

                        // For example, with pairs [u1, 1] and [u2, 3] and user u2 voting 2, the
                        // rebuilt array is [u1, 1], [u2, 2]. Order and other users' votes are
                        // kept.
                        for(int i = 0; i < ratings.size(); ++i)
                        {
                            List<Object> rates = new ArrayList<>();
                            if(ParseUser.getCurrentUser().getObjectId().equals(((List)ratings.get(i)).get(0))) {
                                rates.add(((List) ratings.get(i)).get(0));
                                rates.add(userNewRating);
                            }
                            else
                            {
                                rates.add(((List) ratings.get(i)).get(0));
                                rates.add(((List) ratings.get(i)).get(1));
                            }
                            newRatings.add(rates);
                        }

                        // put replaces the entire stored array with this rebuilt copy. That
                        // differs from setRating, which appends a single pair with add.
                        object.put("ratings", newRatings);

                        object.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    getProductRatings(productEan);
                                } else {
                                    Log.i(TAG, "Error saving rating " + e);
                                }
                            }
                        });
                    }
                    else
                    {
                        Log.i(TAG, "No ratings - we may have an error");
                    }
                }
                else
                {
                    Log.i(TAG, "Impossible to get ratings for the moment" + e);
                }
            }
        });
    }

    /**
     * Entry point from the rating bar, which needs a signed-in user; otherwise it shows a toast
     * and saves nothing. It looks up the EAN's record and routes by result: an existing pair for
     * this user goes to modifyVote, a record without one gets a new pair appended, and no record
     * leads to createFirstRating.
     */
    private void setRating(final int userNewRating)
    {
        if(ParseUser.getCurrentUser() != null) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("ProductCommunityRating");
            query.whereEqualTo("productEan", productEan);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        if(object != null) {
                            List ratings = (List)object.get("ratings");

                            // Scans every pair for the user's objectId. One match is enough to
                            // route to modifyVote, which then rewrites every matching pair.
                            boolean isPresent = false;
                            for(int i = 0; i < ratings.size(); ++i)
                            {
                                if(ParseUser.getCurrentUser().getObjectId().equals(((List)ratings.get(i)).get(0)))
                                {
                                    isPresent = true;
                                }
                            }

                            if(isPresent)
                            {
                                modifyVote(userNewRating);
                            }
                            else
                            {
                                List<Object> rates = new ArrayList<>();
                                rates.add(ParseUser.getCurrentUser().getObjectId());
                                rates.add(userNewRating);

                                // add appends the [userObjectId, rating] pair to the "ratings"
                                // array field. A successful save re-runs getProductRatings, so the
                                // average includes the new vote. A failed save tells the user to
                                // check the connection.
                                object.add("ratings", rates);
                                object.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            getProductRatings(productEan);
                                        } else {
                                            Log.i(TAG, "Error saving rating " + e);
                                            Toast.makeText(ProductInformationActivity.this, "Impossible de noter le produit actuellement - Vérifiez votre connexion", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        }
                        else
                        {
                            Log.i(TAG, "No ratings for the moment");
                        }
                    } else {
                        // The same "no results found" test as in getProductRatings separates a
                        // missing record from a network error. Only the missing record leads to
                        // createFirstRating.
                        if (e.toString().contains("no results found")) {
                            createFirstRating(userNewRating);
                        } else {
                            Toast.makeText(ProductInformationActivity.this, "Impossible de noter le produit actuellement - Vérifiez votre connexion", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
        else
        {
            Toast.makeText(this, "Vous devez être inscrit(e) pour noter le produit", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Takes the text between "CAT" and ".PNG" in the image URL. Its first two characters go to
     * typeOfSigaScore and the rest is returned. For ".../CATXYS5g.PNG" the middle is "XYS5g", so
     * the type is "XY" and the result is "S5g". The URL must contain "CAT" followed by at least
     * two characters, or split and substring throw.
     */
    private String getSigaData(String sigaScoreImageUrl) {
        String sigaData = sigaScoreImageUrl.split("CAT")[1].split(".PNG")[0].substring(2);
        typeOfSigaScore = sigaScoreImageUrl.split("CAT")[1].split(".PNG")[0].substring(0,2);
        return sigaData;
    }

    /**
     * Maps the nutrition grade to a preview drawable: vert for a or b, jaune for c, and rouge for
     * d, e or anything else. It is called only when a nutrition_score_ drawable exists for the
     * grade.
     */
    private void setNutriScorePreview(String nutritionGrade) {
        switch(nutritionGrade) {
            case "a":
            case "b":
                Picasso.get().load(R.drawable.vert).into(nutriscorePreview);
                break;
            case "c":
                Picasso.get().load(R.drawable.jaune).into(nutriscorePreview);
                break;
            case "d":
            case "e":
            default:
                Picasso.get().load(R.drawable.rouge).into(nutriscorePreview);
        }
    }

    /**
     * Same three-way mapping for the eco grade into the eco preview, called only when an
     * eco_score_ drawable matched.
     */
    private void setEcoScorePreview(String ecoScoreGrade) {
        switch (ecoScoreGrade)
        {
            case "a":
            case "b":
                Picasso.get().load(R.drawable.vert).into(ecoPreview);
                break;
            case "c":
                Picasso.get().load(R.drawable.jaune).into(ecoPreview);
                break;
            case "d":
            case "e":
            default:
                Picasso.get().load(R.drawable.rouge).into(ecoPreview);
        }
    }

    /**
     * Chooses the SIGA preview by substring match on the parsed code: S1 to S4 give vert, S5 or S6
     * give jaune, and any other code gives rouge. With "S5g" the first test fails and the second
     * matches, giving jaune. Calling getSigaData again rewrites typeOfSigaScore with the same
     * value.
     */
    private void setSigaPreview(String sigaScoreImageUrl) {
        String data = getSigaData(sigaScoreImageUrl);

        if(data.contains("S1") || data.contains("S2") || data.contains("S3") || data.contains("S4")) {
            Picasso.get().load(R.drawable.vert).into(sigaScorePreview);
            return;
        }

        if(data.contains("S5") || data.contains("S6")) {
            Picasso.get().load(R.drawable.jaune).into(sigaScorePreview);
            return;
        }

        Picasso.get().load(R.drawable.rouge).into(sigaScorePreview);
    }

    /**
     * Renders the whole scrollable content into a PNG and opens a share chooser with it. The size
     * comes from the scroll view's first child, so parts scrolled off screen are included, not
     * just the visible window.
     */
    private void getScreenshot() {
        Bitmap bitmap = getBitmapFromView(scrollView, scrollView.getChildAt(0).getHeight(), scrollView.getChildAt(0).getWidth());
        try {
            // The cache "images" folder is emptied first, so only the newest screenshot is kept.
            // mkdirs has no effect when the folder already exists.
            File cachePath = new File(getApplicationContext().getCacheDir(), "images");
            cachePath.mkdirs(); // don't forget to make the directory
            File toDelete[] = cachePath.listFiles();
            if (toDelete != null) {
                for (File file : toDelete) {
                    file.delete();
                }
            }

            // Writes image.png into that folder. For PNG, which is lossless, the quality value 100
            // is ignored.
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png"); // overwrites this image every time
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream); // save as PNG
            stream.close();

            File imagePath = new File(getApplicationContext().getCacheDir(), "images");
            File newFile = new File(imagePath, "image.png");
            // FileProvider turns the cache file into a content URI. The authority string must
            // match the provider declared in the manifest, and that provider's paths must cover
            // the cache "images" folder, or getUriForFile throws IllegalArgumentException.
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.fenbeto.app.fileprovider", newFile);

            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The read grant travels with the intent, so the receiving app can open the file
                // without any storage permission.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
                shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "© ShopLens - https://shoplens.example/download");
                startActivity(Intent.createChooser(shareIntent, "Comment souhaitez-vous envoyer votre fiche produit ?"));
            }

        } catch (IOException e) {
           // A write failure is only printed. No chooser is shown in that case.
           e.printStackTrace();
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the given size. It paints the view's
     * background first or, when the view has none, fills with background_grey, then draws the view
     * on top. At 4 bytes per pixel, a 1080 × 6000 page takes 25,920,000 bytes, about 25.9 MB.
     */
    private Bitmap getBitmapFromView(View view, int height, int width) {
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(getApplicationContext().getResources().getColor(R.color.background_grey));
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Fills the three overview icons and the summary text. The SIGA argument loses its first
     * character, then splits into class (first character) and level (the rest). For example "S5g"
     * becomes "5g", giving class "5" and level "g". A one-character remainder such as "5" is the
     * class, with level "X". The input "X" leaves an empty class.
     */
    private void setOverviewData(String productSigaData, String productNutritionGrade, String productEcoscoreGrade) {
        final String siga = productSigaData.substring(1);
        String sigaClass = siga;
        String sigaLevel = "X";

        if(siga.length() > 1) {
            sigaClass = siga.substring(0, 1);
            sigaLevel = siga.substring(1);
        }

        // Remplissage de la première icone // Remplissage des justifications
        switch (sigaClass) {
            case "1":
                overviewSigaImage.setImageResource(R.drawable.siga1);
                switch (productNutritionGrade) {
                    case "a":
                        overviewNutriImage.setImageResource(R.drawable.nutri1);
                        overviewText.setText(R.string.synthese1ABCDE);
                        break;
                    case "b":
                        overviewNutriImage.setImageResource(R.drawable.nutri1);
                        overviewText.setText(R.string.synthese1ABCDE);
                        break;
                    case "c":
                        overviewNutriImage.setImageResource(R.drawable.nutri2);
                        overviewText.setText(R.string.synthese1ABCDE);
                        break;
                    case "d":
                        overviewNutriImage.setImageResource(R.drawable.nutri3);
                        overviewText.setText(R.string.synthese1ABCDE);
                        break;
                    case "e":
                        overviewNutriImage.setImageResource(R.drawable.nutri3);
                        overviewText.setText(R.string.synthese1ABCDE);
                        break;
                    default:
                        overviewNutriImage.setImageResource(R.drawable.nutri_nc);
                        overviewText.setText(R.string.synthese1ABCDE);
                }
                break;
            case "2":
                overviewSigaImage.setImageResource(R.drawable.siga1);
                switch (productNutritionGrade) {
                    case "a":
                        overviewNutriImage.setImageResource(R.drawable.nutri1);
                        overviewText.setText(R.string.synthese2ABCDE);
                        break;
                    case "b":
                        overviewNutriImage.setImageResource(R.drawable.nutri1);
                        overviewText.setText(R.string.synthese2ABCDE);
                        break;
                    case "c":
                        overviewNutriImage.setImageResource(R.drawable.nutri2);
                        overviewText.setText(R.string.synthese2ABCDE);
                        break;
                    case "d":
                        overviewNutriImage.setImageResource(R.drawable.nutri3);
                        overviewText.setText(R.string.synthese2ABCDE);
                        break;
                    case "e":
                        overviewNutriImage.setImageResource(R.drawable.nutri3);
                        overviewText.setText(R.string.synthese2ABCDE);
                        break;
                    default:
                        overviewNutriImage.setImageResource(R.drawable.nutri_nc);
                        overviewText.setText(R.string.synthese2ABCDE);
                }
                break;
            case "3":
                overviewSigaImage.setImageResource(R.drawable.siga1);
                switch (productNutritionGrade) {
                    case "a":
                        overviewNutriImage.setImageResource(R.drawable.nutri1);
                        overviewText.setText(R.string.synthese34AB);
                        break;
                    case "b":
                        overviewNutriImage.setImageResource(R.drawable.nutri1);
                        overviewText.setText(R.string.synthese34AB);
                        break;
                    case "c":
                        overviewNutriImage.setImageResource(R.drawable.nutri2);
                        overviewText.setText(R.string.synthese34C);
                        break;
                    case "d":
                        overviewNutriImage.setImageResource(R.drawable.nutri3);
                        overviewText.setText(R.string.synthese34DE);
                        break;
                    case "e":
                        overviewNutriImage.setImageResource(R.drawable.nutri3);
                        overviewText.setText(R.string.synthese34DE);
                        break;
                    default:
                        overviewNutriImage.setImageResource(R.drawable.nutri_nc);
                        overviewText.setText(R.string.synthese34C);
                }
                break;
            case "4":
                overviewSigaImage.setImageResource(R.drawable.siga1);
                switch (productNutritionGrade) {
                    case "a":
                        overviewNutriImage.setImageResource(R.drawable.nutri1);
                        overviewText.setText(R.string.synthese34AB);
                        break;
                    case "b":
                        overviewNutriImage.setImageResource(R.drawable.nutri1);
                        overviewText.setText(R.string.synthese34AB);
                        break;
                    case "c":
                        overviewNutriImage.setImageResource(R.drawable.nutri2);
                        overviewText.setText(R.string.synthese34C);
                        break;
                    case "d":
                        overviewNutriImage.setImageResource(R.drawable.nutri3);
                        overviewText.setText(R.string.synthese34DE);
                        break;
                    case "e":
                        overviewNutriImage.setImageResource(R.drawable.nutri3);
                        overviewText.setText(R.string.synthese34DE);
                        break;
                    default:
                        overviewNutriImage.setImageResource(R.drawable.nutri_nc);
                        overviewText.setText(R.string.synthese34C);
                }
                break;
            case "5":
                overviewSigaImage.setImageResource(R.drawable.siga2);
                switch (productNutritionGrade) {
                    case "a":
                        overviewNutriImage.setImageResource(R.drawable.nutri1);
                        overviewText.setText(R.string.synthese56AB);
                        break;
                    case "b":
                        overviewNutriImage.setImageResource(R.drawable.nutri1);
                        overviewText.setText(R.string.synthese56AB);
                        break;
                    case "c":
                        overviewNutriImage.setImageResource(R.drawable.nutri2);
                        overviewText.setText(R.string.synthese56C);
                        break;
                    case "d":
                        overviewNutriImage.setImageResource(R.drawable.nutri3);
                        overviewText.setText(R.string.synthese56DE);
                        break;
                    case "e":
                        overviewNutriImage.setImageResource(R.drawable.nutri3);
                        overviewText.setText(R.string.synthese56DE);
                        break;
                    default:
                        overviewNutriImage.setImageResource(R.drawable.nutri_nc);
                        overviewText.setText(R.string.synthese56C);
                }
                break;
            case "6":
                overviewSigaImage.setImageResource(R.drawable.siga2);
                switch (productNutritionGrade) {
                    case "a":
                        overviewNutriImage.setImageResource(R.drawable.nutri1);
                        overviewText.setText(R.string.synthese56AB);
                        break;
                    case "b":
                        overviewNutriImage.setImageResource(R.drawable.nutri1);
                        overviewText.setText(R.string.synthese56AB);
                        break;
                    case "c":
                        overviewNutriImage.setImageResource(R.drawable.nutri2);
                        overviewText.setText(R.string.synthese56C);
                        break;
                    case "d":
                        overviewNutriImage.setImageResource(R.drawable.nutri3);
                        overviewText.setText(R.string.synthese56DE);
                        break;
                    case "e":
                        overviewNutriImage.setImageResource(R.drawable.nutri3);
                        overviewText.setText(R.string.synthese56DE);
                        break;
                    default:
                        overviewNutriImage.setImageResource(R.drawable.nutri_nc);
                        overviewText.setText(R.string.synthese56C);
                }
                break;
            case "7":
                overviewSigaImage.setImageResource(R.drawable.siga3);
                switch (productNutritionGrade) {
                    case "a":
                        overviewNutriImage.setImageResource(R.drawable.nutri1);
                        overviewText.setText(R.string.synthese7AB);
                        break;
                    case "b":
                        overviewNutriImage.setImageResource(R.drawable.nutri1);
                        overviewText.setText(R.string.synthese7AB);
                        break;
                    case "c":
                        overviewNutriImage.setImageResource(R.drawable.nutri2);
                        overviewText.setText(R.string.synthese7C);
                        break;
                    case "d":
                        overviewNutriImage.setImageResource(R.drawable.nutri3);
                        overviewText.setText(R.string.synthese7DE);
                        break;
                    case "e":
                        overviewNutriImage.setImageResource(R.drawable.nutri3);
                        overviewText.setText(R.string.synthese7DE);
                        break;
                    default:
                        overviewNutriImage.setImageResource(R.drawable.nutri_nc);
                        overviewText.setText(R.string.synthese7C);
                }
                break;
            default:
                overviewSigaImage.setImageResource(R.drawable.siga_nc);
                switch (productNutritionGrade) {
                    case "a":
                        overviewNutriImage.setImageResource(R.drawable.nutri1);
                        break;
                    case "b":
                        overviewNutriImage.setImageResource(R.drawable.nutri1);
                        break;
                    case "c":
                        overviewNutriImage.setImageResource(R.drawable.nutri2);
                        break;
                    case "d":
                        overviewNutriImage.setImageResource(R.drawable.nutri3);
                        break;
                    case "e":
                        overviewNutriImage.setImageResource(R.drawable.nutri3);
                        break;
                    default:
                        overviewNutriImage.setImageResource(R.drawable.nutri_nc);
                }
        }

        // Runs after the class step and overwrites the summary text. Level "g" uses the Gold
        // strings and "s" the Silver strings by nutrition grade, with syntheseOnlyGold or
        // syntheseOnlySilver when the grade is unknown. Any other level, including "X", keeps the
        // class text.
        switch (sigaLevel) {
            case "g":
                switch (productNutritionGrade) {
                    case "a":
                        overviewText.setText(R.string.syntheseGoldA);
                        break;
                    case "b":
                        overviewText.setText(R.string.syntheseGoldA);
                        break;
                    case "c":
                        overviewText.setText(R.string.syntheseGoldC);
                        break;
                    case "d":
                        overviewText.setText(R.string.syntheseGoldD);
                        break;
                    case "e":
                        overviewText.setText(R.string.syntheseGoldD);
                        break;
                    default:
                        overviewText.setText(R.string.syntheseOnlyGold);
                }
                break;
            case "s":
                switch (productNutritionGrade) {
                    case "a":
                        overviewText.setText(R.string.syntheseSilverA);
                        break;
                    case "b":
                        overviewText.setText(R.string.syntheseSilverA);
                        break;
                    case "c":
                        overviewText.setText(R.string.syntheseSilverC);
                        break;
                    case "d":
                        overviewText.setText(R.string.syntheseSilverD);
                        break;
                    case "e":
                        overviewText.setText(R.string.syntheseSilverD);
                        break;
                    default:
                        overviewText.setText(R.string.syntheseOnlySilver);
                }
        }

        // a or b give eco1, c gives eco2, d or e give eco3. Anything else, including the "0" used
        // for a missing grade, gives eco_nc.
        switch (productEcoscoreGrade) {
            case "a":
                overviewEcoImage.setImageResource(R.drawable.eco1);
                break;
            case "b":
                overviewEcoImage.setImageResource(R.drawable.eco1);
                break;
            case "c":
                overviewEcoImage.setImageResource(R.drawable.eco2);
                break;
            case "d":
                overviewEcoImage.setImageResource(R.drawable.eco3);
                break;
            case "e":
                overviewEcoImage.setImageResource(R.drawable.eco3);
                break;
            default:
                overviewEcoImage.setImageResource(R.drawable.eco_nc);
        }
    }

    private int getNumberOfAdditives(String additives) {
        int nbOfAdditives = 0;

        if (additives.length() > 0) {
            for (int i = 0; i < additives.length(); ++i) {
                if(additives.charAt(i) == '\u25CF') {
                    ++nbOfAdditives;
                }
            }
        }

        return nbOfAdditives;
    }

    /**
     * Attaches every click handler. It has to run after onCreate's lookups, since each listener is
     * set on a bound field.
     */
    private void setListeners() {

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        addProductBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "addedProduct" event is logged right after the asynchronous list fetch
                // starts, so it counts taps rather than completed additions.
                moveProductToList(productEan);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productNameInfo);
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productEan);
                mFirebaseAnalytics.logEvent("addedProduct", bundle);
            }
        });

        sigaReadMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type "ZZ" opens one fixed page and every other type opens another.
                // typeOfSigaScore is set only when a SIGA URL was passed.
                if(typeOfSigaScore.equals("ZZ")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shoplens.example/degre-de-transformation-des-aliments/"));
                    startActivity(browserIntent);
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shoplens.example/siga-en-savoir-plus/"));
                    startActivity(browserIntent);
                }
            }
        });

        nutriReadMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shoplens.example/nutri-score/"));
                startActivity(browserIntent);
            }
        });

        ecoScoreReadMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shoplens.example/eco-score-impact-environnemental-produits-alimentaires/"));
                startActivity(browserIntent);
            }
        });

        fermeFranceReadMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the "fermeFranceURL" extra. The section holding this button is visible
                // only when the details URL exists.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(productFermeFranceUrl));
                startActivity(browserIntent);
            }
        });

        // Overview icons open their detail section, turn its arrow and scroll to a fixed vertical
        // offset rather than the section's measured position. They never close the section.
        overviewNutriImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nutriscoreData.setVisibility(View.VISIBLE);
                nutritionArrow.setRotation(90);
                scrollView.smoothScrollTo(0, 1200);
            }
        });

        overviewSigaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sigaData.setVisibility(View.VISIBLE);
                sigaArrow.setRotation(90);
                scrollView.smoothScrollTo(0, 1000);
            }
        });

        overviewEcoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ecoData.setVisibility(View.VISIBLE);
                ecoArrow.setRotation(90);
                scrollView.smoothScrollTo(0, 1400);
            }
        });

        feedBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The EAN field is passed along with this activity as the dialog context.
                openFeedBackEditBox(productEan, ProductInformationActivity.this);
            }
        });

        sharePageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screenshot and chooser are started first. "sharedProduct" is logged even
                // when writing the image failed.
                getScreenshot();

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productEan);
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productNameInfo);
                mFirebaseAnalytics.logEvent("sharedProduct", bundle);
            }
        });

        sigaLayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE and GONE both count as closed, so the first tap opens the section
                // however the layout initially hides it. Opening logs "toggledInfo" with the
                // section name; closing logs nothing.
                if(sigaData.getVisibility() == View.INVISIBLE || sigaData.getVisibility() == View.GONE) {
                    sigaData.setVisibility(View.VISIBLE);
                    sigaArrow.setRotation(90);

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SIGA");
                    mFirebaseAnalytics.logEvent("toggledInfo", bundle);
                } else {
                    sigaData.setVisibility(View.GONE);
                    sigaArrow.setRotation(270);
                }
            }
        });

        nutriscoreLayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(nutriscoreData.getVisibility() == View.INVISIBLE || nutriscoreData.getVisibility() == View.GONE) {
                    nutriscoreData.setVisibility(View.VISIBLE);
                    nutritionArrow.setRotation(90);

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "NUTRISCORE");
                    mFirebaseAnalytics.logEvent("toggledInfo", bundle);
                } else {
                    nutriscoreData.setVisibility(View.GONE);
                    nutritionArrow.setRotation(270);
                }
            }
        });

        ecoLayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the SIGA, nutrition, additives, community and MSC toggles, the eco and
                // fermeFrance toggles log no analytics event.
                if(ecoData.getVisibility() == View.INVISIBLE || ecoData.getVisibility() == View.GONE) {
                    ecoData.setVisibility(View.VISIBLE);
                    ecoArrow.setRotation(90);
                } else {
                    ecoData.setVisibility(View.GONE);
                    ecoArrow.setRotation(270);
                }
            }
        });

        encouragementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the brand name as currently shown on screen, which onCreate set from the
                // "brandName" extra.
                saveZeiRequest(productEan, productBrandNameInTextView.getText().toString());
            }
        });

        fermeFranceLayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fermeFranceData.getVisibility() == View.INVISIBLE || fermeFranceData.getVisibility() == View.GONE) {
                    fermeFranceData.setVisibility(View.VISIBLE);
                    fermeFranceArrow.setRotation(90);
                } else {
                    fermeFranceData.setVisibility(View.GONE);
                    fermeFranceArrow.setRotation(270);
                }
            }
        });

        additivesLayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(additivesData.getVisibility() == View.INVISIBLE || additivesData.getVisibility() == View.GONE) {
                    additivesData.setVisibility(View.VISIBLE);
                    additivesArrow.setRotation(90);

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ADDITIVES");
                    mFirebaseAnalytics.logEvent("toggledInfo", bundle);
                } else {
                    additivesData.setVisibility(View.GONE);
                    additivesArrow.setRotation(270);
                }
            }
        });

        communityLayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(communityData.getVisibility() == View.INVISIBLE || communityData.getVisibility() == View.GONE) {
                    communityData.setVisibility(View.VISIBLE);
                    communityArrow.setRotation(90);

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "RATINGS");
                    mFirebaseAnalytics.logEvent("toggledInfo", bundle);
                } else {
                    communityData.setVisibility(View.GONE);
                    communityArrow.setRotation(270);
                }
            }
        });

        mscInfoLayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mscInfoData.getVisibility() == View.INVISIBLE || mscInfoData.getVisibility() == View.GONE) {
                    mscInfoData.setVisibility(View.VISIBLE);
                    mscArrow.setRotation(90);

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "MSC");
                    mFirebaseAnalytics.logEvent("toggledInfo", bundle);
                } else {
                    mscInfoData.setVisibility(View.GONE);
                    mscArrow.setRotation(270);
                }
            }
        });
    }

    /**
     * Forwards rating bar changes to setRating once userCanRateTheProduct is true. The float
     * rating is truncated to int, so 2.5 stars saves 2 and 0.5 saves 0.
     */
    public void addListenerOnRatingBar() {

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if(userCanRateTheProduct) {
                    setRating((int) rating);
                }
            }
        });
    }

    /**
     * Opens a dialog with a five-line text box for a product comment, for signed-in users only;
     * others get a toast saying signing up is required. The productEan parameter shadows the field
     * and is the value that gets saved.
     */
    public void openFeedBackEditBox(String productEan, Context context) {

        if (ParseUser.getCurrentUser() != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Donnez votre avis !");
            builder.setMessage("Produit : " + this.productNameInfo);

            final EditText input = new EditText(context);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setSingleLine(false);
            input.setLines(5);
            input.setTextColor(context.getResources().getColor(R.color.black));
            input.setHint("Laissez un commentaire anonyme sur ce produit. Nous pourrons le remonter à la marque pour qu'elle s'adapte à vos attentes. Agissons ensemble pour l'alimentation !\n");
            builder.setView(input);

            builder.setPositiveButton("Envoyer", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Empty text closes the dialog without saving or thanking. With text, the
                    // thank-you toast appears at once, before the background save completes and
                    // regardless of its result.
                    if (input.getText().toString().length() > 0) {
                        saveFeedBack(productEan, input.getText().toString());

                        Toast.makeText(context, "Merci d'avoir donné votre avis !", Toast.LENGTH_LONG).show();
                    }
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            final Dialog dialog = builder.create();
            // Requests the soft keyboard as soon as the dialog shows, so the user can type right
            // away.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.show();
        } else {
            Toast.makeText(this, "Vous devez être inscrit(e) pour laisser un commentaire", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves one ProductReview row holding the current user, the EAN and the text. The result is
     * only logged, and the user has already been thanked by the dialog.
     */
    private void saveFeedBack(String productEan, String review) {
        ParseObject productReview = new ParseObject("ProductReview");
        productReview.put("user", ParseUser.getCurrentUser());
        productReview.put("ean", productEan);
        productReview.put("review", review);
        productReview.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.i(TAG, "Review saved");
                } else {
                    Log.i(TAG, "Error saving review " + e);
                }
            }
        });
    }

    /**
     * Reuses the ProductReview class for a brand request: the review text is "[ZEI] " followed by
     * the brand, so brand "Foo" is stored as "[ZEI] Foo". It needs a signed-in user. The thank-you
     * toast appears only after a successful save.
     */
    private void saveZeiRequest(String productEan, String productBrand) {
        if (ParseUser.getCurrentUser() != null) {
            ParseObject productReview = new ParseObject("ProductReview");
            productReview.put("user", ParseUser.getCurrentUser());
            productReview.put("ean", productEan);
            productReview.put("review", "[ZEI] " + productBrand);
            productReview.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        Log.i(TAG, "Review saved");
                        Toast.makeText(ProductInformationActivity.this, "Merci de votre aide !", Toast.LENGTH_LONG).show();
                    } else {
                        Log.i(TAG, "Error saving review " + e);
                    }
                }
            });
        } else {
            Toast.makeText(this, "Vous devez être inscrit(e) pour faire cette demande", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds the product to one of the user's lists, asking which one when there are several
     * @param productEAN EAN of the product to add
     */
    private void moveProductToList(final String productEAN) {

        // Fetches the lists with FetchType.CacheResult. Zero lists shows scanner_no_list_found,
        // exactly one receives the product and the page closes, and two or more open a picker. A
        // fetch error is only logged, and the user sees no message.
        WebService.getProductLists(WebService.FetchType.CacheResult, new GetProductListsCallback() {
            @Override
            public void onProductFetched(final boolean fromCache, final List<ProductListModel> productLists, ParseException e) {
                if (e == null) {
                    Log.i(TAG, "Fetched " + productLists.size() + " lists fromCache ? " + fromCache);
                    if(productLists.size() == 0) {
                        Toast.makeText(ProductInformationActivity.this, R.string.scanner_no_list_found, Toast.LENGTH_LONG).show();
                    } else if(productLists.size() == 1) {
                        // ProductModel receives the EAN for both of its first two arguments plus
                        // the target list's UUID. addProduct gets the same true, false flags here
                        // and in the picker path.
                        ProductModel product = new ProductModel(productEAN, productEAN, productLists.get(0).getUUID());
                        productLists.get(0).addProduct(product, true, false);
                        Toast.makeText(ProductInformationActivity.this, R.string.scanner_add_product_in_list, Toast.LENGTH_LONG).show();
                        // Leaves the product page once the product has been handed to the list.
                        onBackPressed();
                    } else {
                        displayDialogToMoveProduct(productLists, productEAN);
                    }
                } else {
                    Log.i(TAG, "Unable to get product lists " + e);
                }
            }
        });

    }

    /**
     * Spinner items are the list names in list order, so getSelectedItemPosition indexes straight
     * back into productLists. The dialog cannot be dismissed by back or an outside tap. Only
     * "Valider" or "Annuler" closes it.
     */
    private void displayDialogToMoveProduct(final List<ProductListModel> productLists, final String productEAN) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light));
        builder.setTitle("Déplacer vers :");

        List<String> spinnerArray = new ArrayList<String>();
        for (ProductListModel list : productLists) {
            spinnerArray.add(list.getName());
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner spinner = new Spinner(getApplicationContext());
        spinner.setAdapter(spinnerArrayAdapter);

        builder.setView(spinner);

        builder.setCancelable(false)
                .setPositiveButton("Valider", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With lists [A, B, C] and B selected, position 1 adds the product to B.
                        ProductModel product = new ProductModel(productEAN, productEAN, productLists.get(spinner.getSelectedItemPosition()).getUUID());
                        productLists.get(spinner.getSelectedItemPosition()).addProduct(product, true, false);
                        Toast.makeText(ProductInformationActivity.this, R.string.scanner_add_product_in_list, Toast.LENGTH_LONG).show();
                        dialog.cancel();
                        // Confirming closes both the dialog and the product page. "Annuler" closes
                        // only the dialog and leaves the user on the page.
                        onBackPressed();
                    }
                })
                .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
