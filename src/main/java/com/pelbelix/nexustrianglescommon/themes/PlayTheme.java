/*
 * Ignores the user colors and cycles through four fixed HSV pairs, with gradationStep plus a
 * random start offset picking the pair. With gradients, rows 0 and 1 vary the pair's two colors
 * and row 2 varies their average. Without gradients, all rows share the averaged color.
 */
package com.pelbelix.nexustrianglescommon.themes;

public class PlayTheme extends Theme {

	private final float RHUE = 7;
	private final float RSAT = 0;
	private final float RVAL = 0.1f;

	private final int COLORS = 4;
	private final float[][] colorsA = { { 17, 0.48f, 1f },
			{ 354, 0.69f, 0.92f }, { 161, 0.41f, 0.85f }, { 194, 0.92f, 0.75f } };
	private final float[][] colorsB = { { 35, 0.5f, 1f },
			{ 295, 0.63f, 0.73f }, { 91, 0.31f, 0.99f }, { 168, 0.64f, 1f } };

	private int offset = 0;

	private float[][] colorsC = new float[COLORS][3];

	public PlayTheme() {
		super();
		// colorsC holds the average of colorsA and colorsB
		for (int i = 0; i < COLORS; i++) {
			for (int j = 0; j < 3; j++) {
				colorsC[i][j] = (colorsA[i][j] + colorsB[i][j]) / 2;
			}
		}
		// Random start from 0 to 3, fixed for the lifetime of the instance.
		offset = (int) (Math.random() * COLORS);
	}

	@Override
	public float[][] getNextColor(int gradationStep, float[] userA, float[] userB,
			boolean useGradient, float x, float y) {
		// gradationStep must be non-negative, because % keeps the sign. Example: offset 3,
		// gradationStep 2 gives entry 1.
		int c = (offset + gradationStep) % COLORS;
		float[] cC = variate(colorsC[c], RHUE, RSAT, RVAL);
		if (useGradient) {
			return returnArray(variate(colorsA[c], RHUE, RSAT, RVAL),
					variate(colorsB[c], RHUE, RSAT, RVAL), cC);
		} else {
			return returnArray(cC, cC, cC);
		}
	}

	@Override
	public float[] getBackground(float[] userA, float[] userB) {
		// Picks a random averaged color on each call, independent of offset.
		return floatColor(colorsC[(int) (Math.random() * COLORS)]);
	}

}
