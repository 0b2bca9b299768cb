/*
 * Draws the text through a three-color linear gradient whose middle color sweeps across the view,
 * then pauses and sweeps again. Colors, sweep length and pause are read from XML attributes in a
 * custom namespace at construction. Attaching, or regaining window focus, starts a Handler-driven
 * frame loop; each tick turns elapsed time into dx, invalidates, and onDraw rebuilds the shader
 * around dx. Losing focus or detaching clears animationStart and drops pending callbacks, which
 * ends the loop.
 */
package com.peldatia.locker.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;

import com.peldatia.locker.widget.WidgetTextView;

/**
 * 애니메이션이 적용되는 텍스트를 보여준다. 
 */
public class GradientText extends WidgetTextView {
	private final static String ATTR_START_COLOR 	= "startColor";
	private final static String ATTR_MID_COLOR 		= "midColor";
	private final static String ATTR_END_COLOR 		= "endColor";
	private final static String ATTR_DURATION		= "duration";
	private final static String ATTR_OFFSET 		= "offset";
	
	/**
	 * The delay in ms between frames, about 30 per second.
	 */
	private final static int FRAME_DELAY_MS = 33;
	
	/**
	 * Start, middle and end colors, in the order that matches the three gradient positions built
	 * in onDraw.
	 */
	private int[] colorSet = new int[3];
	private int duration;
	private int offset;
	private boolean animationStart;
	private long animationTime;
	/**
	 * Progress of the current sweep as elapsed time divided by duration, from 0 up to 1.
	 */
	private float dx;
	private Handler handler;

	public GradientText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GradientText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		colorSet[0] = readColorAttribute(attrs, ATTR_START_COLOR, Color.BLACK);
		colorSet[1] = readColorAttribute(attrs, ATTR_MID_COLOR, Color.WHITE);
		colorSet[2] = readColorAttribute(attrs, ATTR_END_COLOR, Color.BLACK);

		// Sweep length in ms; offset is the pause in ms before the next sweep starts. Both default
		// to 300.
		duration = attrs.getAttributeIntValue("http://schemas.dodol.com/locker/res/com.peldatia.locker", ATTR_DURATION, 300);
		offset = attrs.getAttributeIntValue("http://schemas.dodol.com/locker/res/com.peldatia.locker", ATTR_OFFSET, 300);
		handler = new Handler();
	}

	private int readColorAttribute(AttributeSet attrs, String attrName, int defaultColor) {
		String colorValue = attrs.getAttributeValue("http://schemas.dodol.com/locker/res/com.peldatia.locker", attrName);
		
		if(colorValue != null) {
			// Color.parseColor accepts forms like "#RRGGBB" or color names and throws
			// IllegalArgumentException for anything else.
			return Color.parseColor(colorValue);
		} else {
			return defaultColor;
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		animationStart = true;
		startAnimation();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		
		if(hasWindowFocus) {
			// Skips the restart when attach has already started a loop, so two loops never run at
			// once.
			if(!animationStart) {
				animationStart = true;
				startAnimation();
			}
		} else {
			animationStart = false;
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		animationStart = false;
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The gradient runs from -width to 2*width, so position p lands at x = -width + 3*width*p;
		// with dx 0.5 the stops are 0.3, 0.5 and 0.7, and the middle color sits at x = 0.5*width.
		float[] positions = {dx - 0.2f, dx, dx + 0.2f};
		Shader textShader= new LinearGradient(-getWidth(), 0.0f, getWidth() * 2, 0, colorSet, positions, Shader.TileMode.CLAMP); 
		getPaint().setShader(textShader);
		super.onDraw(canvas);
	}
	
	private void startAnimation() {
		animationTime = AnimationUtils.currentAnimationTimeMillis();
		doAnimation();
	}
	
	private void doAnimation() {
		// The loop ends once focus loss or detach clears this flag and removes the pending
		// runnables, so a regained focus never leaves an old loop running beside the new one.
		if(animationStart) {
			long currentTime = AnimationUtils.currentAnimationTimeMillis();
			int diffTime = (int) (currentTime - animationTime);
			
			// Once a sweep is over, no frame is drawn; the loop waits offset ms, then
			// startAnimation resets the start time.
			if(diffTime > duration) {
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						startAnimation();
					}
				}, offset);
			} else {
				// For example, with duration 300 and diffTime 150, dx is 0.5, and at 33 ms per
				// frame one sweep takes about ten frames.
				dx = (float) diffTime / duration;
				invalidate();
				
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						doAnimation();
					}
				}, FRAME_DELAY_MS);
			}
		}
	}
}
