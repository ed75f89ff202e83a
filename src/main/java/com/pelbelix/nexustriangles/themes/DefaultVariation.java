/*
 * Half-widths for variate: hue ±7 degrees, saturation fixed, value ±0.1.
 */
package com.pelbelix.nexustriangles.themes;

public interface DefaultVariation {
    public static final float RANGE_HUE = 7.0f;
    public static final float RANGE_SAT = 0.0f;
    public static final float RANGE_VAL = 0.10f;
}
