/*
 * Ignores the caller's colors and draws fresh random HSV colors: three independent ones per
 * triangle with gradient, or one shared flat color without, plus a new random background on each
 * call.
 */
package com.pelbelix.nexustriangles.themes;

public class RandomVertexTheme extends Theme {
    
    /**
     * These bounds give hue in [0, 360), saturation in [0.4, 1) and value in [0.35, 1).
     */
    private final float MAX_HUE = 360f; 
    private final float MAX_SAT = 1f; 
    private final float MAX_VAL = 1f;
    private final float MIN_HUE = 0f; 
    private final float MIN_SAT = 0.4f;
    private final float MIN_VAL = 0.35f;

    @Override
    public float[][] getNextColor(int gradationStep, float[] origA, float[] origB, boolean applyGradient, float x, float y) {
        
        float[][] returnVal;
        
        if (applyGradient) {
            returnVal = returnArray(
                    randomColor(MAX_HUE, MIN_HUE, MAX_SAT, MIN_SAT, MAX_VAL, MIN_VAL),
                    randomColor(MAX_HUE, MIN_HUE, MAX_SAT, MIN_SAT, MAX_VAL, MIN_VAL),
                    randomColor(MAX_HUE, MIN_HUE, MAX_SAT, MIN_SAT, MAX_VAL, MIN_VAL));
        } else {
            // Nice, easy flat-shaded triangles
            
            float[] color = randomColor(MAX_HUE, MIN_HUE, MAX_SAT, MIN_SAT, MAX_VAL, MIN_VAL);
            returnVal = returnArray(color, color, color);
        }
        
        
        return returnVal;
    }
    
    @Override
    public float[] getBackground(float[] origA, float[] origB) {
        return randColor();
    }
    
    private float[] randColor() {
        // Converted to RGBA with alpha 1, like the vertices that returnArray builds.
        return HSVToRGB4f(randomColor(MAX_HUE, MIN_HUE, MAX_SAT, MIN_SAT, MAX_VAL, MIN_VAL));
    }

}
