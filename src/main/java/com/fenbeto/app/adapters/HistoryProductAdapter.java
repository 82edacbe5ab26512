/*
 * Backs a RecyclerView of scan-history rows and answers the swipe and move callbacks of
 * ItemTouchHelperAdapter. Binding gives each HistoryProductCellViewHolder its product and the
 * weakly held delegate, then asks it to refresh its data. Moves are refused, and a swipe is passed
 * to the delegate as a request to show options for that item instead of removing it here.
 */
package com.fenbeto.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbeto.app.R;
import com.fenbeto.app.interfaces.HistoryCellViewDelegate;
import com.fenbeto.app.interfaces.helper.ItemTouchHelperAdapter;
import com.fenbeto.app.interfaces.helper.OnStartDragListener;
import com.fenbeto.app.views.HistoryProductCellViewHolder;
import com.fenbeto.app.views.HistoryProductCellViewItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class HistoryProductAdapter extends RecyclerView.Adapter<HistoryProductCellViewHolder>  implements ItemTouchHelperAdapter {

    public static final String TAG = "HistoryProductsAdapter";

    private List<HistoryProductCellViewItem> objects;
    private WeakReference<HistoryCellViewDelegate> delegate;
    private WeakReference<OnStartDragListener> mDragStartListener;

    public HistoryProductAdapter(List<HistoryProductCellViewItem> historyProductCellViewItems, HistoryCellViewDelegate pDelegate, OnStartDragListener dragListener) {
        delegate = new WeakReference<>(pDelegate);
        objects = historyProductCellViewItems;
        mDragStartListener = new WeakReference<>(dragListener);
    }

    @Override
    public HistoryProductCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_product_row, parent, false);
        return new HistoryProductCellViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HistoryProductCellViewHolder holder, int position) {
        holder.setProduct(objects.get(position).getProduct());
        holder.setDelegate(delegate.get());
        // Called last, once the holder has this row's product and delegate.
        holder.updateProductData();
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returning false reports the move as not handled, and the list order never changes.
        return false;
    }

    @Override
    public void onItemDismiss(int position) {
        delegate.get().historyCellViewDisplayOptions(objects.get(position));
    }

    /**
     * Swaps in a new list without any notify call, so the caller must notify the RecyclerView for
     * the rows to reflect it.
     */
    public void updateAdapter(List<HistoryProductCellViewItem> productCellViews) {
        objects = productCellViews;
    }
}
