/*
 * Draws a motor card: inner and outer motor drawables turning about the center, an indoor
 * particulate value (or a question mark, or a turning loading mark) inside them, an indoor label,
 * a divider line, and a rounded bar tinted by the outdoor level that holds the city and the
 * outdoor reading. Callers push readings through applyReading or setReading. These turn
 * particulate strings into level labels and a color via levelIndexOf, then switch state either at
 * once through setState or with a three-second loading animation. Animator listeners write
 * spinAngle and loadingAngle and call invalidateMotor, and onDraw reads those fields plus the
 * texts applyReading built. Touches go through a GestureDetector that splits taps by height into
 * FORECAST or POWER.
 */
package com.velberia.airpurifier.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.galbemex.universal.R;
import com.velberia.airpurifier.AirPurifierApp;

public class MotorCardView extends View {
	/**
	 * 未知
	 */
	private String unknownText;

	private String detectingText;

	private String unitPmText;

	private String unitAqiText;

	private String topText;

	private Paint textPaint;

	private Paint indoorPaint;

	/**
	 * 内部圈图标
	 */
	private Drawable innerMotorDrawable;

	/**
	 * 外部轨道图标
	 */
	private Drawable outerMotorDrawable;

	private Paint linePaint;

	/**
	 * 底部色块
	 */
	private Paint barPaint;

	private Drawable loadingDrawable;

	private Drawable questionMarkDrawable;

	private float density;

	/**
	 * Set in onMeasure to half the outer drawable's size, so it stays zero until the first
	 * measure; every drawing and tap position is measured from this point.
	 */
	int centerX;

	int centerY;

	/**
	 * Half the inner drawable's intrinsic width; text rows, the divider and the bar are placed at
	 * fractions of it, and the tap split uses 0.4 of it.
	 */
	int motorRadius;

	/**
	 * When these limits ascend, levelIndexOf returns how many a value reaches, and that count
	 * indexes levelLabels and levelColors, so those arrays need one entry more than this one.
	 */
	private int[] levelThresholds;

	private int[] levelColors;

	private String[] levelLabels;

	/**
	 * 室内
	 */
	private String indoorText;

	private String[] outdoorTexts;

	/**
	 * 室内颗粒物
	 */
	private String indoorPm;
	/**
	 * 室外颗粒物
	 */
	private String outdoorPm;

	/**
	 * Stored in indoorPm whenever the state is not RUNNING; onDraw then shows the question mark
	 * drawable instead of a number.
	 */
	private String placeholderValue = "?";

	/**
	 * 色值
	 */
	private int levelColor = 0xFF0000FF;

	/**
	 * setState and applyReading act only on STOPPED and RUNNING.
	 */
	public int state = MotorState.STOPPED;

	/**
	 * 轨道打开比例
	 */
	private float openness = 1.0f;

	/**
	 * 轨道旋转角度
	 */
	float spinAngle = 0;

	/**
	 * loading
	 */
	float loadingAngle = 0;

	float spinBase = 0;

	float lastAngle = 0;

	/**
	 * Endless rotation; cancelled on stop, on detach, and when the stop animation ends with the
	 * state still STOPPED.
	 */
	public ValueAnimator rotationAnimator;

	/**
	 * Loading animation for a switch to RUNNING; cancelled if a switch to STOPPED arrives while it
	 * runs.
	 */
	public AnimatorSet decelerateSet;

	/**
	 * Loading animation for a switch to STOPPED; cancelled if a switch to RUNNING arrives while it
	 * runs.
	 */
	public AnimatorSet accelerateSet;

	OnMotorClickListener clickListener;

	GestureDetector gestureDetector;

	private Context context;

	private GestureDetector.SimpleOnGestureListener gestureListener = new TouchGestureHandler(this);

	public MotorCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MotorCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		// Every touch goes to gestureDetector; gestureListener is built in the field initializer,
		// so it exists before this line.
		setOnTouchListener(new TouchListener(this));
		gestureDetector = new GestureDetector(context, gestureListener);

