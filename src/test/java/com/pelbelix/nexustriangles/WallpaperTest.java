/*
 * Drives the live wallpaper under Robolectric through WallpaperHost, whose GLDevice records draw
 * calls, clear colour, translation and vertex pixels. The tests check the libgdx configuration,
 * mesh coverage and rebuilding, draw order, animation, scrolling, theme choice, battery colours
 * and the backup notice. Each test writes the default shared preferences before or after start()
 * and then draws frames to observe the effect. midFrame wraps the GL object so that a preference
 * change can arrive on another thread in the middle of a frame.
 */
package com.pelbelix.nexustriangles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.pelbelix.nexustriangles.themes.BatteryIndicatorTheme;
import com.pelbelix.nexustriangles.themes.DefaultTheme;
import com.pelbelix.nexustriangles.themes.HorizontalGradientTheme;
import com.pelbelix.nexustriangles.themes.PlayTheme;
import com.pelbelix.nexustriangles.themes.RadialGradientTheme;
import com.pelbelix.nexustriangles.themes.RandomColorTheme;
import com.pelbelix.nexustriangles.themes.RandomIntensityTheme;
import com.pelbelix.nexustriangles.themes.RandomVertexTheme;
import com.pelbelix.nexustriangles.themes.Theme;
import com.pelbelix.nexustriangles.themes.TwoColorTheme;
import com.pelbelix.nexustriangles.themes.TwoColorTriangleTheme;
import com.pelbelix.nexustriangles.themes.VerticalGradientTheme;

