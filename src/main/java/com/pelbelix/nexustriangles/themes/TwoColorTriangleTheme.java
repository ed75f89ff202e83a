/*
 * Gives each triangle a jittered origA and a jittered origB, with a coin flip deciding which one
 * colors two of its three vertices; the background is origA.
 */
package com.pelbelix.nexustriangles.themes;

import java.util.Random;

public class TwoColorTriangleTheme extends Theme implements DefaultVariation {
    
    private Random mRand = new Random();

    @Override
    public float[][] getNextColor(int gradationStep, float[] origA, float[] origB, boolean applyGradient, float x, float y) {

        // Variate the hue
        float[] color = variate(origA, RANGE_HUE, RANGE_SAT, RANGE_VAL);
        float[] color2 = variate(origB, RANGE_HUE, RANGE_SAT, RANGE_VAL);

        // True puts origA's variant on vertices 0 and 1.
        if (mRand.nextBoolean())
            return returnArray(color, color, color2);
        else
            return returnArray(color, color2, color2);

    }

    @Override
    public float[] getBackground(float[] origA, float[] origB) {
        return HSVToRGB4f(origA);
    }
}
