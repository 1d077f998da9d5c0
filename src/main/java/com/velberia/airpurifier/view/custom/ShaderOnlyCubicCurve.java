/*
 * Holds the four coefficients of a cubic polynomial, bound to one ShaderOnlyGraphView, and
 * evaluates it at x with Horner's scheme, constant first in the constructor.
 */
package com.velberia.airpurifier.view.custom;

/**
 * 三次曲线
 */
final class ShaderOnlyCubicCurve {

    final ShaderOnlyGraphView owner;

    float constant;
    float linear;
    float quadratic;
    float cubic;

    public ShaderOnlyCubicCurve(ShaderOnlyGraphView graphView, float a0, float a1, float a2, float a3) {
        owner = graphView;
        constant = a0;
        linear = a1;
        quadratic = a2;
        cubic = a3;
    }

    public final float evaluate(float x) {
        return ((cubic * x + quadratic) * x + linear) * x + constant;
    }
}
