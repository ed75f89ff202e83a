/*
 * Checks that RadialPoint.update wraps its angle both ways. A point resting at (500, 300) with
 * magnitude 100 must land where the cosine and sine of the wrapped angle put it, both past a full
 * turn and below zero.
 */
package com.pelbelix.nexustriangles;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RadialPointTest {

	/**
	 * The expected values treat angle plus angleOffset as the angle used, so -1.0 with 0.5 is the
	 * -0.5 case.
	 */
	private static RadialPoint turned(float angle, float angleOffset) {
		RadialPoint p = new RadialPoint(500, 300);
		p.magnitude = 100;
		p.angle = angle;
		p.angleOffset = angleOffset;
		p.update();
		return p;
	}

	@Test
	public void angleWrapsIntoTheTableBothWays() {
		// 7.0 wraps to 0.72 and -0.5 to 5.78, in hundredths of a radian.
		RadialPoint past = turned(7.0f, 0);
		// Truncated ints with zero tolerance: the looked-up position must match to the pixel.
		assertEquals((int) (500 + 100 * Math.cos(0.72)), past.X, 0);
		assertEquals((int) (300 + 100 * Math.sin(0.72)), past.Y, 0);
		RadialPoint negative = turned(-1.0f, 0.5f);
		assertEquals((int) (500 + 100 * Math.cos(5.78)), negative.X, 0);
		assertEquals((int) (300 + 100 * Math.sin(5.78)), negative.Y, 0);
		// Lower-case x is the rest position, which update must leave alone.
		assertEquals("the rest position stays", 500, negative.x, 0);
	}
}
