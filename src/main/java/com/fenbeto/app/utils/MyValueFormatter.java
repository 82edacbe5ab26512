/*
 * Formats chart entry values as whole numbers with thousands grouping and a trailing " %".
 */
package com.fenbeto.app.utils;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class MyValueFormatter implements IValueFormatter {
    private DecimalFormat mFormat;

    public MyValueFormatter() {
        // DecimalFormat rounds half-even with the default locale's symbols, so 1234.6 gives
        // "1,235" and 12.5 gives "12".
        mFormat = new DecimalFormat("###,###,##0"); // no decimals
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return mFormat.format(value) + " %";
    }
}
