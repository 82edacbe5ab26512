/*
 * Delegate receiving a product list model and its new RecapActivity switch state.
 */
package com.fenbeto.app.interfaces;

import com.fenbeto.app.activities.RecapActivity;
import com.fenbeto.app.models.ProductListModel;

public interface ProductListAdapterInRecapDelegate {
    void changeSwitchStatus(ProductListModel model, RecapActivity.SwitchState state);
}
