/*
 * List item for the expandable history list that carries a product and the drawable used for its
 * action button.
 */
package com.fenbeto.app.views;

import com.leocardz.aelv.library.AelvListItem;
import com.fenbeto.app.R;
import com.fenbeto.app.models.ProductModel;

public class HistoryProductCellViewItem extends AelvListItem {
    private ProductModel product;
    private int drawable;

    public HistoryProductCellViewItem(ProductModel product, int actionWidth, int actionHeight) {
        super();
        this.product = product;
        // Starts with the expand button drawable; setDrawable can replace it.
        this.drawable = R.drawable.expand_btn;
        // Passes the action area size to the AelvListItem base class.
        this.setUp(actionWidth, actionHeight, false);
    }

    public int getDrawable() {

        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public ProductModel getProduct() {
        return product;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }
}
