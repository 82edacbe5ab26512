/*
 * Handles clicks in a history list cell and forwards each one to a HistoryCellViewDelegate. The
 * product and the delegate are stored in fields, and the listeners attached in the constructor
 * read them when clicked. The expand button opens a rename dialog through HistoryActivity and
 * reports the entered name back. Tapping the image or the name asks the delegate to show product
 * details, and the move button asks it to move the item to another list.
 */
package com.fenbeto.app.views;

import android.view.View;

import com.fenbeto.app.R;
import com.fenbeto.app.activities.HistoryActivity;
import com.fenbeto.app.interfaces.HistoryCellViewDelegate;
import com.fenbeto.app.interfaces.ProductNameUpdateCallback;
import com.fenbeto.app.models.ProductModel;

import java.lang.ref.WeakReference;

/**
 * The HistoryProductCellViewHolder class handles the rendering and behaviors of the
 * history product cell view
 */
public class HistoryProductCellViewHolder extends ProductCellViewHolder {
    public static final String TAG = "HistoryProductCellViewHolder";

    private SquareButton moveToListBtn;
    /**
     * Held weakly so the cell does not keep its delegate alive.
     */
    private WeakReference<HistoryCellViewDelegate> delegate;

    /**
     * Initiates the HistoryProductCellViewHolder with an input itemView to be rendered
     *
     * @param itemView The HistoryProductCellView to be set up.
     */
    public HistoryProductCellViewHolder(final View itemView) {
        super(itemView);
        // Listeners are attached once; setProduct and setDelegate only update fields the listeners
        // read at click time.
        setListeners();
    }

    /**
     * Sets the delegate
     */
    public void setDelegate(HistoryCellViewDelegate historyCellViewDelegate) {
        delegate = new WeakReference<>(historyCellViewDelegate);
    }

    /**
     * Sets the input product
     *
     * @param product The product to show information for
     */
    @Override
    public void setProduct(ProductModel product) {
        // Stores the product without re-rendering any view.
        this.product = product;
    }

    /**
     * Initiates the listeners
     */
    @Override
    protected void setListeners() {
        moveToListBtn = (SquareButton) itemView.findViewById(R.id.moveToListBtn);
        // Captures the holder itself so the anonymous listeners can pass it to the delegate.
        final HistoryProductCellViewHolder that = HistoryProductCellViewHolder.this;

        expandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    // The delegate supplies the activity context for the dialog; the callback
                    // reports the entered name together with this holder.
                    HistoryActivity.displayUpdateProductNameDialog(product, delegate.get().productCellViewHolderActivityContext(that), new ProductNameUpdateCallback() {
                        @Override
                        public void onProductNameEntered(String name) {
                            // The name arrives later from the dialog, so the delegate is checked
                            // again at that point.
                            if (delegate != null) {
                                delegate.get().productCellViewHolderUpdatedName(that, name);
                            }
                        }
                    });
                }
            }
        });

        productImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.get().productCellViewHolderShowProductInformation(that, product);
                }
            }
        });

        // Same action as tapping the image, so both open the product information.
        productName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.get().productCellViewHolderShowProductInformation(that, product);
                }
            }
        });

        moveToListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.get().historyCellViewMoveToAnotherList(that);
                }
            }
        });
    }

    /**
     * @return The product this HistoryProductCellViewHolder is showing information for
     */
    @Override
    public ProductModel getProduct() {
        return product;
    }

    /**
     * Selection and clear events from the list need no visual change in this cell.
     */
    @Override
    public void onItemSelected() {
        // nothing
    }

    @Override
    public void onItemClear() {
        // nothing
    }
}
