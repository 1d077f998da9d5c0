/*
 * Draws an optional background bitmap, a thin outer ring and a thick inner arc whose sweep is
 * animated. setProgress clamps the value, turns it into a target angle and starts an
 * AngleAnimation on the view. Each animation step stores the current angle and invalidates, and
 * onDraw copies that angle into sweepAngle before painting the arc. A listener invalidates once
 * more when the animation ends. setProgress must run before the first draw, because onDraw reads
 * the animation's angle.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A class draw and animate the 3 layer progress by given color and bitmap,
 * and given progress and max progress value.It's developed from
 * {@link CircleProgressViewFilter} with animation feature.
 */
public class CircleProgressViewFilterWithAnimation extends View {
    private int maxProgress = 100;
    private int progress = 30;
    private int progressValue;
    /**
     * the circle border value
     */
    private float lineWidth = 0.5f;
    private float ringInset = 18.0f;
    private float edgeInset = 10.0f;
    private int circleColor = Color.TRANSPARENT;
    private String backCircleColor = "#3d8bff";
    private String frontCircleColor = "#3d8bff";
    private Context context;
    /**
     * Angle in degrees that onDraw paints, copied from the running or finished animation on each
     * frame.
     */
    private float sweepAngle;
    private AngleAnimation angleAnimation = null;
    private float targetAngle;
    public boolean useBitmap;
    public Bitmap backgroundBitmap;
    private final int dimensionA = 40;
    private final int dimensionB = 40;
    /**
     * Upper cap on any animated sweep, one full turn.
     */
    private float maxSweep = 360;
    private int animDuration = 500; // this value can control the animation duration

    RectF outerRect = new RectF();
    RectF innerRect = new RectF();
    RectF thirdRect = new RectF();
    Paint paint = new Paint();
    Paint innerPaint = new Paint();

    public CircleProgressViewFilterWithAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setBackCircleColor(String color) {
        backCircleColor = color;
        invalidate();
    }

    public void setFrontCircleColor(String color) {
        frontCircleColor = color;
        invalidate();
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reading the angle first means each redraw triggered by the animation shows its latest
        // step.
        getAngle();
        //currently only support square
        int centerX = getWidth();
        int centerY = getHeight();

        //do not support different values
        if (centerX != centerY) {
            centerX = Math.min(centerX, centerY);
            centerY = centerX;
        }
        paint.setAntiAlias(true);

        int lineStrokeWidth = (int) (context.getResources().getDisplayMetrics().density * lineWidth + 0.5f);

        paint.setStrokeWidth(lineStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        outerRect.left = lineStrokeWidth / 2;
        outerRect.top = lineStrokeWidth / 2;
        outerRect.right = centerX - lineStrokeWidth / 2;
        outerRect.bottom = centerY - lineStrokeWidth / 2;
        //draw circle here
        if (useBitmap) {
            new Rect();
            // The bitmap is scaled into the outer ring's bounds, so backgroundBitmap must be set
            // whenever useBitmap is true.
            canvas.drawBitmap(backgroundBitmap, null, outerRect, null);
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }

        //Draw outer cycle
        if (circleColor != Color.TRANSPARENT) {
            paint.setColor(circleColor);
        } else {
            paint.setColor(Color.parseColor(backCircleColor));
        }
        canvas.drawArc(outerRect, 90, 360, false, paint);

        paint.setColor(Color.parseColor(frontCircleColor));

        innerRect.left = lineStrokeWidth / 2 + ringInset;
        innerRect.top = lineStrokeWidth / 2 + ringInset;
        innerRect.right = centerX - lineStrokeWidth / 2 - ringInset;
        innerRect.bottom = centerY - lineStrokeWidth / 2 - ringInset;

        // Fixed 18 px stroke for the progress arc, centered 18 px inside the outer ring's path and
        // independent of lineWidth.
        paint.setStrokeWidth(18);
        if (circleColor != Color.TRANSPARENT) {
            paint.setColor(circleColor);
        }

        //Draw inner cycle
        canvas.drawArc(innerRect, -90, sweepAngle, false, paint);
    }

    /**
     * get the angle value from angle animation
     */
    private void getAngle() {
        sweepAngle = angleAnimation.currentAngle;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    /**
     * set the progress Bar stop progress. with animation,how many percent has been reached.
     *
     * @param progress new mProgress value of the animation to stop at
     */
    synchronized public void setProgress(int progress) {
        // progressValue keeps the raw argument and is stored before the range check.
        this.progressValue = progress;

        if (progress < 0) {
            throw new IllegalArgumentException(" progress not less than 0");
        }
        // Values above maxProgress are clamped, so 150 of 100 becomes 100 and a target of 360
        // degrees; negatives throw instead.
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        if (progress <= maxProgress) {
            this.progress = progress;
            // Example: 75 of 100 gives 0.75 times 360, a target of 270 degrees.
            targetAngle = (float) (progress) / (float) maxProgress
                    * 360;
            // Each call creates a new animation whose angle starts at 0, so the arc regrows from
            // empty instead of from the previous value.
            angleAnimation = new AngleAnimation(this, targetAngle, maxSweep, animDuration);
            // The arc waits 200 ms and then grows over animDuration, which is 500 ms by default.
            angleAnimation.setStartOffset(200);
            angleAnimation.setAnimationListener(new ProgressAnimationListener(this));

            // startAnimation attaches the animation to this view, so applyTransformation runs as
            // the view draws.
            super.startAnimation(angleAnimation);
        }
    }

    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        this.postInvalidate();
    }

    /** Grows the progress arc from 0 to the target angle, at most maxSweep. */
    static final class AngleAnimation extends Animation {
        final CircleProgressViewFilterWithAnimation view;
        final float targetAngle;
        final float maxSweep;
        float currentAngle;

        AngleAnimation(CircleProgressViewFilterWithAnimation view, float targetAngle, float maxSweep, int duration) {
            this.view = view;
            this.targetAngle = targetAngle;
            this.maxSweep = maxSweep;
            setDuration(duration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // interpolatedTime runs from 0 to 1 through the animation's interpolator, so the angle
            // scales the target and is capped by maxSweep; halfway to a 270 target gives 135.
            currentAngle = Math.min(targetAngle * interpolatedTime, maxSweep);
            view.invalidate();
        }
    }

    /** Draws the final arc once the animation is over. */
    static final class ProgressAnimationListener implements Animation.AnimationListener {
        final CircleProgressViewFilterWithAnimation view;

        ProgressAnimationListener(CircleProgressViewFilterWithAnimation view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // onDraw then picks up the last angle stored by applyTransformation.
            view.invalidate();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
