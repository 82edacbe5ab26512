/*
 * Remembers the products removed when a list was wiped and, on undo, gives the list deep copies of
 * all of them in one call to saveEventuallyThenAddProducts.
 */
package com.fenbeto.app.models.UserActions;

import android.util.Log;

import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.models.ProductModel;

import java.util.ArrayList;
import java.util.List;

public class WipeListAction extends UserAction {

    private List<ProductModel> products;
    private ProductListModel list;

    public WipeListAction(String title, List<ProductModel> products, ProductListModel list) {
        this.title = title;
        this.products = products;

        this.list = list;

        Log.i("WipeListAction", "Stacked " + products);
    }

    @Override
    public void undo() {
        Log.i("WipeListAction", "Undo " + actionTitle());

        // Copies keep the stored order, and each undo call builds fresh copies; an empty stored
        // list passes an empty list on.
        List<ProductModel> copiedProducts = new ArrayList<ProductModel>();
        for (ProductModel product : this.products)
            copiedProducts.add(ProductModel.productByDeepCopyingProduct(product));

        list.saveEventuallyThenAddProducts(copiedProducts);
    }
}
