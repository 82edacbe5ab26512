/*
 * Binds one product row of a RecyclerView list to a ProductModel and passes the row's user actions
 * to a delegate. setProduct stores the model, resets the quantity field and shows or hides the
 * alternative and information buttons. It then relies on updateProductData, which rebuilds every
 * data view from the product. Click and text listeners are attached once in the constructor and
 * read the product and delegate fields when they fire, passing this holder back so the delegate
 * can tell rows apart. A local broadcast receiver, added by setLocalBroadcastManager and removed
 * by unregisterLocalBroadcastManager, refreshes the row when a fetch notification names its
 * product, so setProduct must have run before any notification arrives.
 */
package com.fenbeto.app.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.fenbeto.app.Constants;
import com.fenbeto.app.R;
import com.fenbeto.app.interfaces.ProductCellViewHolderDelegate;
import com.fenbeto.app.interfaces.helper.ItemTouchHelperViewHolder;
import com.fenbeto.app.models.NutrimentsModel;
import com.fenbeto.app.models.ProductModel;
import com.fenbeto.app.utils.CategoriesHandler;
import com.fenbeto.app.utils.Translator;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the item-touch callbacks with empty bodies, so selecting or releasing a row for
 * dragging changes nothing in its look.
 */
public class ProductCellViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    public static final String TAG = "ProductCellViewHolder";

    private LinearLayout linearLayout;
    protected TextView productName;
    protected TextView productCatOrEan13;
    private SquareButton increaseBtn;
    public EditText productQuantity;
    private SquareButton decreaseBtn;
    protected SquareButton expandBtn;
    protected TextView productBrandName;
    protected TextView productNutrientsLevels;
    protected TextView productNutritionDataPer;
    protected ImageView productNutritionGrades;
    protected ImageView productImageView;
    private Button alternativeBtn;
    private Button informationBtn;
    protected TextView productPrice;
    protected TextView productPriceLabel;
    protected TextView productAllergens;
    protected ImageView allergensImageView;
    protected ImageView sigaMedalImageView;
    public int position;

    protected RelativeLayout detailsContainer;

    /**
     * False only while setProduct writes the stored quantity into the field, so the TextWatcher
     * does not report that programmatic change to the delegate as a user edit.
     */
    private boolean quantityEditedByUser;

    protected ProductModel product;

    /**
     * Held weakly so the holder does not keep the delegate alive; it stays null until setDelegate
     * is called.
     */
    private WeakReference<ProductCellViewHolderDelegate> delegate;

    public ProductCellViewHolder(View itemView) {
        super(itemView);

        linearLayout =  itemView.findViewById(R.id.linearLayout);

        productName = itemView.findViewById(R.id.productName);
        productCatOrEan13 = itemView.findViewById(R.id.productCatOrEan13);


        increaseBtn = itemView.findViewById(R.id.increaseBtn);
        productQuantity = itemView.findViewById(R.id.quantity);
        decreaseBtn = itemView.findViewById(R.id.decreaseBtn);
        expandBtn = itemView.findViewById(R.id.expandBtn);
        productBrandName = itemView.findViewById(R.id.productBrandName);
        productNutrientsLevels = itemView.findViewById(R.id.productNutrientsLevels);
        productNutritionDataPer = itemView.findViewById(R.id.productNutritionDataPer);
        productNutritionGrades = itemView.findViewById(R.id.productNutritionGrades);
        productImageView = itemView.findViewById(R.id.productImageView);
        alternativeBtn = itemView.findViewById(R.id.alternativeBtn);
        informationBtn = itemView.findViewById(R.id.productInfoBtn);
        productPrice = itemView.findViewById(R.id.productPrice);
        productPriceLabel = itemView.findViewById(R.id.productPriceLabel);
        productAllergens = itemView.findViewById(R.id.productAllergens);
        allergensImageView = itemView.findViewById(R.id.allergensImageView);
        sigaMedalImageView = itemView.findViewById(R.id.sigaMedalImageView);



        detailsContainer = itemView.findViewById(R.id.detailsContainer);

        // Must come after every findViewById above, since each listener is attached to one of
        // those views.
        setListeners();
    }

    /**
     * Uses the application context so registration does not depend on the row's own context; the
     * same receiver object is later passed to unregisterLocalBroadcastManager, which must use the
     * same manager.
     */
    public void setLocalBroadcastManager() {
        LocalBroadcastManager.getInstance(itemView.getContext().getApplicationContext())
                .registerReceiver(productCellViewBroadcastReceiver, new IntentFilter(Constants.kNOTIF_PRODUCT_FETCH));
    }

    public void setDelegate(ProductCellViewHolderDelegate delegate) {
        this.delegate = new WeakReference<>(delegate);
    }

    public void setProduct(ProductModel product) {
        this.product = product;
        updateProductData();
        // A negative stored quantity is shown as "0", e.g. -1 gives "0" while 3 gives "3".
        String quantity = "0";
        if (product.getQuantity() >= 0)
            quantity = "" + product.getQuantity();
        // The flag is dropped around setText so afterTextChanged skips the delegate, then raised
        // again so later typing is reported.
        quantityEditedByUser = false;
        productQuantity.setText(quantity);
        quantityEditedByUser = true;

        // The alternatives button is offered only when the product has at least one category and
        // the first is not the default category name.
        if (product.getCategories() != null && !product.getCategories().isEmpty() && !product.getCategories().get(0).equals(CategoriesHandler.defaultCategoryName))
            alternativeBtn.setVisibility(View.VISIBLE);
        else
            alternativeBtn.setVisibility(View.GONE);
        // Both a null and an empty barcode hide the information button.
        if (product.getEan13() != null && !product.getEan13().equals("")) {
            informationBtn.setVisibility(View.VISIBLE);
        } else {
            informationBtn.setVisibility(View.GONE);
        }
    }

    public ProductModel getProduct() {
        return product;
    }

    /**
     * Rebuilds all data views from the current product; it is called by setProduct and again by
     * the broadcast receiver when fresh data arrives, so every branch sets both the content and
     * the visibility of its views to undo a previous product's state.
     */
    public void updateProductData() {
        // The barcode is the fallback second line; it is replaced below only when the product has
        // a name.
        productCatOrEan13.setText(product.getEan13());

        productName.setText("");
        // Three states: a name means the product is known; no name and no fetch date means data is
        // still being fetched; no name after a fetch means the product is unknown. getName must
        // not be null here.
        if (product.getName().length() > 0) {
            productName.setText(product.getName());
            productName.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black));
            List<String> normalizedCategories = CategoriesHandler.normalizedCategories(product.getCategories());
            if (normalizedCategories != null && normalizedCategories.size() > 0) {
                productCatOrEan13.setText(normalizedCategories.get(0));
            } else {
                productCatOrEan13.setText("");
            }
        }
        else if (product.getLastFetchDate() == null) {
            productName.setText(R.string.product_cell_getting_data);
            productName.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.disabledGrey));
        }
        else {
            productName.setText(R.string.product_cell_unknown_product);
            productName.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.disabledGrey));
        }

        // The thumbnail is preferred over the full image.
        if (product.getThumbnailUrl() != null) {
            Log.i(TAG, "Loading image for product " + product.getName() + ": " + product.getThumbnailUrl());
            Picasso.get().load(product.getThumbnailUrl()).into(productImageView);
        } else if (product.getImageUrl() != null) {
            Log.i(TAG, "Loading image " + product.getName() + ": " + product.getImageUrl());
            Picasso.get().load(product.getImageUrl()).into(productImageView);
        }
        else {
            Log.i(TAG, "Removing image for " + product.getEan13());
            // Cancelling stops a request started for the product previously bound to this recycled
            // view from finishing later and overwriting the gray placeholder.
            Picasso.get().cancelRequest(productImageView);
            productImageView.setImageResource(R.color.lightGray);
        }

        productBrandName.setText((product.getBrandName() != null) ? product.getBrandName() : itemView.getContext().getString(R.string.product_cell_product_no_brand_info));

        // A price of exactly 0 hides both the price and its label.
        if (product.getPrice() != 0)
        {
            productPrice.setVisibility(View.VISIBLE);
            productPriceLabel.setVisibility(View.VISIBLE);
            // Rounds to two decimals through a double, e.g. 3.456 gives Math.round(345.6) = 346,
            // then 3.46 €; trailing zeros are not padded, so 2.5 shows as "2.5 €".
            productPrice.setText(Math.round(product.getPrice()*100) / 100.0 + " €");
        } else
        {
            productPrice.setVisibility(View.GONE);
            productPriceLabel.setVisibility(View.GONE);
        }

        if (product.getAllergens() != null && product.getAllergens().size() > 0) {
            // Format allergens words
            List<String> allergensStringArray = new ArrayList<>();

            productAllergens.setVisibility(View.VISIBLE);
            allergensImageView.setVisibility(View.VISIBLE);

            // Each allergen is translated separately and the results joined with ", ".
            for (int i=0;i<product.getAllergens().size();i++) {
                allergensStringArray.add(Translator.translateAllergen(product.getAllergens().get(i)));
            }
            productAllergens.setText(TextUtils.join(", ", allergensStringArray));
        } else {
            productAllergens.setVisibility(View.GONE);
            allergensImageView.setVisibility(View.GONE);
        }


        if (product.getNutritionGrade() != null) {
            productNutritionGrades.setVisibility(View.VISIBLE);
            // The grade selects a drawable by name, e.g. "B" gives "nutrition_score_b";
            // getIdentifier returns 0 when no such drawable exists, which falls back to
            // unknown_score.
            String gradeResourceStr = "nutrition_score_" + product.getNutritionGrade().toLowerCase();
            int resID = itemView.getResources().getIdentifier(gradeResourceStr, "drawable", itemView.getContext().getPackageName());
            if (resID > 0) {
                productNutritionGrades.setImageResource(resID);
            } else {
                productNutritionGrades.setImageResource(R.drawable.unknown_score);
            }
        } else {
            productNutritionGrades.setVisibility(View.GONE);
        }

        // Each of the four nutrients is listed only when its value is above -1; a colored dot is
        // prefixed when its level is known, and each entry ends with a line break, e.g. fat 3.5
        // with unit "g" gives a dot, then "3.5g" and the fat label.
        if (product.getNutriments() != null) {
            String nutrimentsLevelStr = "";
            if (product.getNutriments().getFatValue() > -1) {
                if (product.getNutriments().getFatLevel() != NutrimentsModel.NutrientLevelUnknown) {
                    nutrimentsLevelStr += htmlDotForNutrientLevel(product.getNutriments().getFatLevel());
                }
                nutrimentsLevelStr += product.getNutriments().getFatValue() + product.getNutriments().getFatUnit() + " " + itemView.getContext().getString(R.string.nutriments_fat) + "<br />";
            }
            if (product.getNutriments().getSaturatedFatValue() > -1) {
                if (product.getNutriments().getSaturatedFatLevel() != NutrimentsModel.NutrientLevelUnknown) {
                    nutrimentsLevelStr += htmlDotForNutrientLevel(product.getNutriments().getSaturatedFatLevel());
                }
                nutrimentsLevelStr += product.getNutriments().getSaturatedFatValue() + product.getNutriments().getSaturatedFatUnit() + " " + itemView.getContext().getString(R.string.nutriments_saturated_fat) + "<br />";
            }
            if (product.getNutriments().getSugarsValue() > -1) {
                if (product.getNutriments().getSugarsLevel() != NutrimentsModel.NutrientLevelUnknown) {
                    nutrimentsLevelStr += htmlDotForNutrientLevel(product.getNutriments().getSugarsLevel());
                }
                nutrimentsLevelStr += product.getNutriments().getSugarsValue() + product.getNutriments().getSugarsUnit() + " " + itemView.getContext().getString(R.string.nutriments_sugars) + "<br />";
            }
            if (product.getNutriments().getSaltValue() > -1) {
                if (product.getNutriments().getSaltLevel() != NutrimentsModel.NutrientLevelUnknown) {
                    nutrimentsLevelStr += htmlDotForNutrientLevel(product.getNutriments().getSaltLevel());
                }
                nutrimentsLevelStr += product.getNutriments().getSaltValue() + product.getNutriments().getSaltUnit() + " " + itemView.getContext().getString(R.string.nutriments_salt) + "<br />";
            }
            Log.i(TAG, "NutrimentsLevel = " + nutrimentsLevelStr);
            // Html.fromHtml turns the font tags into colored dots and the break tags into new
            // lines.
            productNutrientsLevels.setText(Html.fromHtml(nutrimentsLevelStr));
            productNutrientsLevels.setVisibility(View.VISIBLE);
            if (product.getNutriments().getNutritionDataPer() != null) {
                productNutritionDataPer.setText("/ " + product.getNutriments().getNutritionDataPer());
                productNutritionDataPer.setVisibility(View.VISIBLE);
            } else {
                productNutritionDataPer.setVisibility(View.GONE);
            }
        } else {
            // The text is cleared as well as hidden so no stale nutrients remain from a recycled
            // row.
            productNutrientsLevels.setText("");
            productNutritionDataPer.setText("");
            productNutrientsLevels.setVisibility(View.GONE);
            productNutritionDataPer.setVisibility(View.GONE);
        }

        // Only the exact strings "gold" and "silver" show a medal; any other non-null value hides
        // it.
        if (product.getSigaMedal() != null) {
            sigaMedalImageView.setVisibility(View.VISIBLE);
            if (product.getSigaMedal().equals("gold")) {
                sigaMedalImageView.setImageResource(R.drawable.siga_gold);
            }else if (product.getSigaMedal().equals("silver")) {
                sigaMedalImageView.setImageResource(R.drawable.siga_silver);
            }
            else sigaMedalImageView.setVisibility(View.GONE);
        } else {
            sigaMedalImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps a bullet in a font tag whose color is the value from NutrimentsModel.colorForLevel
     * prefixed with "#", so that value must be hex digits without its own "#".
     */
    protected String htmlDotForNutrientLevel(int nutrientLevel) {
        return "<font color=\"#" + NutrimentsModel.colorForLevel(nutrientLevel) + "\">● </font>";
    }

    /**
     * Runs once from the constructor; since the listeners read product and delegate at event time,
     * rebinding a recycled holder needs no new listeners.
     */
    protected void setListeners() {
        // Inside the anonymous listeners "this" is the listener, so the holder is captured here to
        // pass to the delegate.
        final ProductCellViewHolder that = this;

        productName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product != null) delegate.get().productCellViewHolderShowProductInformation(that, product);
            }
        });

        productQuantity.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            // Text that is not an integer, such as an empty field while the user clears it, makes
            // parseInt throw; the exception is caught and logged, and the delegate is not called
            // for that change.
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (quantityEditedByUser && delegate != null) {
                        int newValue = Integer.parseInt(s.toString());
                        delegate.get().productCellViewHolderUpdatedQuantity(that, newValue);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "Quantity wasn't an integer");
                }

            }
        });

        // The buttons only notify the delegate; the holder does not change the quantity field
        // itself.
        increaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) delegate.get().productCellViewHolderIncreasedQuantity(that);
            }
        });

        decreaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) delegate.get().productCellViewHolderDecreasedQuantity(that);
            }
        });

        expandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product != null) delegate.get().productCellViewHolderShowProductInformation(that, product);
            }
        });

        productImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product != null) delegate.get().productCellViewHolderShowProductInformation(that, product);
            }
        });

        // Asks for alternatives in the last category of getCategoriesForAlternatives, sending
        // "unknown" when the product has no nutrition grade; if that last category is the default
        // name nothing happens, and an empty list shows a "no product found" toast instead.
        alternativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String ean13 = product.getEan13();
                final String grade;
                List<String> categories = product.getCategoriesForAlternatives();
                if (product.getNutritionGrade() != null)
                    grade = product.getNutritionGrade();
                else
                    grade = "unknown";
                if (categories.size() > 0){
                    String lastCategory = categories.get(categories.size()-1);
                    if (!lastCategory.equals(CategoriesHandler.defaultCategoryName))
                    delegate.get().productCellViewHolderGetAlternativeProducts(that, product,
                            lastCategory, grade,ean13);
                }
                else {
                    Toast.makeText(FacebookSdk.getApplicationContext(), R.string.no_product_found, Toast.LENGTH_SHORT).show();
                }
            }
        });

        informationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product != null)
                    delegate.get().productCellViewHolderShowProductInformation(that, product);
            }
        });
    }



    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
    }

    /**
     * Toggles the details container between GONE and VISIBLE and turns the expand button 180
     * degrees while open; nothing happens without a delegate, or while the container is INVISIBLE.
     */
    private void updateVisibility() {
        if (delegate != null) {
            if (detailsContainer.getVisibility() == View.GONE) {
                detailsContainer.setVisibility(View.VISIBLE);
                expandBtn.setRotation(180);
            } else if (detailsContainer.getVisibility() == View.VISIBLE){
                detailsContainer.setVisibility(View.GONE);
                expandBtn.setRotation(0);
            }

        }
    }

    /**
     * Matches a fetch notification to this row by barcode or by name, either extra may be absent;
     * only the data views are refreshed, so the quantity field and button visibility keep their
     * current state.
     */
    public BroadcastReceiver productCellViewBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (
                    (intent.getStringExtra(Constants.kNOTIF_PRODUCT_EAN13) != null &&
                    intent.getStringExtra(Constants.kNOTIF_PRODUCT_EAN13).equals(product.getEan13())) ||
                            (intent.getStringExtra(Constants.kNOTIF_PRODUCT_NAME) != null &&
                            intent.getStringExtra(Constants.kNOTIF_PRODUCT_NAME).equals(product.getName()))) {
                Log.i(TAG, "Received notification com.fenbeto.app.kNOTIF_PRODUCT_FETCH for product " + product.getEan13());
                updateProductData();
            }

        }
    };

    /**
     * Removes the receiver registered by setLocalBroadcastManager, going through the same
     * application-context manager.
     */
    public void unregisterLocalBroadcastManager() {
        LocalBroadcastManager.getInstance(itemView.getContext().getApplicationContext())
                .unregisterReceiver(productCellViewBroadcastReceiver);
    }

}
