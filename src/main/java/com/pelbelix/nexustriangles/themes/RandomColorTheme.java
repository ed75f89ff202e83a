/*
 * Draws one random base color per instance and jitters it for every triangle, optionally splitting
 * it into two shades 12 degrees apart in hue; the background is the base without jitter.
 */
package com.pelbelix.nexustriangles.themes;

public class RandomColorTheme extends Theme implements DefaultVariation{
    
    /**
     * Hides DefaultVariation's zero saturation range, so variate here moves saturation by up to
     * ±0.4.
     */
    public static final float RANGE_SAT = .4f;
    
    private final float G_HUE = 6.0f;
    private final float G_SAT = 0.0f;
    private final float G_VAL = 0.05f;
    
    private final float MAX_HUE = 360.0f; 
    private final float MAX_SAT = 1.0f; 
    private final float MAX_VAL = 1.0f;
    private final float MIN_HUE = 0.0f; 
    private final float MIN_SAT = 0.4f; 
    private final float MIN_VAL = 0.35f;
    
    private float[] baseColor;
    
    public RandomColorTheme() {
        // Hue falls in [0, 360), saturation in [0.4, 1) and value in [0.35, 1).
        baseColor = randomColor(MAX_HUE, MIN_HUE, MAX_SAT, MIN_SAT, MAX_VAL, MIN_VAL);
    }
    
    @Override
    public float[][] getNextColor(int gradationStep, float[] origA, float[] origB, boolean applyGradient, float x, float y) {
        
        float[] color = variate(baseColor, RANGE_HUE, RANGE_SAT, RANGE_VAL);
        float[] color2 = color.clone();

        if (applyGradient) applyGradient(color, color2, G_HUE, G_SAT, G_VAL);

        return returnArray(color, color, color2);
    }

    @Override
    public float[] getBackground(float[] origA, float[] origB) {
        return HSVToRGB4f(baseColor);
    }

}
