package com.pelbelix.nexustrianglescommon.themes;

import android.graphics.Color;

public abstract class Theme {
	/**
	 * 
	 * @param color
	 *            the color to alter
	 * @param rHue
	 *            the range the hue can be altered by (0-360)
	 * @param rSat
	 *            the range the saturation can be altered by (0-1)
	 * @param rVal
	 *            the range the value can be altered by (0-1)
	 * @return the altered color
	 */
	public static final float[] variate(float[] color, float rHue, float rSat,
			float rVal) {
		// Each component moves by up to ±its range, uniformly. Nothing here clamps the result, so
		// the hue can leave 0..360 and the others can leave 0..1.
		float h = (float) ((color[0] + (Math.random() * rHue * 2 - rHue)));
		float s = (float) ((color[1] + (Math.random() * rSat * 2 - rSat)));
		float v = (float) ((color[2] + (Math.random() * rVal * 2 - rVal)));

		return (new float[] { h, s, v });
	}

	/**
	 * Lighten one color, darken the other
	 * 
	 * @param a
	 *            the first color
	 * @param b
	 *            the second color
	 * 
	 */
	public static final void gradient(float[] a, float[] b, float gHue,
			float gSat, float gVal) {
		// Changes both arrays in place. a becomes lighter with lower hue, b becomes darker with
		// higher hue. Callers pass a clone as b so that a does not change twice.
		a[0] -= gHue;
		a[1] += gSat;
		a[2] += gVal;

		b[0] += gHue;
		b[1] -= gSat;
		b[2] -= gVal;
	}

	/**
	 * Blends a toward b at position x, jittered by ±d and clamped to 0..1.
	 */
	public static final float[] getGradientColor(float[] a, float[] b, final float x,
			final float d) {
		// calculate the linear gradient
		float progress = Math
				.max(0, Math.min(1, (float) (x + (Math.random()*d*2 - d))));
		int aColor = Color.HSVToColor(a);
		int bColor = Color.HSVToColor(b);
		
		// Shifts 16, 8 and 0 pick out the red, green and blue channels; the blend is done in RGB,
		// not HSV.
		int r1 = (aColor >> 16) & 0xff, r2 = (bColor >> 16) & 0xff;
		int g1 = (aColor >> 8) & 0xff, g2 = (bColor >> 8) & 0xff;
		int b1 = aColor & 0xff, b2 = bColor & 0xff;

		// Results are cut toward zero. Example: channels 200 and 100 at progress 0.25 give 175.
		int r0 = r1 + (int) ((r2 - r1) * progress);
		int g0 = g1 + (int) ((g2 - g1) * progress);
		int b0 = b1 + (int) ((b2 - b1) * progress);

		float[] ret = new float[3];
		Color.RGBToHSV(r0, g0, b0, ret);
		return (ret);
	}

	public static final float[] randomColor(float maxHue, float minHue,
			float maxSat, float minSat, float maxVal, float minVal) {
		// Each component is uniform in [min, max). Note that max comes before min in the
		// parameters.
		float hue = (float) (Math.random() * (maxHue - minHue) + minHue);
		float sat = (float) (Math.random() * (maxSat - minSat) + minSat);
		float val = (float) (Math.random() * (maxVal - minVal) + minVal);
		return (new float[] { hue, sat, val });
	}

	/**
	 * Converts HSV to RGBA floats in 0..1 with alpha 1. Example: a channel of 255 gives 1.0.
	 */
	public static final float[] floatColor(float[] hsv) {
		int color = Color.HSVToColor(hsv);
		int r = (color >> 16) & 0xFF;
		int g = (color >> 8) & 0xFF;
		int b = (color >> 0) & 0xFF;

		return new float[] { r / 255f, g / 255f, b / 255f, 1 };
	}

	/**
	 * Returns one RGBA row per triangle vertex, in the order a, b, c.
	 */
	public static final float[][] returnArray(float[] a, float[] b, float[] c) {
		float[][] ret = new float[3][4];
		System.arraycopy(floatColor(a), 0, ret[0], 0, 4);
		System.arraycopy(floatColor(b), 0, ret[1], 0, 4);
		System.arraycopy(floatColor(c), 0, ret[2], 0, 4);
		return ret;
	}

	/**
	 * Must return three rows of four floats, one row per vertex, as returnArray builds them.
	 */
	public abstract float[][] getNextColor(int gradationStep, float[] userA,
			float[] userB, boolean useGradient, float x, float y);

	public abstract float[] getBackground(float[] userA, float[] userB);

}
