/*
 * Ignores the user colors: each call draws fresh random colors with hue 0..360, saturation 0.4..1
 * and value 0.35..1. With gradients each of the three rows is drawn separately; otherwise one
 * color fills all three. getBackground also draws a new color on every call.
 */
package com.pelbelix.nexustrianglescommon.themes;

public class RandomVertexTheme extends Theme{

	private final float MAX_HUE = 360;
	private final float MAX_SAT = 1.0f;
	private final float MAX_VAL = 1.0f;
	private final float MIN_HUE = 0;
	private final float MIN_SAT = 0.4f;
	private final float MIN_VAL = 0.35f;

	@Override
	public float[][] getNextColor(int gradationStep, float[] userA, float[] userB,
			boolean useGradient, float x, float y) {
		float[][] ret;
		if (useGradient) {
			ret = returnArray(randomColor(MAX_HUE, MIN_HUE, MAX_SAT, MIN_SAT, MAX_VAL, MIN_VAL),
					randomColor(MAX_HUE, MIN_HUE, MAX_SAT, MIN_SAT, MAX_VAL, MIN_VAL),
					randomColor(MAX_HUE, MIN_HUE, MAX_SAT, MIN_SAT, MAX_VAL, MIN_VAL));
		} else {
			float[] rColor = randomColor(MAX_HUE, MIN_HUE, MAX_SAT, MIN_SAT, MAX_VAL, MIN_VAL);
			
			ret = returnArray(rColor, rColor, rColor);
		}
		return ret;
	}

	@Override
	public float[] getBackground(float[] userA, float[] userB) {
		return randColor();
	}

	private float[] randColor() {
		return floatColor(randomColor(MAX_HUE, MIN_HUE, MAX_SAT, MIN_SAT, MAX_VAL, MIN_VAL));
	}

}
