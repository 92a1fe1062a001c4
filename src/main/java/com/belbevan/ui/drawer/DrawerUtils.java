package com.belbevan.ui.drawer;

import android.content.Context;
import android.content.res.TypedArray;

public abstract class DrawerUtils {

    /**
     * Size in pixels of a dimension attribute of the context's theme, such as
     * android.R.attr.actionBarSize. 0 when the theme does not define it.
     */
    public static int getThemeAttributeDimensionSize(Context context, int attr) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[] { attr });
        int size = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
        return size;
    }
}
