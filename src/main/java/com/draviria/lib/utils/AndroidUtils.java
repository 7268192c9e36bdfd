/*
 * Converts dp to pixels by multiplying by the display density.
 */
package com.draviria.lib.utils;

import android.content.Context;

public class AndroidUtils {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
