/*
 * Alternates triangles between origA and origB by gradationStep parity, jittered and optionally
 * split into two shades; the background is origA.
 */
package com.pelbelix.nexustriangles.themes;

public class TwoColorTheme extends Theme implements DefaultVariation {
    
    private final float G_HUE = 6.0f;
    private final float G_SAT = 0.0f;
    private final float G_VAL = 0.05f;

    @Override
    public float[][] getNextColor(int gradationStep, float[] origA, float[] origB, boolean applyGradient, float x, float y) {

        // Alternate between the two colors by step
        float[] color = (gradationStep % 2 == 0 ? origA : origB).clone();
        
        color = variate(color, RANGE_HUE, RANGE_SAT, RANGE_VAL);
        // A copy is needed so the in-place gradient shifts the two shades apart.
        float[] color2 = color.clone();

        if (applyGradient) applyGradient(color, color2, G_HUE, G_SAT, G_VAL);

        return returnArray(color, color, color2);
    }

    @Override
    public float[] getBackground(float[] origA, float[] origB) {
        return HSVToRGB4f(origA);
    }
}
