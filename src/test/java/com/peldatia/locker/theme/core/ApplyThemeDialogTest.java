/*
 * Each test starts ThemeActivity, takes its Apply dialog and leaves it one way: confirming starts
 * the locker with this theme's package and finishes, cancelling and the back key dismiss and
 * finish, and pausing only dismisses.
 */
package com.peldatia.locker.theme.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldatia.locker.LockerExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Applying the theme and declining it, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class ApplyThemeDialogTest {
    private ActivityController<ThemeActivity> controller;
    private ThemeActivity activity;
    private Dialog dialog;

    @Before
    public void launch() {
        // The controller is kept so a test can drive later lifecycle steps such as pause.
        controller = Robolectric.buildActivity(ThemeActivity.class).setup();
        activity = controller.get();
        dialog = LockerExample.applyDialog(activity);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void confirmStartsTheLockerWithThisTheme() {
        assertEquals("Locker Theme", ((TextView) dialog.findViewById(R.id.theme_title)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.theme_icon_launcher)).getDrawable());

        dialog.findViewById(R.id.dialog_positive_button).performClick();

        // getNextStartedActivity hands back the intent the activity started, or null when none
        // was, which the cancel test relies on.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertEquals(Uri.parse("dodollocker://"), intent.getData());
        assertTrue(intent.hasCategory(Intent.CATEGORY_DEFAULT));
        assertEquals("com.peldatia.locker", intent.getPackage());
        // Flags are compared exactly, so any additional flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
        // The extra carries the theme app's own package name.
        assertEquals(activity.getPackageName(), intent.getStringExtra("theme.package.name"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelDismissesAndFinishes() {
        dialog.findViewById(R.id.dialog_negative_button).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backKeyDismissesAndFinishes() {
        // A back key down event on the dialog gives the same result as the negative button.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pausingDismissesTheDialog() {
        controller.pause();

        assertFalse(dialog.isShowing());
        // Pausing dismisses the dialog without finishing, unlike the other three exits.
        assertFalse(activity.isFinishing());
    }
}
