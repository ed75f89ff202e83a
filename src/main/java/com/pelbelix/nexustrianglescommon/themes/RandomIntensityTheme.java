/*
 * Keeps the hue and value of userA but resets saturation to 0.5 and varies it by up to ±0.5, so
 * shapes range from nearly gray to fully saturated. Row 2 takes a copy that gradient shifts when
 * enabled. The background is userA.
 */
package com.pelbelix.nexustrianglescommon.themes;

public class RandomIntensityTheme extends Theme {

	private final float RANGE_HUE = 7f;
	private final float RANGE_SAT = 0.5f;
	private final float RANGE_VAL = 0.1f;

	private final float G_HUE = 6f;
	private final float G_SAT = 0f;
	private final float G_VAL = 0.05f;

	@Override
	public float[][] getNextColor(int gradationStep, float[] userA, float[] userB,
			boolean useGradient, float x, float y) {
		float[] userACopy = new float[] { userA[0], 0.5f, userA[2] };

		float[] hsv = variate(userACopy, RANGE_HUE, RANGE_SAT, RANGE_VAL);
		float[] hsvCopy = hsv.clone();
		if (useGradient) {
			gradient(hsv, hsvCopy, G_HUE, G_SAT, G_VAL);
		}
		return returnArray(hsv, hsv, hsvCopy);
	}

	@Override
	public float[] getBackground(float[] userA, float[] userB) {
		return floatColor(userA);
	}

}
