/*
 * Renders a product in an alternative-product cell and reports presses on its replace button to a
 * delegate. setProduct stores the product and immediately fills the inherited views: name, image,
 * brand, nutrition grade image, nutrient lines, price and translated allergens. Each section
 * either fills its views or hides or greys them, so a recycled cell does not keep the previous
 * product's values in those sections. The click listener reads the product and delegate fields
 * when pressed, so it always acts on the latest ones.
 */
package com.fenbeto.app.views;

import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.fenbeto.app.R;
import com.fenbeto.app.interfaces.AlternativeCellViewDelegate;
import com.fenbeto.app.models.NutrimentsModel;
import com.fenbeto.app.models.ProductModel;
import com.fenbeto.app.utils.Translator;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The AlternativeProductCellViewHolder class handles the rendering and behaviors of the
 * alternative product cell view
 */
public class AlternativeProductCellViewHolder extends ProductCellViewHolder {
    private Button replaceBtn;
    /**
     * Held weakly so the cell does not keep its delegate alive.
     */
    private WeakReference<AlternativeCellViewDelegate> delegate;

    /**
     * Initiates the AlternativeProductCellViewHolder with an input itemView to be rendered
     *
     * @param itemView The AlternativeCellView to be set up.
     */
    public AlternativeProductCellViewHolder(View itemView) {
        super(itemView);
        // Listeners are attached once here; because they read fields at click time, later
        // setProduct and setDelegate calls need no rebinding.
        setListeners();
    }

