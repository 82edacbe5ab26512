/*
 * Builds the rows for a spinner or list of ProductListModel entries, both in the closed view and
 * the drop-down, through one shared row builder. Items come from the list given to the constructor
 * rather than ArrayAdapter's own storage, which is why count and item lookup are overridden. An
 * ordinary row shows name, product count, a creation time-ago line and a shared-with note, plus a
 * colored bar; the history entry gets a clock, a grey name and a scanned-products count. Bar
 * colors rotate through four colors in the order rows are built, not by position.
 */
package com.fenbeto.app.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbeto.app.R;
import com.fenbeto.app.interfaces.LongClickSpinnerDelegate;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.utils.DateUtils;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ProductListsAdapter extends ArrayAdapter<ProductListModel> {

    /**
     * Shared cursor over color indexes 0 to 3; it lives across getView calls, so each row built
     * advances it.
     */
    private Iterator colorIndexIterator;
    private List indexColorList;
    private List barColor;
    private DateFormat dateFormat;

    protected LayoutInflater inflater;
    protected int ressLayoutId;
    protected List<ProductListModel> productLists;
    private LongClickSpinnerDelegate longClickSpinnerDelegate;

    public ProductListsAdapter(Context context, int resource, List<ProductListModel> productLists, DateFormat dateFormat) {
        // The list is not passed to ArrayAdapter, so its internal storage stays empty and getCount
        // and getItem below serve productLists instead.
        super(context, resource);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.ressLayoutId = resource;
        this.productLists = productLists;
        this.dateFormat = dateFormat;

        barColor = Arrays.asList(
                getContext().getResources().getColor(R.color.list_bar_red),
                getContext().getResources().getColor(R.color.list_bar_yellow),
                getContext().getResources().getColor(R.color.list_bar_blue),
                getContext().getResources().getColor(R.color.list_bar_green));

        indexColorList = Arrays.asList(0,1,2,3);
        colorIndexIterator = indexColorList.iterator();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View view = getCustomView(position, convertView, parent);
        view.setTag(position);

        return view;
    }

    @Override
    public int getCount() {

        return productLists.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public ProductListModel getItem(int position) {
        return productLists.get(position);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(ressLayoutId, parent, false);
        }
        final ProductListModel productList = getItem(position);

        TextView name = (TextView) convertView.findViewById(R.id.listName);
        TextView details = (TextView) convertView.findViewById(R.id.listDetails);
        TextView nbProducts = (TextView) convertView.findViewById(R.id.listProductsQuantity);
        ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);
        ImageView clock = (ImageView) convertView.findViewById(R.id.clock);
        ImageView listBar = (ImageView) convertView.findViewById(R.id.listBar);

        name.setText(productList.getName());

        // Restarts the cycle after the fourth color: the first four rows built get red, yellow,
        // blue and green, the fifth red again. The index is drawn before the type check, so a
        // history row also uses up a color.
        if(!colorIndexIterator.hasNext()) {
            colorIndexIterator = indexColorList.iterator();
        }

        listBar.setBackgroundColor((int) barColor.get((int) colorIndexIterator.next()));

        String stringDetails;

        if (productList.type == ProductListModel.Type.HISTORY) {
            name.setText(String.format(getContext().getString(R.string.history_list_name)));
            name.setTextSize(16);
            clock.setVisibility(View.VISIBLE);
            clock.setPadding(0,0,0,5);
            name.setTextColor(getContext().getResources().getColor(R.color.bar_gray));
            arrow.setVisibility(View.GONE);
            stringDetails = productList.getProducts().size() + " produits scannés";
            details.setText(Html.fromHtml(stringDetails));
            nbProducts.setVisibility(View.GONE);
            listBar.setVisibility(View.GONE);
        } else {
            // A recycled row that showed the history entry gets the ordinary look back.
            name.setTextSize(18);
            clock.setVisibility(View.GONE);
            name.setTextColor(getContext().getResources().getColor(R.color.list_name));
            arrow.setVisibility(View.VISIBLE);
            nbProducts.setVisibility(View.VISIBLE);
            listBar.setVisibility(View.VISIBLE);
            // Concatenating with an empty string turns the int into text; passing the int alone
            // would be read as a resource id by setText.
            nbProducts.setText(productList.getProducts().size() + "");
            // Without a creation date the line falls back to the just-now string.
            if (productList.getCreatedAt() != null) {
                String dateCreatedAt = DateUtils.getTimeAgo(productList.getCreatedAt().getTime(), getContext());
                stringDetails = String.format(getContext().getString(R.string.lists_created_at), dateCreatedAt);
            } else {
                stringDetails = String.format(getContext().getString(R.string.lists_created_at), getContext().getString(R.string.date_just_now));
            }
            if (productList.getSharedWithCount() > 1) {
                // Subtracts one from sharedWithCount, so a count of 3 shows 2 others; a count of 1
                // or less adds nothing.
                stringDetails = stringDetails + " | " + String.format(getContext().getString(R.string.lists_shared_with_count), (productList.getSharedWithCount() - 1));
            }
        }

        // Html.fromHtml lets the formatted strings carry markup.
        details.setText(Html.fromHtml(stringDetails));

        return convertView;
    }
}