		Resources resources = context.getResources();

		unknownText = context.getString(R.string.unknown);
		detectingText = context.getString(R.string.detecting);
		unitPmText = context.getString(R.string.unit_pm);
		unitAqiText = context.getString(R.string.unit_aqi);
		topText = context.getString(R.string.top_text);
		innerMotorDrawable = resources.getDrawable(R.drawable.motor_inside);
		outerMotorDrawable = resources.getDrawable(R.drawable.motor_outside);
		loadingDrawable = resources.getDrawable(R.drawable.num_loading);
		questionMarkDrawable = resources.getDrawable(R.drawable.question_mark);

		density = resources.getDisplayMetrics().density;

		motorRadius = innerMotorDrawable.getIntrinsicWidth() / 2;

		levelLabels = resources.getStringArray(R.array.array_pm_level_str);
		levelThresholds = resources.getIntArray(R.array.array_pm_level_num);
		levelColors = resources.getIntArray(R.array.array_pm_level_color);

		indoorPaint = new Paint();
		indoorPaint.setColor(Color.WHITE);
		indoorPaint.setAntiAlias(true);
		indoorPaint.setTextAlign(Paint.Align.LEFT);
		indoorPaint.setTypeface(AirPurifierApp.getInstance().getThinTypeface());

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTypeface(AirPurifierApp.getInstance().getLightTypeface());

		linePaint = new Paint();
		linePaint.setColor(0x26000000);
		linePaint.setStrokeWidth(density);
		linePaint.setAlpha(38);

		barPaint = new Paint();

