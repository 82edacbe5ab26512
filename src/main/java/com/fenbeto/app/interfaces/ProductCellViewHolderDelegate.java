/*
 * Delegate through which a product cell view holder reports user actions to its owner: quantity
 * changes and steps, renames, swipes, moves between two positions, and requests to show product
 * information. It also receives requests for alternatives given a category, nutriscore and ean13.
 * Most calls pass the holder itself, and the holder obtains its activity context here.
 */
package com.fenbeto.app.interfaces;

import android.content.Context;

import com.fenbeto.app.models.ProductModel;
import com.fenbeto.app.views.ProductCellViewHolder;
import com.fenbeto.app.views.ProductCellViewItem;

public interface ProductCellViewHolderDelegate {

    Context productCellViewHolderActivityContext(ProductCellViewHolder viewHolder);

    void productCellViewHolderUpdatedQuantity(ProductCellViewHolder viewHolder, int newQuantity);

    void productCellViewHolderUpdatedName(ProductCellViewHolder viewHolder, String newName);

    void productCellViewHolderGetAlternativeProducts(ProductCellViewHolder viewHolder, ProductModel product, String category, String nutriscore, String ean13);

    void productCellViewHolderDidSwipeProductCell(ProductCellViewItem productCellViewItem);

    void productCellViewHolderMoved(int lastMoveFrom, int lastMoveTo);

    void productCellViewHolderIncreasedQuantity(ProductCellViewHolder viewHolder);

    void productCellViewHolderDecreasedQuantity(ProductCellViewHolder viewHolder);

    void productCellViewHolderShowProductInformation(ProductCellViewHolder viewHolder, ProductModel product);
}
