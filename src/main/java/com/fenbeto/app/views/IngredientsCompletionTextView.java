/*
 * Token input for ingredients: each entered string becomes a token shown as a small inflated view
 * holding its text.
 */
package com.fenbeto.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbeto.app.R;
import com.tokenautocomplete.TokenCompleteTextView;

/**
 * IngredientsCompletionTextView is a token completion view for ingredients
 */
public class IngredientsCompletionTextView extends TokenCompleteTextView<String> {

    public IngredientsCompletionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(String s) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent supplies layout parameters, and attachToRoot false returns the token view
        // unattached for the library to place.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.ingredient_token, (ViewGroup) IngredientsCompletionTextView.this.getParent(), false);
        ((TextView) view.findViewById(R.id.name)).setText(s);

        return view;
    }

    @Override
    protected String defaultObject(String completionText) {
        // Typed text that matches no suggestion becomes a token exactly as entered.
        return completionText;
    }
}
