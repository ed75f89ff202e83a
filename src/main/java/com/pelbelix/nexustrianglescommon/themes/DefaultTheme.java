/*
 * Colors every shape from userA with a small random shift in hue and value. Rows 0 and 1 share one
 * color and row 2 takes a copy, which gradient pushes apart when enabled. The background is userA
 * itself.
 */
package com.pelbelix.nexustrianglescommon.themes;

public class DefaultTheme extends Theme {

	protected final static float RANGE_HUE = 7f;
	protected final static float RANGE_SAT = 0f;
	protected final static float RANGE_VAL = 0.10f;

	protected final static float GRADIENT_HUE = 6f;
	protected final static float GRADIENT_SAT = 0f;
	protected final static float GRADIENT_VAL = 0.05f;

	@Override
	public float[][] getNextColor(int gradationStep, float[] userA, float[] userB,
			boolean useGradient, float x, float y) {
		float[] hsv = variate(userA, RANGE_HUE, RANGE_SAT, RANGE_VAL);
		// Cloned because gradient shifts both arrays in place.
		float[] hsvCopy = hsv.clone();
		if (useGradient) {
			gradient(hsv, hsvCopy, GRADIENT_HUE, GRADIENT_SAT, GRADIENT_VAL);
		}
		return returnArray(hsv, hsv, hsvCopy);
	}

	@Override
	public float[] getBackground(float[] userA, float[] userB) {
		return floatColor(userA);
	}

}
