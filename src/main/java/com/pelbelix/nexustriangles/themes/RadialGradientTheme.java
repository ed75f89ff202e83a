/*
 * Shades triangles by distance from the center (0.5, 0.5), blending from origA at the center
 * toward origB outward, with jitter; the background is the midpoint without jitter.
 */
package com.pelbelix.nexustriangles.themes;

public class RadialGradientTheme extends Theme implements DefaultVariation {
    
    /**
     * Center-to-corner distance of the unit square, about 0.707, so d reaches 1 at the corners:
     * (1, 1) gives 1, and (1, 0.5) about 0.707.
     */
    private final float RAD = (float) (0.5 * Math.sqrt(2));
    private final float DITHER = .1f;

    @Override
    public float[][] getNextColor(int gradationStep, float[] origA, float[] origB, boolean applyGradient, float x, float y) {
        
        // Compute radial distance
        float d = (float) Math.sqrt((x-0.5)*(x-0.5) + (y-0.5)*(y-0.5)) / RAD;
        
        // d moves by up to ±0.1 and is clamped to [0, 1].
        float[] base = getGradientColor(origA, origB, d, DITHER);
        
        float[] color = variate(base, RANGE_HUE, RANGE_SAT, RANGE_VAL);
        
        float[][] ret;
        
        if (applyGradient) {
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
