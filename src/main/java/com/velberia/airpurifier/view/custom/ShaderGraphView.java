/*
 * Draws an indoor PM2.5 history chart, optionally overlaid with an outdoor series. The chart has a
 * smoothed filled curve, labelled end points, a legend, a time axis and a value bubble on the
 * newest reading. setStatusHistory and onSizeChanged both call rebuildPoints, which turns raw
 * history into ShaderPoint pixel positions and colors, rescales them to the current peak,
 * refreshes the gradient shaders through updateShaders and requests a redraw. onDraw reads only
 * the shared points list, graphRect and the shaders, and smooths curves with computeSplines.
 * Outdoor data given to setOutdoorHistory is used only from the next rebuildPoints on, so it
 * should be supplied before the indoor history.
 */
package com.velberia.airpurifier.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.cm.base.log.CmLogger;
import com.galbemex.universal.R;
import com.galbemex.wifi.HistoryPoint;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.util.ColorUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Custom view whose clicks are reported through StatsReporter. Point coordinates are stored in
 * pixels relative to graphRect: x from its left edge and y measured upward from its bottom edge.
 */
public class ShaderGraphView extends View implements OnClickListener {
    private Context context;

    /**
     * Reused by both the outdoor and indoor drawing passes: polygonPath is the closed area under a
     * curve and shaderPath the curve line itself. Each pass resets both before use.
     */
    private Path polygonPath;
    private Path shaderPath;
    /**
     * Holds ShaderPoint entries in history order, oldest first, and is rebuilt by each
     * rebuildPoints call; every drawing step reads from it.
     */
    List points;

    private int viewWidth;
    private int viewHeight;

    /**
     * Fraction of the graph width that the dashed tail may reach; at 0 or below, the tail is drawn
     * as a flat dashed line.
     */
    float animationProgress;
    /**
     * PM2.5 level breakpoints. COLORS holds one color per level, index 0 below the first
     * breakpoint and index 3 at or above the last; both per-point colors and gradient stop
     * positions come from these.
     */
    final float[] levelThresholds = {20, 75, 150, 250};

    private final static int[] COLORS = { Color.rgb(27, 197, 9),
        Color.rgb(235, 227, 0), Color.rgb(255, 154, 22),
        Color.rgb(231, 56, 22) };
    /**
     * Written in dp here; initialize converts each one to pixels once, so from then on they hold
     * pixels.
     */
    private int marginLeft = 16;
    private int marginTop = 30;
    private int marginBottom = 20;
    private int innerPaddingX = 16;
    private int innerPaddingY = 30;

    /**
     * initialize converts these with an int cast, so fractions are lost: at density 2.0, 2.5 dp
     * gives 5.0 + 0.5 = 5.5, stored as 5 px.
     */
    private float markerRadius = 2.5f;
    private float cursorRadius = 4.5f;
    private float legendRadius = 2;

    private float lineStrokeWidth = 2f;
    private float strokeWidth = 1;
    private float legendStrokeWidth = 1;

    private Paint polygonPaint;
    private Paint fillPaint;
    private Paint linePaint;
    private Paint strokePaint;
    private Paint textPaint;

    /**
     * polygonShader fills the indoor area with a vertical level gradient and also tints the dashed
     * tail; shaderStroke colors the indoor line with a horizontal per-point gradient.
     */
    private Shader polygonShader;
    private Shader shaderStroke;

    /**
     * Set by rebuildPoints and cleared by updateShaders once the matching shader has been rebuilt.
     */
    private boolean shaderDirty;
    private boolean lineShaderDirty;

    private final int minPointCount = 1;
    /**
     * Plot area inside the margins and padding, set in onSizeChanged; titles, the legend and the
     * cursor bubble are drawn around or over it.
     */
    private Rect graphRect = new Rect();
    /**
     * Pixels between neighbouring points on x, and pixels per PM2.5 unit on y.
     */
    private float segmen_x;
    private float segmen_y;
    /**
     * At most this many of the newest history entries are plotted, and segmen_x spaces them so
     * that the 72nd lands on the right edge of graphRect.
     */
    private final int MAX_AXIS_X = 72;
    /**
     * Highest indoor or matched outdoor PM2.5 among the plotted points, the value that maps to the
     * top of graphRect. It starts at 1 so the first onSizeChanged divides by a nonzero value.
     */
    private int MAX_AXIS_Y_DYNAMIC = 1;

    /**
     * Scratch lists of per-point x and y coordinates handed to computeSplines; they are cleared
     * and refilled for every smoothed curve.
     */
    private List points_x;
    private List points_y;

    private Drawable dotDrawable;
    String title = "" ;
    /**
     * Bubble backgrounds for the newest reading, indexed by the placement chosen near the end of
     * onDraw.
     */
    private Drawable[] cursorDrawables = new Drawable[4];

    private SimpleDateFormat timeFormat;
    /**
     * statusHistory is the indoor HistoryPoint list and outdoorHistory the outdoor one; both are
     * stored as the list passed in.
     */
    private List statusHistory;
    private List outdoorHistory;
    /**
     * Set when the peak grows while points are being built, telling rebuildPoints to rescale every
     * point afterwards.
     */
    private boolean rangeChanged;
    private float density;

    public ShaderGraphView(Context context) {
        super(context);
        initialize(context);
    }

