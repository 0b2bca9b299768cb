package com.peldatia.locker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.peldatia.locker.theme.core.ApplyThemeDialog;

/**
 * Contexts and preferences of this theme and of the locker app that shows it.
 */
public class ContextUtils {

    /**
     * The locker app's package context, or null when the locker is not installed.
     */
    public static Context getLockerContext(Context context) {
        try {
            return context.createPackageContext(ApplyThemeDialog.PACKAGE_LOCKER, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static SharedPreferences getThemeSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The locker's default preferences, or this context's own when there is no locker.
     */
    public static SharedPreferences getLockerDefaultSharedPreferences(Context context) {
        Context lockerContext = getLockerContext(context);
        return PreferenceManager.getDefaultSharedPreferences(lockerContext != null ? lockerContext : context);
    }
}
