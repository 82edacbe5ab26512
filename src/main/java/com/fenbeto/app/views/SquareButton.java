/*
 * LinearLayout that measures as a square by passing its width measure spec for the height as well,
 * so its height follows its width.
 */
package com.fenbeto.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareButton extends LinearLayout {
    public SquareButton(Context context) {
        super(context);
    }

    public SquareButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Under an exact 48dp width spec the view is measured 48dp tall, whatever height its layout
     * asks for.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //Adapt height to width
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
