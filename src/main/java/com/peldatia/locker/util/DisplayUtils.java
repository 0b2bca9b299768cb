/*
 * Turns a theme's dimension string into whole pixels, by looking up a named dimen resource or by
 * scaling a number by its unit suffix.
 */
package com.peldatia.locker.util;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtils {
    private static final String DIMEN_DEF = "@dimen/";
    private static final String[] UNITS = {"px", "dip", "dp", "sp", "pt", "in", "mm"};
    private static final int[] UNIT_TYPES = {TypedValue.COMPLEX_UNIT_PX, TypedValue.COMPLEX_UNIT_DIP,
            TypedValue.COMPLEX_UNIT_DIP, TypedValue.COMPLEX_UNIT_SP, TypedValue.COMPLEX_UNIT_PT,
            TypedValue.COMPLEX_UNIT_IN, TypedValue.COMPLEX_UNIT_MM};

    /**
     * @param value a dimension such as "120dp" or "80px", or a reference like "@dimen/my_dimen"
     * @return the value in pixels
     */
    public static int resolveDimenAttribute(Context context, String value) {
        String name = ResourcesUtil.parseResourceName(value, DIMEN_DEF);
        if (name != null) {
            return context.getResources().getDimensionPixelSize(ResourcesUtil.getIdentifier(context, name, "dimen"));
        }
        // UNIT_TYPES is indexed in step with UNITS, so their orders must match; for "120dp" at
        // density 1.5, 120 becomes 180 pixels.
        for (int i = 0; i < UNITS.length; i++) {
            if (value.endsWith(UNITS[i])) {
                float number = Float.parseFloat(value.substring(0, value.length() - UNITS[i].length()));
                return (int) TypedValue.applyDimension(UNIT_TYPES[i], number, context.getResources().getDisplayMetrics());
            }
        }
        // With no known suffix the number is truncated, so "12.7" gives 12, and non-numeric text
        // throws NumberFormatException.
        return (int) Float.parseFloat(value);
    }
}
