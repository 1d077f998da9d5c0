/*
 * A plain record for one point of a ShaderOnlyGraphView: its colour, PM2.5 value, time and x/y
 * position. The byte constructor ignores its marker and only stores the owning view.
 */
package com.velberia.airpurifier.view.custom;

/**
 * 折线图坐标点
 */
final class ShaderOnlyPoint {

    final ShaderOnlyGraphView owner;

    int color;
    int pm25;
    long time;

    float x;
    float y;

    private ShaderOnlyPoint(ShaderOnlyGraphView graphView) {
        owner = graphView;
    }

    ShaderOnlyPoint(ShaderOnlyGraphView graphView, byte marker) {
        this(graphView);
    }

    @Override
    public final String toString() {
        return "ShaderPoint{x=" + x + ", y=" + y + ", color=" + color + ", pm25=" + pm25 + ", time=" + time + "}";
    }

}
