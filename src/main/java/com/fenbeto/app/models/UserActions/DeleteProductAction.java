/*
 * Records a product removed from a list so that undo can add it back; undo adds a deep copy built
 * from the stored product rather than the stored instance itself.
 */
package com.fenbeto.app.models.UserActions;

import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.models.ProductModel;

public class DeleteProductAction extends UserAction {

    private ProductListModel list;
    private ProductModel product;

    //region lifeCycle
    public DeleteProductAction(String title, ProductModel product, ProductListModel list) {
        this.title = title;

        this.product = product;
        this.list = list;
    }
    //endregion

    @Override
    public void undo() {
        ProductModel copiedProduct = ProductModel.productByDeepCopyingProduct(product);
        list.addProduct(copiedProduct);
    }
}
