/*
 * Varies userA and userB once per call, and a coin flip from mRand decides whether one or two of
 * the three rows get the userB variation. Rows given the same color are identical. useGradient is
 * ignored, and the background is userA.
 */
package com.pelbelix.nexustrianglescommon.themes;

import java.util.Random;

public class TwoColorTriangleTheme extends Theme {

	private final float RANGE_HUE = 7f;
	private final float RANGE_SAT = 0f;
	private final float RANGE_VAL = 0.1f;

	private Random mRand = new Random();

	@Override
	public float[][] getNextColor(int gradationStep, float[] userA, float[] userB,
			boolean useGradient, float x, float y) {

		float[] hsv = variate(userA, RANGE_HUE, RANGE_SAT, RANGE_VAL);
		float[] hsvB = variate(userB, RANGE_HUE, RANGE_SAT, RANGE_VAL);

		if (mRand.nextBoolean()) {
			return returnArray(hsv, hsv, hsvB);
		} else {
			return returnArray(hsv, hsvB, hsvB);
		}
	}

	@Override
	public float[] getBackground(float[] userA, float[] userB) {
		return floatColor(userA);
	}

}
