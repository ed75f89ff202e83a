/*
 * Keeps a fixed base point (x, y) and, on each update call, writes to X and Y a point at distance
 * magnitude from it, at angle plus angleOffset radians, using sine and cosine tables filled once
 * in 0.01-radian steps.
 */
package com.pelbelix.nexustriangles;

public class RadialPoint {
	private static final int LEN = 628;
	private static final float PI2 = 6.2831855f;
	private static final float SIZE = 100f;
	private static final float[] SIN = new float[LEN];
	private static final float[] COS = new float[LEN];
	static {
		for (int i = 0; i < LEN; i++) {
			float f = i/SIZE;
			SIN[i] = (float) Math.sin(f);
			COS[i] = (float) Math.cos(f);
			
		}
	}
	
	public float X = 0;
	public float Y = 0;
	public float x = 0;
	public float y = 0;
	public float magnitude = 0;
	public float angle = 0;
	public float angleOffset;
	public float rSpeed = 0;
	
	public RadialPoint(float x, float y) {
		this.x = x;
		this.y = y;
		this.X = x;
		this.Y = y;
	}

	public void update() {
		// The angle in hundredths of a radian is wrapped into 0..627; 7.0 gives 700 % 628 = 72,
		// and -0.5 gives -50, which becomes 578.
		int index = ((int) ((angle + angleOffset)*SIZE))%LEN;
		if(index < 0) {
			index += LEN;
		}
		X = (int) (x+magnitude*COS[index]);
		Y = (int) (y+magnitude*SIN[index]);
	}

	/**
	 * Compares the base point, not the moved X and Y.
	 */
	public boolean equals(float x2, float y2, float errorTolerance) {
		double dist = Math.sqrt((x-x2)*(x-x2) + (y-y2)*(y-y2));
		if(dist <= errorTolerance) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public String toString() {
		return "P("+x+","+y+"),"+magnitude;
	}
	
}
