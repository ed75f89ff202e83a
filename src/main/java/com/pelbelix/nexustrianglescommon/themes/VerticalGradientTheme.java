/*
 * Blends along y: the base color sits on the RGB line between userA and userB at y plus up to ±0.2
 * dither, clamped to 0..1. With gradients the base is varied once per row, otherwise once for all
 * rows. The background is the undithered midpoint.
 */
package com.pelbelix.nexustrianglescommon.themes;

public class VerticalGradientTheme extends Theme{

	private final float RANGE_HUE = 7f;
	private final float RANGE_SAT = 0f;
	private final float RANGE_VAL = 0.1f;

	private final float DITHER = 0.2f;

	@Override
	public float[][] getNextColor(int gradationStep, float[] userA, float[] userB,
			boolean useGradient, float x, float y) {
		float[] lastColor = getGradientColor(userA, userB, y, DITHER);

		float[] hsv = variate(lastColor, RANGE_HUE, RANGE_SAT, RANGE_VAL);
		float[][] ret;
		
		if (useGradient) {
			float[] hsv2 = variate(lastColor, RANGE_HUE, RANGE_SAT, RANGE_VAL);
			float[] hsv3 = variate(lastColor, RANGE_HUE, RANGE_SAT, RANGE_VAL);

			ret = returnArray(hsv, hsv2, hsv3);
		} else {
			ret = returnArray(hsv, hsv, hsv);
		}
		return ret;
	}

	@Override
	public float[] getBackground(float[] userA, float[] userB) {
		return floatColor(getGradientColor(userA, userB, 0.5f,0));
	}

}
