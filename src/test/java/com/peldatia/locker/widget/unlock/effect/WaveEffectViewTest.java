/*
 * Tests for the wave effect view. The first drives its private renderer through the
 * surface-created, surface-changed and draw-frame callbacks, using a GL10 proxy that logs each
 * call as text. It asserts call order at fixed positions and reads back the vertex buffer the
 * renderer hands to OpenGL. The second counts requestRender calls to show that a touch down asks
 * for a frame and a move or up does not.
 */
package com.peldatia.locker.widget.unlock.effect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.peldatia.locker.LockerExample;
import com.peldatia.locker.widget.R;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wave effect's renderer, driven with a GL10 that records the calls. */
@RunWith(RobolectricTestRunner.class)
public class WaveEffectViewTest {
    /**
     * Any fixed number works, as long as the bind calls can be matched against it.
     */
    private static final int TEXTURE = 7;
    private final List<String> calls = new ArrayList<String>();
    /**
     * The buffer last given to glVertexPointer, read back after drawing.
     */
    private FloatBuffer vertices;

    /** Records each call as its name and number arguments; glGenTextures hands out TEXTURE. */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> {
                StringBuilder call = new StringBuilder(method.getName());
                // Methods with no arguments get null args. Number arguments print their value and
                // all others print as an underscore.
                for (Object arg : args == null ? new Object[0] : args) {
                    call.append(' ').append(arg instanceof Number ? arg : "_");
                }
                if (method.getName().equals("glGenTextures")) {
                    ((int[]) args[1])[(Integer) args[2]] = TEXTURE;
                } else if (method.getName().equals("glVertexPointer")) {
                    // The fourth argument of glVertexPointer is the vertex buffer.
                    vertices = (FloatBuffer) args[3];
                }
                calls.add(call.toString());
                // Null is the result for void GL calls.
                return null;
            });

    @Test
    public void rendererLoadsTheWallpaperTextureAndDrawsTheSquare() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup contents = LockerExample.showLockScreen(activity, new LockerExample.CallbackLog())
                .findViewById(R.id.unlock_contents_group);
        Field field = WaveEffectView.class.getDeclaredField("renderer");
        field.setAccessible(true);
        // The wave view is the second child of the contents group, and its renderer is read from a
        // private field.
        WaveEffectView.WaveEffectRenderer renderer = (WaveEffectView.WaveEffectRenderer) field.get(contents.getChildAt(1));

        renderer.onSurfaceCreated(gl, null);
        // One texture, the array shown as an underscore, offset 0.
        assertEquals("glGenTextures 1 _ 0", calls.get(0));
        assertEquals("glBindTexture " + GL10.GL_TEXTURE_2D + " " + TEXTURE, calls.get(1));
        // The calls at positions 2 and 3 are not checked.
        assertEquals("glEnable " + GL10.GL_TEXTURE_2D, calls.get(4));

        calls.clear();
        renderer.onSurfaceChanged(gl, 320, 240);
        assertEquals("glViewport 0 0 320 240", calls.get(0));
        assertEquals("glMatrixMode " + GL10.GL_PROJECTION, calls.get(1));
        // Only the method name is compared, because the frustum's float bounds depend on the
        // aspect ratio.
        assertEquals("glFrustumf", calls.get(3).split(" ")[0]);

        calls.clear();
        renderer.onDrawFrame(gl);
        assertEquals("glBindTexture " + GL10.GL_TEXTURE_2D + " " + TEXTURE, calls.get(3));
        // Four vertices from index 0 drawn as one triangle strip.
        assertEquals("glDrawArrays " + GL10.GL_TRIANGLE_STRIP + " 0 4", calls.get(9));
        float[] corners = new float[12];
        // The buffer is read from its current position, 12 floats, which is four xyz corners.
        vertices.get(corners);
        // The corners run bottom-left, top-left, bottom-right, top-right, so the strip forms two
        // triangles covering the square from -1 to 1.
        assertArrayEquals(new float[] {-1, -1, 0, -1, 1, 0, 1, -1, 0, 1, 1, 0}, corners, 0f);
    }

    @Test
    public void onlyATouchDownAsksForAFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] frames = new int[1];
        // An anonymous subclass with null attributes, whose requestRender only counts.
        WaveEffectView view = new WaveEffectView(activity, null) {
            @Override
            public void requestRender() {
                frames[0]++;
            }
        };
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 40, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, 40, 0));
        // Down, move and up give one frame, so only the down requested a render.
        assertEquals(1, frames[0]);
    }
}
