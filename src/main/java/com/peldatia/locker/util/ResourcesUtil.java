/*
 * Turns resource ids and names into identifiers in the caller's own package. The id-mapping
 * methods take an id that is valid in the context from ContextUtils.getLockerContext and read its
 * entry name there. They then look up that name with a fixed type in the caller's package. The
 * resolve methods strip a "@layout/" or "@anim/" prefix before doing the same lookup.
 * getIdentifier is the shared lookup and returns 0 when nothing matches.
 */
package com.peldatia.locker.util;

import android.content.Context;

public class ResourcesUtil {
    private static final String ANIM_DEF = "@anim/";
    private static final String LAYOUT_DEF = "@layout/";
    public static final String DRAWABLE = "drawable";
    public static final String LAYOUT = "layout";
    public static final String ANIM = "anim";
    public static final String STRING = "string";
    public static final String ID = "id";

    /**
     * A null name gives 0 without querying Resources; Resources.getIdentifier also returns 0 on no
     * match, so callers must treat 0 as not found.
     */
    public static int getIdentifier(Context context, String name, String defType) {
        int resourceId = 0;

        if (name != null) {
            resourceId = context.getResources().getIdentifier(name, defType, context.getPackageName());
        }

        return resourceId;
    }

    /**
     * Example: an id whose entry name in the other context is "button_cancel" becomes this
     * package's string id for "button_cancel", or 0 if there is none. With no other context, the
     * input id comes back unchanged. getResourceEntryName throws Resources.NotFoundException for
     * an id unknown there.
     */
    public static int getStringResId(Context context, int lockerResourceId) {
        Context lockerContext = ContextUtils.getLockerContext(context);

        if (lockerContext != null) {
            String resourceEntryName = lockerContext.getResources().getResourceEntryName(lockerResourceId);
            lockerResourceId =  getIdentifier(context, resourceEntryName, STRING);
        }

        return lockerResourceId;
    }

    /**
     * Same mapping as getStringResId, but the name is looked up as an id resource.
     */
    public static int getResId(Context context, int lockerResourceId) {
        Context lockerContext = ContextUtils.getLockerContext(context);

        if (lockerContext != null) {
            String resourceEntryName = lockerContext.getResources().getResourceEntryName(lockerResourceId);
            lockerResourceId =  getIdentifier(context, resourceEntryName, ID);
        }

        return lockerResourceId;
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, DRAWABLE);
    }

    /**
     * Same mapping as getStringResId, but the name is looked up as a drawable.
     */
    public static int getDrawableResId(Context context, int lockerResourceId) {
        Context lockerContext = ContextUtils.getLockerContext(context);

        if (lockerContext != null) {
            String resourceEntryName = lockerContext.getResources().getResourceEntryName(lockerResourceId);
            lockerResourceId =  getIdentifier(context, resourceEntryName, DRAWABLE);
        }

        return lockerResourceId;
    }

    /**
     * @param layoutAttribute a string like "@layout/my_layout"
     */
    public static int resolveLayoutIdentifier(Context context, String layoutAttribute) {
        // An attribute that is null or lacks the "@layout/" prefix resolves to 0.
        String resourceName = parseResourceName(layoutAttribute, LAYOUT_DEF);

        return resourceName == null ? 0 : getIdentifier(context, resourceName, LAYOUT);
    }

    /**
     * @param animAttribute a string like "@anim/my_anim"
     */
    public static int resolveAnimIdentifier(Context context, String animAttribute) {
        String animResName = parseResourceName(animAttribute, ANIM_DEF);

        return animResName == null ? 0 : getIdentifier(context, animResName, ANIM);
    }
    
    static String parseResourceName(String attribute, String resourceDef) {
        String ret = null;
        
        if (attribute != null) {
            int idx = attribute.indexOf(resourceDef);
            if (idx >= 0) {
                ret = attribute.substring(resourceDef.length());
            }
        }
        
        return ret;
    }
}
