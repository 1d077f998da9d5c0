/*
 * Draws a two-series line chart of indoor and outdoor PM values from a list of
 * AirQualityChartItemModel. It shows a title, date labels along the top, two horizontal rules, and
 * for each series a polyline with dots and value labels. onDraw spaces items evenly across the
 * width and finds one min and max over both series. It pads that range and then maps values to y
 * through computePoints, so both lines share one scale. Nothing is drawn while items is null.
 */
package com.galbemex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.velberia.airpurifier.model.AirQualityChartItemModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据统计图表
 */
public class AirQualityReportChartView extends View {

    /**
     * A raw list whose elements are cast to AirQualityChartItemModel while drawing.
     */
    public ArrayList items;

    public String title;

    private Context context;
    /**
     * DecimalFormat pattern for value labels: 12.34 shows as "12.3" and 12.0 as "12".
     */
    private String yFormat = "0.#";

    public AirQualityReportChartView(Context context) {
        super(context);
        this.context = context;
    }

    public AirQualityReportChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AirQualityReportChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items != null) {
            int height = getHeight();
            int width = getWidth();
            //边距
            int margin = 8;
            int marginV = dpToPx(context, margin);
            int marginH = width / 12;
            int marginTop = dpToPx(context, 60f);
            int paddingTop = dpToPx(context, 25f);
            // The plot area is the view height minus the 60 dp top margin and twice the 8 dp
            // margin.
            int chartHeight = height - marginTop - marginV * 2;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.parseColor("#7fffffff"));
            paint.setStrokeWidth(4);
            paint.setStyle(Paint.Style.STROKE);
            //画刻度线
            canvas.drawLine(marginV, paddingTop, width - marginV, paddingTop, paint);
            canvas.drawLine(marginV, height - marginV, width - marginV, height - marginV, paint);

            // 画文字
            Paint textPaint = new Paint();
            textPaint.setAlpha(255);
            textPaint.setTextSize(spToPx(context, 12));
            textPaint.setColor(Color.parseColor("#28bbff"));
            canvas.drawText(title, marginV, marginV * 2 + paddingTop, textPaint);
            // 收集每个项的x值以及y的最大和最小值
            ArrayList xList = new ArrayList();
            float min = Float.MAX_VALUE;
            float max = Float.MIN_VALUE;

            paint.setColor(Color.RED);

            // 横坐标：优化每个项显示标签的位置居中
            // 每个项在总的区域中的中心点是：区域宽度/2 + n * 区域宽度
            for (int i = 0; i < items.size(); i++) {
                // Integer division gives each item an equal slot. With width 1200 and 5 items,
                // marginH is 100 and axleWidth 200, so the x values are 200, 400, 600, 800 and
                // 1000.
                int axleWidth = (width - marginH * 2) / items.size();
                int x = axleWidth / 2 + marginH + axleWidth * i;
                xList.add(x);
                drawCenteredText(((AirQualityChartItemModel) items.get(i)).date,
                        x,
                        marginV * 2,
                        canvas,
                        Color.RED);
            }
            // 获得数值
            for (int i = 0; i < items.size(); i++) {
                float value1 = ((AirQualityChartItemModel) items.get(i)).indoorPm;
                float value2 = ((AirQualityChartItemModel) items.get(i)).outdoorPm;
                float maxValue = Math.max(value1, value2);
                float minValue = Math.min(value1, value2);

                if (maxValue > max) {
                    max = maxValue;
                }

                if (minValue < min) {
                    min = minValue;
                }
            }

            // 数值范围，为0时取6
            float itemY = (max - min) == 0 ? 6 : (max - min);

            // y刻度线加上padding值，让整个图表好看点
            Point[][] pointsLists = computePoints(xList, max + itemY / 6, min - itemY / 6, chartHeight, marginTop);
            {
                paint.setColor(Color.GREEN);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(8);
                drawPolyline(pointsLists[0], canvas, paint);
                paint.setColor(Color.parseColor("#28bbff"));
                paint.setStyle(Paint.Style.FILL);
                final float circleRadio = 12;
                // Each value label sits 12 dp above its dot's centre, with the label text taken
                // from the same item index.
                for (int i = 0; i < pointsLists[0].length; i++) {
                    canvas.drawCircle(pointsLists[0][i].x, pointsLists[0][i].y, circleRadio, paint);
                    String y = new DecimalFormat(yFormat)
                            .format(((AirQualityChartItemModel) items.get(i)).indoorPm);
                    drawCenteredText(y, pointsLists[0][i].x, (int) (pointsLists[0][i].y - dpToPx(context, circleRadio)), canvas, Color.parseColor("#28bbff"));
                }
            }

            {
                paint.setColor(Color.YELLOW);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(8);
                drawPolyline(pointsLists[1], canvas, paint);
                paint.setColor(Color.parseColor("#28bbff"));
                paint.setStyle(Paint.Style.FILL);
                final float circleRadio = 12;
                for (int i = 0; i < pointsLists[1].length; i++) {
                    canvas.drawCircle(pointsLists[1][i].x, pointsLists[1][i].y, circleRadio, paint);
                    String y = new DecimalFormat(yFormat)
                            .format(((AirQualityChartItemModel) items.get(i)).outdoorPm);
                    drawCenteredText(y, pointsLists[1][i].x, (int) (pointsLists[1][i].y - dpToPx(context, circleRadio)), canvas, Color.parseColor("#28bbff"));
                }
            }
        }
    }

    /**
     * Returns indoor points at index 0 and outdoor points at index 1, sharing the x values from
     * xList. y is axleHeight plus marginTop minus the value's fraction of the range times
     * axleHeight, so minY maps to the bottom and maxY to marginTop. With bounds 5 and 45, a value
     * of 25 lands at marginTop + axleHeight / 2.
     */
    private Point[][] computePoints(ArrayList xList, float maxY, float minY, int axleHeight, int marginTop) {
        Point[][] points = new Point[2][];
        {
            Point[] pointsList = new Point[items.size()];
            for (int i = 0; i < items.size(); i++) {
                // 通过当前项中点返回实际数据值，然后得到实际数据的y坐标值
                float currY = ((AirQualityChartItemModel) items.get(i)).indoorPm;
                int y = axleHeight
                        + marginTop
                        - (int) (((currY - minY) / (maxY - minY)) * axleHeight);
                Point p = new Point((int) xList.get(i), y);
                pointsList[i] = p;
            }
            points[0] = pointsList;
        }

        {
            Point[] pointsList = new Point[items.size()];
            for (int i = 0; i < items.size(); i++) {
                // 通过当前项中点返回实际数据值，然后得到实际数据的y坐标值
                float currY = ((AirQualityChartItemModel) items.get(i)).outdoorPm;
                int y = axleHeight
                        + marginTop
                        - (int) (((currY - minY) / (maxY - minY)) * axleHeight);
                Point p = new Point((int) xList.get(i), y);
                pointsList[i] = p;
            }
            points[1] = pointsList;
        }

        return points;
    }


    /**
     * 依次连接各点绘制折线
     *
     * @param points Points
     * @param canvas 画板
     */
    private static void drawPolyline(Point[] points,
                                     Canvas canvas,
                                     Paint paint) {
        Point lastP = new Point();
        Point p = new Point();
        // Joins each point to the next; fewer than two points draws nothing.
        for (int i = 0; i < points.length - 1; i++) {
            lastP = points[i];
            p = points[i + 1];
            canvas.drawLine(lastP.x, lastP.y, p.x, p.y, paint);
        }
    }

    /**
     * 绘制居中文字（水平居中）
     *
     * @param text   String
     * @param x      int
     * @param y      int
     * @param canvas Canvas
     */
    private void drawCenteredText(String text, int x, int y, Canvas canvas, int color) {
        // A fresh 14 sp paint is used per call. x is the horizontal centre and y the text
        // baseline.
        Paint p = new Paint();
        //设置画笔透明度
        p.setAlpha(255);
        //设置画笔字体大小
        p.setTextSize(spToPx(context, 14));
        //设置文本对齐方式
        p.setTextAlign(Paint.Align.CENTER);
        //绘制文字
        p.setColor(color);
        canvas.drawText(text,
                x,
                y,
                p);
    }

    public List getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public String getyFormat() {
        return yFormat;
    }

    public void setyFormat(String yFormat) {
        this.yFormat = yFormat;
    }

    private static int spToPx(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 rounds to the nearest pixel: 15 sp at scale 1.5 is 22.5 + 0.5, giving 23.
        return (int) (sp * scale + 0.5f);
    }

    private static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
