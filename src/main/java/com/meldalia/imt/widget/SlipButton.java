/*
 * Draws a two-state toggle as a track bitmap with a ball bitmap over it, and turns touches into
 * checked-state changes. The process field, from 0 to 1, sets how far the ball sits along the
 * travel width kept in bounds. Taps flip the state, drags move process directly, and on release
 * the state is chosen from which half process is in. Bitmaps are scaled in onSizeChanged, so
 * drawing needs a size pass first. In right-to-left locales the checked end is process 0 instead
 * of 1, and real state changes reach a registered listener through setCheckedImmediately.
 */
package com.meldalia.imt.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;


import com.blizchat.R;

import java.util.Locale;

/**
 * @description：自定义开关按钮
 */
public class SlipButton extends View
{
	private OnChangedListener listener;

	/**
	 * Set by setOnChangedListener and checked in setCheckedImmediately before the listener is
	 * called.
	 */
	private boolean hasListener = false;
	private int switchOnBackgroundRes = R.drawable.common_slipbutton_on;
	private int switchOffBackgroundRes = R.drawable.common_slipbutton_off;
	private int ballOnRes = R.drawable.common_slipbutton_ball_on;
	private int ballOffRes = R.drawable.common_slipbutton_ball_off;

	private Bitmap onBitmap;
	private Bitmap offBitmap;
	private Bitmap onBallBitmap;
	private Bitmap offBallBitmap;

	private boolean checked;
	/**
	 * Ball position as a fraction of bounds.width(); setProcess clamps it to 0..1, and the
	 * animator writes it through the "process" property, which resolves to setProcess by name.
	 */
	private float process;

	private Paint paint;
	private ObjectAnimator animator;

	private float downX;
	private float lastX;
	/**
	 * Only its width is used: the ball's travel distance, track width minus ball width, set in
	 * onSizeChanged.
	 */
	private RectF bounds;
	private int touchSlop;
	/**
	 * With touchSlop, decides in onTouchEvent whether a release is a tap; it is the pressed-state
	 * duration plus the tap timeout, in milliseconds.
	 */
	private int clickTimeout;
	/**
	 * Vertical offset of the track, set by this view's onSizeChanged.
	 */
	private int  offsetY;

	/**
	 * Set from the default locale's layout direction in readAttributes; flips which end of process
	 * means checked.
	 */
	boolean rightToLeft = false;

	public enum ViewState {
		enable,
		click,
		drag,
		init
	}

	/**
	 * Starts as init, where drawInitial places the ball from checked alone; the first touch moves
	 * it to drag or click, after which drawActive uses process.
	 */
	private ViewState state;

