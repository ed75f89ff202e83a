package com.pelbelix.nexustriangles.themes;

import android.graphics.Color;

public abstract class Theme {
    
    public abstract float[][] getNextColor(int gradationStep, float[] origA, float[] origB, boolean applyGradient, float x, float y);
    public abstract float[] getBackground(float[] origA, float[] origB);
    
    /**
     * Helper: variate a triple of floats by a centered random range.
     * @param original The original values, [3]
     * @param var_h - Variance for hue
     * @param var_s - Variance for saturation
     * @param var_v - Variance for value
     * @return A new float[3] of values, varied by specified amounts.
     */
    public static final float[] variate(float[] original, float var_h, float var_s, float var_v) {

        // Math.random() is in [0, 1), so each offset lies in [-var, var). Results are not clamped,
        // and hue may pass 0 or 360.
        float h = (float) (original[0] + (Math.random() * var_h * 2 - var_h));
        float s = (float) (original[1] + (Math.random() * var_s * 2 - var_s));
        float v = (float) (original[2] + (Math.random() * var_v * 2 - var_v));
        
        return new float[] {h, s, v};
    }
    
    /**
     * Helper: apply a simple linear gradient to a pair of HSV colors.
     * colorA is lower in hue and higher in saturation and value,
     * colorB is the reverse.
     * @param colorA The first color, will be modified.
     * @param colorB The second color, will be modified.
     * @param g_hue The hue delta
     * @param g_sat The saturation delta
     * @param g_val The intensity (brightness) delta
     */
    public static final void applyGradient(float[] colorA, float[] colorB, float g_hue, float g_sat, float g_val) {
            // Apply gradient:
            colorA[0] -= g_hue;
            // If colorA and colorB are the same array, the deltas cancel.
            colorA[1] += g_sat;
            colorA[2] += g_val;

            colorB[0] += g_hue;
            colorB[1] -= g_sat;
            colorB[2] -= g_val;
    }
    
    public static final float[] getGradientColor(float[] start, float[] end, float fr, float dither) {
        // Shifts fr by up to ±dither, then clamps it to 0..1.
        fr = (float) Math.max(0, Math.min(1, fr + (Math.random() * dither * 2 - dither)));
        int colA = Color.HSVToColor(start);
        int colB = Color.HSVToColor(end);
        
        int startRed = Color.red(colA);
        int endRed = Color.red(colB);
        
        int startGreen = Color.green(colA);
        int endGreen = Color.green(colB);
        
        int startBlue = Color.blue(colA);
        int endBlue = Color.blue(colB);
        // Interpolates 0..255 channels in RGB with truncation toward zero: 200 to 100 at 0.25
        // gives 175.
        int red = startRed + (int) ((endRed-startRed)*fr);
        int green = startGreen + (int) ((endGreen-startGreen)*fr);
        int blue = startBlue + (int) ((endBlue-startBlue)*fr);
        
        float[] hsv = new float[3];
        Color.RGBToHSV(red, green, blue, hsv);
        return hsv;
    }
    
    /**
     * Unlike getGradientColor, start and end are already RGB. Only their first three entries are
     * read, and alpha is always 1.
     */
    public static final float[] getGradientColorRGB(float[] start, float[] end, float fr, float dither) {
        fr = (float) Math.max(0, Math.min(1, fr + (Math.random() * dither * 2 - dither)));
        
        float startRed = start[0];
        float endRed = end[0];
        
        float startGreen = start[1];
        float endGreen = end[1];
        
        float startBlue = start[2];
        float endBlue = end[2];

        float red = startRed + ((endRed-startRed)*fr);
        float green = startGreen + ((endGreen-startGreen)*fr);
        float blue = startBlue + ((endBlue-startBlue)*fr);
        
       return new float[] {red, green, blue, 1};
    }
    
    /**
     * Returns a random HSV color within the given bounds.
     * @param H Max Hue
     * @param h Min Hue
     * @param S Max Saturation
     * @param s Min Saturation
     * @param V Max value
     * @param v Min value
     * @return The randomized float[3] for HSV.
     */
    public static final float[] randomColor(float H, float h, float S, float s, float V, float v) {

        // Each component is uniform in [min, max).
        float hue = (float) (Math.random() * (H - h) + h);
        float sat = (float) (Math.random() * (S - s) + s);
        float val = (float) (Math.random() * (V - v) + v);
        
        return new float[] {hue, sat, val};
    }
    
    /**
     * Helper: Converts an HSV array into a 4-float array (r,g,b,a);
     * @param hsvArray the input HSV-colorspace array
     * @return The RGBA components in 0..1, where alpha is 1.
     */
    public static final float[] HSVToRGB4f(float[] hsvArray) {
        int c = Color.HSVToColor(hsvArray);
        
        // Extracts bytes from the packed ARGB int and divides by 255: 0xFF8000 gives r 1.0, g ≈
        // 0.502, b 0.
        float r = (((c >> 16) & 0xFF)/255f);
        float g = (((c >> 8) & 0xFF)/255f);
        float b = (((c >> 0) & 0xFF)/255f);
        
        return new float[] {r, g, b, 1};
    }
    
    /**
     * Each vertex becomes one RGBA row. The rows are fresh arrays, so passing the same input twice
     * is harmless.
     */
    public static final float[][] returnArray(float[] a, float[] b, float[] c) {
        float[][] ret = new float[3][4];
        
        System.arraycopy(HSVToRGB4f(a), 0, ret[0], 0, 4);
        System.arraycopy(HSVToRGB4f(b), 0, ret[1], 0, 4);
        System.arraycopy(HSVToRGB4f(c), 0, ret[2], 0, 4);
        
        return ret;
    }
}
