/*
 * Delegate that an alternative-product cell view holder calls with itself and a product model to
 * request a replacement.
 */
package com.fenbeto.app.interfaces;

import com.fenbeto.app.models.ProductModel;
import com.fenbeto.app.views.AlternativeProductCellViewHolder;

public interface AlternativeCellViewDelegate {
    void alternativeCellViewReplaceProduct(AlternativeProductCellViewHolder alternativeProductCellViewHolder, ProductModel productModel);
}
