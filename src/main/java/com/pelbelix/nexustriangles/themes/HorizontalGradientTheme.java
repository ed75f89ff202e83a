/*
 * Shades triangles along a left-to-right blend from origA to origB chosen by x, with jitter; the
 * background is the midpoint without jitter.
 */
package com.pelbelix.nexustriangles.themes;

public class HorizontalGradientTheme extends Theme implements DefaultVariation {
    
    private final float DITHER = .2f;

    @Override
    public float[][] getNextColor(int gradationStep, float[] origA, float[] origB, boolean applyGradient, float x, float y) {
        
        // The blend runs in RGB and returns HSV; x moves by up to ±0.2 then clamps, so x = 0.9
        // yields a fraction from 0.7 to 1.0.
        float[] base = getGradientColor(origA, origB, x, DITHER);
        
        float[] color = variate(base, RANGE_HUE, RANGE_SAT, RANGE_VAL);
        
        float[][] ret;
        
        if (applyGradient) {
            // Each corner gets its own jitter of the same base.
            float[] bottomLeft = variate(base, RANGE_HUE, RANGE_SAT, RANGE_VAL);
            float[] bottomRight = variate(base, RANGE_HUE, RANGE_SAT, RANGE_VAL);
            
            ret = returnArray(color, bottomLeft, bottomRight);
            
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