    /**
     * Initiates the listeners
     */
    @Override
    protected void setListeners() {
        // Captures the holder itself so the anonymous listener can pass it to the delegate.
        final AlternativeProductCellViewHolder that = AlternativeProductCellViewHolder.this;
        replaceBtn = (Button) itemView.findViewById(R.id.replaceBtn);
        replaceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is reported until setDelegate has been called.
                if (delegate != null) {
                    delegate.get().alternativeCellViewReplaceProduct(that, product);
                }
            }
        });
    }

    /**
     * Sets the delegate
     */
    public void setDelegate(AlternativeCellViewDelegate alternativeCellViewDelegate) {
        delegate = new WeakReference<>(alternativeCellViewDelegate);
    }

    /**
     * Sets the input product
     *
     * @param product The product to show information for
     */
    @Override
    public void setProduct(ProductModel product) {
        this.product = product;
        // Rendering happens right away, so the product must not be null.
        updateProductData();
    }

    /**
     * Displays the product information
     */
    @Override
    public void updateProductData() {
        // Cleared first so every branch below starts from an empty name.
        productName.setText("");
        String productNameString = "";
        // An empty name with no fetch date means data is still loading; an empty name after a
        // fetch means the product is unknown. Both use grey text.
        if (product.getName().length() > 0) {
            productNameString = product.getName();
            productName.setText(productNameString);
            productName.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black));
        } else if (product.getLastFetchDate() == null) {
            productName.setText(R.string.product_cell_getting_data);
            productName.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.disabledGrey));
        } else {
            productName.setText(R.string.product_cell_unknown_product);
            productName.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.disabledGrey));
        }

        // Load the picture for the product
        if (product.getImageUrl() != null) {
            Picasso.get()
                    .load(product.getImageUrl())
                    .into(productImageView);
        } else {
            Log.i(TAG, "Removing image for " + product.getEan13());
            // Cancelling first stops a pending Picasso load for a previous product from filling
            // this recycled view, then a plain colour is shown.
            Picasso.get().cancelRequest(productImageView);
            productImageView.setImageResource(R.color.lightGray);
        }

        String productBrandNameString = "";
        if (product.getBrandName() != null) {
            productBrandNameString = product.getBrandName();
        } else {
            // A missing brand shows a placeholder string instead of leaving the previous product's
            // brand.
            productBrandNameString = itemView.getContext().getString(R.string.product_cell_product_no_brand_info);
        }
        productBrandName.setText(productBrandNameString);

        // Nutrition grades
        if (product.getNutritionGrade() != null) {
            productNutritionGrades.setVisibility(View.VISIBLE);
            // A grade "B" becomes "nutrition_score_b"; getIdentifier returns 0 when no such
            // drawable exists, and then the image is left unchanged.
            String nutritionGradesFilename = "nutrition_score_" + product.getNutritionGrade().toLowerCase();
            int nutritionGradeIdentifier = itemView.getResources().getIdentifier(nutritionGradesFilename, "drawable", itemView.getContext().getPackageName());
            if (nutritionGradeIdentifier > 0) {
                productNutritionGrades.setImageResource(nutritionGradeIdentifier);
            }

            // Nutrients quantities
            if (product.getNutriments() != null) {
                String productNutrientsLevelsString = "";

                // Fat
                if (product.getNutriments().getFatValue() > -1) {
                    if (product.getNutriments().getFatLevel() != NutrimentsModel.NutrientLevelUnknown) {
                        // The level dot is added only when the level is known; the value line is
                        // still shown without it.
                        productNutrientsLevelsString += htmlDotForNutrientLevel(product.getNutriments().getFatLevel());
                    }
                    // Each line is the value directly followed by its unit, a space, the localized
                    // nutrient name and an HTML line break.
                    productNutrientsLevelsString += product.getNutriments().getFatValue() + product.getNutriments().getFatUnit() + " " + itemView.getContext().getString(R.string.nutriments_fat) + "<br />";
                }

                // Saturated fat
                if (product.getNutriments().getSaturatedFatValue() > -1) {
                    if (product.getNutriments().getSaturatedFatLevel() != NutrimentsModel.NutrientLevelUnknown) {
                        productNutrientsLevelsString += htmlDotForNutrientLevel(product.getNutriments().getSaturatedFatLevel());
                    }
                    productNutrientsLevelsString += product.getNutriments().getSaturatedFatValue() + product.getNutriments().getSaturatedFatUnit() + " " + itemView.getContext().getString(R.string.nutriments_saturated_fat) + "<br />";
                }

                // Sugar
                if (product.getNutriments().getSugarsValue() > -1) {
                    if (product.getNutriments().getSugarsLevel() != NutrimentsModel.NutrientLevelUnknown) {
                        productNutrientsLevelsString += htmlDotForNutrientLevel(product.getNutriments().getSugarsLevel());
                    }
                    productNutrientsLevelsString += product.getNutriments().getSugarsValue() + product.getNutriments().getSugarsUnit() + " " + itemView.getContext().getString(R.string.nutriments_sugars) + "<br />";
                }

                // Salt
                if (product.getNutriments().getSaltValue() > -1) {
                    if (product.getNutriments().getSaltLevel() != NutrimentsModel.NutrientLevelUnknown) {
                        productNutrientsLevelsString += htmlDotForNutrientLevel(product.getNutriments().getSaltLevel());
                    }
                    productNutrientsLevelsString += product.getNutriments().getSaltValue() + product.getNutriments().getSaltUnit() + " " + itemView.getContext().getString(R.string.nutriments_salt) + "<br />";
                }

                Log.i(TAG, "NutrimentsLevel = " + productNutrientsLevelsString);
                // Html.fromHtml turns the collected markup, including the line breaks and dots,
                // into styled text.
                productNutrientsLevels.setText(Html.fromHtml(productNutrientsLevelsString));
                productNutrientsLevels.setVisibility(View.VISIBLE);

                // Nutrition data per
                if (product.getNutriments().getNutritionDataPer() != null) {
                    // Shown as a suffix such as "/ 100g" when the nutrition basis is known.
                    productNutritionDataPer.setText("/ " + product.getNutriments().getNutritionDataPer());
                    productNutritionDataPer.setVisibility(View.VISIBLE);
                } else {
                    productNutritionDataPer.setVisibility(View.GONE);
                }
            } else {
                productNutrientsLevels.setText("");
                productNutritionDataPer.setText("");
                productNutrientsLevels.setVisibility(View.GONE);
                productNutritionDataPer.setVisibility(View.GONE);
            }
        }

        // Price
        if (product.getPrice() != 0) {
            productPrice.setVisibility(View.VISIBLE);
            productPriceLabel.setVisibility(View.VISIBLE);
            // Rounds to two decimals through double arithmetic: 3.456 gives 346 / 100.0, shown as
            // "3.46 €", while 2.5 shows as "2.5 €" because no trailing zero is added.
            productPrice.setText(Math.round(product.getPrice() * 100.0) / 100.0 + " €");
        } else {
            productPrice.setVisibility(View.INVISIBLE);
            productPriceLabel.setVisibility(View.INVISIBLE);
        }

        // Allergens
        if (product.getAllergens() != null && product.getAllergens().size() > 0) {
            List<String> allergens = new ArrayList<>();
            productAllergens.setVisibility(View.VISIBLE);

            allergensImageView.setVisibility(View.VISIBLE);
            // Each tag goes through Translator, so ["en:milk", "en:nuts"] is shown as "Lait,
            // Fruits à coque".
            for (int i = 0; i < product.getAllergens().size(); i++) {
                allergens.add(Translator.translateAllergen(product.getAllergens().get(i)));
            }
            productAllergens.setText(TextUtils.join(", ", allergens));
        } else {
            // An empty or missing allergen list hides both the text and its icon.
            productAllergens.setVisibility(View.GONE);
            allergensImageView.setVisibility(View.GONE);
        }
    }
}
