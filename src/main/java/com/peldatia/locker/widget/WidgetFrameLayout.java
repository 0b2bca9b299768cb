package com.peldatia.locker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the frame layouts that a theme's layout declares.
 */
public class WidgetFrameLayout extends FrameLayout {

    public WidgetFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
