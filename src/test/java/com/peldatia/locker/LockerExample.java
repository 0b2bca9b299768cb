/*
 * Plays both apps' parts under Robolectric and prints what they show: one test opens the theme
 * launcher's Apply dialog, the other inflates the theme layout as the locker would and then
 * unlocks it. The static helpers are shared with other tests: applyDialog fetches the dialog by
 * the tag ThemeActivity shows it under, showLockScreen must run on an activity before anything
 * reads the lock screen, and CallbackLog records lock-state callbacks in the order they arrive.
 */
package com.peldatia.locker;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.peldatia.locker.theme.core.ApplyThemeDialog;
import com.peldatia.locker.theme.core.ThemeActivity;
import com.peldatia.locker.widget.R;
import com.peldatia.locker.widget.unlock.UnlockLayout;
import com.peldatia.locker.widget.unlock.drag.DragUnlockLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: starts the theme app as Android does, and does the locker app's part with the
 * theme's lock screen, printing what they show. Run it with
 * mvn -B test -Dtest=LockerExample
 */
@RunWith(RobolectricTestRunner.class)
public class LockerExample {

    @Test
    public void startThemeApp() {
        // setup() takes the activity through create, start and resume, so the dialog shown from
        // onCreate exists by the time it is looked up.
        Dialog dialog = applyDialog(Robolectric.buildActivity(ThemeActivity.class).setup().get());

        System.out.println("Apply dialog: " + ((TextView) dialog.findViewById(com.peldatia.locker.theme.core.R.id.theme_title)).getText()
                + " [" + ((Button) dialog.findViewById(com.peldatia.locker.theme.core.R.id.dialog_negative_button)).getText() + "]"
                + " [" + ((Button) dialog.findViewById(com.peldatia.locker.theme.core.R.id.dialog_positive_button)).getText() + "]");
    }

    @Test
    public void showLockScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragUnlockLayout lockScreen = showLockScreen(activity, new CallbackLog());
        // Runs the tasks waiting on the main looper before the wallpaper is read.
        shadowOf(getMainLooper()).idle();

        // The background's first child is the ImageView holding the original wallpaper, and the
        // hex of its top-left pixel tells which one loaded.
        Bitmap wallpaper = ((BitmapDrawable) ((ImageView) ((ViewGroup) lockScreen
                .findViewById(R.id.unlock_background)).getChildAt(0)).getDrawable()).getBitmap();
        System.out.println("Wallpaper: " + wallpaper.getWidth() + "x" + wallpaper.getHeight()
                + " #" + Integer.toHexString(wallpaper.getPixel(0, 0)));
        System.out.println("Launch icons: " + ((ViewGroup) lockScreen.findViewById(R.id.unlock_shortcut_group)).getChildCount());
        System.out.println("Locked: " + lockScreen.isLockedState());
        lockScreen.forceUnlock();
        // forceUnlock may leave work queued, so the main looper's clock is advanced by a second to
        // run tasks due within it before the state is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Unlocked: " + lockScreen.isUnlockedState());
    }

    /** The Apply dialog that ThemeActivity shows. */
    public static Dialog applyDialog(ThemeActivity activity) {
        // The fragment is found by the same tag ThemeActivity passes to show; if it is absent the
        // cast gives null and getDialog throws NullPointerException.
        return ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ApplyThemeDialog.class.getSimpleName())).getDialog();
    }

    /**
     * What the locker does with a theme: initialises ImageLoader, inflates the theme's layout
     * into its activity, adds its launch icons, asks for the secure input and listens.
     */
    public static DragUnlockLayout showLockScreen(Activity activity, UnlockLayout.OnLockStateChangedListener listener) {
        // ImageLoader is set up before inflating because BackgroundLayout.initialized runs from
        // onFinishInflate, during the inflate call itself.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
        // Inflated with no parent, so the root's layout params come from setContentView later.
        DragUnlockLayout lockScreen = (DragUnlockLayout) LayoutInflater.from(activity).inflate(R.layout.theme_layout, null);
        lockScreen.addLaunchIcon(0, new ColorDrawable(Color.RED));
        lockScreen.addLaunchIcon(1, new ColorDrawable(Color.BLUE));
        lockScreen.getSecureInput().setTag(true);
        lockScreen.setOnLockStateChangedListener(listener);
        activity.setContentView(lockScreen);
        return lockScreen;
    }

    /** Prints each lock-state callback, and keeps them in order. */
    public static class CallbackLog implements UnlockLayout.OnLockStateChangedListener {
        /**
         * Public and in arrival order, so a caller can check the sequence of callbacks after
         * driving the lock screen.
         */
        public final List<String> calls = new ArrayList<String>();

        private void log(String call) {
            System.out.println("Lock state: " + call);
            calls.add(call);
        }

        @Override public void onLocked() { log("onLocked"); }
        @Override public void onStartUnlocking() { log("onStartUnlocking"); }
        @Override public void onStartLocking() { log("onStartLocking"); }
        @Override public void onUnlocked() { log("onUnlocked"); }
        @Override public void onUnlockedWithIcon(int iconIndex) { log("onUnlockedWithIcon " + iconIndex); }
    }
}
