/*
 * Draws a progress ring as two stroked arcs in a square with the smaller view side, at the
 * top-left. A full back circle is drawn first, then a front arc that starts at the top and sweeps
 * clockwise in proportion to progress over maxProgress. Colors are hex strings parsed on every
 * draw.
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
 * There are two layers of progress bar display in disc mode.
 * <ul>
 * <li>Back circle of progress.
 * <li>Front circle of progress.</ul>
 * <p>You can execute {@link #setProgress(int)} to change the display progress.
 */
public class CircleProgressView extends View {
    private int maxProgress = 100;
    private int progress = 30;
    /**
     * Circle border value
     */
    private float lineWidth = 1.5f;
    private String backCircleColor = "#ececec";
    private String frontCircleColor = "#3d8bff";
    private Context context;
    RectF arcRect = new RectF();
    Paint paint = new Paint();

    public CircleProgressView(Context context, AttributeSet attrs) {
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

        // Converts lineWidth from dp to whole pixels with rounding: 1.5 at density 3 gives 4.5
        // plus 0.5, truncated to 5.
        int lineStrokeWidth = (int) (context.getResources().getDisplayMetrics().density * lineWidth + 0.5f);

        paint.setStrokeWidth(lineStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        // Insetting by half the stroke keeps the stroke, which is centered on the oval, inside the
        // view; integer division makes a 5 px stroke inset by 2.
        arcRect.left = lineStrokeWidth / 2;
        arcRect.top = lineStrokeWidth / 2;
        arcRect.right = centerX - lineStrokeWidth / 2;
        arcRect.bottom = centerY - lineStrokeWidth / 2;

        //draw cycle
        paint.setColor(Color.parseColor(backCircleColor));
        canvas.drawArc(arcRect, 90, 360, false, paint);

        paint.setColor(Color.parseColor(frontCircleColor));
        // Sweep is 360 times progress over maxProgress, so the default 30 of 100 draws 108 degrees
        // from the top.
        canvas.drawArc(arcRect, -90, 360 * ((float) progress / maxProgress), false, paint);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * postInvalidate lets the redraw be requested from a thread other than the UI thread.
     */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        this.postInvalidate();
    }
}
