package com.mibelor.fortnite.util;

import android.content.Context;

public class DensityUtils {

    /**
     * Converts dp to pixels with the screen density, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
