/*
 * Alternates between userA and userB by the parity of gradationStep and varies the chosen color.
 * When gradients are on, it pushes row 2 apart from rows 0 and 1. The background is userA.
 */
package com.pelbelix.nexustrianglescommon.themes;

public class TwoColorTheme extends Theme {

	private final float RANGE_HUE = 7f;
	private final float RANGE_SAT = 0f;
	private final float RANGE_VAL = 0.1f;

	private final float G_HUE = 6f;
	private final float G_SAT = 0f;
	private final float G_VAL = 0.05f;

	@Override
	public float[][] getNextColor(int gradationStep, float[] userA, float[] userB,
			boolean useGradient, float x, float y) {
		// Even indices use the first color and odd indices the second. Example: gradationStep 3 uses
		// userB.
		float[] hsv = variate((gradationStep % 2 == 0) ? userA.clone() : userB.clone(),
				RANGE_HUE, RANGE_SAT, RANGE_VAL);

		// A separate copy is needed because gradient changes both arrays in place; passing one
		// array twice would cancel the shifts.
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