	public SlipButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		process = 0;
		state = ViewState.init;
		readAttributes(attrs);
		// readAttributes has already set rightToLeft, so an unchecked right-to-left switch starts
		// with the ball at the far end.
		if (rightToLeft) process = 1;
	}

	public SlipButton(Context context) {
		this(context, null);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void readAttributes(AttributeSet attrs) {
	    touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	    clickTimeout =  ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();

	    if (attrs != null ) {
			final TypedArray value = getContext().getTheme().
					obtainStyledAttributes(attrs, R.styleable.SlipButton, 0, 0);

			try {
				// The ball images are never read from attributes.
				switchOnBackgroundRes = value.getResourceId(R.styleable.SlipButton_sb_onBackground, R.drawable.common_slipbutton_on);
				switchOffBackgroundRes = value.getResourceId(R.styleable.SlipButton_sb_offBackground, R.drawable.common_slipbutton_off);
			} finally {
				value.recycle();
			}
		}
        bounds = new RectF();
        paint = new Paint();

	    setClickable(true);

		// Locale layout direction needs API 17; below that rightToLeft stays false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			final Locale locale = Locale.getDefault();
			final int direction = TextUtils.getLayoutDirectionFromLocale(locale);
			rightToLeft = (direction == View.LAYOUT_DIRECTION_RTL);
		}

		if (rightToLeft) {
			// Built once here with a placeholder range; animateToggle sets real start and end
			// values before each run.
			animator = ObjectAnimator.ofFloat(this, "process", 1f, 1f).setDuration(250);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
		} else {
			animator = ObjectAnimator.ofFloat(this, "process", 0f, 0f).setDuration(250);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
		}
	}

    /**
     * Scales all four bitmaps to the new height h: the ball to height h keeping its aspect ratio,
     * the track by the track-to-ball height ratio so both keep their relative size, and offsetY
     * centres the track. Example: ball 60x60, track 100x40, h 90 gives ball 90x90, track height
     * 90*40/60=60, width 60/(40/100)=150, offsetY 15 and travel 150-90=60.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode reads sizes without pixels; the options object is reused, so the
		// second decode overwrites outWidth and outHeight, which is why ballHeight is saved first.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), ballOnRes, options);
		int width_BBk = (int) ((double)(options.outWidth)/(double)(options.outHeight)*h);
		int ballHeight = options.outHeight;

		BitmapFactory.decodeResource(getResources(), this.switchOnBackgroundRes, options);
		int height_On = (int) (h * ((double) options.outHeight / (double) ballHeight));
		int width_On = (int) (height_On/((double) options.outHeight / (double) options.outWidth));
		offsetY = (h - height_On)/2;

		Bitmap palm = BitmapFactory.decodeResource(getResources(),  this.switchOnBackgroundRes);
		Bitmap cream = BitmapFactory.decodeResource(getResources(),  this.switchOffBackgroundRes);
		Bitmap on_b = BitmapFactory.decodeResource(getResources(), ballOnRes);
		Bitmap off_b = BitmapFactory.decodeResource(getResources(),  ballOffRes);

		// extractThumbnail scales and centre-crops each source to exactly the computed size.
		this.onBitmap = ThumbnailUtils.extractThumbnail(palm, width_On,height_On);
		this.offBitmap = ThumbnailUtils.extractThumbnail(cream, width_On,height_On);
		this.onBallBitmap = ThumbnailUtils.extractThumbnail(on_b, width_BBk,h);
		this.offBallBitmap = ThumbnailUtils.extractThumbnail(off_b, width_BBk,h);

		final int ballOffset = offBitmap.getWidth() -onBallBitmap.getWidth() ;
		bounds.set(0, 0, ballOffset, 0);
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		switch (state) {
			case init:
				drawInitial(canvas);
				break;
			case drag:
			case enable:
			case click:
				drawActive(canvas);
				break;
		}
	}

	/**
	 * Before any touch the ball sits at one end, x 0 or x bounds.width(), with the ends swapped
	 * for right-to-left.
	 */
	private void drawInitial(Canvas canvas) {
		if (rightToLeft) {
			if (checked) {
				canvas.drawBitmap(onBitmap, 0, offsetY, paint);
				canvas.drawBitmap(onBallBitmap, 0, 0, paint);
			} else {
				canvas.drawBitmap(offBitmap, 0, offsetY, paint);
				canvas.drawBitmap(offBallBitmap, bounds.width(), 0, paint);
			}
		} else {
			if (checked) {
				canvas.drawBitmap(onBitmap, 0,offsetY, paint);
				canvas.drawBitmap(onBallBitmap, bounds.width(), 0, paint);
			} else {
				canvas.drawBitmap(offBitmap, 0, offsetY, paint);
				canvas.drawBitmap(offBallBitmap, 0, 0, paint);
			}
		}
	}

	/**
	 * The ball position comes from process but the images come from checked, so during a drag the
	 * images keep the old state until release.
	 */
	private void drawActive(Canvas canvas) {
		if (checked) {
			canvas.drawBitmap(onBitmap, 0, offsetY, paint);
			canvas.drawBitmap(onBallBitmap, bounds.width() * process, 0, paint);
		} else {
			canvas.drawBitmap(offBitmap, 0, offsetY, paint);
			canvas.drawBitmap(offBallBitmap, bounds.width() * process, 0, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || !isClickable()) return false;
		boolean newValue;

		float dx = event.getX() - downX;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					lastX = downX;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				 float eventTime = event.getEventTime() - event.getDownTime();

				// A release is a tap when the finger moved less than the slop and the press lasted
				// less than clickTimeout; a tap flips checked whatever process is.
				if (Math.abs(dx) < touchSlop && 0 < touchSlop && eventTime < clickTimeout) {
					newValue = !checked;
					performClick();
					state = ViewState.click;
					setCheckedImmediately(newValue);
					break;
				}
				// Otherwise the drop point decides: left-to-right needs process above 0.5 to be
				// checked, right-to-left below 0.5. Example: left-to-right with process 0.7 gives
				// true.
				final boolean rightSide = rightToLeft ? (getProcess() < .5f) : (getProcess () > .5f);
				newValue = rightSide;
				state = ViewState.click;
				if (newValue != checked) {
					playSoundEffect(SoundEffectConstants.CLICK);
					setCheckedImmediately(newValue);
				} else {
					// The state is unchanged, so the ball only slides back to the end for the
					// current state.
					animateToggle(newValue);
					break;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				final float x = event.getX();
				state = ViewState.drag;
				// Adds the finger movement since the last event as a fraction of the travel; a 15
				// px move over 60 px of travel adds 0.25.
				setProcess( getProcess() + ((x - lastX) / bounds.width()));
				lastX = x;
				break;
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}


	public final float getProcess() {
		return process;
	}

	public final void setProcess(float process) {
		// Clamps to 0..1 so drags and animations never push the ball past either end.
		if (process > 1) {
			process = 1;
		} else if (process < 0) {
			process = 0;
		}

		this.process = process;

		invalidate();
	}

	/**
	 * 开关切换的动画效果
	 */
	protected void animateToggle(boolean checked) {
		if (animator == null) {
			return;
		}
		// Cancelling first lets the new run start from the current process value.
		if (animator.isRunning()) {
			animator.cancel();
		}
		animator.setDuration(250);

		// The target is the checked end: 1 left-to-right, 0 right-to-left.
		if (rightToLeft) {
			if (checked) {
				animator.setFloatValues(process, 0f);
			} else {
				animator.setFloatValues(process, 1f);
			}
		} else {
			if (checked) {
				animator.setFloatValues(process, 1f	);
			} else {
				animator.setFloatValues(process, 0);
			}
		}

		animator.start();
	}

	public void setOnChangedListener(OnChangedListener l) {
		hasListener = true;
		listener = l;
	}

	/**
	 * 立即修改开关状态
	 */
	private void setCheckedImmediately(boolean check) {
		// The animation starts before checked changes; the listener is called only when the value
		// actually differs.
		if (this.checked != check) {
			animateToggle(check);
		}
		if (hasListener && check != this.checked) {
			this.checked = check;
			listener.onChanged(this, this.checked);
		} else {
			this.checked = check;
		}
	}

	/**
	 * 设置开关状态
	 */
	public void setChecked(boolean check) {
		// Jumps without animation and without calling the listener; state is left unchanged, so
		// before any touch drawInitial still draws from checked.
		this.checked = check;
		if (animator != null && animator.isRunning()) {
			animator.cancel();
		}
		if (rightToLeft) {
			setProcess(check ? 0f : 1f);
		} else {
			setProcess(check ? 1f : 0f);
		}
		invalidate();
	}

	public interface OnChangedListener {
		void onChanged(View SlipButton, boolean CheckState);
	}

	/**
	 * 获得当前开关状态
	 */
	public boolean isChecked() {
		return checked;
	}

	public int getSwitchOnBackground() {
		return switchOnBackgroundRes;
	}

	public void setSwitchOnBackground(int switchOnBackgroundRes) {
		this.switchOnBackgroundRes = switchOnBackgroundRes;
	}

	public int getSwitchOffBackground() {
		return switchOffBackgroundRes;
	}

	public void setSwitchOffBackground(int switchOffBackgroundRes) {
		this.switchOffBackgroundRes = switchOffBackgroundRes;
	}

}
