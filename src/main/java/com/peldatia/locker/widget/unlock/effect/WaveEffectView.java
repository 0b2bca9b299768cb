/*
 * Shows a wallpaper drawable as a texture on a square, using OpenGL ES 1.x fixed-function calls.
 * The view owns the renderer, and the renderer owns the Square. When the surface is created, the
 * bitmap is uploaded as a texture. When the size changes, a perspective projection is set. Each
 * frame clears the buffers and draws the square 20 units back. Render mode is when-dirty, so
 * frames are drawn only on surface events and on touch-down, which records the touch point and
 * calls requestRender.
 */
package com.peldatia.locker.widget.unlock.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.peldatia.locker.util.ResourcesUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WaveEffectView extends GLSurfaceView {

	private WaveEffectRenderer renderer;
	/**
	 * Coordinates of the last touch-down in view pixels, cut to int.
	 */
	private Point point = new Point();
	
	public WaveEffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		renderer = new WaveEffectRenderer(context);
		setRenderer(renderer);
		// Must come after setRenderer, since GLSurfaceView requires a renderer before the render
		// mode can be set.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		setFocusableInTouchMode(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN : {
			point.set((int) event.getX(), (int) event.getY());
			requestRender();
			break;
		}
		}
		
		return super.onTouchEvent(event);
	}

	/**
	 * GLSurfaceView calls these methods on its own GL thread, not the UI thread.
	 */
	class WaveEffectRenderer implements GLSurfaceView.Renderer {
		private final Context context;
		private Square square;
		
		public WaveEffectRenderer(Context context) {
			this.context = context;
			square = new Square();
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// The texture is loaded here because a GL context exists only from this point. A
			// recreated context calls this again and so reloads the texture.
			square.loadGLTexture(gl, context);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glShadeModel(GL10.GL_SMOOTH);
			gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
			gl.glClearDepthf(1.0f);
			gl.glEnable(GL10.GL_DEPTH_TEST);
			gl.glDepthFunc(GL10.GL_LEQUAL);
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glViewport(0, 0, width, height);
			
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// A 45 degree vertical field of view with aspect width/height, clipping between 0.1
			// and 100 units.
			GLU.gluPerspective(gl, 45.0f, (float) width / height, 0.1f, 100.0f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			gl.glLoadIdentity();
			// At distance 20, a 45 degree view is 2*20*tan(22.5°), about 16.6 units tall, so the
			// 2-unit square covers roughly 12% of the height.
			gl.glTranslatef(0.0f, 0.0f, -20.0f);
			square.draw(gl);
		}
		
	}
	static class Square {
		private float vertices[];
		private float texture[];
		private int[] textures = new int[1];
		
		private FloatBuffer vertexBuffer;
		private FloatBuffer textureBuffer;
		
		public Square() {
			// Corners in triangle-strip order: bottom-left, top-left, bottom-right, top-right,
			// which gives two triangles that share the diagonal.
			vertices = new float[]{
					-1.0f, -1.0f, 0.0f,
					-1.0f, 1.0f, 0.0f,
					1.0f, -1.0f, 0.0f,
					1.0f, 1.0f, 0.0f
			};
			// The v coordinate is flipped against y, since bitmap row 0 is the top, so the image
			// shows upright.
			texture = new float[] {
					0f, 1f,
					0f, 0f,
					1f, 1f,
					1f, 0f
			};

			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4); //(# of coordinate values * 4 bytes per float)
			// Native byte order lets GL read the floats directly.
			byteBuffer.order(ByteOrder.nativeOrder());
			vertexBuffer = byteBuffer.asFloatBuffer();
			vertexBuffer.put(vertices);
			// Rewinds the buffer so GL reads from the first coordinate.
			vertexBuffer.position(0);
			
			byteBuffer = ByteBuffer.allocateDirect(texture.length * 4);
			byteBuffer.order(ByteOrder.nativeOrder());
			textureBuffer = byteBuffer.asFloatBuffer();
			textureBuffer.put(texture);
			textureBuffer.position(0);
		}
		
		/**
		 * Loads the theme's first bundled wallpaper into textures[0].
		 */
		public void loadGLTexture(GL10 gl, Context context) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					ResourcesUtil.getDrawable(context, "bg_wallpaper_1"));

			gl.glGenTextures(1, textures, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
			// Nearest filtering when the texture is shrunk, linear when it is enlarged.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

			// texImage2D has already copied the pixels into GL, so the bitmap's memory can be
			// freed.
			bitmap.recycle();
		}
		
		public void draw(GL10 gl) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
			
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glFrontFace(GL10.GL_CW);
			
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
			
			// The array holds 12 floats, so the count is 12 / 3 = 4 vertices.
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
			
			// Turns the client arrays off again so later drawing does not inherit them.
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
	}
}