    public ShaderGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ShaderGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Converts the dp sizes to pixels, builds the paints and paths, loads the drawables and makes
     * the view its own click listener. It runs from every constructor, before any size or data
     * callback, because onSizeChanged and rebuildPoints rely on the converted margins and the
     * created lists.
     */
    private void initialize(Context context) {
        this.context = context;
        density = this.context.getResources().getDisplayMetrics().density;

        // Adding 0.5 before the int cast rounds to the nearest pixel: 30 dp at density 1.75 is
        // 52.5, plus 0.5 gives 53.
        marginLeft = (int) (marginLeft * density + 0.5f);
        marginTop = (int) (marginTop * density + 0.5f);
        marginBottom = (int) (marginBottom * density + 0.5f);
        innerPaddingX = (int) (innerPaddingX * density + 0.5f);
        innerPaddingY = (int) (innerPaddingY * density + 0.5f);

        markerRadius = (int) (markerRadius * density + 0.5f);
        cursorRadius = (int) (cursorRadius * density + 0.5f);
        legendRadius = (int) (legendRadius * density + 0.5f);

        lineStrokeWidth = (int) (lineStrokeWidth * density + 0.5f);
        strokeWidth = (int) (strokeWidth * density + 0.5f);
        legendStrokeWidth = (int) (legendStrokeWidth * density + 0.5f);

        polygonPaint = new Paint();
        fillPaint    = new Paint();
        linePaint    = new Paint();
        strokePaint  = new Paint();
        textPaint    = new Paint();

        polygonPath = new Path();
        shaderPath = new Path();
        points = new LinkedList();
        points_x = new LinkedList();
        points_y = new LinkedList();

        polygonPaint.setAntiAlias(true);
        polygonPaint.setColor(Color.WHITE);
        polygonPaint.setStyle(Style.FILL);
        polygonPaint.setStrokeWidth(1);
        // Alpha 153 of 255 makes the shaded indoor area about 60% opaque.
        polygonPaint.setAlpha(153);

        fillPaint.setAntiAlias(true);
        fillPaint.setColor(0xffA5A5A5);
        fillPaint.setStyle(Style.FILL);
        fillPaint.setStrokeWidth(1);
        // fillPaint draws the outdoor area in faint grey (alpha 38 of 255) and strokePaint its
        // outline, keeping the outdoor series muted behind the colored indoor one.
        fillPaint.setAlpha(38);

        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Style.STROKE);
        linePaint.setStrokeJoin(Join.ROUND);
        linePaint.setStrokeWidth(lineStrokeWidth);

        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0xffB2B2B2);
        strokePaint.setStyle(Style.STROKE);
        strokePaint.setStrokeJoin(Join.ROUND);
        strokePaint.setStrokeWidth(strokeWidth);

        // Time labels show 24-hour hours and minutes in the default locale and time zone.
        timeFormat = new SimpleDateFormat("HH:mm");

        dotDrawable = this.context.getResources().getDrawable(R.drawable.graph_circle);
        cursorDrawables[0] = this.context.getResources().getDrawable(R.drawable.graph_cursor_rt);
        cursorDrawables[1] = this.context.getResources().getDrawable(R.drawable.graph_cursor_rb);
        cursorDrawables[2] = this.context.getResources().getDrawable(R.drawable.graph_cursor_lb);
        cursorDrawables[3] = this.context.getResources().getDrawable(R.drawable.graph_cursor_lt);

        // Registering itself as listener makes the view clickable; onClick only reports the click.
        setOnClickListener(this);
    }

    /**
     * Draws back to front: the outdoor area, its end labels and the legend, then the indoor curve
     * via drawCurve, the dashed tail, the time baseline and labels, the title, the oldest indoor
     * label, and finally the newest reading's bubble so it sits on top. Each part that reads
     * points checks the list size first, so an empty list draws only the baseline.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Outdoor series: each point's scale field is its outdoor height, which rebuildPoints sets
        // only while outdoor history exists.
        if (hasOutdoorHistory()) {
            if (points.size() > 0) {
                // Three or more points are smoothed with splines; one or two points are joined
                // with straight lines.
                if (points.size() > 2) {
                    polygonPath.reset();
                    shaderPath.reset();

                    points_x.clear();
                    points_y.clear();

                    for (int i = 0; i < points.size(); i++) {
                        points_x.add(Float.valueOf(((ShaderPoint)points.get(i)).x));
                        // y is flipped to grow downward from graphRect.top, matching canvas
                        // coordinates, because the spline output is offset by graphRect.top below.
                        points_y.add(Float.valueOf(graphRect.height() - ((ShaderPoint)points.get(i)).scale));
                    }

                    // x and y are smoothed separately as functions of the point index, giving a
                    // parametric curve; since x values are evenly spaced, the x spline stays close
                    // to a straight line.
                    List<CubicCurve> cubic_x = computeSplines(points_x);
                    List<CubicCurve> cubic_y = computeSplines(points_y);

                    final float startPoint_x = cubic_x.get(0).evaluate(0) + graphRect.left;
                    final float startPoint_y = cubic_y.get(0).evaluate(0) + graphRect.top;

                    polygonPath.moveTo(startPoint_x, startPoint_y);
                    shaderPath.moveTo(startPoint_x, startPoint_y);

                    //total 12 points
                    final int total = 12;

                    float endPoint_x = 0;
                    float endPoint_y = 0;

                    float t;
                    float x, y;
                    for (int i = 0; i <= cubic_x.size() - 1; i++) {
                        for (int j = 1; j <= total; j++) {
                            t = (float) j / total;
                            x = cubic_x.get(i).evaluate(t);
                            y = cubic_y.get(i).evaluate(t);

                            // Clamps overshoot below the bottom of graphRect, where the smoothed
                            // curve can dip under zero between steep values; overshoot above the
                            // top is left as is.
                            if (y > graphRect.height()) {
                                y = graphRect.height();
                            }

                            polygonPath.lineTo(x + graphRect.left, y + graphRect.top);
                            shaderPath.lineTo(x + graphRect.left, y + graphRect.top);
                            if (i == (cubic_x.size() - 1) && j == total) {
                                endPoint_x = x + graphRect.left;
                                endPoint_y = y + graphRect.top;
                            }
                        }
                    }

                    // Drops from the last sample straight down to the bottom edge and back along
                    // it to the start, closing the area under the curve for the fill.
                    polygonPath.lineTo(endPoint_x, graphRect.bottom);
                    polygonPath.lineTo(startPoint_x, graphRect.bottom);
                    polygonPath.close(); // 闭合
                    canvas.drawPath(polygonPath, fillPaint);

                    canvas.drawPath(shaderPath, strokePaint);
                } else {
                    polygonPath.reset();
                    shaderPath.reset();
                    // Unsmoothed case: x is offset from graphRect.left and the outdoor height is
                    // subtracted from graphRect.bottom.
                    polygonPath.moveTo(graphRect.left + ((ShaderPoint)points.get(0)).x, graphRect.bottom - ((ShaderPoint)points.get(0)).scale);
                    shaderPath.moveTo(graphRect.left + ((ShaderPoint)points.get(0)).x, graphRect.bottom - ((ShaderPoint)points.get(0)).scale);
                    for (int i = 1; i < points.size(); i++) {
                        polygonPath.lineTo(graphRect.left + ((ShaderPoint)points.get(i)).x, graphRect.bottom - ((ShaderPoint)points.get(i)).scale);
                        shaderPath.lineTo(graphRect.left + ((ShaderPoint)points.get(i)).x, graphRect.bottom - ((ShaderPoint)points.get(i)).scale);
                    }
                    polygonPath.lineTo(((ShaderPoint)points.get(points.size()-1)).x + graphRect.left, graphRect.bottom);
                    polygonPath.lineTo(((ShaderPoint)points.get(0)).x + graphRect.left, graphRect.bottom);
                    polygonPath.close();
                    canvas.drawPath(polygonPath, fillPaint);

                    canvas.drawPath(shaderPath, strokePaint);
                }
            }

            // Marks the first outdoor reading with a grey dot and its value on the left and, with
            // two or more points, the last one with its value on the right.
            if (points.size() > 0) {
                ShaderPoint prevPoint = (ShaderPoint) points.get(0);
                textPaint.reset();
                textPaint.setColor(0xffA5A5A5);
                textPaint.setStyle(Style.FILL);
                textPaint.setStrokeWidth(1);
                textPaint.setAntiAlias(true);
                canvas.drawCircle(graphRect.left + prevPoint.x, graphRect.bottom - prevPoint.scale, markerRadius, textPaint);

                textPaint.setTextAlign(Align.RIGHT);
                textPaint.setTextSize(10 * density);
                String pm25Text = String.valueOf(prevPoint.pointIndex);
                Rect textRect = new Rect();
                textPaint.getTextBounds(pm25Text, 0, pm25Text.length(), textRect);

                // If the first point's outdoor and indoor heights are closer than the label's text
                // height, the outdoor label is pushed further by their gap, on the side where the
                // outdoor value lies, away from the indoor label drawn later at the same x.
                // Example: text height 14, outdoor 100 px and indoor 95 px give a gap of 5, so the
                // label is drawn at height 105.
                float y = Math.abs(prevPoint.y - prevPoint.scale);
                if (y < textRect.height()) {
                    y = prevPoint.scale > prevPoint.y ? y : -y;
                } else {
                    y = 0;
                }

                // Right-aligned 3 dp left of the dot, with half the text height added to the
                // baseline so the text centres on the dot's height.
                canvas.drawText(pm25Text, graphRect.left + prevPoint.x - 3 * density, graphRect.bottom - (prevPoint.scale + y) + textRect.height()/2f, textPaint);

                if (points.size() > 1) {
                    ShaderPoint lastPoint = (ShaderPoint) points.get(points.size() - 1);
                    textPaint.setTextAlign(Align.LEFT);
                    canvas.drawCircle(graphRect.left + lastPoint.x, graphRect.bottom - lastPoint.scale, markerRadius, textPaint);
                    pm25Text = String.valueOf(lastPoint.pointIndex);
                    textPaint.getTextBounds(pm25Text, 0, pm25Text.length(), textRect);
                    canvas.drawText(pm25Text, graphRect.left + lastPoint.x + 3 * density, graphRect.bottom - lastPoint.scale + textRect.height()/2f, textPaint);
                }
            }

            // draw legend
            if (points.size() > 0) {
                textPaint.reset();
                textPaint.setStyle(Style.FILL);
                textPaint.setStrokeWidth(1);
                textPaint.setAntiAlias(true);

                textPaint.setTextAlign(Align.LEFT);
                textPaint.setTextSize(10 * density);
                // Two legend rows above graphRect, right-aligned. The indoor row is nearer the
                // plot and colored like the newest point, and the outdoor row sits above it in
                // grey. Each row has a label, a dot legendOffset to its left and a 15 dp line
                // ending at the dot. Both rows are positioned from the indoor label's bounds.
                final float legendOffset = legendRadius + 5 * density;
                final float legendWidth = 15*density;
                final String indoorLable = "室内";
                final String outdoorLable = "室外";
                textPaint.setColor(((ShaderPoint) points.get(points.size() - 1)).color);
                Rect textRect = new Rect();
                textPaint.getTextBounds(indoorLable, 0, indoorLable.length(), textRect);
                canvas.drawText(indoorLable, graphRect.right - textRect.width(), graphRect.top - textRect.height(), textPaint);
                // The dot centre is 1.5 text heights above graphRect.top, the middle of text whose
                // baseline sits one text height above the top.
                canvas.drawCircle(graphRect.right - textRect.width() - legendOffset, graphRect.top - textRect.height() / 2f * 3, legendRadius, textPaint);

                textPaint.setColor(0xffA5A5A5);
                canvas.drawText(outdoorLable, graphRect.right - textRect.width(), graphRect.top - textRect.height() - textRect.height() - 3 * density, textPaint);
                canvas.drawCircle(graphRect.right - textRect.width() - legendOffset, graphRect.top - textRect.height() - 3 * density - textRect.height() / 2f * 3, legendRadius, textPaint);

                textPaint.setStyle(Style.STROKE);
                textPaint.setStrokeJoin(Join.ROUND);
                textPaint.setStrokeWidth(legendStrokeWidth);
                textPaint.setColor(((ShaderPoint) points.get(points.size() - 1)).color);
                canvas.drawLine(graphRect.right - textRect.width() - legendOffset - legendWidth, graphRect.top - textRect.height() / 2f * 3, graphRect.right - textRect.width() - legendOffset, graphRect.top - textRect.height() / 2f * 3, textPaint);
                textPaint.setColor(0xffA5A5A5);
                canvas.drawLine(graphRect.right - textRect.width() - legendOffset - legendWidth, graphRect.top - textRect.height() - 3 * density - textRect.height() / 2f * 3, graphRect.right - textRect.width() - legendOffset, graphRect.top - textRect.height() - 3 * density - textRect.height() / 2f * 3, textPaint);
            }
        }

        // The indoor curve is drawn after the outdoor pass so it stays on top.
        drawCurve(canvas);
 
        if (points.size() > 0) {
            // draw line to right edge
            ShaderPoint tailPoint = (ShaderPoint) points.get(points.size() - 1);
            // Only while the newest point lies left of the right edge (fewer than MAX_AXIS_X
            // points, up to rounding) does a dashed line run from it to the edge.
            if (tailPoint.x < graphRect.width()) {
                textPaint.reset();
                textPaint.setAntiAlias(true);
                textPaint.setColor(tailPoint.color);
                textPaint.setStyle(Style.STROKE);
                textPaint.setAlpha(0xAA);
                textPaint.setStrokeWidth(lineStrokeWidth);
                textPaint.setStrokeJoin(Join.ROUND);
                PathEffect effects = new DashPathEffect(new float[]{15,10}, 0);
                textPaint.setPathEffect(effects);

                Path p = new Path();
                // Animated tail: available is how far the dash may reach on this frame. It curves
                // from the newest point toward the height of PM2.5 35, and if it stops short of
                // the edge it continues flat at that height to the edge. If it would pass the
                // edge, it ends there at a height moved back toward the newest point's. Example:
                // width 592 and progress 0.5 give available 296; a point at x 500 overshoots, so
                // the end is raised by (296 − 92) × (tail height − level-35 height) / 296.
                if (animationProgress > 0) {
                    float available = animationProgress * graphRect.width();

                    float start_x = graphRect.left + tailPoint.x;
                    float start_y = graphRect.bottom - tailPoint.y;
                    float end_x = graphRect.right;
                    float end_y = graphRect.bottom - Math.round(35 * segmen_y);

                    if (start_x + available < end_x) {
                        end_x = start_x + available;
                    } else {
                        float temp_y = tailPoint.y - Math.round(35 * segmen_y);
                        float last_appendage = graphRect.width() - tailPoint.x;
                        end_y = end_y - (available - last_appendage) * temp_y / available;
                    }

                    // The control point is a quarter of the way along x but 95% of the way in
                    // height, so the curve reaches its end height early and then runs almost flat.
                    float control_x = start_x + (end_x - start_x) * 0.25f;
                    float control_y = start_y + (end_y - start_y) * 0.95f;
                    p.moveTo(start_x, start_y);
                    p.quadTo(control_x, control_y, end_x, end_y);

                    if (start_x + available < graphRect.right) {
                        p.lineTo(graphRect.right, graphRect.bottom - Math.round(35 * segmen_y));
                    }
                } else {
                    float start_x = graphRect.left + tailPoint.x;
                    float start_y = graphRect.bottom - tailPoint.y;
                    float end_x = graphRect.right;
                    float end_y = start_y;

                    p.moveTo(start_x, start_y);
                    p.lineTo(end_x, end_y);
                }
                // When a fill gradient exists it replaces the paint color, tinting the tail by
                // height in the same way as the indoor area.
                if (polygonShader != null) {
                    textPaint.setShader(polygonShader);
                }
                canvas.drawPath(p, textPaint);
                textPaint.setShader(null);
            }
        }

        textPaint.reset();
        textPaint.setStyle(Style.STROKE);
        textPaint.setStrokeWidth(1);
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xff9A9A9A);
        // The baseline row viewHeight − marginBottom − 1 equals graphRect.bottom; the line spans
        // the width minus marginLeft on each side.
        canvas.drawLine(marginLeft, viewHeight - marginBottom-1, viewWidth - marginLeft, viewHeight - marginBottom-1, textPaint);

        if (points.size() > 0) {
            ShaderPoint head = (ShaderPoint) points.get(0);
            textPaint.reset();
            textPaint.setColor(Color.BLACK);
            textPaint.setStyle(Style.FILL);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Align.CENTER);
            textPaint.setTextSize(11 * density);
            Date date_head = new Date(head.time);
            canvas.drawText(timeFormat.format(date_head),head.x + graphRect.left, viewHeight - marginBottom + 12 * density, textPaint);
            // The newest time label is added only with more than ten points; otherwise only the
            // first point's time is shown.
            if (points.size() > 10) {
                ShaderPoint tail = (ShaderPoint) points.get(points.size()-1);
                Date date_tail = new Date(tail.time);
                canvas.drawText(timeFormat.format(date_tail),tail.x + graphRect.left, viewHeight - marginBottom + 12 * density, textPaint);
            }
        }

        //draw title
        if (points.size() > 0) {
            textPaint.reset();
            textPaint.setColor(Color.BLACK);
            textPaint.setStyle(Style.FILL);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Align.CENTER);
            textPaint.setTextSize(13 * density);
            FontMetricsInt metricsInt = textPaint.getFontMetricsInt();
            // Horizontally centred on the view, with a baseline derived from the font metrics plus
            // half of marginTop (integer arithmetic), which places the title within the top
            // margin.
            canvas.drawText(title, viewWidth / 2, (metricsInt.descent - metricsInt.ascent) / 2 - (metricsInt.descent - metricsInt.leading) + marginTop / 2, textPaint);
        }

        // Value label for the oldest indoor point, drawn only when that point is not also the
        // newest one, which gets the bubble instead.
        if (points.size() > 1) {
            ShaderPoint prevPoint = (ShaderPoint) points.get(0);
            textPaint.reset();
            textPaint.setColor(prevPoint.color);
            textPaint.setStyle(Style.FILL);
            textPaint.setStrokeWidth(1);
            textPaint.setAntiAlias(true);
            canvas.drawCircle(graphRect.left + prevPoint.x, graphRect.bottom - prevPoint.y, markerRadius, textPaint);

            textPaint.setTextAlign(Align.RIGHT);
            textPaint.setTextSize(10 * density);
            String pm25Text = String.valueOf(prevPoint.pm25);
            Rect textRect = new Rect();
            textPaint.getTextBounds(pm25Text, 0, pm25Text.length(), textRect);

            canvas.drawText(pm25Text, graphRect.left + prevPoint.x - 3 * density, graphRect.bottom - prevPoint.y + textRect.height()/2f, textPaint);
        }
 
        if (points.size() > 0) {
            ShaderPoint point = (ShaderPoint) points.get(points.size() - 1);
            float xx = point.x + graphRect.left;
            float yy = graphRect.bottom - point.y;
            // The halo drawable is centred on the newest point, using half its intrinsic width as
            // the radius on both axes.
            float r = dotDrawable.getIntrinsicWidth() * 1f/2;
            dotDrawable.setBounds(Math.round(xx - r), Math.round(yy - r), Math.round(xx + r), Math.round(yy + r));
            dotDrawable.draw(canvas);

            textPaint.reset();
            textPaint.setColor(point.color);
            textPaint.setStyle(Style.FILL);
            textPaint.setStrokeWidth(1);
            textPaint.setAntiAlias(true);
            canvas.drawCircle(xx, yy, cursorRadius, textPaint);

            Drawable drawable = null;
            Rect rect = null;
            int index = 0;
            textPaint.setTextAlign(Align.CENTER);
            textPaint.setTextSize(14 * density);

            int cursorWidth = cursorDrawables[0].getIntrinsicWidth();
            int cursorHeight = cursorDrawables[0].getIntrinsicHeight();

            // Chooses the bubble placement. When the point is more than one bubble height above
            // the bottom of graphRect, the bubble hangs below it; otherwise it sits above. It
            // extends right when it fits inside graphRect and left otherwise. The resulting index
            // is 3 for below-right, 0 for below-left, 2 for above-right and 1 for above-left.
            if (point.y > cursorHeight) {
                if ((point.x + cursorWidth) <= graphRect.width()) {
                    rect = new Rect((int)xx, (int)yy, (int)(xx + cursorWidth), (int)(yy + cursorHeight));
                    index = 3;
                } else {
                    rect = new Rect((int)(xx - cursorWidth), (int)yy, (int)xx, (int)(yy + cursorHeight));
                }
            } else {
                if ((point.x + cursorWidth) <= graphRect.width()) {
                    rect = new Rect((int)xx, (int)(yy - cursorHeight), (int)(xx + cursorWidth), (int)yy);
                    index = 2;
                } else {
                    rect = new Rect((int)(xx - cursorWidth), (int)(yy - cursorHeight), (int)xx, (int)yy);
                    index = 1;
                }
            }

            drawable = cursorDrawables[index];
            drawable.setBounds(rect);
            drawable.setAlpha(0xaa);
            drawable.draw(canvas);

            textPaint.setTextAlign(Align.CENTER);
            textPaint.setTextSize(21 * density);
            // Large value at the bubble centre, with the smaller, partly transparent label 12 dp
            // below it.
            canvas.drawText(String.valueOf(point.pm25), rect.centerX(), rect.centerY(), textPaint);
            textPaint.setTextSize(9 * density);
            textPaint.setAlpha(0xaa);
            canvas.drawText("PM2.5", rect.centerX(), rect.centerY() + 12 * density, textPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Recomputes the plot area and scales for the new size, then rebuilds the points so their
     * pixel positions match. Example at density 2.0 and 720×400: margins and padding become 32, 60
     * and 40 px, graphRect becomes (64, 120, 656, 359), segmen_x = 592 / 71 ≈ 8.34 and segmen_y =
     * 239 / peak.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("ShaderGraphView", "onSizeChanged w = " + w + " h = " + h);
        viewWidth = w;
        viewHeight = h;

        int x,y,mWidth,mHight;
        x = marginLeft + innerPaddingX;
        y = marginTop + innerPaddingY;
        mWidth = viewWidth - marginLeft * 2 - innerPaddingX * 2;
        // The trailing − 1 makes graphRect.bottom fall on the baseline row drawn in onDraw.
        mHight = (viewHeight - marginTop - innerPaddingY - marginBottom) - 1;
        graphRect.set(x, y, x+mWidth, y+mHight);
        segmen_x = graphRect.width() * 1.0f / (MAX_AXIS_X - 1);
        segmen_y = graphRect.height() * 1.0f / MAX_AXIS_Y_DYNAMIC;

        CmLogger.error("ShaderGraphView", "[" + Integer.toHexString(System.identityHashCode(this))
            + "]:calculateSize(" + w + "," + h + ")"
            + " --> GRAPH_RECT = " + graphRect.toString()
            + " , segmen_x = " + segmen_x
            + " , segmen_y = " + segmen_y
            + " , MAX_AXIS_X = " + MAX_AXIS_X
            + " , MAX_AXIS_Y_DYNAMIC = " + MAX_AXIS_Y_DYNAMIC);
        rebuildPoints();
    }

    /**
     * Rebuilds whichever shaders are flagged dirty. The fill gradient runs from the bottom to the
     * top of graphRect and places each level color at threshold / peak, so a threshold's color
     * appears at the height where that value is plotted when the indoor peak sets the axis; the
     * top stop takes the highest point's color. Example: peak 200 gives stops 0, 0.1, 0.375, 0.75
     * and 1 with COLORS 0, 0, 1, 2 and the peak color.
     */
    private void updateShaders() {
        if (shaderDirty) {
            int graphColor = COLORS[0];
            int maxComponent = 0;
            // Finds the highest indoor value and its color; an empty list leaves peak 0 and
            // COLORS[0], which takes the two-stop branch.
            if (points != null && points.size() > 0) {
                int newMaxComponent = 0;
                int newColor = graphColor;
                Iterator iterator = points.iterator();
                while (iterator.hasNext()) {
                    ShaderPoint sp = (ShaderPoint) iterator.next();
                    if (sp.pm25 > newMaxComponent) {
                        newMaxComponent = sp.pm25;
                        newColor = sp.color;
                    }
                }
                maxComponent = newMaxComponent;
                graphColor = newColor;
            }

            if (maxComponent > levelThresholds[3]) {
                int[] colors = new int[] {
                    COLORS[0], COLORS[0], COLORS[1], COLORS[2], COLORS[3], graphColor
                };
                float[] positions = new float[] {
                    0, levelThresholds[0] / maxComponent, levelThresholds[1] / maxComponent,
                    levelThresholds[2] / maxComponent, levelThresholds[3] / maxComponent,
                    1
                };

                polygonShader = new LinearGradient(
                    graphRect.left, graphRect.bottom, graphRect.left, graphRect.top,
                    colors, positions, TileMode.CLAMP);
            } else if (maxComponent > levelThresholds[2]) {
                int[] colors = new int[] {
                    COLORS[0], COLORS[0], COLORS[1], COLORS[2], graphColor
                };
                float[] positions = new float[] {
                    0, levelThresholds[0] / maxComponent, levelThresholds[1] / maxComponent,
                    levelThresholds[2] / maxComponent, 1
                };

                polygonShader = new LinearGradient(
                    graphRect.left, graphRect.bottom, graphRect.left, graphRect.top,
                    colors, positions, TileMode.CLAMP);
            } else if (maxComponent > levelThresholds[1]) {
                int[] colors = new int[] {
                    COLORS[0], COLORS[0], COLORS[1], graphColor
                };
                float[] positions = new float[] {
                    0, levelThresholds[0] / maxComponent, levelThresholds[1] / maxComponent, 1
                };

                polygonShader = new LinearGradient(
                    graphRect.left, graphRect.bottom, graphRect.left, graphRect.top,
                    colors, positions, TileMode.CLAMP);
            } else if (maxComponent > levelThresholds[0]) {
                int[] colors = new int[] { COLORS[0], COLORS[0], graphColor };
                float[] positions = new float[] { 0, levelThresholds[0] / maxComponent, 1 };
                polygonShader = new LinearGradient(
                    graphRect.left, graphRect.bottom, graphRect.left, graphRect.top,
                    colors, positions, TileMode.CLAMP);
            } else {
                int[] colors = new int[] { COLORS[0], graphColor };
                float[] positions = new float[] { 0, 1 };
                polygonShader = new LinearGradient(
                    graphRect.left, graphRect.bottom, graphRect.left, graphRect.top,
                    colors, positions, TileMode.CLAMP);
            }
            
            shaderDirty = false;
        }

        // The line gradient runs left to right from the first point to where the last one sits,
        // one color per point spread evenly because positions is null. It is rebuilt only with
        // three or more points; otherwise the previous gradient and the flag remain.
        if (lineShaderDirty && points.size() > 2) {
            float startX = graphRect.left;
            float endX = graphRect.left + segmen_x * (points.size()-1);
            shaderStroke = new LinearGradient(startX, 0, endX, 0, getColorArray(), null, TileMode.CLAMP);

            lineShaderDirty = false;
        }
    }

    // Natural cubic spline through the knots, one cubic segment between each pair of neighbours
    private List computeSplines(List knots) {
        // Solves the tridiagonal system for the slope D at each knot with unit spacing. delta is
        // the forward-elimination factor and gamma the eliminated right-hand side; the end rows
        // use 2 instead of 4 for the natural end conditions. At least two knots are needed, and
        // callers pass three or more.
        int num = knots.size() - 1;
        float[] gamma = new float[num + 1];
        float[] delta = new float[num + 1];
        float[] D = new float[num + 1];
        int i;
        delta[0] = 1.0f / 2.0f;
        for (i = 1; i < num; i++) {
            delta[i] = 1.0f / (4.0f - delta[i - 1]);
        }
        delta[num] = 1.0f / (2.0f - delta[num - 1]);
        
        gamma[0] = delta[0] * 3 * (((float) knots.get(1)) - ((float) knots.get(0)));
        for (i = 1; i < num; i++) {
            gamma[i] = delta[i] * (3 * (((float) knots.get(i + 1)) - ((float) knots.get(i - 1))) - gamma[i - 1]);
        }
        gamma[num] = delta[num] * (3 * (((float) knots.get(num)) - ((float) knots.get(num - 1))) - gamma[num - 1]);
        // Back substitution from the last knot gives each knot's slope.
        D[num] = gamma[num];
        for (i = num - 1; i >= 0; i--) {
            D[i] = gamma[i] - delta[i] * D[i + 1];
        }

        List<CubicCurve> splines = new LinkedList<CubicCurve>();
        // Segment i gets the knot value, its slope D[i], and the quadratic and cubic coefficients
        // that make it reach knot i+1 with slope D[i+1] at t = 1; n knots yield n − 1 segments.
        for (i = 0; i < num; i++) {
            splines.add(
                new CubicCurve(this,
                    ((float)knots.get(i)),
                    D[i],
                    3 * (((float)knots.get(i + 1)) - ((float)knots.get(i))) - 2 * D[i] - D[i + 1],
                    2 * (((float)knots.get(i)) - ((float)knots.get(i + 1))) + D[i] + D[i + 1]));
        }
        return splines;
    }

    /**
     * Draws the indoor series: the area under it is filled with polygonShader and the line stroked
     * with shaderStroke, both built by updateShaders. Like the outdoor pass, it smooths three or
     * more points and joins one or two with straight lines.
     */
    private void drawCurve(Canvas canvas) {

        if (points.size() > 0) {
            if (points.size() > 2) {
                polygonPaint.setShader(polygonShader);
                linePaint.setShader(shaderStroke);
                polygonPath.reset();
                shaderPath.reset();

                points_x.clear();
                points_y.clear();

                for (int i = 0; i < points.size(); i++) {
                    points_x.add(Float.valueOf(((ShaderPoint)points.get(i)).x));
                    // Uses the indoor height y here, where the outdoor pass uses scale.
                    points_y.add(Float.valueOf(graphRect.height() - ((ShaderPoint)points.get(i)).y));
                }

                List<CubicCurve> cubic_x = computeSplines(points_x);
                List<CubicCurve> cubic_y = computeSplines(points_y);

                float startPoint_x = cubic_x.get(0).evaluate(0) + graphRect.left;
                float startPoint_y = cubic_y.get(0).evaluate(0) + graphRect.top;

                polygonPath.moveTo(startPoint_x, startPoint_y);
                shaderPath.moveTo(startPoint_x, startPoint_y);

                //total 12 points
                final int total = 12;

                float endPoint_x = 0;
                float endPoint_y = 0;

                float t;
                float x, y;
                for (int i = 0; i <= cubic_x.size() - 1; i++) {
                    for (int j = 1; j <= total; j++) {
                        t = (float) j / total;
                        x = cubic_x.get(i).evaluate(t);
                        y = cubic_y.get(i).evaluate(t);
                        if (y > graphRect.height()) {
                            y = graphRect.height();
                        }
                        polygonPath.lineTo(x + graphRect.left, y + graphRect.top);
                        shaderPath.lineTo(x + graphRect.left, y + graphRect.top);
                        if (i == (cubic_x.size() - 1) && j == total) {
                            endPoint_x = x + graphRect.left;
                            endPoint_y = y + graphRect.top;
                        }
                    }
                }

                polygonPath.lineTo(endPoint_x, graphRect.bottom);
                polygonPath.lineTo(startPoint_x, graphRect.bottom);
                polygonPath.close(); // 闭合
                canvas.drawPath(polygonPath, polygonPaint);
                canvas.drawPath(shaderPath, linePaint);

                CmLogger.error("ShaderGraphView", "[" + Integer.toHexString(System.identityHashCode(this))
                    + "]:drawCurve , Shader = " + polygonPaint.getShader() + "|" + linePaint.getShader()
                    + " ,polygonPath = (" + startPoint_x + "," + startPoint_y + ")|(" + endPoint_x + "," + endPoint_y + ")|(" + endPoint_x + "," + (float) graphRect.bottom + ")|(" + startPoint_x + "," + (float) graphRect.bottom + ")");
            } else {
                // With one or two points, the line color is taken from the oldest point.
                linePaint.setColor(((ShaderPoint)points.get(0)).color);

                polygonPaint.setShader(polygonShader);
                polygonPath.reset();
                shaderPath.reset();
                polygonPath.moveTo(graphRect.left + ((ShaderPoint)points.get(0)).x, graphRect.bottom - ((ShaderPoint)points.get(0)).y);
                shaderPath.moveTo(graphRect.left + ((ShaderPoint)points.get(0)).x, graphRect.bottom - ((ShaderPoint)points.get(0)).y);
                for (int i = 1; i < points.size(); i++) {
                    polygonPath.lineTo(graphRect.left + ((ShaderPoint)points.get(i)).x, graphRect.bottom - ((ShaderPoint)points.get(i)).y);
                    shaderPath.lineTo(graphRect.left + ((ShaderPoint)points.get(i)).x, graphRect.bottom - ((ShaderPoint)points.get(i)).y);
                }
                polygonPath.lineTo(((ShaderPoint)points.get(points.size()-1)).x + graphRect.left, graphRect.bottom);
                polygonPath.lineTo(((ShaderPoint)points.get(0)).x + graphRect.left, graphRect.bottom);
                polygonPath.close();
                canvas.drawPath(polygonPath, polygonPaint);
                canvas.drawPath(shaderPath, linePaint);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * A null list is ignored; otherwise the points are rebuilt from it straight away.
     */
    public void setStatusHistory(List history) {
        if (history != null) {
            statusHistory = history;
            rebuildPoints();
        }
    }

    /**
     * Only stores the outdoor list. Null or empty input keeps the previous list, and nothing
     * changes on screen until the next rebuildPoints.
     */
    public void setOutdoorHistory(List history) {
        if (history != null && history.size() > 0) {
            outdoorHistory = history;
        }
    }

    /**
     * Converts the newest MAX_AXIS_X history entries into ShaderPoints. It clamps each value,
     * matches the outdoor entry nearest in time, tracks the peak, computes pixel positions and a
     * level color, and then rescales all heights to the final peak. It does nothing until indoor
     * history has been set. Example: 100 entries keep only indices 28 to 99.
     */
    public final void rebuildPoints() {
        if (statusHistory != null) {
            points.clear();

            //get input data
            final int statusPointsCount = statusHistory.size();
            int startIndex = 0;
            if (statusPointsCount > MAX_AXIS_X) {
                startIndex = statusPointsCount - MAX_AXIS_X;
            }
            int pm2p5 = 0;
            int outdoorPm2p5 = -1;
            long timeHa;
            // The peak restarts at 0 on every rebuild, so any positive value marks the range as
            // changed and triggers the rescale below.
            MAX_AXIS_Y_DYNAMIC = 0;
            for (int i = startIndex; i < statusPointsCount; i++) {
                HistoryPoint historyPoint = (HistoryPoint) statusHistory.get(i);

                pm2p5 = historyPoint.pm25;
                // Values are clamped to 0..999 before plotting.
                if (pm2p5 > 999) { // filter error
                    pm2p5 = 999;
                }
                if (pm2p5 < 0) { // filter error
                    pm2p5 = 0;
                }

                // -1 means no outdoor value. When outdoor history exists, a linear scan finds the
                // entry nearest in time; null entries are skipped and the first of equal distances
                // wins. This costs indoor × outdoor comparisons per rebuild.
                outdoorPm2p5 = -1;
                if (hasOutdoorHistory()) {
                    timeHa = historyPoint.time;
                    long diff = Long.MAX_VALUE;
                    if (outdoorHistory != null) {
                        outdoorPm2p5 = 0;
                        Iterator iterator = outdoorHistory.iterator();
                        while (iterator.hasNext()) {
                            HistoryPoint hp = (HistoryPoint) iterator.next();
                            if (hp != null) {
                                long da = Math.abs(timeHa - hp.time);
                                if (da < diff) {
                                    diff = da;
                                    //new pm2p5 nearest.
                                    outdoorPm2p5 = hp.pm25;
                                }
                            }
                        }
                    } else {
                        outdoorPm2p5 = 0;
                    }
                }

                //update max_axis
                if (pm2p5 > MAX_AXIS_Y_DYNAMIC) {
                    MAX_AXIS_Y_DYNAMIC = pm2p5;
                    shaderDirty = true;
                    rangeChanged = true;
                }
                if (outdoorPm2p5 != -1 && outdoorPm2p5 > MAX_AXIS_Y_DYNAMIC) {
                    MAX_AXIS_Y_DYNAMIC = outdoorPm2p5;
                    shaderDirty = true;
                    rangeChanged = true;
                }

                // x is the point's index in the kept list times segmen_x, rounded. Heights use the
                // segmen_y in effect before this loop and are corrected by the rescale after it.
                int pointX = Math.round(points.size() * segmen_x);
                int pointY = Math.round(pm2p5*segmen_y);
                ShaderPoint newPoint = new ShaderPoint(this, (byte) 0);
                newPoint.pm25 = pm2p5;
                newPoint.x = pointX;
                newPoint.y = pointY;
                if (hasOutdoorHistory()) {
                    int scaleY = Math.round(outdoorPm2p5*segmen_y);
                    newPoint.scale = scaleY;
                    newPoint.pointIndex = outdoorPm2p5;
                }
                newPoint.time = historyPoint.time;

                // The color comes from the value capped at 500; inside each band it is passed to
                // ColorUtils.blendColors with the fraction of the way through the band. Example:
                // 50 lies between 20 and 75, so fraction = 30 / 55 ≈ 0.545 between COLORS[0] and
                // COLORS[1].
                int pm2p5_adj = pm2p5;
                if (pm2p5_adj > 500) {
                    pm2p5_adj = 500;
                }
                int color;
                if (pm2p5_adj < levelThresholds[0]) {
                    color = COLORS[0];
                } else if (pm2p5_adj >= levelThresholds[0] && pm2p5_adj < levelThresholds[1]) {
                    float fraction = (pm2p5_adj - levelThresholds[0]) * 1.0f / (levelThresholds[1]- levelThresholds[0]);
                    color = ColorUtils.blendColors(COLORS[0], COLORS[1], fraction);
                } else if (pm2p5_adj >= levelThresholds[1] && pm2p5_adj < levelThresholds[2]) {
                    float fraction = (pm2p5_adj - levelThresholds[1]) * 1.0f / (levelThresholds[2]- levelThresholds[1]);
                    color = ColorUtils.blendColors(COLORS[1], COLORS[2], fraction);
                } else if (pm2p5_adj >= levelThresholds[2] && pm2p5_adj < levelThresholds[3]) {
                    float fraction = (pm2p5_adj - levelThresholds[2]) * 1.0f / (levelThresholds[3]- levelThresholds[2]);
                    color = ColorUtils.blendColors(COLORS[2], COLORS[3], fraction);
                } else {
                    color = COLORS[3];
                }
                newPoint.color = color;

                points.add(newPoint);
            }//end for inputs

            // The line gradient is flagged on every rebuild, since point colors and count may have
            // changed.
            lineShaderDirty = true;
            // Rescales stored heights by the ratio of new to old pixels per unit. Example: graph
            // height 239 with old peak 1 puts a value of 50 at 11950 px; a new peak of 100 gives
            // segmen_y 2.39 and a ratio of about 0.01, moving it to about 119.5, which rounds to
            // about 120. Rounding twice can leave heights a pixel off a direct computation.
            if (rangeChanged) {
                final float orignSegmenY = segmen_y;
                segmen_y = graphRect.height() * 1.0f / MAX_AXIS_Y_DYNAMIC;

                Iterator iterator = points.iterator();
                while (iterator.hasNext()) {
                    ShaderPoint sp = (ShaderPoint) iterator.next();
                    sp.y = Math.round(sp.y * (segmen_y/orignSegmenY));
                    sp.scale = Math.round(sp.scale * (segmen_y/orignSegmenY));
                }

                rangeChanged = false;
                CmLogger.debug("ShaderGraphView", "MAX_AXIS_Y_DYNAMIC change by addOneShaderPoint --> MAX_AXIS_Y_DYNAMIC = "
                        + MAX_AXIS_Y_DYNAMIC + " ,segmen_y = " + segmen_y);
            }

            // Shaders are refreshed and a redraw requested only after all points are final, so the
            // next onDraw sees matching points and gradients.
            updateShaders();
            invalidate();
        }
    }

    private boolean hasOutdoorHistory() {
        return outdoorHistory != null && outdoorHistory.size() > 0;
    }

    /**
     * One color per point, in list order, used as evenly spaced stops for the line gradient.
     */
    private int[] getColorArray() {
        int[] colors = new int[points.size()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ((ShaderPoint)points.get(i)).color;
        }
        return colors;
    }

    /**
     * Each click reports UI click code 80 to StatsReporter; the view takes no other action.
     */
    @Override
    public void onClick(View view) {
        StatsReporter.reportUiClick(80);
    }
}
