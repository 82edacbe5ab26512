/*
 * ImageView kept square by measuring normally and then replacing the height with the measured
 * width.
 */
package com.fenbeto.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SquareImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * The parent must measure first, since getMeasuredWidth is only valid after that; e.g. a 120
     * by 80 result becomes 120 by 120.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // create a square imageview
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
