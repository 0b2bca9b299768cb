/*
 * Runs a drag-to-unlock lock screen: the user grabs a round controller and drags it within a
 * circle around its home spot, and the shortcut icons fan out along the free part of that circle.
 * Touch events update touchPoint and controllerState and request layout; onLayout then clamps the
 * touch through getModifiedTouchPoint, places the icons collapsed or expanded and moves the
 * controller. Releasing over an icon hands its index to doLaunchIcon, while forceLock and
 * forceUnlock switch between the full UI and a background-only view with the secure input panel.
 * Cached geometry is measured again after onSizeChanged, addLaunchIcon or clearLaunchIcons clears
 * it.
 */
package com.peldatia.locker.widget.unlock.drag;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.peldatia.locker.util.DisplayUtils;
import com.peldatia.locker.util.ResourcesUtil;
import com.peldatia.locker.widget.R;
import com.peldatia.locker.widget.SimpleAnimationListener;
import com.peldatia.locker.widget.background.Wallpaper;
import com.peldatia.locker.widget.unlock.UnlockLayout;

import roboguice.util.Ln;

/**
 * Drag 방식의 잠금 화면 UI
 */
public class DragUnlockLayout extends UnlockLayout {
    /**
     * Attribute names that init reads from the view's custom XML namespace; control_radius caps
     * the ring radius computed in onLayout.
     */
    private static final String ATTR_NAME_CONTROL_RADIUS = "control_radius";

    /**
     * Names the layout resource that addLaunchIcon inflates for each shortcut icon.
     */
    private static final String ATTR_NAME_SHORTCUT_LAYOUT = "shortcut_layout";

    /**
     * Names an animation resource that is replayed on the controller each time
     * showControllerRunnable shows it.
     */
    private static final String ATTR_NAME_CONTROL_ANIM = "control_anim";

    /**
     * Boolean attribute, false when absent, that enables the hit animation when the controller
     * reaches a new shortcut.
     */
    private static final String ATTR_NAME_STICKY_ANIM = "sticky_anim";

    private static final int DEFAULT_SECURITY_INPUT_VISIBILITY = INVISIBLE;

    /**
     * INIT keeps the controller at its home bounds with the icons collapsed; it is the only state
     * in which touch moves and releases are ignored.
     */
    private static final int CONTROLLER_STATE_INIT = 0;

    /**
     * MOVE lets the controller follow the clamped touch point while the icons stay expanded.
     */
    private static final int CONTROLLER_STATE_MOVE = 1;

    /**
     * MATCHED means the clamped touch is within hit distance of an icon; onLayout then does not
     * reposition the controller, and ACTION_UP launches that icon.
     */
    private static final int CONTROLLER_STATE_MATCHED = 2;

    /**
     * Secure input panel, possibly null; its Boolean tag decides whether openSecureInput shows it.
     */
    private ViewGroup secureInput;

    /**
     * Parent of the shortcut icon views; child index i is icon i in every loop bounded by
     * quickIconCount.
     */
    private ViewGroup shortcutGroup;

    /**
     * The draggable controller; its background may be an AnimationDrawable that plays while the
     * controller rests.
     */
    private ImageView controllerView;

    /**
     * Its children are hidden by showOnlyBackground and shown again by showNormal.
     */
    private ViewGroup contentsGroup;

    /**
     * Switched between its blurred and original images by showOnlyBackground and showNormal.
     */
    private Wallpaper background;

    /**
     * 터치 위치 좌표
     */
    private Point touchPoint = new Point();

    /**
     * controller의 초기 영역
     */
    private Rect controllerCenterBounds = null;

    /**
     * 아이콘 사이의 배치 각도 간격
     */
    private double radianAngle = 0;

    /**
     * 아이콘을 배치 할 radar 반경 (actual value)
     */
    private int actualRadius = 0;

    /**
     * 최대 표시 가능 반경값
     */
    private int controlRadius;

    /**
     * Icon Layout이 배치되어야 할 시작 각도 (1사분면의 시작점기준)
     */
    private double startRadianAngle = Math.PI;

    /**
     * available 한 area의 radian angle size
     */
    private double availableRadianAngle = .0;

    /**
     * 퀵아이콘 Layout
     */
    private int itemLayoutId;

    /**
     * 표시될 퀵아이콘 수
     */
    private int quickIconCount;

    /**
     * 동그라미 형태의 퀵 아이콘 표시 여부
     */
    private boolean shortcutExpanded = false;

    /**
     * Built once in onFinishInflate; its end calls doLock, and its duration also delays the
     * controller's return in showNormal.
     */
    private Animation slideOutFromTop;

