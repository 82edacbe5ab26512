// Stand-in for the TokenAutoComplete library: an AutoCompleteTextView whose completions become token spans drawn from getViewForObject. Written for this project.
package com.tokenautocomplete;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class TokenCompleteTextView<T> extends AutoCompleteTextView {

    /** The image of one token over its text. */
    private static class TokenSpan extends ImageSpan {
        final Object object;

        TokenSpan(Context context, Bitmap bitmap, Object object) {
            super(context, bitmap);
            this.object = object;
        }
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract View getViewForObject(T object);

    /** The object for text typed or picked in the suggestions. */
    protected abstract T defaultObject(String completionText);

    /** The tokens in the text, in order. */
    @SuppressWarnings("unchecked")
    public List<T> getObjects() {
        Editable text = getText();
        TokenSpan[] spans = text.getSpans(0, text.length(), TokenSpan.class);
        Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        List<T> objects = new ArrayList<>();
        for (TokenSpan span : spans) objects.add((T) span.object);
        return objects;
    }

    /** Where the typed text starts, after the tokens and the space following them. */
    private int tokensEnd() {
        Editable text = getText();
        int end = 0;
        for (TokenSpan span : text.getSpans(0, text.length(), TokenSpan.class)) end = Math.max(end, text.getSpanEnd(span));
        return end < text.length() && text.charAt(end) == ' ' ? end + 1 : end;
    }

    @Override
    public boolean enoughToFilter() {
        return getText().length() - tokensEnd() >= getThreshold();
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering(text.subSequence(Math.min(tokensEnd(), text.length()), text.length()), keyCode);
    }

    /** A picked suggestion replaces the typed text with its token. */
    @Override
    protected void replaceText(CharSequence completion) {
        T object = defaultObject(completion.toString());
        View view = getViewForObject(object);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = Math.max(1, view.getMeasuredWidth()), height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        Editable text = getText();
        int start = tokensEnd();
        String shown = String.valueOf(object);
        text.replace(start, text.length(), shown + " ");
        text.setSpan(new TokenSpan(getContext(), bitmap, object), start, start + shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setSelection(text.length());
    }
}
