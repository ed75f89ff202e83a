/*
 * Keeps origA's hue and value but replaces saturation with a random one, optionally splitting into
 * two shades; the background is origA.
 */
package com.pelbelix.nexustriangles.themes;

public class RandomIntensityTheme extends Theme implements DefaultVariation {
    
    private final float RANGE_SAT = .50f;
    private final float G_HUE = 6.0f;
    private final float G_SAT = 0.0f;
    private final float G_VAL = 0.05f;

    @Override
    public float[][] getNextColor(int gradationStep, float[] origA, float[] origB, boolean applyGradient, float x, float y) {
        // Variate the hue
        float[] color = {origA[0], RANGE_SAT, origA[2]};
        
        // Saturation starts at 0.5 and this class's ±0.5 range hides the interface's, so it lands
        // in [0, 1); hue still moves ±7.
        color = variate(color, RANGE_HUE, RANGE_SAT, RANGE_VAL);
        float[] color2 = color.clone();

        if (applyGradient) applyGradient(color, color2, G_HUE, G_SAT, G_VAL);
        
        return returnArray(color, color, color2);
    }
    
    @Override
    public float[] getBackground(float[] origA, float[] origB) {
        return HSVToRGB4f(origA);
    }
}
