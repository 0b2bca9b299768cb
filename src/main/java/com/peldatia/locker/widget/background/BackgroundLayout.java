package com.peldatia.locker.widget.background;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.peldatia.locker.util.ResourcesUtil;

/**
 * Base of the lock screen's background: it shows an original image, or a blurred one.
 */
public abstract class BackgroundLayout extends FrameLayout {

    public BackgroundLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundLayout(Context context) {
        super(context);
    }

    /**
     * Called once the view is inflated, before its parent's onFinishInflate.
     */
    public abstract void initialized(Context context);

    public abstract void reloadPhotos();

    public abstract void showOriginal();

    public abstract void showBlur();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initialized(getContext());
    }

    /**
     * The preference key of a widget item: the entry name of its id, a locker id.
     */
    protected String getItemKey(int id) {
        return getResources().getResourceEntryName(ResourcesUtil.getResId(getContext(), id));
    }
}
