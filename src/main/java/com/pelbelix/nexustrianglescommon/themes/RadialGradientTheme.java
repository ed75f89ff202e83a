/*
 * Blends from userA at the center (0.5, 0.5) toward userB as distance grows, dithered by up to
 * ±0.1, then varies the blend. Gradients give three independent variations; otherwise one is
 * shared. The background is the midpoint.
 */
package com.pelbelix.nexustrianglescommon.themes;

public class RadialGradientTheme extends Theme {

	private final float RANGE_HUE = 7f;
	private final float RANGE_SAT = 0f;
	private final float RANGE_VAL = 0.1f;

	/**
	 * Center-to-corner distance of the unit square, about 0.7071. dist is therefore 0 at the
	 * center and 1 at a corner such as (0, 0).
	 */
	private final float RAD = (float) (0.5 * Math.sqrt(2));

	private final float DITHER = 0.1f;

	@Override
	public float[][] getNextColor(int gradationStep, float[] userA, float[] userB,
			boolean useGradient, float x, float y) {

		float dist = (float) Math.sqrt(((x-0.5)*(x-0.5)) + (y-0.5)*(y-0.5))/RAD;
		float[] lastColor = getGradientColor(userA, userB,  dist, DITHER);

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
		return floatColor(getGradientColor(userA, userB, 0.5f, 0));
	}

}
