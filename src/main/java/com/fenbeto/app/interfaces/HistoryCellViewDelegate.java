/*
 * Delegate that a history product cell view holder calls back into. The holder asks it for an
 * activity context and reports requests to show product information, move to another list, display
 * options for an item, and renames.
 */
package com.fenbeto.app.interfaces;

import android.content.Context;

import com.fenbeto.app.models.ProductModel;
import com.fenbeto.app.views.HistoryProductCellViewHolder;
import com.fenbeto.app.views.HistoryProductCellViewItem;

public interface HistoryCellViewDelegate {

    Context productCellViewHolderActivityContext(HistoryProductCellViewHolder viewHolder);

    void productCellViewHolderShowProductInformation(HistoryProductCellViewHolder viewHolder, ProductModel product);

    void historyCellViewMoveToAnotherList(final HistoryProductCellViewHolder holder);

    void historyCellViewDisplayOptions(HistoryProductCellViewItem item);

    void productCellViewHolderUpdatedName(HistoryProductCellViewHolder viewHolder, String newName);
}
