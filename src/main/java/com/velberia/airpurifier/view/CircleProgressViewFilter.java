/*
 * Draws progress as a thin outer ring with a thicker progress arc inset inside it, sized to a
 * square with the smaller view side. The outer ring uses the back color and the arc uses the front
 * color. A non-transparent circleColor replaces both. The arc sweeps clockwise from the top by
 * progress over maxProgress.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress display in circle mode.
 * <ul>
 * <li>Back circle on the outside.
 * <li>Front progress arc inset inside it.</ul>
 * <p>You can execute {@link #setProgress(int)} to change the display progress
 * <p>Distinguished from {@link CircleProgressViewFilterWithAnimation}, this class do not contain animation.
 */
public class CircleProgressViewFilter extends View {
    private int maxProgress = 100;
    private int progress = 30;
    /**
     * Circle border value
     */
    private float lineWidth = 0.5f;
    /**
     * Pixel gap between the outer ring's path and the inner arc's path; it is not scaled by
     * density.
     */
    private float innerInset = 18.0f;
    /**
     * Color.TRANSPARENT means unset, so full transparency cannot itself be chosen as the override.
     */
    private int circleColor = Color.TRANSPARENT;
    private String backCircleColor = "#ececec";
    private String frontCircleColor = "#3d8bff";
    private Context context;
    RectF outerRect = new RectF();
    RectF innerRect = new RectF();
    Paint paint = new Paint();

    public CircleProgressViewFilter(Context context, AttributeSet attrs) {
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
        //Currently only supports equal sizes.
        int centerX = getWidth();
        int centerY = getHeight();

        //Do not support inconsistency
        if (centerX != centerY) {
            centerX = Math.min(centerX, centerY);
            centerY = centerX;
        }
        paint.setAntiAlias(true);

        canvas.drawColor(Color.TRANSPARENT);

        // lineWidth is in dp, rounded to pixels: 0.5 at density 2 gives 1.5, truncated to 1.
        int lineStrokeWidth = (int) (context.getResources().getDisplayMetrics().density * lineWidth + 0.5f);

        paint.setStrokeWidth(lineStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        outerRect.left = lineStrokeWidth / 2;
        outerRect.top = lineStrokeWidth / 2;
        outerRect.right = centerX - lineStrokeWidth / 2;
        outerRect.bottom = centerY - lineStrokeWidth / 2;

        //Draw outer cycle
        if (circleColor != Color.TRANSPARENT) {
            paint.setColor(circleColor);
        } else {
            paint.setColor(Color.parseColor(backCircleColor));
        }
        canvas.drawArc(outerRect, 90, 360, false, paint);

        paint.setColor(Color.parseColor(frontCircleColor));

        // For a 300 px square with a 1 px stroke, half the stroke is 0, so the inner oval spans 18
        // to 282.
        innerRect.left = lineStrokeWidth / 2 + innerInset;
        innerRect.top = lineStrokeWidth / 2 + innerInset;
        innerRect.right = centerX - lineStrokeWidth / 2 - innerInset;
        innerRect.bottom = centerY - lineStrokeWidth / 2 - innerInset;

        // The arc uses a fixed 18 px stroke centered on the inner oval, so it covers 9 to 27 px
        // from the edge and stays clear of the outer ring.
        paint.setStrokeWidth(18);
        if (circleColor != Color.TRANSPARENT) {
            paint.setColor(circleColor);
        }

        //Draw inner cycle
        canvas.drawArc(innerRect, -90, 360 * ((float) progress / maxProgress), false, paint);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * Takes effect on the next draw; no redraw is requested here.
     */
    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        this.postInvalidate();
    }
}
