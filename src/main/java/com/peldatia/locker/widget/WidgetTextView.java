package com.peldatia.locker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Base of the text views that a theme's layout declares.
 */
public class WidgetTextView extends TextView {

    public WidgetTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
