/*
 * Checks Theme's static colour helpers with small worked values. It also checks
 * BatteryIndicatorTheme's precomputed battery rows, its level threshold and fade, its background
 * choice, and its colour order per triangle.
 */
package com.pelbelix.nexustriangles.themes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

	/**
	 * Themes take HSV arrays, so Android int colours are converted first.
	 */
	private static float[] hsv(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		return hsv;
	}

	@Test
	public void colourHelpers() {
		// HSVToRGB4f returns r, g, b in 0..1 followed by alpha 1.
		assertArrayEquals(new float[] { 1, 128 / 255f, 0, 1 }, Theme.HSVToRGB4f(hsv(0xFFFF8000)), 1e-6f);

		// RGB channels are blended and cut toward zero: 200 to 100 at a quarter gives 175.
		float[] quarter = Theme.getGradientColor(hsv(Color.rgb(200, 0, 0)), hsv(Color.rgb(100, 0, 0)), 0.25f, 0);
		assertEquals(Color.rgb(175, 0, 0), Color.HSVToColor(quarter));
		// A fraction of 3 is clamped to 1, giving the second colour exactly.
		assertEquals("the fraction is clamped", Color.rgb(100, 0, 0),
				Color.HSVToColor(Theme.getGradientColor(hsv(Color.rgb(200, 0, 0)), hsv(Color.rgb(100, 0, 0)), 3, 0)));

		// Blends linearly at 0.25: 0→1 gives 0.25, 1→0 gives 0.75 and 0.5→1 gives 0.625. The
		// output alpha is 1 although the first array's fourth value is 0.3.
		assertArrayEquals(new float[] { 0.25f, 0.75f, 0.625f, 1 },
				Theme.getGradientColorRGB(new float[] { 0, 1, 0.5f, 0.3f }, new float[] { 1, 0, 1 }, 0.25f, 0), 1e-6f);

		float[] a = { 100, 0.5f, 0.5f };
		float[] b = a.clone();
		// Pushes a and b apart: a's hue drops by 6 while its saturation rises 0.1 and its value
		// 0.05, and b moves the opposite way.
		Theme.applyGradient(a, b, 6, 0.1f, 0.05f);
		assertArrayEquals(new float[] { 94, 0.6f, 0.55f }, a, 1e-6f);
		assertArrayEquals(new float[] { 106, 0.4f, 0.45f }, b, 1e-6f);

		float[][] rows = Theme.returnArray(hsv(Color.RED), hsv(Color.GREEN), hsv(Color.BLUE));
		// returnArray gives RGBA rows, and the third row is blue.
		assertArrayEquals(new float[] { 0, 0, 1, 1 }, rows[2], 0);
	}

	@Test
	public void batteryRowsFollowTheLevelAndTheThreshold() {
		BatteryIndicatorTheme theme = new BatteryIndicatorTheme();
		// Two triangles.
		theme.initArray(2);
		float[][] full = { { 1, 0, 0 }, { 1, 0, 0 }, { 1, 0, 0 } };
		float[][] low = { { 0, 0, 1 }, { 0, 0, 1 }, { 0, 0, 1 } };
		theme.precomputeBatteryGradient(full, low, 0);
		// Triangle 0 runs from full to low colours, and triangle 1 from low to full.
		theme.precomputeBatteryGradient(low, full, 1);

		// Row r is r percent of the way to the low colours, and triangle 1 starts at float 12.
		float[] quarterEmpty = theme.getLevelArray(0.75f, true, 20);
		// 2 triangles × 3 vertices × 4 floats gives 24, so triangle 1 starts at float 12.
		assertEquals(24, quarterEmpty.length);
		// Level 0.75 with fade is 25 percent toward the low colours: red 0.75, blue 0.25. Triangle
		// 1 runs the other way.
		assertArrayEquals(new float[] { 0.75f, 0, 0.25f, 1 }, java.util.Arrays.copyOfRange(quarterEmpty, 0, 4), 1e-6f);
		assertArrayEquals(new float[] { 0.25f, 0, 0.75f, 1 }, java.util.Arrays.copyOfRange(quarterEmpty, 12, 16), 1e-6f);

		// Without fade, a level at or below the switch of 20 returns the very array for level 0,
		// and a level above it the array for level 1.
		assertSame(theme.getLevelArray(0, true, 20), theme.getLevelArray(0.2f, false, 20));
		assertSame(theme.getLevelArray(1, true, 20), theme.getLevelArray(0.21f, false, 20));

		float[] high = { 1, 1, 1, 1 }, lowBg = { 0, 0, 0, 1 };
		// With a switch at 15, 0.15 takes the low background and 0.16 the high one, both by
		// identity. With fade, 0.75 blends to 0.75 grey.
		theme.setLevelBackground(high, lowBg, 0.15f, false, 15);
		assertSame(lowBg, theme.getBackground(null, null));
		theme.setLevelBackground(high, lowBg, 0.16f, false, 15);
		assertSame(high, theme.getBackground(null, null));
		theme.setLevelBackground(high, lowBg, 0.75f, true, 15);
		assertArrayEquals(new float[] { 0.75f, 0.75f, 0.75f, 1 }, theme.getBackground(null, null), 1e-6f);

		// Colouring the mesh reads the full-battery row, triangle after triangle.
		theme.precomputeBatteryGradient(full, low, 0);
		// Each getNextColor call moves on one triangle: first triangle 0's red from its full row,
		// then triangle 1's blue, since that row starts from low.
		assertArrayEquals(new float[] { 1, 0, 0, 1 }, theme.getNextColor(0, null, null, false, 0, 0)[0], 0);
		assertArrayEquals(new float[] { 0, 0, 1, 1 }, theme.getNextColor(0, null, null, false, 0, 0)[0], 0);
	}
}
