/*
 * Runs the wallpaper under Robolectric through WallpaperHost and prints what it drew instead of
 * asserting. It reports the triangle count and clear colour after 60 frames, and how far a drag
 * moved the vertices. It then writes a PNG of a frame taken after a scroll-offset change and lists
 * every recorded draw call.
 */
package com.pelbelix.nexustriangles;

import host.GLDevice;
import host.WallpaperHost;

import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the wallpaper as a phone would: `mvn test -Dtest=WallpaperStart`. The host's part is
 * WallpaperHost's; the rest is the app's own.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {

	@Test
	public void start() throws Exception {
		WallpaperHost host = new WallpaperHost(false);
		host.surfaceChanged(1080, 1920);
		for (int i = 0; i < 60; i++)
			host.frame();
		GLDevice device = host.device;
		// A drawCalls entry holds mode, first vertex and vertex count, so the count divided by
		// three is the triangle count.
		System.out.println("triangles: " + device.drawCalls.get(0)[2] / 3);
		System.out.println("clear colour (rgba): " + Arrays.toString(device.clearColor));

		float[] before = device.pixels(device.drawCalls.get(0)[2]);
		host.drag(200, 800, 960, 6);
		float[] after = device.pixels(device.drawCalls.get(0)[2]);
		double moved = 0;
		// pixels holds x,y pairs, so the summed distance is divided by length/2 vertices to get
		// the mean.
		for (int i = 0; i < before.length; i += 2)
			moved += Math.hypot(after[i] - before[i], after[i + 1] - before[i + 1]);
		System.out.printf("drag of 600 px moved the vertices by %.1f px on average%n", moved / (before.length / 2));

		// An x offset of 0.3 with a step of 0.25 falls between quarter steps, where WallpaperTest
		// expects the offset, not the finger, to set the translation.
		host.engine.onOffsetsChanged(0.3f, 0, 0.25f, 0, 0, 0);
		host.frame();
		File png = new File("target/wallpaper.png");
		ImageIO.write(device.image, "png", png);
		System.out.println("wrote " + png);
		for (int[] call : device.drawCalls)
			System.out.println("draw call: " + (call[0] == GL10.GL_TRIANGLES ? "GL_TRIANGLES" : "GL_LINES")
					+ " first " + call[1] + ", " + call[2] + " vertices");
	}
}
