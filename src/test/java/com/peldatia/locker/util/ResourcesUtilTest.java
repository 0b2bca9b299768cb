/*
 * Checks ResourcesUtil's name lookups, where 0 means not found, and its mapping of locker ids in
 * two states: with no locker installed ids come back unchanged, and after installLocker ids are
 * mapped through their entry name and resource type. installLocker is also used by other tests
 * that need a locker context.
 */
package com.peldatia.locker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;

import com.peldatia.locker.widget.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Resources by name, and locker ids mapped to this package's. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesUtilTest {
    /**
     * An id with no entry in these resources: without a locker it passes through unchanged, with
     * one the lookup throws.
     */
    private static final int UNKNOWN_ID = 0x7f05ffff;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Installs a locker app whose resources are this build's resource APK, so that the locker
     * knows the same entry names.
     */
    public static void installLocker(Context context) throws IOException {
        PackageInfo locker = new PackageInfo();
        locker.packageName = "com.peldatia.locker";
        locker.applicationInfo = new ApplicationInfo();
        locker.applicationInfo.packageName = locker.packageName;
        // Resolved from the current directory, so the build must have produced its resource APK
        // under target before the tests run.
        locker.applicationInfo.sourceDir = new File("target/resources.ap_").getAbsolutePath();
        locker.applicationInfo.publicSourceDir = locker.applicationInfo.sourceDir;
        // Each call gives the package a fresh temporary data directory of its own.
        locker.applicationInfo.dataDir = Files.createTempDirectory("locker").toString();
        shadowOf(context.getPackageManager()).installPackage(locker);
    }

    private String entryName(int id) {
        return context.getResources().getResourceEntryName(id);
    }

    @Test
    public void namesResolveInThisPackage() {
        assertEquals("bg_wallpaper_1", entryName(ResourcesUtil.getDrawable(context, "bg_wallpaper_1")));
        assertEquals(0, ResourcesUtil.getDrawable(context, "bg_wallpaper_9"));
        // A null name yields 0 rather than an exception.
        assertEquals(0, ResourcesUtil.getIdentifier(context, null, ResourcesUtil.ID));

        assertEquals("drag_unlock_icon",
                entryName(ResourcesUtil.resolveLayoutIdentifier(context, "@layout/drag_unlock_icon")));
        // Only a value with the "@layout/" prefix resolves; a bare name, a null, or a layout
        // prefix given to the anim lookup all give 0.
        assertEquals(0, ResourcesUtil.resolveLayoutIdentifier(context, "drag_unlock_icon"));
        assertEquals(0, ResourcesUtil.resolveLayoutIdentifier(context, null));
        assertEquals(0, ResourcesUtil.resolveAnimIdentifier(context, "@layout/drag_unlock_icon"));
        assertEquals(0, ResourcesUtil.resolveAnimIdentifier(context, "@anim/missing"));
    }

    @Test
    public void withoutLockerIdsStayAsTheyAre() {
        // The test application has no locker package installed, so the locker context is null.
        assertNull(ContextUtils.getLockerContext(context));

        assertEquals(UNKNOWN_ID, ResourcesUtil.getResId(context, UNKNOWN_ID));
        assertEquals(R.id.unlock_background, ResourcesUtil.getStringResId(context, R.id.unlock_background));
        assertEquals(R.id.unlock_background, ResourcesUtil.getDrawableResId(context, R.id.unlock_background));
    }

    @Test
    public void withLockerIdsMapByEntryName() throws IOException {
        installLocker(context);
        assertNotNull(ContextUtils.getLockerContext(context));

        // The locker's resources are this same APK, so mapping by entry name returns the very id
        // passed in.
        assertEquals(R.id.unlock_background, ResourcesUtil.getResId(context, R.id.unlock_background));
        int appName = context.getResources().getIdentifier("app_name", ResourcesUtil.STRING, context.getPackageName());
        assertEquals(appName, ResourcesUtil.getStringResId(context, appName));
        // The same entry name, looked up as another type, is not found.
        assertEquals(0, ResourcesUtil.getStringResId(context, R.id.unlock_background));
        assertEquals(0, ResourcesUtil.getDrawableResId(context, R.id.unlock_background));
        // An id the locker cannot name makes getResId throw instead of returning 0.
        assertThrows(Resources.NotFoundException.class, () -> ResourcesUtil.getResId(context, UNKNOWN_ID));
    }
}
