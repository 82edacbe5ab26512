/*
 * List item for an expandable list library that holds a product and the drawable resource for its
 * expand control, starting as expand_btn. The constructor passes the screen width and height to
 * the library's setUp with false.
 */
package com.fenbeto.app.views;

import com.leocardz.aelv.library.AelvListItem;
import com.fenbeto.app.R;
import com.fenbeto.app.models.ProductModel;

public class ProductCellViewItem extends AelvListItem {

    private ProductModel product;
    private int drawable;

    public ProductCellViewItem(ProductModel product, int screenWidth, int screenHeight) {
        this.product = product;
        drawable = R.drawable.expand_btn;
        setUp(screenWidth, screenHeight, false);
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
