package com.dorvolio.utils;

import android.content.Context;

/**
 * Converts between dp and pixels with the display metrics of the given context.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