		// Starts STOPPED at once with no outdoor number, so the texts and levelColor are set
		// before the first onDraw, which reads outdoorTexts without a null check.
		applyReading(MotorState.STOPPED, null, "——", true, "--");
	}

	/**
	 * 无室内
	 * 
	 * @param state
	 * @param outdoor
	 * @param outdoorValue
	 */
	public final void setReading(int state, String outdoor, String outdoorValue) {
		// Passes no indoor value, so a RUNNING state shows the turning loading mark and the indoor
		// label reads detectingText; any change of state is animated.
		applyReading(state, null, outdoor, false, outdoorValue);
	}

	/**
	 * Rebuilds every displayed text and the bar color from one reading, then switches state. The
	 * indoor value is kept only while RUNNING. With immediate set the state changes at once;
	 * otherwise a change starts a three-second loading animation, and an unchanged state starts
	 * none.
	 */
	public final void applyReading(int state, String indoor,
			String outdoor, boolean immediate, String outdoorValue) {
		indoorPm = state == MotorState.RUNNING ? indoor : placeholderValue;
		if (placeholderValue.equals(indoorPm)) {
			indoorText = topText;
		} else {
			// A non-numeric indoor value, null included, gives index -1, so the label shows
			// detectingText instead of a level name.
			int index = levelIndexOf(indoorPm);
			String value = index == -1 ? detectingText : levelLabels[index];
			indoorText = context.getString(R.string.indoor_text, value);
		}

		outdoorPm = outdoor;
		int index = levelIndexOf(outdoor);

		String city;
		// Null gives the generic outdoor label, a value containing '-' is resolved to a city name
		// by the app, and any other value is used as the title as it stands.
		if (outdoorValue == null) {
			city = context.getString(R.string.txt_outdoor);
		} else if (outdoorValue.contains("-")) {
			city = AirPurifierApp.getInstance().resolveCityName(outdoorValue);
		} else {
			city = outdoorValue;
		}

		// With limits {50, 100} and outdoor "75", index 1 picks the second label, and the second
		// line shows that label with 75; a non-number shows unknownText with a dash.
		if (index != -1) {
			String value = levelLabels[index];
			outdoorTexts = new String[] { city,
					context.getString(R.string.outdoor_text_simple, value, outdoor) };
		} else {
			outdoorTexts = new String[] { city,
					context.getString(R.string.outdoor_text_simple, unknownText, "——") };
		}

		index = levelIndexOf(outdoor);
		// Non-numeric readings fall back to the first level color.
		levelColor = index != -1 ? levelColors[index] : levelColors[0];

		if (immediate) {
			// 不执行动画
			setState(state);
		} else {
			// Only a change of state animates; repeating the current state just refreshes the
			// texts.
			if (this.state != state) {
				switch (state) {
				case MotorState.STOPPED:
					if (decelerateSet != null && decelerateSet.isRunning()) {
						decelerateSet.cancel();
					}
					this.state = MotorState.STOPPED;
					// The motor keeps turning during these three seconds; AccelerateListener
					// cancels the rotation at the end only if the state is still STOPPED.
					accelerateSet = new AnimatorSet();
					// loadingAngle runs from 0 to about 54, which onDraw multiplies by 5, so the
					// loading mark turns about 270 degrees.
					ValueAnimator anim1 = ValueAnimator.ofFloat(0f,
							53.999996f);
					anim1.setDuration(3000);
					anim1.addUpdateListener(new LoadingUpdateListener(this));
					anim1.setInterpolator(new AccelerateInterpolator());
					anim1.addListener(new AccelerateListener(this));
					accelerateSet.play(anim1);
					accelerateSet.start();
					break;

				case MotorState.RUNNING:
					if (accelerateSet != null && accelerateSet.isRunning()) {
						accelerateSet.cancel();
					}
					this.state = MotorState.RUNNING;
					decelerateSet = new AnimatorSet();
					ValueAnimator anim2 = ValueAnimator.ofFloat(0f,
							53.999996f);
					anim2.setDuration(3000);
					anim2.addUpdateListener(new LoadingUpdateListener(this));
					anim2.addListener(new DecelerateListener(this));
					anim2.setInterpolator(new DecelerateInterpolator());
					decelerateSet.play(anim2);
					decelerateSet.start();
					startRotation();
					break;
				}
			}
		}

		invalidateMotor();
	}

	/**
	 * Switches without a loading animation: STOPPED cancels the rotation at once and RUNNING
	 * starts it, and both reset openness to 1.
	 */
	public final void setState(int state) {
		this.state = state;
		switch (state) {
		case MotorState.STOPPED:
			openness = 1;
			if (rotationAnimator != null && rotationAnimator.isRunning()) {
				rotationAnimator.cancel();
			}
			break;

		case MotorState.RUNNING:
			openness = 1;
			startRotation();
			break;
		}
	}

	/**
	 * 启动旋转动画
	 */
	private void startRotation() {
		// A running rotation is kept, so repeated calls do not reset it; a new one starts at the
		// current spinAngle, so the drawables resume where they stopped.
		if (rotationAnimator == null || !rotationAnimator.isRunning()) {
			// 3600 degrees in 100 seconds is 36 degrees a second, repeated without end.
			rotationAnimator = ValueAnimator.ofFloat(spinAngle, spinAngle
					+ 3600);
			rotationAnimator.setDuration(100000);
			rotationAnimator.setRepeatCount(-1);
			rotationAnimator.setInterpolator(new LinearInterpolator());
			rotationAnimator.addUpdateListener(new RotationUpdateListener(this));
			rotationAnimator.start();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// onDetachedFromWindow cancels the rotation, so a RUNNING view restarts it when attached
		// again.
		if (state == MotorState.RUNNING) {
			startRotation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (rotationAnimator != null) {
			rotationAnimator.cancel();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The view always takes the outer drawable's intrinsic size, whatever the parent's measure
		// specs allow.
		int w = outerMotorDrawable.getIntrinsicWidth();
		int h = outerMotorDrawable.getIntrinsicHeight();

		setMeasuredDimension(w, h);

		centerX = w / 2;
		centerY = h / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		float currentOpenness = openness;
		float currentLoading = loadingAngle;
		String localIndoorPm = indoorPm;
		String localIndoorText = indoorText;
		String[] localOutdoorTexts = outdoorTexts;
		int localLevelColor = levelColor;

		// Maps openness 0.5 to 1 onto a scale of 0 to 1; 0.75 gives 0.5, drawing the center
		// content at half size, and below 0.5 it is skipped.
		float alpha = currentOpenness * 2.0f - 1.0f;
		if (!(alpha < 0)) {
			canvas.save();
			canvas.scale(alpha, alpha, centerX, centerY);

			// 绘制环中间环的室内 pm 值
			final float indoorPmCenterY = centerY + (-0.40f) * motorRadius;

			// inner texts
			if (!TextUtils.isEmpty(localIndoorPm)) {
				// The question mark stands in for the number, with the unit just right of its edge
				// and a baseline 16/35 of its height below the center.
				if (placeholderValue.equals(localIndoorPm)) {
					questionMarkDrawable.setBounds(
							centerX - questionMarkDrawable.getIntrinsicWidth()
									/ 2,
							(int) indoorPmCenterY
									- questionMarkDrawable
											.getIntrinsicHeight() / 2,
							centerX + questionMarkDrawable.getIntrinsicWidth()
									/ 2,
							(int) indoorPmCenterY
									+ questionMarkDrawable
											.getIntrinsicHeight() / 2);
					questionMarkDrawable.draw(canvas);

					textPaint.setAlpha(255);
					textPaint.setTextSize(12 * density);

					canvas.drawText(unitPmText,
							centerX + questionMarkDrawable.getIntrinsicWidth()
									/ 2,
							indoorPmCenterY
									+ (questionMarkDrawable
											.getIntrinsicHeight() * 16 / 35),
							textPaint);
				} else {
					final float textCenterX = centerX;
					final float textCenterY = indoorPmCenterY;
					final String textValue = localIndoorPm;
					final String textUnit = unitPmText;
					if (textValue != null) {
						indoorPaint.setAlpha(255);
						// The large number is centered horizontally on indoorPmCenterY, and the
						// small unit is drawn on the same baseline right after it.
						indoorPaint.setTextSize(80f * density);

						Paint.FontMetricsInt fmi = indoorPaint.getFontMetricsInt();
						float textWidth = indoorPaint.measureText(textValue);

						final float baseline = textCenterY +
								textBaselineOffset(fmi);

						canvas.drawText(textValue, textCenterX -
								textWidth / 2, baseline, indoorPaint);

						textPaint.setAlpha(255);
						textPaint.setTextSize(12 * density);

						canvas.drawText(textUnit, textCenterX + textWidth / 2,
								baseline, textPaint);
					}
				}
			} else {
				// A null or empty indoor value shows the loading mark, turned by loadingAngle
				// times 5 about its own center.
				canvas.save();
				canvas.rotate(currentLoading * 5f, centerX, indoorPmCenterY);

				loadingDrawable.setBounds(centerX
						- loadingDrawable.getIntrinsicWidth() / 2,
						(int) indoorPmCenterY
								- loadingDrawable.getIntrinsicHeight() / 2,
						centerX + loadingDrawable.getIntrinsicWidth() / 2,
						(int) indoorPmCenterY
								+ loadingDrawable.getIntrinsicHeight() / 2);

				loadingDrawable.draw(canvas);
				canvas.restore();
			}

			// indoor text
			textPaint.setAlpha(255);
			// The indoor label sits 0.12 radius below the center, with its baseline shifted so the
			// text is centered on that line.
			textPaint.setTextSize(17f * density);

			Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();

			final float textCenterY = centerY + motorRadius * 0.12f;

			final float baseline = textCenterY +
					textBaselineOffset(fmi);

			final float textWidth = textPaint.measureText(localIndoorText);

			canvas.drawText(localIndoorText, centerX - textWidth / 2,
					baseline, textPaint);
			canvas.restore();
		}

		// line
		final float lineOffset = (-0.40f + currentOpenness * 0.70000005f)
				* motorRadius;
		final float lineCenterY = centerY + lineOffset;

		// At openness 1 the divider sits 0.3 radius below the center, and its length is the
		// circle's chord at that height times 0.82. With radius 100 that is sqrt(10000 - 900) *
		// 0.82 * 2, about 156 px.
		float lineWidth = (float) Math.sqrt(motorRadius * motorRadius
				- lineOffset * lineOffset)
				* 0.82f * 2;

		canvas.drawLine(centerX - lineWidth / 2, lineCenterY,
				centerX + lineWidth / 2, lineCenterY, linePaint);

		// outdoor texts
		final String title = localOutdoorTexts[0];
		final String content = localOutdoorTexts[1];

		final int titleColor = localLevelColor;

		// bottom bar
		textPaint.setAlpha(255);
		textPaint.setTextSize(14 * density);
		barPaint.setColor(titleColor);

		Paint.FontMetricsInt fmi1 = textPaint.getFontMetricsInt();

		// The bar is seven text-center offsets tall; barTop is the bar's vertical center, at 0.6
		// radius below the center.
		final float barHeight = 7 * textBaselineOffset(fmi1);

		final float barTop = centerY + motorRadius * 0.6f;

		float textWidth1 = textPaint.measureText(title);
		float textWidth2 = textPaint.measureText(content);

		float maxTextWidth = textWidth1 > textWidth2 ? textWidth1 : textWidth2;

		// xpadding
		float barWidth = maxTextWidth + barHeight / 2;

		// Width is the longer text plus half a height of padding, but at least 0.9 radius. With
		// radius 100 and bar height 40, texts under 70 px give a 90 px bar, and a 120 px text
		// gives 140 px.
		if (maxTextWidth < motorRadius * 0.9f - barHeight / 2) {
			barWidth = motorRadius * 0.9f;
		}

		final RectF rectf = new RectF(centerX - barWidth / 2.0f, barTop
				- barHeight / 2.0f, barWidth / 2.0f + centerX,
				barTop + barHeight / 2.0f);

		// A corner radius of half the height rounds the ends fully.
		canvas.drawRoundRect(rectf, barHeight / 2.0f, barHeight / 2.0f,
				barPaint);

		// texts
		canvas.drawText(title, centerX - textWidth1 / 2,
				barTop - textBaselineOffset(fmi1) / 2, textPaint);

		// The title's baseline is half an offset above the bar center and the reading's baseline
		// 2.5 offsets below, so the two lines straddle it.
		canvas.drawText(content, centerX - textWidth2 / 2,
				barTop + textBaselineOffset(fmi1) * 2.5f, textPaint);

		float newSpinAngle = spinAngle - spinBase;
		if (newSpinAngle < 0) {
			newSpinAngle = 0f;
		}
		canvas.save();
		// The outer drawable turns by the full angle and the inner one an eighth as far the other
		// way: 360 degrees outside is -45 inside.
		canvas.rotate(-newSpinAngle / 8, centerX, centerY);

		innerMotorDrawable.setBounds(centerX - innerMotorDrawable.getIntrinsicWidth()
				/ 2, centerY - innerMotorDrawable.getIntrinsicHeight() / 2,
				centerX + innerMotorDrawable.getIntrinsicWidth()
						/ 2, centerY + innerMotorDrawable.getIntrinsicHeight() / 2);
		innerMotorDrawable.draw(canvas);
		canvas.restore();

		canvas.save();
		canvas.rotate(newSpinAngle, centerX, centerY);

		outerMotorDrawable.setBounds(centerX - outerMotorDrawable.getIntrinsicWidth()
				/ 2, centerY - outerMotorDrawable.getIntrinsicHeight() / 2,
				centerX + outerMotorDrawable.getIntrinsicWidth()
						/ 2, centerY + outerMotorDrawable.getIntrinsicHeight() / 2);
		outerMotorDrawable.draw(canvas);
		canvas.restore();

		super.onDraw(canvas);
	}

	/**
	 * Returns how far below a vertical center a baseline must sit for these metrics to look
	 * centered. With ascent -40, descent 10 and leading 0 it gives 25 - 10 = 15, so glyphs span
	 * center-25 to center+25. Integer division drops any half pixel.
	 */
	private static int textBaselineOffset(Paint.FontMetricsInt fmi) {
		return (fmi.descent - fmi.ascent) / 2 - (fmi.descent - fmi.leading);
	}

	/**
	 * Redraws only the outer drawable's square about the center; postInvalidate may be called off
	 * the UI thread.
	 */
	final void invalidateMotor() {
		postInvalidate(centerX - outerMotorDrawable.getIntrinsicWidth() / 2,
				centerY - outerMotorDrawable.getIntrinsicHeight() / 2,
				centerX + outerMotorDrawable.getIntrinsicWidth() / 2,
				centerY + outerMotorDrawable.getIntrinsicHeight() / 2);
	}

	/**
	 * Returns the index of the first limit the parsed value is below, or levelThresholds.length
	 * when it reaches the last one. With limits {50, 100, 150}, 30 gives 0, 75 gives 1 and 150
	 * gives 3. Null or non-numeric input gives -1, and an empty limits array gives 0.
	 */
	private int levelIndexOf(String value) {
		try {
			int i = Integer.parseInt(value);
			int index = 0;
			for (; index < levelThresholds.length; index++) {
				if (i < levelThresholds[index]) {
					break;
				}
				if (index == levelThresholds.length - 1) {
					index = levelThresholds.length;
					break;
				}
			}
			return index;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public void setClickListener(OnMotorClickListener clickListener) {
		setClickable(true);
		this.clickListener = clickListener;
	}

	/** Feeds touches to the gesture detector. */
	static final class TouchListener implements View.OnTouchListener {
		final MotorCardView view;

		TouchListener(MotorCardView view) {
			this.view = view;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return view.gestureDetector.onTouchEvent(event);
		}
	}

	/** A tap on the outdoor bar is FORECAST, anywhere else on the motor POWER. */
	static final class TouchGestureHandler extends GestureDetector.SimpleOnGestureListener {
		final MotorCardView view;

		TouchGestureHandler(MotorCardView view) {
			this.view = view;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Consuming the down event keeps the rest of the gesture coming to the detector even
			// while the view is not clickable.
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (view.clickListener != null) {
				// Taps more than 0.4 radius below the center count as FORECAST; with center 150
				// and radius 100, a y above 190 is FORECAST and anything higher up is POWER.
				view.clickListener.onCardAction(e.getY() > view.centerY + view.motorRadius * 0.4f
						? CardAction.FORECAST : CardAction.POWER);
			}
			return true;
		}
	}

	/** Turns the rings with the endless rotation. */
	static final class RotationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		final MotorCardView view;

		RotationUpdateListener(MotorCardView view) {
			this.view = view;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			// spinAngle grows without wrapping while the rotation runs.
			view.spinAngle = (Float) animation.getAnimatedValue();
			view.invalidateMotor();
		}
	}

	/** Turns the loading mark while the motor stops or starts. */
	static final class LoadingUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		final MotorCardView view;

		LoadingUpdateListener(MotorCardView view) {
			this.view = view;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			view.loadingAngle = (Float) animation.getAnimatedValue();
			view.invalidateMotor();
		}
	}

	/** The rings stop turning when the stop animation ends. */
	static final class AccelerateListener extends AnimatorListenerAdapter {
		final MotorCardView view;

		AccelerateListener(MotorCardView view) {
			this.view = view;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// The state is checked because a switch to RUNNING may have come while this stop
			// animation ran.
			if (view.state == MotorState.STOPPED && view.rotationAnimator != null) {
				view.rotationAnimator.cancel();
			}
		}
	}

	/** Redraws once the start animation is over. */
	static final class DecelerateListener extends AnimatorListenerAdapter {
		final MotorCardView view;

		DecelerateListener(MotorCardView view) {
			this.view = view;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			view.invalidateMotor();
		}
	}
}
