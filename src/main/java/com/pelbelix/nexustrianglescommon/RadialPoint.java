/*
 * Keeps a rest position (x, y) and a displaced position (X, Y), which update() sets magnitude
 * units from rest at angle plus angleOffset degrees. equals measures distance from the rest
 * position only.
 */
package com.pelbelix.nexustrianglescommon;

public class RadialPoint{
	public float x = 0;
	public float y = 0;
	public float X = 0;
	public float Y = 0;
	public float magnitude = 0;
	public float angle = 0;
	public float rSpeed = 0;
	public float angleOffset;

	public RadialPoint(float x, float y){
		this.x = x;
		this.y = y;
		X = x;
		Y = y;
	}
	public void update(){
		// Example: x 10, magnitude 5, angle 90 gives X 10 and Y 15; the int cast truncates both.
		X = (int) (x + magnitude * Math.cos(Math.toRadians(angle + angleOffset)));
		Y = (int) (y + magnitude *Math.sin(Math.toRadians(angle + angleOffset)));
	}
	public boolean equals(float x2, float y2, float errorTolerance){
		return (Math.sqrt(((x-x2) * (x-x2)) + ((y-y2) * (y-y2))) <= errorTolerance);
	}

	@Override
	public String toString(){
		return "P(" + x + "," + y+ ")," + magnitude;
	}
}
