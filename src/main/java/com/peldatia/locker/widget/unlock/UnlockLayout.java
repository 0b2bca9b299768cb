/*
 * Abstract lock-screen container that tracks one of four lock states and reports changes to a
 * single listener. Subclasses drive the transitions through doStartUnlocking, doUnlock,
 * doLaunchIcon, doStartLocking and doLock. Each of these sets lockState at once, then posts the
 * listener call on handler, so the listener runs later, after the current call returns. doUnlock
 * and doLaunchIcon also run an overridable hook synchronously before posting. Subclasses supply
 * the secure input view, forced lock and unlock, and launch icon management.
 */
package com.peldatia.locker.widget.unlock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.peldatia.locker.widget.WidgetFrameLayout;

/**
 * 위젯이나 아이콘등을 자식뷰로 가질수 있는 잠금화면 레이아웃
 *
 */
public abstract class UnlockLayout extends WidgetFrameLayout {
	/**
	 * 락아웃이 닫힌 상태
	 */
	public static final int STATE_LOCKED = 0;
	
	/**
	 * 락아웃이 열리고 있는 상태
	 */
	public static final int STATE_UNLOCKING = 1;
	
	/**
	 * 락아웃이 열린 상태
	 */
	public static final int STATE_UNLOCKED = 2;
	
	/**
	 * 락아웃이 닫히고 있는 상태
	 */
	public static final int STATE_LOCKING = 3;

	/**
	 * 락아웃의 상태변경 이벤트의 리스너 인터페이스
	 *
	 */
	public interface OnLockStateChangedListener {
		/**
		 * 핸들러를 이용해 UI스레드에서 호출된다.
		 */
		void onLocked();

		/**
		 * 핸들러를 이용해 UI스레드에서 호출된다.
		 */
		void onStartUnlocking();

		/**
		 * 핸들러를 이용해 UI스레드에서 호출된다.
		 */
		void onStartLocking();
		
		/**
		 * 핸들러를 이용해 UI스레드에서 호출된다.
		 */
		void onUnlocked();
		
		/**
		 * 사용자가 화면의 아이콘을 선택해서 열린 경우 입니다. 
		 * 핸들러를 이용해 UI스레드에서 호출된다.
		 * @param iconIndex 아이콘의 순서
		 */
		void onUnlockedWithIcon(int iconIndex);
	}

	/**
	 * Read when each posted runnable runs, not when it is posted, so a listener replaced or
	 * cleared in between sees the change.
	 */
	protected OnLockStateChangedListener onLockStateChangedListener;
	/**
	 * Stays null in edit mode, and vibrate then does nothing.
	 */
	private Vibrator vibrator;
	
	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so the listener
	 * callbacks run on whichever thread built this view.
	 */
	protected Handler handler = new Handler();
	
	/**
	 * 락아웃의 상태
	 */
	protected int lockState = STATE_LOCKED;
	
	/**
	 * 락아웃을 여는 애니메이션의 속도를 빠르게 설정한다.
	 */
	protected boolean fastAnimationEnabled = false;

	public UnlockLayout(Context context) {
		this(context, null);
	}

	public UnlockLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UnlockLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// In a layout editor preview no system service is looked up, which leaves vibrator null.
		if (!isInEditMode()) {
			vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
			lockState = STATE_LOCKED;
		}
	}

	public abstract View getSecureInput();

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	protected void vibrate(long milliseconds) {
		if (vibrator != null) {
			vibrator.vibrate(milliseconds);
		}
	}

	/**
	 * Only one listener is kept; a new one replaces the old, and null turns callbacks off.
	 */
	public void setOnLockStateChangedListener(
			OnLockStateChangedListener onLockStateChangedListener) {
		this.onLockStateChangedListener = onLockStateChangedListener;
	}

	/**
	 * 잠금화면을 해제한다.
	 */
	protected void doUnlock() {
		// The state is set before the hook and before the posted callback, so both already see
		// isUnlockedState as true.
		lockState = STATE_UNLOCKED;
		Log.d("test", "onUnlocked");
		// The hook runs synchronously, so it always comes before the listener's onUnlocked.
		onUnlock();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onLockStateChangedListener != null) {
					onLockStateChangedListener.onUnlocked();
				}
			}
		});
	}
	/**
	 * 아이콘과 함께 해제한다. 
	 */
	protected void doLaunchIcon(final int iconPos) {
		// Unlike doUnlock, this reports onUnlockedWithIcon with the icon position and never calls
		// onUnlocked.
		lockState = STATE_UNLOCKED;
		Log.d("test", "onUnlockedWithIcon");
		onLaunchIcon(iconPos);
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (onLockStateChangedListener != null) {
					onLockStateChangedListener.onUnlockedWithIcon(iconPos);
				}
			}
		});
	}
	
	/**
	 * Empty hooks that subclasses override to react inside the unlock call itself.
	 */
	protected void onUnlock() {
		
	}
	protected void onLaunchIcon(int iconIndex) {
		
	}

	/**
	 * Unlike the unlock paths, no synchronous hook runs here; only the posted onLocked reaches
	 * outside code.
	 */
	protected void doLock() {
		lockState = STATE_LOCKED;
		Log.d("test", "onLocked");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onLockStateChangedListener != null) {
					onLockStateChangedListener.onLocked();
				}
			}
		});
	}

	protected void doStartUnlocking() {
		lockState = STATE_UNLOCKING;
		Log.d("test", "onStartUnlocking");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onLockStateChangedListener != null) {
					onLockStateChangedListener.onStartUnlocking();
				}
			}
		});
	}
	
	protected void doStartLocking() {
		lockState = STATE_LOCKING;
		Log.d("test", "doStartLocking");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onLockStateChangedListener != null) {
					onLockStateChangedListener.onStartLocking();
				}
			}
		});
	}

	/**
	 * 잠금화면을 닫힌 락 상태로 돌린다.
	 */
	public void reset() {
		// Posts onLocked every time, even when the layout is already locked.
		doLock();
	}

	public int getLockState() {
		return lockState;
	}

	public boolean isLockedState() {
		return lockState == STATE_LOCKED;
	}
	
	public boolean isUnlockedState() {
		return lockState == STATE_UNLOCKED;
	}

	public boolean isLockingState() {
		return lockState == STATE_LOCKING;
	}

	public boolean isUnlockingState() {
		return lockState == STATE_UNLOCKING;
	}

	/**
	 * 실행 아이콘의 자식뷰 순서를 돌려준다.
	 */
	protected int indexOfLaunchIcon(View iconView) {
		// The index counts every child, not only icons, and ViewGroup.indexOfChild returns -1 for
		// a view that is not a child.
		return indexOfChild(iconView);
	}
	
	public abstract void forceLock();
	public abstract void forceUnlock();
	public abstract void addLaunchIcon(int index, Drawable icon);
	public abstract void clearLaunchIcons();
	
	public boolean isFastAnimationEnabled() {
		return fastAnimationEnabled;
	}
	
	/**
	 * Only stores the flag; subclasses read fastAnimationEnabled when they animate.
	 */
	public void setFastAnimationEnabled(boolean fastAnimationEnabled) {
		this.fastAnimationEnabled = fastAnimationEnabled;
	}
}
