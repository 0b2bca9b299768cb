/*
 * Inflates the theme's lock screen on a fresh activity and watches its Wallpaper background, whose
 * first child shows the original photo and second the blur. Photos arrive asynchronously, so
 * checks go through waitForPhotos, which sleeps to let background work run and idles the main
 * looper to deliver results. The tests cover the two bundled wallpapers alternating, photo
 * settings in the theme's and the locker's preferences, and the private next-index choice reached
 * by reflection.
 */
package com.peldatia.locker.widget.background;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.peldatia.locker.LockerExample;
import com.peldatia.locker.util.ContextUtils;
import com.peldatia.locker.util.ResourcesUtilTest;
import com.peldatia.locker.util.WallpaperHelper;
import com.peldatia.locker.widget.R;
import com.peldatia.locker.widget.background.Wallpaper.PreferedPhoto;
import com.peldatia.locker.widget.background.Wallpaper.PreferedPhotos;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Bundled wallpapers and photo settings; the order the photos take. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * Top-left pixel colours the test expects of the two bundled wallpapers.
     */
    private static final int BG_WALLPAPER_1 = 0xff3949ab;
    private static final int BG_WALLPAPER_2 = 0xff00897b;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new instance per test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private Wallpaper wallpaper;
    private ImageView originalView;
    private ImageView blurView;

    private void showLockScreen() {
        wallpaper = LockerExample.showLockScreen(activity, new LockerExample.CallbackLog())
                .findViewById(R.id.unlock_background);
        originalView = (ImageView) wallpaper.getChildAt(0);
        blurView = (ImageView) wallpaper.getChildAt(1);
    }

    private static Bitmap bitmap(ImageView view) {
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static int color(ImageView view) {
        Bitmap bitmap = bitmap(view);
        // 0 stands for no image yet, so waitForPhotos(0) waits for any original whose top-left
        // pixel is not 0.
        return bitmap == null ? 0 : bitmap.getPixel(0, 0);
    }

    /** Runs the UI thread until the blur, and an original other than the one before, show. */
    private void waitForPhotos(int previousColor) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; the sleep gives worker threads time and
        // idle runs what they post back to the UI thread.
        for (int i = 0; i < 500 && (bitmap(blurView) == null || color(originalView) == previousColor); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(bitmap(blurView) != null && color(originalView) != previousColor);
    }

    private String photoFile(int color) throws Exception {
        File file = folder.newFile();
        // Every pixel gets one colour, so an averaging blur returns that same colour and a blurred
        // copy can be matched to its photo by colour.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void bundledWallpapersTakeTurnsAndBlur() throws Exception {
        showLockScreen();
        waitForPhotos(0);
        int first = color(originalView);
        assertTrue(first == BG_WALLPAPER_1 || first == BG_WALLPAPER_2);
        // Same colour but a distinct bitmap of the same width: the blur is a copy, not the
        // original shown twice.
        assertEquals(first, color(blurView));
        assertNotSame(bitmap(originalView), bitmap(blurView));
        assertEquals(bitmap(originalView).getWidth(), bitmap(blurView).getWidth());
        // The blur view starts hidden; showBlur and showOriginal toggle its visibility.
        assertEquals(View.INVISIBLE, blurView.getVisibility());

        wallpaper.showBlur();
        assertEquals(View.VISIBLE, blurView.getVisibility());
        wallpaper.showOriginal();
        assertEquals(View.INVISIBLE, blurView.getVisibility());

        wallpaper.reloadPhotos();
        waitForPhotos(first);
        int second = color(originalView);
        // With two bundled wallpapers each reload switches to the other, so the third load is back
        // at the first.
        assertEquals(first == BG_WALLPAPER_1 ? BG_WALLPAPER_2 : BG_WALLPAPER_1, second);
        assertEquals(second, color(blurView));
        wallpaper.reloadPhotos();
        waitForPhotos(second);
        assertEquals(first, color(originalView));
    }

    @Test
    public void photoSettingsNameTheEnabledPhotos() throws Exception {
        // With the locker installed, getLockerDefaultSharedPreferences writes to the locker's
        // preferences instead of falling back to this app's own.
        ResourcesUtilTest.installLocker(activity);
        PreferedPhotos defaults = new PreferedPhotos();
        defaults.addDefaultPhoto(new PreferedPhoto(photoFile(Color.RED), photoFile(Color.GREEN), true, true));
        defaults.addDefaultPhoto(new PreferedPhoto(photoFile(Color.YELLOW), false, true));
        PreferedPhotos user = new PreferedPhotos();
        user.addUserPhoto(new PreferedPhoto(photoFile(Color.BLUE), true, false));
        ContextUtils.getThemeSharedPreferences(activity).edit()
                .putString("widget_wallpaper_source_default", WallpaperHelper.makePreferedPhotos(defaults)).commit();
        ContextUtils.getLockerDefaultSharedPreferences(activity).edit()
                .putString("widget_wallpaper_source_user", WallpaperHelper.makePreferedPhotos(user)).commit();
        showLockScreen();

        // The disabled yellow photo never shows; red has a stored blur (green), blue is blurred here.
        Map<Integer, Integer> blurOfPhoto = new HashMap<Integer, Integer>();
        int previous = 0;
        // Two rounds for the two enabled photos; each wait needs an original other than the
        // previous one, so the rounds must see red and blue.
        for (int i = 0; i < 2; i++) {
            waitForPhotos(previous);
            previous = color(originalView);
            blurOfPhoto.put(previous, color(blurView));
            assertNotSame(bitmap(originalView), bitmap(blurView));
            wallpaper.reloadPhotos();
        }
        Map<Integer, Integer> expected = new HashMap<Integer, Integer>();
        expected.put(Color.RED, Color.GREEN);
        expected.put(Color.BLUE, Color.BLUE);
        // Map equality ignores order, so the photos may show in either order.
        assertEquals(expected, blurOfPhoto);
    }

    @Test
    public void nextIndexWrapsInOrderAndNeverRepeatsWhenShuffled() throws Exception {
        showLockScreen();
        Method next = Wallpaper.class.getDeclaredMethod("findNextIndex", int.class, int.class, boolean.class);
        next.setAccessible(true);

        // When the second argument is 0 the result is -1, shuffled or not.
        assertEquals(-1, next.invoke(wallpaper, 0, 0, false));
        assertEquals(-1, next.invoke(wallpaper, 0, 0, true));
        assertEquals(2, next.invoke(wallpaper, 1, 3, false));
        assertEquals(0, next.invoke(wallpaper, 2, 3, false));
        // In order, (1, 3) gives 2, (2, 3) wraps to 0, and (7, 3) also gives 0.
        assertEquals(0, next.invoke(wallpaper, 7, 3, false));
        // Shuffled results are random, so they are checked 20 times: the first argument does not
        // come back when another index exists, but (0, 1) returns 0.
        for (int i = 0; i < 20; i++) {
            assertEquals(0, next.invoke(wallpaper, 1, 2, true));
            assertEquals(0, next.invoke(wallpaper, 0, 1, true));
            int shuffled = (Integer) next.invoke(wallpaper, 1, 3, true);
            assertTrue(shuffled == 0 || shuffled == 2);
        }
    }
}
