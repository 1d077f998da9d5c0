/*
 * Holds the four coefficients of a cubic polynomial, bound to one ShaderGraphView, and evaluates
 * it at x using Horner's scheme.
 */
package com.velberia.airpurifier.view.custom;

/**
 * 三次曲线
 */
final class CubicCurve {

    final ShaderGraphView owner;

    float constant;
    float linear;
    float quadratic;
    float cubic;

    public CubicCurve(ShaderGraphView graphView, float a0, float a1, float a2, float a3) {
        owner = graphView;
        constant = a0;
        linear = a1;
        quadratic = a2;
        cubic = a3;
    }

    /**
     * Coefficients constant 1, linear 2, quadratic 0, cubic 1 at x = 2 give ((1*2+0)*2+2)*2+1 =
     * 13.
     */
    public final float evaluate(float x) {
        return ((cubic * x + quadratic) * x + linear) * x + constant;
    }
}
