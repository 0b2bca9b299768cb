/*
 * Robolectric tests for the gradient text's timing. They read its private fields by reflection and
 * move the paused main looper's clock forward, so each sampled dx shows where the sweep stands
 * after a known time. The first test walks one full cycle, then checks that losing focus or the
 * window freezes dx. The second counts posted messages to show that a quick focus toggle leaves a
 * single frame loop.
 */
package com.peldatia.locker.widget.text;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.peldatia.locker.LockerExample;
import com.peldatia.locker.widget.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The gradient sweeps over duration, waits offset and sweeps again while attached and focused. */
@RunWith(RobolectricTestRunner.class)
public class GradientTextTest {
    private ViewGroup contents;
    private GradientText text;

    @Before
    public void showLockScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        contents = LockerExample.showLockScreen(activity, new LockerExample.CallbackLog())
                .findViewById(R.id.unlock_contents_group);
        text = (GradientText) contents.getChildAt(0);
    }

    /**
     * Reads one of the text's private fields by name, so a renamed field fails with
     * NoSuchFieldException rather than giving a wrong value.
     */
    private Object field(String name) throws Exception {
        Field field = GradientText.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(text);
    }

    /** The sweep's position after the clock moves on by millis. */
    private float dxAfter(int millis) throws Exception {
        // idleFor runs every message that falls due within millis, so the text's posted frames run
        // and update dx before it is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        return (Float) field("dx");
    }

    @Test
    public void sweepsWaitsAndStopsWithoutFocusOrWindow() throws Exception {
        // theme_layout: startColor, midColor, endColor #808080, #ffffff, #808080; 1500 ms, 500 ms.
        assertArrayEquals(new int[] {0xff808080, 0xffffffff, 0xff808080}, (int[]) field("colorSet"));
        assertEquals(1500, field("duration"));
        assertEquals(500, field("offset"));

        // 750 ms is half of the 1500 ms sweep, so dx lies just below 0.5.
        float half = dxAfter(750);
        assertTrue(half > 0.45f && half < 0.5f);
        // At 1510 ms the 1500 ms sweep is over, so dx is near its end.
        float end = dxAfter(760);
        assertTrue(end > 0.95f);
        // At 1960 ms the clock is inside the 500 ms wait from 1500 to 2000, so dx holds exactly.
        assertEquals(end, dxAfter(450), 0f);
        // At 2110 ms the second sweep is 110 ms in, so dx is about 0.07.
        assertTrue(dxAfter(150) < 0.1f);

        text.onWindowFocusChanged(false);
        // The 40 ms let any frame already posted run before the frozen value is sampled, so the
        // next second must change nothing.
        float stopped = dxAfter(40);
        assertEquals(stopped, dxAfter(1000), 0f);

        text.onWindowFocusChanged(true);
        assertTrue(dxAfter(300) > 0.1f);

        contents.removeView(text);
        float detached = dxAfter(40);
        assertEquals(detached, dxAfter(1000), 0f);
    }

    @Test
    public void focusLostAndRegainedWithinAFrameKeepsOneLoop() throws Exception {
        final int[] posts = {0};
        Field handler = GradientText.class.getDeclaredField("handler");
        handler.setAccessible(true);
        // Handler's post and sendMessage variants all pass through sendMessageAtTime, so this
        // counts every frame the text schedules.
        handler.set(text, new Handler() {
            @Override
            public boolean sendMessageAtTime(Message message, long uptimeMillis) {
                posts[0]++;
                return super.sendMessageAtTime(message, uptimeMillis);
            }
        });
        text.onWindowFocusChanged(false);
        dxAfter(40);
        text.onWindowFocusChanged(true);
        dxAfter(10);
        text.onWindowFocusChanged(false);
        text.onWindowFocusChanged(true);
        // Only posts made after the toggles count.
        posts[0] = 0;
        // One loop posts a frame each 33 ms.
        dxAfter(330);
        // 330 ms at one frame each 33 ms is 10 posts, and a second loop still running would double
        // the count.
        assertEquals(10, posts[0]);
    }
}