    /**
     * Built once in onFinishInflate; its end calls doUnlock, so unlocking through openSecureInput
     * completes only after the panel has slid in.
     */
    private Animation slideInFromBottom;

    /**
     * Null when control_anim is absent or resolves to id 0.
     */
    private Animation controlIconAnimation;

    /**
     * Written by touch handling and resetControllerView, and read by onLayout and layoutShortcut
     * on the next layout pass.
     */
    private int controllerState = CONTROLLER_STATE_INIT;
    private boolean stickyAnim;
    /**
     * The icon the controller currently matches; its selected state follows the match, and it is
     * the icon launched on release.
     */
    private View currentMatchedShortcut;

    private LayoutAnimationController layoutAnimationController;

    /**
     * Inflation constructor; attrs must be non-null because init reads every attribute from it.
     */
    public DragUnlockLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragUnlockLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);

    }

    /**
     * Resolves the custom attributes once; a missing control_radius leaves controlRadius at 0,
     * which onLayout treats as no cap, and an itemLayoutId of 0 makes addLaunchIcon add nothing.
     */
    private void init(Context context, AttributeSet attrs) {
        final String namespace = "http://schemas.dodol.com/locker/res/com.peldatia.locker";
        String shortcutLayoutName = attrs.getAttributeValue(namespace, ATTR_NAME_SHORTCUT_LAYOUT);
        itemLayoutId = ResourcesUtil.resolveLayoutIdentifier(context, shortcutLayoutName);
        String radiusValue = attrs.getAttributeValue(namespace, ATTR_NAME_CONTROL_RADIUS);
        if (!TextUtils.isEmpty(radiusValue)) {
            controlRadius = DisplayUtils.resolveDimenAttribute(context, radiusValue);
        }

        String controlAnimValue = attrs.getAttributeValue(namespace, ATTR_NAME_CONTROL_ANIM);
        int anim = ResourcesUtil.resolveAnimIdentifier(context, controlAnimValue);
        if (anim != 0) {
            controlIconAnimation = AnimationUtils.loadAnimation(context, anim);
        }
        stickyAnim = attrs.getAttributeBooleanValue(namespace, ATTR_NAME_STICKY_ANIM, false);
    }

    /**
     * Looks up the named children after inflation; controllerView, contentsGroup, shortcutGroup
     * and background are used without null checks elsewhere, so the layout must contain them,
     * while secureInput may be missing.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        background = findViewById(ResourcesUtil.getResId(getContext(), R.id.unlock_background));
        secureInput = findViewById(ResourcesUtil.getResId(getContext(), R.id.unlock_security));
        shortcutGroup = findViewById(ResourcesUtil.getResId(getContext(), R.id.unlock_shortcut_group));
        controllerView = findViewById(ResourcesUtil.getResId(getContext(), R.id.unlock_controller));
        contentsGroup = findViewById(ResourcesUtil.getResId(getContext(), R.id.unlock_contents_group));

        if (controlIconAnimation != null) {
            // Attached with setAnimation rather than started. showControllerRunnable starts it
            // when the controller is shown again.
            controllerView.setAnimation(controlIconAnimation);
        }
        // Both slide animations are created once here and reused for every time the secure input
        // panel is shown or hidden.
        slideInFromBottom = createSlideInFromBottomAnimation();
        slideOutFromTop = createSlideOutFromTopAnimation();
    }

    /**
     * Clears the cached geometry; null bounds, a zero radius and a zero arc are the sentinels that
     * make the next onLayout measure them again.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        controllerCenterBounds = null;
        actualRadius = 0;
        startRadianAngle = Math.PI;
        availableRadianAngle = .0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int controllerWidth = controllerView.getMeasuredWidth();
        int controllerHeight = controllerView.getMeasuredHeight();

        // controller View 의 변경전의 중심 좌표를 측정한다.
        if (controllerCenterBounds == null) {
            // Captured only while null, so later passes that move the controller do not shift its
            // home spot; after a size change, the controller's position following super.onLayout
            // is taken again.
            controllerCenterBounds = new Rect(controllerView.getLeft(),
                    controllerView.getTop(), controllerView.getRight(),
                    controllerView.getBottom());
        }

        // 최대 표현 가능한 radar를 측정한다. ( controller View의 중심좌표 기준 )
        if (actualRadius == 0) {
            // 최대 표현 가능한 Radar 크기를 측정한다.
            actualRadius = (getMeasuredWidth() - controllerCenterBounds.width()) / 2;

            // radius 값의 설정에 따라 Icon 배치 각도가 달라짐
            if (controlRadius > 0) {
                // Example: a width of 720 and a controller width of 160 give (720 - 160) / 2 =
                // 280; with control_radius 200 the ring shrinks to 200, and with 0 it stays at
                // 280.
                actualRadius = Math.min(actualRadius, controlRadius);
            }
        }

        // 배치 가능한 radar 각도의 범위값을 미리 측정
        if (availableRadianAngle == 0) {
            // Runs whenever a size or icon change has reset the arc to zero, so the icon step
            // follows the current icon count.
            configureAvailableAngle();
        }
        // Icons are placed before the controller on every pass; layoutShortcut also runs the
        // collapse or expand animation when the state moves between INIT and the dragging states.
        layoutShortcut();

        int cLeft, cTop;
        // getModifiedTouchPoint returns a new Point, so setting it to the home center for INIT
        // leaves touchPoint itself unchanged.
        Point modifiedTouchPoint = getModifiedTouchPoint();
        if (controllerState == CONTROLLER_STATE_INIT) {
            // Init Position
            modifiedTouchPoint.set(controllerCenterBounds.centerX(), controllerCenterBounds.centerY());
            cLeft = controllerCenterBounds.left;
            cTop = controllerCenterBounds.top;
        } else {
            cLeft = modifiedTouchPoint.x - controllerWidth / 2;
            cTop = modifiedTouchPoint.y - controllerHeight / 2;
        }

        // In MATCHED the controller is not laid out here, so this pass does not move it toward the
        // touch point while it sits over an icon.
        if (controllerState != CONTROLLER_STATE_MATCHED) {
            controllerView.layout(cLeft, cTop, cLeft + controllerWidth,
                    cTop + controllerHeight);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posts a start for an animated controller background once the view is attached.
        if (hasControllerAnimDrawable()) {
            Ln.d("onAttachedToWindow -> ControllerAnimManagerRunnable");
            handler.post(new ControllerAnimManagerRunnable(true)); // Animation drawable이 적용되어 있는 경우 Animation start 처리를 담당한다
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Gaining focus posts a start, and losing it posts a stop, of the animated controller
        // background.
        if (hasControllerAnimDrawable()) {
            Ln.d("onWindowFocusChanged - ControllerAnimManagerRunnable");
            handler.post(new ControllerAnimManagerRunnable(hasWindowFocus));
        }
    }

    /**
     * @return Controller Animation Drawable 을 가지고 있는 지 여부 반환
     */
    private boolean hasControllerAnimDrawable() {
        // True only for an AnimationDrawable background; every cast of the background elsewhere in
        // the class runs after this check.
        Drawable controllerAnimDrawable = controllerView.getBackground();
        return controllerAnimDrawable != null && controllerAnimDrawable instanceof AnimationDrawable;
    }


    /**
     * Launch Icon Layout의 배치가 가능한 radar 각도의 범위값을 재산정 한다.
     */
    private void configureAvailableAngle() {
        // Each quadrant around the home bounds counts only when both sides it touches leave at
        // least actualRadius of room, and each adds π/2 to the arc. Because every quadrant needs
        // two sides, any set of fitting quadrants is contiguous, and the checks run clockwise on
        // screen from the upper left, so min ends at the arc's first angle.
        boolean canLeft = controllerCenterBounds.left >= actualRadius;
        boolean canTop = controllerCenterBounds.top >= actualRadius;
        boolean canRight = (getMeasuredWidth() - controllerCenterBounds.right) >= actualRadius;
        boolean canBottom = (getMeasuredHeight() - controllerCenterBounds.bottom) >= actualRadius;

        // -1 marks that no quadrant fitted; the exception below is thrown in that case.
        double min = -1, max = -1;
        availableRadianAngle = .0;
        // Example: a controller at the bottom centre with room to the left, top and right fits the
        // two upper quadrants, giving a start of π and an arc of π, so three icons sit left, above
        // and right.
        if (canLeft && canTop) {
            min = Math.PI;
            max = Math.PI / 2;
            availableRadianAngle += Math.PI / 2;
        }

        if (canRight && canTop) {
            // Extends the arc when the previous quadrant already ended at π/2; otherwise the arc
            // begins in this quadrant.
            if (max == Math.PI / 2) {
                max = 0;
            } else {
                min = Math.PI / 2;
                max = 0;
            }
            availableRadianAngle += Math.PI / 2;
        }

        if (canRight && canBottom) {
            if (max == 0) {
                max = Math.PI * 3 / 2;
            } else {
                min = 0;
                max = Math.PI * 3 / 2;
            }
            availableRadianAngle += Math.PI / 2;
        }

        if (canLeft && canBottom) {
            // For the lower left, min moves to 3π/2 unless the arc already reached it from the
            // lower right, so an arc covering the lower and upper left starts at the bottom and
            // runs through the left.
            if (max != Math.PI * 3 / 2) {
                min = Math.PI * 3 / 2;
            }
            availableRadianAngle += Math.PI / 2;
        }
        startRadianAngle = min;
        if (startRadianAngle == -1) {
            // Thrown from onLayout when no quadrant leaves room for the ring, for example when the
            // controller is within actualRadius of both the top and bottom edges.
            throw new RuntimeException("Controller View Position is wrong! correct it!!");
        }

        // A full circle divides by the icon count, so the last icon does not land on the first. A
        // partial arc divides by count - 1, so the first and last icons sit on the arc's two ends.
        // Example: π with 3 icons gives π/2, placing icons at π, π/2 and 0; a single icon sits at
        // the arc's start. The step uses quickIconCount as of this call and is recomputed after
        // onSizeChanged, addLaunchIcon or clearLaunchIcons clears availableRadianAngle.
        if (availableRadianAngle == (Math.PI * 2)) {
            radianAngle = availableRadianAngle / quickIconCount;
        } else {
            radianAngle = availableRadianAngle / Math.max(quickIconCount - 1, 1);
        }
    }

    /**
     * radar 모양의 최대 표현가능 반경 내에 있는 touch point 좌표값을 반환한다.
     */
    private Point getModifiedTouchPoint() {

        // Clamps the touch point to a circle of actualRadius around the controller's initial
        // center. y is negated so atan2 returns a math-convention angle, then negated back when
        // the point is rebuilt. Example: center (360, 900), touch (960, 900) and radius 280 give
        // (640, 900). Points inside the circle are returned unchanged.
        Point modifiedPoint = new Point(touchPoint.x, touchPoint.y);
        int x1 = touchPoint.x - controllerCenterBounds.centerX();
        int y1 = -(touchPoint.y - controllerCenterBounds.centerY());
        double distance = Math.sqrt(Math.pow(x1, 2) + Math.pow(y1, 2));

        if (distance > actualRadius) {
            double angle = Math.atan2(y1, x1);
            // The casts truncate toward zero, so a clamped point may sit up to a pixel inside the
            // ring.
            int x2 = (int) (actualRadius * Math.cos(angle));
            int y2 = (int) (actualRadius * Math.sin(angle));

            modifiedPoint.set(controllerCenterBounds.centerX() + x2, controllerCenterBounds.centerY() - y2);
        }

        return modifiedPoint;
    }

    /**
     * 모든 Launch Icon 들의 모습을 레이아웃 한다.
     */
    private void layoutShortcut() {
        // Runs on every layout pass; collapse and expand animate only when shortcutExpanded
        // changes, so repeated passes while dragging just place the icons again.
        if (controllerState == CONTROLLER_STATE_INIT) {
            // init
            collapseShortcut();
        } else if (controllerState == CONTROLLER_STATE_MOVE) {
            expandShortcut();
        } else if (controllerState == CONTROLLER_STATE_MATCHED) {
            expandShortcut();
        }
    }

    /**
     * Moves the matched icon halfway toward the raw touch point and back, 100 ms each way; an icon
     * centered at (500, 300) with a touch at (540, 340) shifts by (20, 20). The reverse repeat is
     * where the listener marks the icon selected.
     */
    private void startHitAnimation(int touchX, int touchY) {
        int startX = currentMatchedShortcut.getLeft() + currentMatchedShortcut.getWidth() / 2;
        int startY = currentMatchedShortcut.getTop() + currentMatchedShortcut.getHeight() / 2;

        TranslateAnimation moveInAnim = new TranslateAnimation(0, (touchX - startX) / 2, 0, (touchY - startY) / 2);
        moveInAnim.setDuration(100);
        moveInAnim.setRepeatCount(1);
        moveInAnim.setInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator);
        moveInAnim.setRepeatMode(Animation.REVERSE);
        moveInAnim.setAnimationListener(new IconHitAnimationListener(currentMatchedShortcut));

        currentMatchedShortcut.startAnimation(moveInAnim);
    }

    /**
     * Bound to one icon so its callbacks can tell whether the match has since moved elsewhere.
     */
    class IconHitAnimationListener implements Animation.AnimationListener {

        private final View icon;

        IconHitAnimationListener(View view) {
            icon = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Clears the selection only when the controller has left this icon by the end of the
            // bounce; a disabled icon keeps its state.
            if (currentMatchedShortcut != icon && icon.isEnabled()) {
                icon.setSelected(false);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Selects the icon at the turning point of the bounce only if it is still the current
            // match.
            if (icon != null && icon == currentMatchedShortcut) {
                icon.setSelected(true);
            }
        }
    }


    /**
     * 모든 Icon 들이 Controller 영역에 모여있는 형태
     */
    private void collapseShortcut() {
        // Places every icon at the home center; if the icons were expanded, each one is animated
        // from its ring spot, computed with the same step as in expandShortcut, back to the center
        // while fading, and then hidden.
        for (int i = 0; i < quickIconCount; i++) {
            View shortcutView = getLaunchIconView(i);
            int left = controllerCenterBounds.centerX() - shortcutView.getMeasuredWidth() / 2;
            int top = controllerCenterBounds.centerY() - shortcutView.getMeasuredHeight() / 2;
            shortcutView.layout(left, top, left + shortcutView.getMeasuredWidth(), top + shortcutView.getMeasuredHeight());
            if (shortcutExpanded) {
                int[] layout = calculateIconLayout(shortcutView, radianAngle * i);
                int xDelta = layout[0] - left;
                int yDelta = layout[1] - top;
                shortcutView.startAnimation(createCollapseAnimation(shortcutView, xDelta, 0, yDelta, 0));
                shortcutView.setVisibility(INVISIBLE);
            }
        }

        shortcutExpanded = false;
    }

    /**
     * 디스플레이 형태
     *
     * | 0(I) | (II)1 |
     * ---------------
     * | 3(III)(IV)2 |
     */
    private void expandShortcut() {

        // Places each icon on the ring; on the first pass after a collapse, each one is animated
        // outward from the home center with a fade-in.
        for (int i = 0; i < quickIconCount; i++) {
            View shortcutView = getLaunchIconView(i);
            int[] layout = calculateIconLayout(shortcutView, radianAngle * i);

            shortcutView.layout(layout[0], layout[1], layout[2], layout[3]);

            if (shortcutExpanded) {
                if (shortcutView.getVisibility() != View.VISIBLE) {
                    shortcutView.setVisibility(VISIBLE);
                }
            } else {
                // controller 중심에서 배치 위치로 애니메이션
                int xDelta = -(shortcutView.getLeft() + shortcutView.getWidth() / 2 - controllerCenterBounds.centerX());
                int yDelta = -(shortcutView.getTop() + shortcutView.getHeight() / 2 - controllerCenterBounds.centerY());
                shortcutView.startAnimation(createExpandAnimation(shortcutView, xDelta, 0, yDelta, 0));
                shortcutView.setVisibility(VISIBLE);
            }
        }

        shortcutExpanded = true;
    }

    private int[] calculateIconLayout(View icon, double step) {
        // Half the larger side, so every icon gets a square box of side 2w centered on its ring
        // point; a 96 x 80 icon gives w = 48.
        int w = Math.max(icon.getMeasuredWidth() / 2, icon.getMeasuredHeight() / 2);

        // Subtracting the step walks clockwise on screen from startRadianAngle, and y is
        // subtracted below because screen y grows downward. Example: start π, step π/2, radius 280
        // around (360, 900) gives icon 1 the angle π/2, the center (360, 620) and the box (312,
        // 572, 408, 668).
        double radianAngle = startRadianAngle - step;

        int x = (int) (actualRadius * Math.cos(radianAngle));
        int y = (int) (actualRadius * Math.sin(radianAngle));

        int iconCenterX = controllerCenterBounds.centerX() + x;
        int iconCenterY = controllerCenterBounds.centerY() - y;

        int left = iconCenterX - w;
        int top = iconCenterY - w;
        int right = iconCenterX + w;
        int bottom = iconCenterY + w;

        return new int[]{left, top, right, bottom};

    }

    /**
     * 이 뷰에서 Touch Event 를 처리합니다.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN, ACTION_MOVE, ACTION_UP and ACTION_CANCEL change the state. A
        // cancelled drag resets the controller as an unmatched release does. A down outside the
        // controller returns super's result. Once the controller is grabbed, every event is
        // consumed so the rest of the gesture keeps arriving here.
        touchPoint.set((int) event.getX(), (int) event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Grabbing requires a touch within the circle inscribed in the controller's
                // current bounds.
                if (isControllerTouched()) {
                    controllerState = CONTROLLER_STATE_MOVE;
                    if (hasControllerAnimDrawable()) {
                        // The animated background is hidden and stopped while dragging;
                        // startBackgroundAnimation restores it on release or reset.
                        controllerView.getBackground().setAlpha(0);
                        ((AnimationDrawable)controllerView.getBackground()).stop(); // Drawable Animation Stop 처리를 담당한다.
                    }
                    controllerView.setPressed(true);
                    // The layout pass this requests expands the icons and moves the controller to
                    // the clamped touch.
                    requestLayout();
                } else {
                    controllerState = CONTROLLER_STATE_INIT;
                    // If super returns false for this down, Android stops delivering the rest of
                    // the gesture to this view.
                    return super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (controllerState != CONTROLLER_STATE_INIT) {
                    // Matching uses the clamped point, so dragging past the ring still reaches the
                    // icons on it.
                    View matchShortcutView = getMatchedShortcut();
                    if (matchShortcutView == null) {
                        // Leaving every icon clears the selection, enables the controller again
                        // and requests layout so it follows the finger.
                        controllerState = CONTROLLER_STATE_MOVE;
                        if (currentMatchedShortcut != null){
                            currentMatchedShortcut.setSelected(false);
                        }
                        controllerView.setEnabled(true);
                        currentMatchedShortcut = null;
                        requestLayout();
                    } else {
                        // No layout is requested while matched, so the controller does not move;
                        // only a change to a different icon swaps the selection, may start the
                        // bounce and disables the controller.
                        controllerState = CONTROLLER_STATE_MATCHED;
                        if (currentMatchedShortcut != matchShortcutView) {
                            if (currentMatchedShortcut != null){
                                currentMatchedShortcut.setSelected(false);
                            }
                            currentMatchedShortcut = matchShortcutView;
                            if (stickyAnim) {
                                startHitAnimation(touchPoint.x, touchPoint.y);
                            }
                            controllerView.setEnabled(false);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (controllerState != CONTROLLER_STATE_INIT) {
                    if (controllerState == CONTROLLER_STATE_MATCHED) {
                        // controllerState stays MATCHED after the launch; resetControllerView,
                        // reached from forceLock and reset, returns it to INIT.
                        doLaunchIcon(indexOfLaunchIcon(currentMatchedShortcut));
                    } else {
                        // An unmatched release sends the controller home, collapses the icons on
                        // the next layout and restarts the animated background.
                        controllerState = CONTROLLER_STATE_INIT;
                        startBackgroundAnimation();
                        controllerView.setPressed(false);
                        requestLayout();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetControllerView();
                break;
            default:
                break;
        }
        return true; // event will be consumed
    }

    /**
     * Paired with endBackgroundAnimation: the frames run at alpha 255 while the controller rests,
     * and are stopped at alpha 0 otherwise.
     */
    private void startBackgroundAnimation() {
        if (hasControllerAnimDrawable()) {
            ((AnimationDrawable) controllerView.getBackground()).start();
            controllerView.getBackground().setAlpha(255);
        }
    }

    private void endBackgroundAnimation() {
        if (hasControllerAnimDrawable()) {
            ((AnimationDrawable) controllerView.getBackground()).stop();
            controllerView.getBackground().setAlpha(0);
        }
    }

    private View getMatchedShortcut() {
        // The view width is the starting best distance; the nearest icon whose center lies within
        // its hit distance wins, and on a tie the lower index is kept.
        double distance = getWidth();
        View hitView = null;
        for (int i = 0; i < quickIconCount; i++) {
            View shortcutView = getLaunchIconView(i);
            double viewDistance = measureDistanceFromTouch(shortcutView);
            // Half the icon's smaller side plus half the controller's home width; a 96 x 96 icon
            // and a 160 px controller give 48 + 80 = 128 px.
            int hitDistance = Math.min(shortcutView.getWidth() / 2, shortcutView.getHeight() / 2)
                    + controllerCenterBounds.width() / 2;
            if (viewDistance < hitDistance && distance > viewDistance) {
                distance = viewDistance;
                hitView = shortcutView;
            }
        }
        return hitView;
    }

    private double measureDistanceFromTouch(View shortcutView) {
        // The touch is clamped again for each icon, so distances are measured from the point where
        // the controller is drawn while dragging.
        Point point = getModifiedTouchPoint();
        int xDistance = point.x - (shortcutView.getLeft() + shortcutView.getWidth() / 2);
        int yDistance = point.y - (shortcutView.getTop() + shortcutView.getHeight() / 2);
        return Math.sqrt(Math.pow(xDistance, 2) + Math.pow(yDistance, 2));
    }

    private boolean isControllerTouched() {
        // Uses the controller's current bounds, not its home bounds.
        int cx = controllerView.getLeft() + controllerView.getWidth() / 2;
        int cy = controllerView.getTop() + controllerView.getHeight() / 2;
        double distance = Math.sqrt(Math.pow(touchPoint.x - cx, 2) + Math.pow(touchPoint.y - cy, 2));

        return distance <= Math.min(controllerView.getWidth() / 2, controllerView.getHeight() / 2);
    }

    /**
     * Offsets are relative to the icon's new ring layout, so moving from (xFrom, yFrom) to zero
     * starts the icon at the controller center; the shared interpolator accelerates the move and
     * the fade together over 200 ms.
     */
    private Animation createExpandAnimation(final View view, float xFrom, float xTo, float yFrom, float yTo) {
        // 펼쳐질 때, 이동거리 및 투명도 애니메이션
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateInterpolator(1.5f));
        animationSet.setDuration(200);
        animationSet.addAnimation(new TranslateAnimation(xFrom, xTo, yFrom, yTo));
        animationSet.addAnimation(new AlphaAnimation(0, 1));
        animationSet.setFillBefore(true);
        return animationSet;
    }

    /**
     * Runs from the ring offset to the center while fading out over 200 ms, and hides the view
     * again when it ends.
     */
    private Animation createCollapseAnimation(final View view, float xFrom, float xTo, float yFrom, float yTo) {
        // 원복될 때, 이동거리 및 투명도 애니메이션
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateInterpolator(1.5f));
        animationSet.setDuration(200);
        animationSet.addAnimation(new TranslateAnimation(xFrom, xTo, yFrom, yTo));
        animationSet.addAnimation(new AlphaAnimation(1, 0));
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(INVISIBLE);
            }
        });
        return animationSet;
    }

    /**
     * The vertical move is RELATIVE_TO_SELF, so a 600 px panel starts 600 px below its place and
     * fades in as it rises.
     */
    private Animation createSlideInFromBottomAnimation() {
        // 애니메이션 그룹
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(500);
        // 이동
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        // 투명도
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);

        animationSet.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                doUnlock();
            }
        });
        return animationSet;
    }

    /**
     * The reverse of the slide-in: from its place down one own height while fading out.
     */
    private Animation createSlideOutFromTopAnimation() {
        // 애니메이션 그룹
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(500);
        // 이동
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
        // 투명도
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);

        animationSet.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                doLock();
            }
        });
        return animationSet;
    }

    private void resetControllerView() {
        // Returns the controller to rest: enabled again after a match disabled it, unpressed,
        // background frames restarted, and a layout pass that collapses the icons and sends it
        // home.
        controllerState = CONTROLLER_STATE_INIT;
        controllerView.setEnabled(true);
        controllerView.setPressed(false);
        startBackgroundAnimation();
        requestLayout();
    }

    @Override
    public void forceLock() {
        // Restores the full UI first; showNormal posts the delayed return of the controller.
        showNormal();

        // Locking starts only from an unlocked or unlocking state.
        if (isUnlockedState() || isUnlockingState()) {
            doStartLocking();
        }

        resetControllerView();

        // The slide-out's end is what calls doLock here, so that call happens only when the panel
        // was visible.
        if (secureInput != null && secureInput.getVisibility() == VISIBLE) {
            secureInput.startAnimation(slideOutFromTop);
            secureInput.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void forceUnlock() {
        // Shows only the blurred background and stops the controller frames before unlocking
        // starts.
        showOnlyBackground(true);
        endBackgroundAnimation();

        if (isLockedState() || isLockingState()) {
            doStartUnlocking();
        }
        // When a secure input is needed, the end of its slide-in calls doUnlock.
        openSecureInput();
    }

    public void showOnlyBackground(boolean isBlur) {
        if (isBlur) {
            background.showBlur();
        } else {
            background.showOriginal();
        }
        // Acts only while something is still visible; removing the pending showControllerRunnable
        // stops a delayed show from showNormal from bringing the controller back over the bare
        // background.
        if (contentsGroup.getVisibility() == VISIBLE || controllerView.getVisibility() == VISIBLE || shortcutGroup.getVisibility() == VISIBLE) {
            int contentViewCount = contentsGroup.getChildCount();
            for (int i = 0; i < contentViewCount; i++) {
                View contentView = contentsGroup.getChildAt(i);
                contentView.setVisibility(GONE);
            }
            if (handler != null) handler.removeCallbacks(showControllerRunnable);
            controllerView.clearAnimation();
            shortcutGroup.setVisibility(GONE);
            controllerView.setVisibility(GONE);
        }
    }

    /**
     * Posted by showNormal with the slide-out duration of 500 ms as its delay, so the controller
     * returns after the secure input has slid away and replays controlIconAnimation.
     */
    private Runnable showControllerRunnable = new Runnable() {
        @Override
        public void run() {
            controllerView.setVisibility(VISIBLE);
            if (controlIconAnimation != null) {
                controllerView.startAnimation(controlIconAnimation);
            }
        }
    };

    public void showNormal() {
        background.showOriginal();
        // Acts only when any part is hidden; the icon group returns at once while the controller
        // waits for showControllerRunnable.
        if (contentsGroup.getVisibility() != VISIBLE || controllerView.getVisibility() != VISIBLE || shortcutGroup.getVisibility() != VISIBLE) {

            int contentViewCount = contentsGroup.getChildCount();
            for (int i = 0; i < contentViewCount; i++) {
                View contentView = contentsGroup.getChildAt(i);
                contentView.setVisibility(VISIBLE);
            }

            shortcutGroup.setVisibility(VISIBLE);

            handler.postDelayed(showControllerRunnable, slideOutFromTop.getDuration());
        }
    }

    @Override
    public void reset() {
        Ln.d("reset");
        // reset controller state
        resetControllerView();
        // hide secure input view
        if (secureInput != null) {
            // Hiding the panel directly means forceLock below skips its slide-out, so that
            // animation does not run during reset.
            secureInput.setVisibility(INVISIBLE);
        }
        forceLock();
        // The superclass reset runs last, after this view is back in its locked look.
        super.reset();
    }

    @Override
    protected int indexOfLaunchIcon(View icon) {
        // Returns -1 for a view that is not in the group.
        return shortcutGroup.indexOfChild(icon);
    }

    private View getLaunchIconView(int index) {
        // Valid for 0 to quickIconCount - 1; addLaunchIcon and clearLaunchIcons update the count
        // together with the group's children.
        return shortcutGroup.getChildAt(index);
    }

    @Override
    public void addLaunchIcon(int index, Drawable icon) {
        if (itemLayoutId != 0) {
            // Inflated with this view as parent only for layout params and not attached; it is
            // added to shortcutGroup at index and stays invisible until expandShortcut shows it.
            ViewGroup item = (ViewGroup) LayoutInflater.from(getContext()).inflate(itemLayoutId, this, false);
            ImageView imageView = item.findViewById(ResourcesUtil.getResId(getContext(), R.id.quick_icon));
            item.setVisibility(View.INVISIBLE);
            imageView.setImageDrawable(icon);
            shortcutGroup.addView(item, index);
            quickIconCount++;
            // Clearing the arc makes the next onLayout compute the step again for the new count.
            availableRadianAngle = .0;
            Ln.d("add launch icon. total : %d", quickIconCount);
        }
    }

    @Override
    public void clearLaunchIcons() {
        shortcutGroup.removeAllViews();
        quickIconCount = 0;
        // Zeroing the count and the arc together keeps the layout loops from reading removed
        // children.
        availableRadianAngle = .0;
    }

    @Override
    protected void onLaunchIcon(int iconPos) {
        // hide shortcut icon
        // show secure input
        showOnlyBackground(true);
        // Hides the foreground and brings up the secure input before the superclass handles the
        // launch.
        openSecureInput();
        super.onLaunchIcon(iconPos);
    }

    private boolean needSecureInput() {
        // The tag, when set, must be a Boolean; a missing panel or tag means no secure input.
        return secureInput == null ? false : (secureInput.getTag() != null ? (Boolean) secureInput.getTag() : false);
    }

    private void openSecureInput() {
        if (secureInput != null && secureInput.getVisibility() != VISIBLE && needSecureInput()) {
            secureInput.startAnimation(slideInFromBottom);
            secureInput.setVisibility(VISIBLE);
        }
    }

    @Override
    public View getSecureInput() {
        return secureInput;
    }

    /**
     * Starts or stops the controller's AnimationDrawable later through handler; it is posted only
     * after hasControllerAnimDrawable has returned true.
     */
    private class ControllerAnimManagerRunnable implements Runnable{
        boolean start = false;

        private ControllerAnimManagerRunnable(boolean animStart) {
            Ln.d("ControllerAnimManagerRunnable %s", animStart);
            start = animStart;
        }

        @Override
        public void run() {
            if (controllerView != null) {
                Drawable controllerAnimDrawable = controllerView.getBackground();
                if (start) {
                    Ln.d("ControllerAnimManagerRunnable, Is start? %s", ((AnimationDrawable) controllerAnimDrawable).isRunning());
                    ((AnimationDrawable)controllerAnimDrawable).start();
                } else {
                    Ln.d("ControllerAnimManagerRunnable, Is start? %s", ((AnimationDrawable) controllerAnimDrawable).isRunning());
                    ((AnimationDrawable)controllerAnimDrawable).stop();
                }
            }
        }

    }
}
