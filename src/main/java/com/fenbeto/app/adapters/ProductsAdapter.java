/*
 * Backs the main product RecyclerView and supports reordering and swiping through
 * ItemTouchHelperAdapter. Binding sets the holder's product and delegate, makes a long press start
 * a drag through the drag listener, refreshes the holder's data and registers its local broadcast
 * receiver; recycling unregisters it again, so each bind is paired with one unregister. A move
 * swaps the two items in the list, tells the RecyclerView and then the delegate; a swipe is handed
 * to the delegate with the swiped item.
 */
package com.fenbeto.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbeto.app.R;
import com.fenbeto.app.interfaces.ProductCellViewHolderDelegate;
import com.fenbeto.app.interfaces.helper.ItemTouchHelperAdapter;
import com.fenbeto.app.interfaces.helper.OnStartDragListener;
import com.fenbeto.app.views.ProductCellViewHolder;
import com.fenbeto.app.views.ProductCellViewItem;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class ProductsAdapter extends RecyclerView.Adapter<ProductCellViewHolder> implements ItemTouchHelperAdapter {
    public static final String TAG = ProductsAdapter.class.getSimpleName();

    private List<ProductCellViewItem> objects;
    private WeakReference<ProductCellViewHolderDelegate> delegate;
    private WeakReference<OnStartDragListener> mDragStartListener;

    public ProductsAdapter(List<ProductCellViewItem> productCellViews, ProductCellViewHolderDelegate pDelegate, OnStartDragListener dragListener) {
        delegate = new WeakReference<>(pDelegate);
        objects = productCellViews;
        mDragStartListener = new WeakReference<>(dragListener);
    }

    @Override
    public ProductCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_row, parent, false);
        return new ProductCellViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProductCellViewHolder holder, int position) {
        holder.setProduct(objects.get(position).getProduct());
        holder.setDelegate(delegate.get());
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mDragStartListener.get().onStartDrag(holder);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        holder.updateProductData();
        holder.setLocalBroadcastManager();
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Exchanges just the two positions: a move from 1 to 4 would swap those two items and
        // leave 2 and 3 in place.
        Collections.swap(objects, fromPosition, toPosition);

        notifyItemMoved(fromPosition, toPosition);
        delegate.get().productCellViewHolderMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        delegate.get().productCellViewHolderDidSwipeProductCell(objects.get(position));
    }

    /**
     * Replaces the list without notifying; the caller must notify the RecyclerView for the rows to
     * change.
     */
    public void updateAdapter(List<ProductCellViewItem> productCellViews) {
        objects = productCellViews;
    }

    @Override
    public void onViewRecycled(ProductCellViewHolder holder) {
        super.onViewRecycled(holder);

        holder.unregisterLocalBroadcastManager();

    }
}
