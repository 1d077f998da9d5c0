/*
 * Renders a history of HistoryPoint readings as a filled line chart with value labels on the end
 * points, a baseline and start and end time labels. setStatusHistory turns each entry into a
 * GraphPoint. For each one, addPoint derives pixel x and y from xStep and yScale and picks a color
 * from four threshold bands; it also raises maxValue and marks the gradients dirty. onSizeChanged
 * derives the plot box, xStep and yScale, builds the vertical fill gradient and then rebuilds
 * every point, because points added before layout were computed with the scales of the previous
 * layout. onDraw draws more than two points as a cubic spline and fewer as straight segments.
 */
package com.velberia.airpurifier.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galbemex.wifi.HistoryPoint;
import com.velberia.airpurifier.util.ColorUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class ShaderOnlyGraphView extends View {
	private final int styleFlag = 0x01;

	// 绘图区域
	private int horizontalInset = 16;
	private int topInset = 16;
	private int bottomInset = 20;

	/**
	 * In pixels after init: horizontalInset plus sidePadding, the x where point 0 is drawn.
	 */
	private int leftEdge;
	// 上边缘
	private int topEdge;

	// 绘图区域的宽度和高度
	private int plotWidth;
	private int plotHeight;

	// 曲线两边的padding
	private int sidePadding = 16;

	/**
	 * Stop colors shared by the fill gradient, the per-point colors and so the stroke gradient;
	 * color k is placed at thresholds[k].
	 */
	private static final int GRADIENT_COLORS[] = { 0xff1bc509, 0xffebe300, 0xffff9a16, 0xffe73816 };
	/**
	 * Ascending values, in pm25 units, at which the stop colors sit; both the gradient positions
	 * and the color bands rely on this order.
	 */
	final float thresholds[] = { 20.f, 75.f, 150.f, 250.f };

	// 数据点集合
	private List<GraphPoint> points;
	private SimpleDateFormat timeFormat;
	private List<Float> xPositions;
	private List<Float> yPositions;

	private float density;

	// x, y的缩放比例
	private float xStep;
	private float yScale;

	/**
	 * Given in dp and rounded to whole pixels by init.
	 */
	private float pointRadius = 4.0f;
	private float labelOffset = 4.5f;

	// 阴影部分和线的画笔
	private Paint fillPaint;
	private Paint strokePaint;
	// 文字
	private Paint labelPaint;
	// 阴影部分的路径
	private Path fillPath;
	// 线条部分的路径
	private Path strokePath;
	private Shader strokeShader;
	private Shader fillShader;
	// 上下文
	private Context context;
	// 数据源的长度
	private int historySize;

	// 数据源的最大值
	private int maxValue;

	/**
	 * Kept so that refreshPoints can rebuild every point after a resize; each element is cast to
	 * HistoryPoint.
	 */
	private List statusHistory;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Set by addPoint when maxValue grows and cleared once onSizeChanged rebuilds fillShader.
	 */
	private boolean gradientDirty;
	/**
	 * Set by every addPoint and cleared only once rebuildShader has more than two points to build
	 * the stroke gradient from.
	 */
	private boolean shaderDirty;

	public ShaderOnlyGraphView(Context context) {
		super(context);
		init(context);
	}

	public ShaderOnlyGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ShaderOnlyGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * All three constructors end here. Each dp size is scaled by the display density and rounded
	 * to whole pixels; for example, at density 2.0 the 16 dp horizontalInset becomes 32 px.
	 * leftEdge and topEdge must be derived after that scaling.
	 */
	private void init(Context context) {
		this.context = context;
		density = this.context.getResources().getDisplayMetrics().density;
		horizontalInset = (int) (density * horizontalInset + 0.5f);
		bottomInset = (int) (density * bottomInset + 0.5f);

		sidePadding = (int) (density * sidePadding + 0.5f);
		topInset = (int) (density * topInset + 0.5f);
		
		leftEdge = horizontalInset + sidePadding;
		topEdge = topInset + 1;
		
		pointRadius = (int) (density * pointRadius + 0.5f);
		labelOffset = (int) (density * labelOffset + 0.5f);
		fillPaint = new Paint();
		strokePaint = new Paint();
		labelPaint = new Paint();
		fillPath = new Path();
		strokePath = new Path();
		points = new LinkedList<ShaderOnlyGraphView.GraphPoint>();
		xPositions = new LinkedList<Float>();
		yPositions = new LinkedList<Float>();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(0xFFFFFFFF);
		fillPaint.setStyle(Style.FILL);
		fillPaint.setStrokeWidth(1.0f);
		// Called after setColor, which would otherwise set the alpha to the color's opaque value;
		// 153 of 255 gives 60% opacity.
		fillPaint.setAlpha(153);
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(0xFFFFFFFF);

		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeWidth(4.0f);
		timeFormat = new SimpleDateFormat("HH:mm");
	}

	/**
	 * Point coordinates are relative to the plot box, with y counted upward from its bottom, so
	 * every draw adds leftEdge and maps y to topEdge + plotHeight - y.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (points.size() > 0) {
			if (points.size() > 2) {
				fillPaint.setShader(fillShader);
				strokePaint.setShader(strokeShader);

				fillPath.reset();
				strokePath.reset();

				xPositions.clear();
				yPositions.clear();
				for (int i = 0; i < points.size(); i++) {
					xPositions.add((float) points.get(i).x);
					// Flips y so that larger values lie higher on screen before splining.
					yPositions.add((float) (plotHeight - points.get(i).y));
				}
				// x and y are splined separately against the point index, each giving one
				// CubicSegment per gap, so xCurves.get(i) and yCurves.get(i) describe the same
				// gap.
				List<CubicSegment> xCurves = computeSpline(xPositions);
				List<CubicSegment> yCurves = computeSpline(yPositions);
				fillPath.moveTo(leftEdge + xCurves.get(0).evaluate(0), topEdge + yCurves.get(0).evaluate(0));
				strokePath.moveTo(leftEdge + xCurves.get(0).evaluate(0), topEdge + yCurves.get(0).evaluate(0));
				float xd = 0.0f;

				for (int i = 0; i < xCurves.size(); i++) {
					// Each gap is sampled at 12 parameter steps starting at 1, since the segment
					// start is already the current path position.
					int steps = 12;
					for (int i2 = 1; i2 <= steps; i2++) {
						xd = xCurves.get(i).evaluate(i2 / (steps * 1.0f));
						float yd = yCurves.get(i).evaluate(i2 / (steps * 1.0f));
						// The spline can overshoot below a low point; clamping to plotHeight keeps
						// the curve from dipping under the plot bottom.
						if (yd > plotHeight) {
							yd = plotHeight;
						}
						fillPath.lineTo(leftEdge + xd, topEdge + yd);
						strokePath.lineTo(leftEdge + xd, topEdge + yd);
					}
				}
				// Drops from the last sample to the plot bottom and runs back to the first x, so
				// the fill covers the area under the curve.
				fillPath.lineTo(leftEdge + xd, plotHeight + topEdge);
				fillPath.lineTo(leftEdge + xCurves.get(0).evaluate(0), plotHeight + topEdge);
				fillPath.close();
				canvas.drawPath(fillPath, fillPaint);
				canvas.drawPath(strokePath, strokePaint);

			} else {
				// With one or two points the points are joined by straight lines; the stroke takes
				// the first point's color, and the fill uses that color only while no fill
				// gradient has been built.
				strokePaint.setColor(points.get(0).color);

				fillPaint.setShader(fillShader);
				if (fillPaint.getShader() == null) {
					fillPaint.setColor(points.get(0).color);
				}
				fillPath.reset();
				strokePath.reset();
				fillPath.moveTo(leftEdge + points.get(0).x, topEdge + plotHeight - points.get(0).y);
				strokePath.moveTo(leftEdge + points.get(0).x, topEdge + plotHeight - points.get(0).y);
				for (int i = 1; i < points.size(); i++) {
					fillPath.lineTo(leftEdge + points.get(i).x, topEdge + plotHeight - points.get(i).y);
					strokePath.lineTo(leftEdge + points.get(i).x, topEdge + plotHeight - points.get(i).y);
				}

				// 填充色

				fillPath.lineTo(leftEdge + points.get(points.size() - 1).x, topEdge + plotHeight);
				fillPath.lineTo(leftEdge + points.get(0).x, topEdge + plotHeight);
				fillPath.close();
				canvas.drawPath(fillPath, fillPaint);
				canvas.drawPath(strokePath, strokePaint);
			}
		}

		// 绘制第一个点上的标记
		if (points.size() > 1) {
			// A lone point gets only the end-point label below, so this start label needs at least
			// two points.
			GraphPoint p = points.get(0);
			labelPaint.reset();
			labelPaint.setColor(p.color);
			labelPaint.setStyle(Style.FILL);
			labelPaint.setStrokeWidth(1.0f);
			labelPaint.setAntiAlias(true);
			canvas.drawCircle(leftEdge + p.x, topEdge + plotHeight - p.y, pointRadius, labelPaint);

			labelPaint.setTextAlign(Paint.Align.CENTER);
			labelPaint.setTextSize(10.0f * density);
			// The text is center-aligned, so moving its center by the text width plus the radius
			// keeps the whole label left of the dot; a 20 px label with an 8 px radius is centered
			// 28 px left, leaving a 10 px gap.
			String labelStr = String.valueOf(p.pm25);
			Rect textBound = new Rect();
			labelPaint.getTextBounds(labelStr, 0, labelStr.length(), textBound);
			// 第一个点显示在左边
			canvas.drawText(labelStr, leftEdge + p.x - textBound.width() - pointRadius, topEdge + plotHeight - p.y + 3 * density, labelPaint);

		}
		// 绘制最后一个点上的标记
		if (points.size() > 0) {
			GraphPoint p = points.get(points.size() - 1);
			labelPaint.reset();
			labelPaint.setColor(p.color);
			labelPaint.setStyle(Style.FILL);
			labelPaint.setStrokeWidth(1.0f);
			labelPaint.setAntiAlias(true);
			canvas.drawCircle(leftEdge + p.x, topEdge + plotHeight - p.y, pointRadius, labelPaint);

			labelPaint.setTextAlign(Paint.Align.CENTER);
			labelPaint.setTextSize(10.0f * density);
			String labelStr = String.valueOf(p.pm25);
			Rect textBound = new Rect();
			labelPaint.getTextBounds(labelStr, 0, labelStr.length(), textBound);
			// 最后一个点显示在右边
			canvas.drawText(labelStr, leftEdge + p.x + textBound.width() + pointRadius, topEdge + plotHeight - p.y + 3 * density, labelPaint);

		}

		// 绘制底部的基准线
		labelPaint.reset();
		labelPaint.setStyle(Style.STROKE);
		labelPaint.setStrokeWidth(1.0f);
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(0xFF9A9A9A);
		// topEdge + plotHeight equals viewHeight - bottomInset - 1, so this line sits exactly at
		// the fill's lower edge; it is wider than the plot by sidePadding on each side.
		canvas.drawLine(horizontalInset, viewHeight - bottomInset - 1, viewWidth - horizontalInset, viewHeight - bottomInset - 1, labelPaint);
		// 绘制底部的文字
		if (points.size() > 0) {
			GraphPoint p = points.get(0);

			labelPaint.reset();
			labelPaint.setColor(Color.BLACK);
			labelPaint.setStyle(Style.FILL);
			labelPaint.setAntiAlias(true);
			labelPaint.setTextAlign(Paint.Align.CENTER);
			labelPaint.setTextSize(11.0f * density);

			// One Date is reused for both labels by resetting its time; times are formatted as
			// HH:mm in the default time zone.
			Date date = new Date(p.time);

			canvas.drawText(timeFormat.format(date), leftEdge + p.x, viewHeight - bottomInset + 12 * density, labelPaint);
			// 绘制第二个时间显示
			if (points.size() > 1) {
				GraphPoint p2 = points.get(points.size() - 1);
				date.setTime(p2.time);
				canvas.drawText(timeFormat.format(date), leftEdge + p2.x, viewHeight - bottomInset + 12 * density, labelPaint);
			}
		}

	}

	/**
	 * One color per point, in order; rebuildShader passes these without positions, so they are
	 * spaced evenly along the stroke gradient.
	 */
	private int[] getColorArray() {
		int[] result = new int[points.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = points.get(i).color;
		}
		return result;
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		viewWidth = w;
		viewHeight = h;

		// At density 2.0 a 400 px wide view gives 400 - 64 - 64 = 272 px of plot width.
		plotWidth = viewWidth - horizontalInset * 2 - 2 * sidePadding;
		// 实际的绘图区域要比可视区域小 1像素
		plotHeight = viewHeight - topInset - bottomInset - 2;

		// With several points the last one lands at plotWidth, for example 7 points over 600 px
		// gives a step of 100; a single point sits at index 0, so its x is 0 either way.
		xStep = (historySize == 0) ? 0 : ((historySize == 1) ? plotWidth : (plotWidth
		        * 1.0f / (historySize - 1)));
		// Makes maxValue reach the plot top; with plotHeight 200 and maxValue 400 each unit is 0.5
		// px.
		yScale = 1.0f * plotHeight / maxValue;
		if (gradientDirty) {
			int[] gradientColors = null;
			float[] gradientPosition = null;
			int historyMaxValue = maxValue;
			// The branch depends on how many thresholds the maximum exceeds. For maxValue 200 the
			// third branch applies: colors C0, C0, C1, C2, C3 at positions 0, 0.1, 0.375, 0.75, 1.
			if (historyMaxValue > thresholds[3]) {
				gradientColors = new int[] { GRADIENT_COLORS[0], GRADIENT_COLORS[0], GRADIENT_COLORS[1],
				        GRADIENT_COLORS[2], GRADIENT_COLORS[3], GRADIENT_COLORS[3], };
				gradientPosition = new float[] { 0.f, thresholds[0] / historyMaxValue,
				        thresholds[1] / historyMaxValue, thresholds[2] / historyMaxValue,
				        thresholds[3] / historyMaxValue, 1.f, };
			} else if (historyMaxValue > thresholds[2]) {
				gradientColors = new int[] { GRADIENT_COLORS[0], GRADIENT_COLORS[0], GRADIENT_COLORS[1],
				        GRADIENT_COLORS[2], GRADIENT_COLORS[3] };
				gradientPosition = new float[] { 0.f, thresholds[0] / historyMaxValue,
				        thresholds[1] / historyMaxValue, thresholds[2] / historyMaxValue, 1.f, };
			} else if (historyMaxValue > thresholds[1]) {
				gradientColors = new int[] { GRADIENT_COLORS[0], GRADIENT_COLORS[0], GRADIENT_COLORS[1],
				        GRADIENT_COLORS[2], };
				gradientPosition = new float[] { 0.f, thresholds[0] / historyMaxValue,
				        thresholds[1] / historyMaxValue, 1.f };
			} else if (historyMaxValue > thresholds[0]) {
				gradientColors = new int[] { GRADIENT_COLORS[0], GRADIENT_COLORS[0], GRADIENT_COLORS[1], };
				gradientPosition = new float[] { 0.f, thresholds[0] / historyMaxValue, 1.f };
			} else {
				gradientColors = new int[] { GRADIENT_COLORS[0], GRADIENT_COLORS[0], };
				gradientPosition = new float[] { 0.f, 1.f };
			}

			// Runs from the plot bottom (position 0) to the plot top (1), so a stop at
			// threshold/maxValue lies at the height where that value is drawn; CLAMP repeats the
			// end colors beyond.
			fillShader = new LinearGradient(leftEdge, topEdge + plotHeight, leftEdge, topEdge,
			        gradientColors, gradientPosition, TileMode.CLAMP);
			gradientDirty = false;
		}
		// Catches a stroke gradient that could not be built earlier.
		if (shaderDirty) {
			rebuildShader();
		}
		
		// Recomputes every point with the new xStep and yScale; each addPoint call also rebuilds
		// the stroke gradient to the new width.
		refreshPoints();
		Log.d("ShaderGraphView", "onSizeChanged w = " + w + " h = " + h);
	}

	// 输入值集合, 返回相应的三次样条曲线段集合, 分别计算x域方程和y域方程, 然后遍历生成好的曲线
	private List computeSpline(List<Float> values) {
		// Builds a natural cubic spline through values placed at unit steps. The u, r and v arrays
		// are the forward sweep and back substitution of a tridiagonal solve for the slope v[i] at
		// each value. Each gap then becomes a CubicSegment over 0..1 that matches both end values
		// and slopes. At least two values are required. For 0, 3, 0 the slopes are 4.5, 0 and
		// -4.5, and the first segment is 4.5t - 1.5t³, which reaches 3 at t = 1.
		List<CubicSegment> result = new LinkedList<CubicSegment>();
		float[] u = new float[values.size()];
		float[] r = new float[values.size()];
		float[] v = new float[values.size()];
		u[0] = 0.5f;
		for (int i = 1; i < u.length - 1; i++) {
			u[i] = 1.0f / (4.0f - u[i - 1]);
		}
		u[u.length - 1] = 1.0f / (2.0f - u[u.length - 2]);
		r[0] = 3.0f * (values.get(1) - values.get(0)) * u[0];
		for (int i = 1; i < (values.size() - 1); i++) {
			r[i] = (3.0f * (values.get(i + 1) - values.get(i - 1)) - r[i - 1]) * u[i];
		}
		r[r.length - 1] = (3.0f * (values.get(values.size() - 1) - values.get(values.size() - 2)) - r[r.length - 2])
		        * u[u.length - 1];
		v[v.length - 1] = r[r.length - 1];
		for (int i = v.length - 2; i >= 0; i--) {
			v[i] = r[i] - u[i] * v[i + 1];
		}
		for (int i = 0; i < (values.size() - 1); i++) {
			// Coefficients chosen so that evaluate(1) equals values[i + 1] and the slope at t = 1
			// equals v[i + 1], making neighbouring segments join smoothly.
			CubicSegment curve = new CubicSegment(values.get(i), v[i], 3.0f * (values.get(i + 1) - values.get(i)) - 2.0f * v[i] - v[i + 1],
			        2.0f * (values.get(i) - values.get(i + 1)) + v[i] + v[i + 1]);

			result.add(curve);
		}
		return result;
	}

	// 三次曲线段
	private class CubicSegment {
		// y = a + bx + cx^2 + dx^3
		float mA;
		/**
		 * Coefficients of a + b·t + c·t² + d·t³ in the segment parameter t.
		 */
		float mB;
		float mC;
		float mD;

		public CubicSegment(float a, float b, float c, float d) {
			mA = a;
			mB = b;
			mC = c;
			mD = d;
		}

		// Evaluate the segment at x
		float evaluate(float fraction) {
			// Horner form; fraction 0 gives mA, the segment's start value, and 1 gives its end
			// value.
			return mA + ((mB + ((mC + mD * fraction) * fraction)) * fraction);
		}
	}

	/**
	 * x is in pixels from leftEdge, y in pixels upward from the plot bottom, and pm25 is already
	 * clamped to 999.
	 */
	private class GraphPoint {
		int pm25;
		long time;
		int color;
		int x;
		int y;

		/**
		 * Each point keeps its own builder, which toString clears on every call.
		 */
		StringBuilder sb = new StringBuilder();

		public String toString() {
			sb.setLength(0);
			sb.append(pm25).append(" ");
			sb.append(time).append(" ");
			sb.append(color).append(" ");
			sb.append(x).append(" ");
			sb.append(y);
			return sb.toString();
		}
	}

	private void clearPoints() {
		points.clear();
	}

	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * A null argument leaves the chart unchanged. Elements that are not HistoryPoint make the cast
	 * throw ClassCastException.
	 */
	public void setStatusHistory(List dataSource) {
		if (dataSource != null) {
			clearPoints();
			this.statusHistory = dataSource;
			// Stored before the points are added; addPoint still uses the xStep of the last layout
			// until onSizeChanged recomputes it.
			historySize = statusHistory.size();

			for (int i = 0; i < statusHistory.size(); i++) {
				addPoint((HistoryPoint) statusHistory.get(i));
			}
			// Once laid out, sizes, gradient and points are recomputed for the new history.
			if (viewWidth > 0) {
				onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);
			}
			invalidate();
		}

	}

	/**
	 * Rebuilds all points from the stored history using the current xStep and yScale.
	 */
	private void refreshPoints() {
		if (statusHistory != null) {
			clearPoints();
			for (int i = 0; i < statusHistory.size(); i++) {
				addPoint((HistoryPoint) statusHistory.get(i));
			}
			invalidate();
		}
	}

	/**
	 * Converts one reading to a GraphPoint appended after the existing ones, so calls must follow
	 * history order.
	 */
	private void addPoint(HistoryPoint p) {
		int value = p.pm25;
		long time = p.time;
		if (value > 999) {
			value = 999;
		}

		// 在布局之前增加点, 计算x和y
		if (value > maxValue) {
			// 这里还需要重置points中的点
			maxValue = value;
			gradientDirty = true;
			// Existing points are rescaled to the new maximum; with plotHeight 200, raising
			// maxValue from 100 to 200 drops yScale from 2 to 1 and halves every stored y,
			// truncated to int.
			float prevYScale = yScale;
			yScale = 1.0f * plotHeight / maxValue;
			for (GraphPoint p1 : points) {
				p1.y = (int) (p1.y * (yScale / prevYScale));
			}
		}
		// The x comes from the index, so it is only right after clearPoints; before any layout
		// xStep is 0 and every x is 0.
		int x = (int) (points.size() * xStep);
		int y = (int) (value * yScale);
		GraphPoint point = new GraphPoint();
		point.pm25 = value;
		point.x = x;
		point.y = y;
		point.time = time;

		// 根据数值计算颜色
		int color;
		if (value > 500) {
			value = 500;
		}

		float ratio;
		// Values below 75 take the first color, 75 to 150 blend the second and third colors, 150
		// to 250 blend the third and fourth, and 250 or above take the fourth; for 100 the ratio
		// is (100 - 75) / 75 ≈ 0.33.
		if (value < thresholds[0] || (value >= thresholds[0] && value < thresholds[1])) {
			color = GRADIENT_COLORS[0];
			ratio = 1;
		} else if (value >= thresholds[0] && value < thresholds[1]) {
			ratio = 1.0f * (value - thresholds[0]) / (thresholds[1] - thresholds[0]);

			color = ColorUtils.blendColors(GRADIENT_COLORS[0], GRADIENT_COLORS[1], ratio);
		} else if (value >= thresholds[1] && value < thresholds[2]) {
			ratio = 1.0f * (value - thresholds[1]) / (thresholds[2] - thresholds[1]);
			color = ColorUtils.blendColors(GRADIENT_COLORS[1], GRADIENT_COLORS[2], ratio);
		} else if (value >= thresholds[2] && value < thresholds[3]) {
			ratio = 1.0f * (value - thresholds[2]) / (thresholds[3] - thresholds[2]);
			color = ColorUtils.blendColors(GRADIENT_COLORS[2], GRADIENT_COLORS[3], ratio);
		} else {
			color = GRADIENT_COLORS[3];
			ratio = 1;
		}
		Log.d("ShaderGraphView", " pm25 = " + value + " color = " + Integer.toHexString(color)
		        + " ratio = " + ratio);
		point.color = color;

		points.add(point);

		Log.d("ShaderGraphView", point.toString());

		shaderDirty = true;
		rebuildShader();

	}

	/**
	 * A horizontal gradient from leftEdge to leftEdge + size × xStep with the point colors evenly
	 * spaced; it is built only once there are more than two points.
	 */
	private void rebuildShader() {
		// 只有大于2的时候才有渐变的意义
		if (points.size() > 2) {

			strokeShader = new LinearGradient(leftEdge + 0, 0, leftEdge + points.size() * xStep, 0, getColorArray(), null, Shader.TileMode.CLAMP);
			shaderDirty = false;

		}
	}
}
