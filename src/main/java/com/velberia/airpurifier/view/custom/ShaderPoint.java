/*
 * A plain record for one point of a ShaderGraphView: colour, PM2.5 value, time, index, scale and
 * x/y position. The byte constructor ignores its marker, and toString omits index and scale.
 */
package com.velberia.airpurifier.view.custom;

/**
 * 折线图坐标点
 */
final class ShaderPoint {

    final ShaderGraphView owner;

    int color;
    int pm25;
    long time;

    int pointIndex;
    float scale;
    float x;
    float y;

    private ShaderPoint(ShaderGraphView graphView) {
        owner = graphView;
    }

    ShaderPoint(ShaderGraphView graphView, byte marker) {
        this(graphView);
    }

    @Override
    public final String toString() {
        return "ShaderPoint{x=" + x + ", y=" + y + ", color=" + color + ", pm25=" + pm25 + ", time=" + time + "}";
    }

}
