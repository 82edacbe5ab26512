package com.fenbeto.app.views;

import com.fenbeto.app.models.ProductModel;

/**
 * Alternative-products list item holding the product it shows.
 */
public class AlternativeProductCellViewItem {

    private ProductModel product;

    public AlternativeProductCellViewItem(ProductModel product) {
        this.product = product;
    }

    public ProductModel getProduct() {
        return product;
    }
}
