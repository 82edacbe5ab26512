/*
 * Feeds a RecyclerView with alternative-product rows: each row inflates alternative_product_row,
 * and binding hands the holder its item's product plus the shared delegate. The item list is kept
 * by reference, so later changes to it show only after the RecyclerView is notified.
 */
package com.fenbeto.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbeto.app.R;
import com.fenbeto.app.interfaces.AlternativeCellViewDelegate;
import com.fenbeto.app.views.AlternativeProductCellViewHolder;
import com.fenbeto.app.views.AlternativeProductCellViewItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class AlternativeProductsAdapter extends RecyclerView.Adapter<AlternativeProductCellViewHolder> {
    public static final String TAG = AlternativeProductsAdapter.class.getSimpleName();

    private List<AlternativeProductCellViewItem> objects;
    /**
     * Held weakly so the adapter does not keep the delegate alive; once it is collected, get()
     * yields null and holders are bound with null.
     */
    private WeakReference<AlternativeCellViewDelegate> delegate;

    public AlternativeProductsAdapter(List<AlternativeProductCellViewItem> alternativeProductCellViews, AlternativeCellViewDelegate pDelegate) {
        delegate = new WeakReference<>(pDelegate);
        objects = alternativeProductCellViews;
    }

    @Override
    public AlternativeProductCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.alternative_product_row, parent, false);
        return new AlternativeProductCellViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlternativeProductCellViewHolder holder, int position) {
        holder.setProduct(objects.get(position).getProduct());
        holder.setDelegate(delegate.get());
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }
}
