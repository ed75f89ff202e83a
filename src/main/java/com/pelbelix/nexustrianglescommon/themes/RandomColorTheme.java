/*
 * Draws one random base color when constructed and colors every shape from it, ignoring the user
 * colors. Rows 0 and 1 share a variation and row 2 takes a copy, which gradient pushes apart when
 * enabled.
 */
package com.pelbelix.nexustrianglescommon.themes;

public class RandomColorTheme extends Theme{

	private final float RANGE_HUE = 7f;
	private final float RANGE_SAT = 0.4f;
	private final float RANGE_VAL = 0.1f;

	private final float G_HUE = 6f;
	private final float G_SAT = 0f;
	private final float G_VAL = 0.05f;

	private final float MAX_HUE = 360;
	private final float MAX_SAT = 1.0f;
	private final float MAX_VAL = 1.0f;
	private final float MIN_HUE = 0;
	private final float MIN_SAT = 0.4f;
	private final float MIN_VAL = 0.35f;

	private float[] baseColor;

	public RandomColorTheme() {
		super();
		// The base has hue 0..360, saturation 0.4..1 and value 0.35..1. Each shape then varies it
		// by up to ±7 hue, ±0.4 saturation and ±0.1 value.
		baseColor = randomColor(MAX_HUE, MIN_HUE,
				MAX_SAT, MIN_SAT, MAX_VAL, MIN_VAL);
	}

	@Override
	public float[][] getNextColor(int gradationStep, float[] userA, float[] userB,
			boolean useGradient, float x, float y) {
		float[] hsv = variate(baseColor, RANGE_HUE, RANGE_SAT, RANGE_VAL);
		float[] hsvCopy = hsv.clone();
		if (useGradient) {
			gradient(hsv, hsvCopy, G_HUE, G_SAT, G_VAL);
		}
		return returnArray(hsv, hsv, hsvCopy);
	}

	@Override
	public float[] getBackground(float[] userA, float[] userB) {
		return floatColor(baseColor);
	}

}
