/*
 * Gives the image loader's display options that keep loaded images in the memory cache.
 */
package com.peldatia.locker.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ContentDisplayOptionsBuilder {

    public static DisplayImageOptions buildDefaultOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).build();
    }
}
