/*
 * Colors each triangle by jittering origA's hue and value, optionally splitting it into two shades
 * 12 degrees apart in hue; the background is origA without jitter.
 */
package com.pelbelix.nexustriangles.themes;

public class DefaultTheme extends Theme implements DefaultVariation {
    
    protected static final float GRADIENT_HUE = 6.0f; 
    protected static final float GRADIENT_SAT = 0.0f; 
    protected static final float GRADIENT_VAL = 0.05f;

    @Override
    public float[][] getNextColor(int gradationStep, float[] origA, float[] origB, boolean applyGradient, float x, float y) {

        float[] color = variate(origA, RANGE_HUE, RANGE_SAT, RANGE_VAL);
        // A separate copy is needed because applyGradient shifts the two arrays in opposite
        // directions in place.
        float[] color2 = color.clone();

        if (applyGradient) applyGradient(color, color2, GRADIENT_HUE, GRADIENT_SAT, GRADIENT_VAL);

        return returnArray(color, color, color2);
    }
    
    @Override
    public float[] getBackground(float[] origA, float[] origB) {
        return HSVToRGB4f(origA);
    }

}
