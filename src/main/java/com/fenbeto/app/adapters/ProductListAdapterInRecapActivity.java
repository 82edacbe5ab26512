/*
 * Shows product lists in the recap screen as rows of a name and an on/off switch, reusing the
 * inflater, layout id and list of ProductListsAdapter but replacing its row building. Toggling a
 * row's switch forwards that row's list and the matching RecapActivity.SwitchState to the delegate
 * through switchState.
 */
package com.fenbeto.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.fenbeto.app.R;
import com.fenbeto.app.activities.RecapActivity;
import com.fenbeto.app.interfaces.ProductListAdapterInRecapDelegate;
import com.fenbeto.app.models.ProductListModel;

import java.text.DateFormat;
import java.util.List;

public class ProductListAdapterInRecapActivity extends ProductListsAdapter {
    public static final String TAG = "RecapActivity";
    public ProductListAdapterInRecapDelegate delegate;

    public ProductListAdapterInRecapActivity(Context context, int resource, List<ProductListModel> productLists, DateFormat dateFormat, ProductListAdapterInRecapDelegate productListAdapterInRecapDelegate) {
        super(context, resource, productLists, dateFormat);
        delegate = productListAdapterInRecapDelegate;
        this.productLists = productLists;
    }

    /**
     * Overrides the parent so rows get the name-and-switch binding instead of the parent's
     * details, count and color bar.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRecapCustomView(position, convertView, parent);
    }

    private View getRecapCustomView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; only a null convertView causes a new inflation.
        if (convertView == null) {
            convertView = inflater.inflate(ressLayoutId, parent, false);
        }
        final ProductListModel productListModel = getItem(position);

        TextView name = (TextView) convertView.findViewById(R.id.listName);
        Switch switchButton = (Switch) convertView.findViewById(R.id.listSwitch);

        name.setText(productListModel.getName());

        // A fresh listener is set on every bind, so a recycled switch reports changes for the list
        // now at this position, not the one it showed before.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    switchState(productListModel, RecapActivity.SwitchState.ON);
                } else {
                    switchState(productListModel, RecapActivity.SwitchState.OFF);
                }
            }
        });

        return convertView;
    }

    public void switchState(ProductListModel productListModel, RecapActivity.SwitchState switchState) {
        delegate.changeSwitchStatus(productListModel, switchState);
    }

    @Override
    public ProductListModel getItem(int position) {
        // With a null list this returns null rather than throwing.
        if (productLists != null) {
            return productLists.get(position);
        }
        return null;
    }
}
