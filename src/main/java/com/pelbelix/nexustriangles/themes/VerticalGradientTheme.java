/*
 * Shades triangles along a vertical blend from origA to origB chosen by y, with jitter; the
 * background is the midpoint without jitter.
 */
package com.pelbelix.nexustriangles.themes;

public class VerticalGradientTheme extends Theme implements DefaultVariation {
    
    private final float DITHER = 0.2f;

    @Override
    public float[][] getNextColor(int gradationStep, float[] origA, float[] origB, boolean applyGradient, float x, float y) {
        
        // y moves by up to ±0.2 and is clamped to [0, 1], so y = 0.1 yields a fraction from 0 to
        // 0.3.
        float[] base = getGradientColor(origA, origB, y, DITHER);
        
        float[] color = variate(base, RANGE_HUE, RANGE_SAT, RANGE_VAL);
        
        float[][] ret;
        
        if (applyGradient) {
            // The corners get separate jitter of the shared base.
            float[] topRight = variate(base, RANGE_HUE, RANGE_SAT, RANGE_VAL);
            float[] topLeft = variate(base, RANGE_HUE, RANGE_SAT, RANGE_VAL);
            
            ret = returnArray(color, topRight, topLeft);
            
        } else {
            ret = returnArray(color, color, color);
        }
        
        return ret;
    }
    
    @Override
    public float[] getBackground(float[] origA, float[] origB) {

        return HSVToRGB4f(getGradientColor(origA, origB, .5f, 0));
    }
}
