/*
 * Robolectric tests that drive the drag lock screen with synthetic touches and check where the
 * controller and shortcut icons end up, which views show, and which callbacks reach the log. Each
 * touch is followed by 300 ms of idle looper time, so animations and posted work finish before the
 * asserts run. Positions are checked through view centres against the controller's centre and a
 * ring radius. That radius is the lock screen's width minus the controller's width, halved. The
 * last test inflates its own layouts at fixed sizes to cover the full circle of four icons and the
 * case where the layout is too short.
 */
package com.peldatia.locker.widget.unlock.drag;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.peldatia.locker.LockerExample;
import com.peldatia.locker.widget.R;
import com.peldatia.locker.widget.unlock.UnlockLayout;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Drag to unlock, and force unlock, lock and reset; the ring's rules. */
@RunWith(RobolectricTestRunner.class)
public class DragUnlockLayoutTest {
    /**
     * Keeps the names of the lock screen's callbacks in call order, shared by all steps of one
     * test.
     */
    private final LockerExample.CallbackLog log = new LockerExample.CallbackLog();
    private Activity activity;
    private DragUnlockLayout lockScreen;
    private View controller;
    private ViewGroup icons;
    private View secureInput;
    private View blurView;
    private int centerX, centerY, radius;

    @Before
    public void showLockScreen() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        lockScreen = LockerExample.showLockScreen(activity, log);
        // Runs anything already posted, so the views have their laid-out positions before they are
        // read.
        idle(0);
        controller = lockScreen.findViewById(R.id.unlock_controller);
        icons = lockScreen.findViewById(R.id.unlock_shortcut_group);
        secureInput = lockScreen.getSecureInput();
        // The blur view is taken as the second child of the background group.
        blurView = ((ViewGroup) lockScreen.findViewById(R.id.unlock_background)).getChildAt(1);
        centerX = centerX(controller);
        centerY = centerY(controller);
        // A worked example: a 320 px wide screen with an 80 px controller gives a radius of 120,
        // so the icons sit 120 px from the controller's centre.
        radius = (lockScreen.getWidth() - controller.getWidth()) / 2;
    }

    private static void idle(int millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int centerX(View view) {
        return (view.getLeft() + view.getRight()) / 2;
    }

    private static int centerY(View view) {
        return (view.getTop() + view.getBottom()) / 2;
    }

    private static void touch(View view, int action, int x, int y) {
        // A down time of 0 with the current uptime as event time; x and y are in the lock screen's
        // own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        // Gives the touch's animations time to end before the caller asserts.
        idle(300);
    }

    private static void layout(View view, int width, int height) {
        // Exact measure specs force the given size whatever the layout parameters ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void releasingOnAnIconUnlocksWithIt() {
        // Shortcut icons stay hidden until a drag starts.
        assertEquals(View.INVISIBLE, icons.getChildAt(0).getVisibility());

        touch(lockScreen, MotionEvent.ACTION_DOWN, centerX, centerY);
        // Room above and on both sides: the icons spread over the top half-circle, left to right.
        View left = icons.getChildAt(0);
        View right = icons.getChildAt(1);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(Arrays.asList(centerX - radius, centerY, centerX + radius, centerY),
                Arrays.asList(centerX(left), centerY(left), centerX(right), centerY(right)));

        // Moving 5 px off the right icon's centre still selects it and disables the controller, so
        // a near miss counts as a hit.
        touch(lockScreen, MotionEvent.ACTION_MOVE, centerX(right) + 5, centerY(right) - 5);
        assertTrue(right.isSelected());
        assertFalse(left.isSelected());
        assertFalse(controller.isEnabled());

        touch(lockScreen, MotionEvent.ACTION_UP, centerX(right), centerY(right));
        assertEquals(UnlockLayout.STATE_UNLOCKED, lockScreen.getLockState());
        assertEquals(View.VISIBLE, blurView.getVisibility());
        assertEquals(View.VISIBLE, secureInput.getVisibility());
        assertEquals(View.GONE, controller.getVisibility());
        // Extra idle time before the callbacks are read. Icon 1 is the right one, and its callback
        // comes before the plain unlock callback.
        idle(300);
        assertEquals(Arrays.asList("onUnlockedWithIcon 1", "onUnlocked"), log.calls);
    }

    @Test
    public void releasingElsewhereSnapsBackAndCollapses() {
        touch(lockScreen, MotionEvent.ACTION_DOWN, centerX, centerY);

        // Inside the ring the controller follows the finger; beyond it, it stays on the ring.
        touch(lockScreen, MotionEvent.ACTION_MOVE, centerX, centerY - radius / 2);
        // Half a radius up is inside the ring, so the controller's centre matches the finger
        // exactly.
        assertEquals(centerY - radius / 2, centerY(controller));
        touch(lockScreen, MotionEvent.ACTION_MOVE, centerX, 0);
        // y = 0 lies beyond the ring, so the controller stops radius pixels above its start.
        assertEquals(Arrays.asList(centerX, centerY - radius), Arrays.asList(centerX(controller), centerY(controller)));

        touch(lockScreen, MotionEvent.ACTION_UP, centerX, 0);
        assertEquals(Arrays.asList(centerX, centerY), Arrays.asList(centerX(controller), centerY(controller)));
        assertEquals(View.INVISIBLE, icons.getChildAt(0).getVisibility());
        assertEquals(View.INVISIBLE, secureInput.getVisibility());
        assertTrue(lockScreen.isLockedState());
        // Snapping back fires no callback at all.
        assertTrue(log.calls.isEmpty());
    }

    @Test
    public void ringFollowsIconsAddedOrClearedAfterLayout() {
        // The icon is added after layout, so the ring must place it on the next drag without a new
        // layout pass.
        lockScreen.addLaunchIcon(2, new ColorDrawable(0));
        touch(lockScreen, MotionEvent.ACTION_DOWN, centerX, centerY);
        // Three icons over the top half-circle: left, top and right.
        assertEquals(Arrays.asList(centerX - radius, centerY, centerX, centerY - radius, centerX + radius, centerY),
                Arrays.asList(centerX(icons.getChildAt(0)), centerY(icons.getChildAt(0)), centerX(icons.getChildAt(1)),
                        centerY(icons.getChildAt(1)), centerX(icons.getChildAt(2)), centerY(icons.getChildAt(2))));
        // Releasing at the start point unlocks nothing, which readies the screen for the second
        // drag.
        touch(lockScreen, MotionEvent.ACTION_UP, centerX, centerY);

        // A single icon on a half-circle sits at the arc's start.
        lockScreen.clearLaunchIcons();
        lockScreen.addLaunchIcon(0, new ColorDrawable(0));
        touch(lockScreen, MotionEvent.ACTION_DOWN, centerX, centerY);
        assertEquals(Arrays.asList(centerX - radius, centerY), Arrays.asList(centerX(icons.getChildAt(0)), centerY(icons.getChildAt(0))));
    }

    @Test
    public void forceUnlockForceLockAndReset() {
        lockScreen.forceUnlock();
        // The state changes at once; the listener hears of it on the UI thread's next turn.
        assertEquals(UnlockLayout.STATE_UNLOCKING, lockScreen.getLockState());
        assertTrue(log.calls.isEmpty());
        idle(600);
        // After 600 ms both callbacks have arrived, in start-then-end order.
        assertEquals(Arrays.asList("onStartUnlocking", "onUnlocked"), log.calls);
        assertEquals(View.VISIBLE, secureInput.getVisibility());
        assertEquals(View.VISIBLE, blurView.getVisibility());

        lockScreen.forceLock();
        idle(600);
        // Locking appends its own start and end callbacks without removing the earlier ones.
        assertEquals(Arrays.asList("onStartUnlocking", "onUnlocked", "onStartLocking", "onLocked"), log.calls);
        assertEquals(View.INVISIBLE, secureInput.getVisibility());
        assertEquals(View.INVISIBLE, blurView.getVisibility());
        assertEquals(View.VISIBLE, controller.getVisibility());

        lockScreen.forceUnlock();
        idle(600);
        // Clears the unlock callbacks so that only what reset causes is checked.
        log.calls.clear();
        lockScreen.reset();
        idle(600);
        assertTrue(lockScreen.isLockedState());
        assertEquals(View.INVISIBLE, secureInput.getVisibility());
        // Reset from the unlocked state reports the same two callbacks as forceLock.
        assertEquals(Arrays.asList("onStartLocking", "onLocked"), log.calls);
    }

    @Test
    public void ringUsesEveryQuarterWithRoomAndNeedsOne() {
        // Inflated with no parent, so only the explicit layout calls below give it a size.
        DragUnlockLayout centered = (DragUnlockLayout) LayoutInflater.from(activity).inflate(R.layout.theme_layout, null);
        ColorDrawable[] drawables = new ColorDrawable[4];
        for (int i = 0; i < 4; i++) {
            drawables[i] = new ColorDrawable(i);
            centered.addLaunchIcon(i, drawables[i]);
        }
        View middle = centered.findViewById(R.id.unlock_controller);
        ((FrameLayout.LayoutParams) middle.getLayoutParams()).gravity = Gravity.CENTER;
        layout(centered, 320, 480);
        int x = centerX(middle), y = centerY(middle), r = (320 - middle.getWidth()) / 2;
        touch(centered, MotionEvent.ACTION_DOWN, x, y);
        // A second layout after the down places the icons the drag has just shown.
        layout(centered, 320, 480);

        // Room on every side: a full circle, from the left clockwise.
        ViewGroup ring = centered.findViewById(R.id.unlock_shortcut_group);
        // Centres in ring order: left, top, right, bottom.
        int[] expected = {x - r, y, x, y - r, x + r, y, x, y + r};
        for (int i = 0; i < 4; i++) {
            View icon = ring.getChildAt(i);
            assertEquals(Arrays.asList(expected[2 * i], expected[2 * i + 1]), Arrays.asList(centerX(icon), centerY(icon)));
            // Each icon's image view holds the same drawable instance that was added at its index.
            assertSame(drawables[i], ((ImageView) icon.findViewById(R.id.quick_icon)).getDrawable());
        }

        centered.clearLaunchIcons();
        assertEquals(0, ring.getChildCount());

        // Too short for the ring above or below the controller.
        DragUnlockLayout flat = (DragUnlockLayout) LayoutInflater.from(activity).inflate(R.layout.theme_layout, null);
        // Any RuntimeException thrown during measure or layout passes, so neither the type nor the
        // message is pinned.
        assertThrows(RuntimeException.class, () -> layout(flat, 320, 100));
    }
}