import host.WallpaperHost;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	/**
	 * Surface size given to every host. The coverage and scroll checks are in these pixels.
	 */
	private static final int W = 1080, H = 1920;

	/**
	 * These are the default preferences the wallpaper reads, so edits here reach its change
	 * listeners.
	 */
	private final SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Each call makes a new host with the surface set and one frame drawn, so drawCalls already
	 * holds a frame. Preferences written before the call shape the new engine, which the useAA
	 * checks rely on.
	 */
	private WallpaperHost start() throws Exception {
		WallpaperHost host = new WallpaperHost(false);
		host.surfaceChanged(W, H);
		host.frame();
		return host;
	}

	/**
	 * Reads the private config field of libgdx's graphics object by reflection, so it depends on
	 * that field's name.
	 */
	private static AndroidApplicationConfiguration config(WallpaperHost host) {
		return ReflectionHelpers.getField(host.service.getLiveWallpaper().getGraphics(), "config");
	}

	/** The pixels of the vertices of the last triangles drawn. */
	private static float[] drawn(WallpaperHost host) {
		// The first draw call is the triangle call, and pixels returns two floats per vertex.
		return host.device.pixels(host.device.drawCalls.get(0)[2]);
	}

	private static void frames(WallpaperHost host, int n) {
		for (int i = 0; i < n; i++)
			host.frame();
	}

	/**
	 * Converts an Android colour through HSV and the theme's own conversion, so expected and drawn
	 * colours go through the same rounding.
	 */
	private static float[] rgba(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		return Theme.HSVToRGB4f(hsv);
	}

	@Test
	public void serviceHandsTheRendererToLibgdxWithTouchAndAntiAliasing() throws Exception {
		WallpaperHost host = start();
		assertTrue(host.service.getLiveWallpaper().getApplicationListener() instanceof NexusTrianglesRenderer);
		assertTrue(config(host).getTouchEventsForLiveWallpaper);
		// Defaults: renderer as listener, touch events on, and 2 samples.
		assertEquals(2, config(host).numSamples);

		prefs.edit().putBoolean("useAA", false).commit();
		// With useAA off, a new host asks for 0 samples.
		assertEquals(0, config(start()).numSamples);

		prefs.edit().putBoolean("useAA", true).commit();
		// For device name mako the sample count stays 0 even with useAA on.
		ShadowBuild.setDevice("mako");
		assertEquals(0, config(start()).numSamples);
	}

	@Test
	public void meshCoversTheScreenAndIsBuiltAgainOnAPreferenceChange() throws Exception {
		WallpaperHost host = start();
		float[] pixels = drawn(host);
		// Starting from opposite extremes lets any vertex widen the bounds. The mesh must reach or
		// pass all four edges.
		float minX = W, maxX = 0, minY = H, maxY = 0;
		for (int i = 0; i < pixels.length; i += 2) {
			minX = Math.min(minX, pixels[i]);
			maxX = Math.max(maxX, pixels[i]);
			minY = Math.min(minY, pixels[i + 1]);
			maxY = Math.max(maxY, pixels[i + 1]);
		}
		assertTrue(minX <= 0 && maxX >= W && minY <= 0 && maxY >= H);
		int triangles = host.device.drawCalls.get(0)[2] / 3;

		// The seek-bar test shows a default size of 20. Halving it to 10 must more than double the
		// triangle count after a single frame.
		prefs.edit().putInt("trianglesize", 10).commit();
		host.frame();
		assertTrue(host.device.drawCalls.get(0)[2] / 3 > 2 * triangles);
	}

	/**
	 * gl seen as type: at its first glVertexPointer, work starts on another thread, and the frame
	 * goes on once work has ended or waits for lock. thread[0] gets that thread and bound[0] the
	 * vertex buffer that the call binds.
	 */
	public static <T> T midFrame(Class<T> type, T gl, Runnable work, Object lock, Thread[] thread,
			FloatBuffer[] bound) {
		// A dynamic proxy forwards every call to gl. Only the first glVertexPointer, while
		// thread[0] is still null, starts the work.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getName().equals("glVertexPointer") && thread[0] == null) {
				// args[3] is the buffer argument of glVertexPointer(size, type, stride, pointer).
				bound[0] = (FloatBuffer) args[3];
				thread[0] = new Thread(work);
				thread[0].start();
				// Spins until the worker ends or the thread MX bean shows it waiting on lock's
				// monitor, matched by identity hash. Either way the frame then continues, so a
				// worker blocked on that lock stays blocked until the frame is done.
				for (ThreadInfo info; thread[0].isAlive(); Thread.yield()) {
					info = ManagementFactory.getThreadMXBean().getThreadInfo(thread[0].getId());
					if (info != null && info.getLockInfo() != null
							&& info.getLockInfo().getIdentityHashCode() == System.identityHashCode(lock))
						break;
				}
			}
			return method.invoke(gl, args);
		}));
	}

	@Test
	public void aRegenerationWaitsForTheFrameBeingDrawn() throws Exception {
		WallpaperHost host = start();
		NexusTrianglesRenderer renderer = host.renderer();
		// The smaller size lives in a separate file and is delivered by calling the listener
		// directly on the worker, so the default preferences are not edited.
		SharedPreferences smaller = RuntimeEnvironment.getApplication().getSharedPreferences("smaller", 0);
		smaller.edit().putInt("trianglesize", 10).commit();
		com.badlogic.gdx.graphics.GL10 gl = Gdx.gl10;
		Thread[] regeneration = new Thread[1];
		FloatBuffer[] bound = new FloatBuffer[1];
		// A preference change regenerates the mesh on another thread while a frame is drawn.
		Gdx.gl10 = midFrame(com.badlogic.gdx.graphics.GL10.class, gl,
				() -> renderer.onSharedPreferenceChanged(smaller, ""),
				ReflectionHelpers.getField(renderer, "_points"), regeneration, bound);
		// The regeneration starts mid-frame and must wait on _points until this frame ends.
		host.frame();
		// Join first so the worker has finished before Gdx.gl10 is restored.
		regeneration[0].join();
		Gdx.gl10 = gl;
		int drawn = host.device.drawCalls.get(0)[2];
		// The buffer bound mid-frame holds two floats per vertex of the count that frame drew, so
		// buffer and count come from the same mesh.
		assertEquals(bound[0].capacity(), 2 * drawn);
		host.frame();
		// The next frame draws the regenerated mesh, which has more than twice as many vertices.
		assertTrue(host.device.drawCalls.get(0)[2] > 2 * drawn);
	}

	@Test
	public void frameClearsToTheThemeBackgroundAndOutlineAddsTheEdges() throws Exception {
		WallpaperHost host = start();
		int[] triangles = host.device.drawCalls.get(0);
		assertArrayEquals(rgba(RuntimeEnvironment.getApplication().getColor(R.color.default_colorA)),
				host.device.clearColor, 0);
		// Without outline there is exactly one GL_TRIANGLES call, its vertex count a multiple of
		// three.
		assertEquals(1, host.device.drawCalls.size());
		assertEquals(GL10.GL_TRIANGLES, triangles[0]);
		assertEquals(0, triangles[2] % 3);

		prefs.edit().putBoolean("outline", true).commit();
		host.frame();
		assertEquals(2, host.device.drawCalls.size());
		int[] edges = host.device.drawCalls.get(1);
		assertEquals(GL10.GL_LINES, edges[0]);
		// Outline adds a GL_LINES call with twice the triangle vertex count: six line ends, or
		// three edges, per triangle.
		assertEquals(2 * host.device.drawCalls.get(0)[2], edges[2]);
	}

	@Test
	public void idleAnimationAndTouchDragMoveTheVertices() throws Exception {
		prefs.edit().putBoolean("idleanim", false).putBoolean("touchanim", true).commit();
		WallpaperHost host = start();
		// With idle animation off, after 80 frames the vertices must not change over 5 more
		// frames.
		frames(host, 80);
		float[] still = drawn(host);
		frames(host, 5);
		assertArrayEquals("no idle animation, no drag: nothing moves", still, drawn(host), 0);

		host.drag(200, 700, 900, 5);
		frames(host, 5);
		// The drag alone must move them.
		assertFalse(java.util.Arrays.equals(still, drawn(host)));

		prefs.edit().putBoolean("idleanim", true).putBoolean("touchanim", false).commit();
		frames(host, 80);
		float[] before = drawn(host);
		frames(host, 10);
		// Swapping the flags: idle animation on and touch off still moves vertices over 10 frames.
		assertFalse(java.util.Arrays.equals(before, drawn(host)));
	}

	@Test
	public void dragScrollsWithBounceAndOffsetsTakeOverOffTheQuarterSteps() throws Exception {
		prefs.edit().putBoolean("scrollanim", true).commit();
		WallpaperHost host = start();
		frames(host, 100);
		// Element 0 of translation() is the x shift.
		float rest = host.device.translation()[0];
		// With scrolling the mesh reaches half a width past each side; the view stays inside it.
		assertTrue(rest >= -W && rest <= 0);

		// A drag from x 900 to 300 moves leftward and lowers the x translation.
		host.drag(900, 300, 900, 3);
		assertTrue("a drag to the left scrolls right", host.device.translation()[0] < rest);
		// After 200 frames the view has bounced back to at least -W.
		frames(host, 200);
		assertTrue("bounced back inside the mesh", host.device.translation()[0] >= -W);

		// An offset of 0.5 with a step of 0.25 lands exactly on a quarter step, so the finger
		// still scrolls.
		host.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		host.frame();
		float free = host.device.translation()[0];
		host.drag(300, 900, 900, 3);
		assertNotEquals("on a quarter step the finger still scrolls", free, host.device.translation()[0], 0);

		host.engine.onOffsetsChanged(0.3f, 0, 0.25f, 0, 0, 0);
		host.frame();
		// Worked value for offset 0.3: -540 + 0.2 × 1080 = -324.
		assertEquals(-W / 2f + 0.2f * W, host.device.translation()[0], 0.01);
		host.drag(300, 900, 900, 3);
		// Off the quarter steps a drag leaves that translation unchanged.
		assertEquals("in offset mode the finger does not scroll", -W / 2f + 0.2f * W,
				host.device.translation()[0], 0.01);
	}

	@Test
	public void themeKeyPicksTheTheme() throws Exception {
		// Insertion order fixes the sequence of keys tried. An unknown key must fall back to
		// DefaultTheme.
		Map<String, Class<?>> themes = new LinkedHashMap<String, Class<?>>();
		themes.put("default", DefaultTheme.class);
		themes.put("hgradient", HorizontalGradientTheme.class);
		themes.put("rgradient", RadialGradientTheme.class);
		themes.put("rainbow", RandomVertexTheme.class);
		themes.put("randintensity", RandomIntensityTheme.class);
		themes.put("randcolor", RandomColorTheme.class);
		themes.put("twocolors", TwoColorTheme.class);
		themes.put("twocolortriangle", TwoColorTriangleTheme.class);
		themes.put("vertgradient", VerticalGradientTheme.class);
		themes.put("play", PlayTheme.class);
		themes.put("no such theme", DefaultTheme.class);
		WallpaperHost host = start();
		for (Map.Entry<String, Class<?>> theme : themes.entrySet()) {
			prefs.edit().putString("theme", theme.getKey()).commit();
			// No frame is drawn between commit and this read, so _colorTheme must already be set
			// when the commit returns.
			Object picked = ReflectionHelpers.getField(host.renderer(), "_colorTheme");
			assertSame(theme.getKey(), theme.getValue(), picked.getClass());
		}
	}

	private static float[] colors(WallpaperHost host) {
		// duplicate has its own position, so reading every float leaves the renderer's buffer
		// position untouched.
		FloatBuffer buffer = ReflectionHelpers.getField(host.renderer(), "_colorBuffer");
		float[] colors = new float[buffer.capacity()];
		buffer.duplicate().get(colors);
		return colors;
	}

	private static void battery(WallpaperHost host, int level) {
		// level out of scale 100 gives the battery fraction. A sticky broadcast also reaches
		// receivers registered later. One frame applies it.
		host.service.sendStickyBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
		host.frame();
	}

	@Test
	public void batteryLevelSwitchesOrBlendsTheColoursAndBackground() throws Exception {
		// Fade off with a switch at 20 means 21% keeps the full colours and 20% takes
		// colorA_battery, red.
		prefs.edit().putBoolean("battery", true).putBoolean("battery_fade", false)
				.putInt("battery_switch", 20).putInt("colorA_battery", Color.RED).commit();
		WallpaperHost host = start();
		float[] full = rgba(RuntimeEnvironment.getApplication().getColor(R.color.default_colorA));
		float[] low = rgba(Color.RED);

		battery(host, 21);
		float[] fullColors = colors(host);
		assertArrayEquals(full, host.device.clearColor, 0);
		battery(host, 20);
		assertArrayEquals(low, host.device.clearColor, 0);
		float[] lowColors = colors(host);
		// Switching to red raises the first colour's red channel and lowers its blue channel.
		assertTrue(lowColors[0] > fullColors[0] && lowColors[2] < fullColors[2]);

		prefs.edit().putBoolean("battery_fade", true).commit();
		// With fade on, 50% lands midway between the full and low clear colours in each channel.
		battery(host, 50);
		for (int c = 0; c < 3; c++)
			assertEquals((full[c] + low[c]) / 2, host.device.clearColor[c], 1e-5);
	}

	@Test
	public void backupOnTellsBackupManagerOfAChange() throws Exception {
		WallpaperHost host = start();
		BackupManager backup = new BackupManager(host.service);
		prefs.edit().putBoolean("outline", true).commit();
		// With backup off, an outline change leaves the count at 0. Turning backup on is itself
		// the one counted change.
		assertEquals(0, shadowOf(backup).getDataChangedCount());
		prefs.edit().putBoolean("backup", true).commit();
		assertEquals(1, shadowOf(backup).getDataChangedCount());
	}
}
