package com.talnovio.chuxing.other;

import android.content.Context;

import com.tools.image.BitmapUtils;

/**
 * Helpers for the map screens.
 */
public class AMapUtil {

    /**
     * dip转换px, the same rounding as BitmapUtils.dipToPx.
     */
    public static int dipToPx(Context context, float dipValue) {
        return BitmapUtils.dipToPx(context, dipValue);
    }
}
