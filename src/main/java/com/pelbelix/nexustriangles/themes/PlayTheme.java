/*
 * Picks triangle colors from four fixed HSV palette pairs, cycling pairs by gradationStep from a
 * random start chosen per instance. With gradient, two vertices take jittered pair ends and the
 * third takes the jittered midpoint; otherwise all three share the midpoint.
 */
package com.pelbelix.nexustriangles.themes;

public class PlayTheme extends Theme implements DefaultVariation {
    
    private static final int COLORS = 4;

    private static final float[][] colorsA = new float[][]{
        {17, 0.48f, 1.0f},
        {354, 0.69f, 0.92f},
        {161, 0.41f, 0.85f},
        {194, 0.92f, 0.75f},
    };

    private static final float[][] colorsB = new float[][]{
        {35, 0.50f, 1.0f},
        {295, .63f, .73f},
        {91, .31f, .99f},
        {168, .64f, 1.0f},
    };

    // Midpoint of each A/B pair
    private static final float[][] colorsC;
    static {
        colorsC = new float[COLORS][3];
        for (int i = 0; i < COLORS; i++) {
            for (int a = 0; a < 3; a++) {
                // Averaging is per channel, so pair 1's hues 354 and 295 give 324.5.
                colorsC[i][a] = (colorsA[i][a] + colorsB[i][a]) / 2;
            }
        }
    }

    private int offset = 0;

    public PlayTheme() {
        offset = (int) (Math.random() * COLORS);
    }

    @Override
    public float[][] getNextColor(int gradationStep, float[] origA, float[] origB, boolean applyGradient, float x, float y) {

        // Offset 2 at step 3 gives pair 1.
        int index = (offset + gradationStep) % COLORS;

        float[] avg = variate(colorsC[index], RANGE_HUE, RANGE_SAT, RANGE_VAL);
        float[] first = avg;
        float[] second = avg;

        if (applyGradient) {
            first = variate(colorsA[index], RANGE_HUE, RANGE_SAT, RANGE_VAL);
            second = variate(colorsB[index], RANGE_HUE, RANGE_SAT, RANGE_VAL);
        }

        return returnArray(first, second, avg);
    }

    @Override
    public float[] getBackground(float[] origA, float[] origB) {
        // Chooses a random pair on every call, independent of offset, so repeated calls can
        // differ.
        return HSVToRGB4f(colorsC[(int) (Math.random() * COLORS)]);
    }

}
