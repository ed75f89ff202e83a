/*
 * Checks three paths of the wallpaper app under Robolectric: the service's engine hands saved
 * preferences to its renderer, a fresh GL context is set up again and a size change rebuilds the
 * mesh during a frame, and the settings activity forwards to the preference screen. GLDevice
 * stands in for the GL10 that the renderer draws with. It records each draw call since the last
 * glClear, along with the clear colour and the vertex pointer, and maps vertices to pixels.
 * Renderer and engine state is read through reflection on named fields.
 */
package com.pelbelix.nexustrianglescommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.pelbelix.nexustriangles.WallpaperTest;
import com.pelbelix.nexustrianglescommon.themes.Theme;

import host.GLDevice;

import java.nio.FloatBuffer;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EarlierVersionTest {
	/**
	 * Shared default preferences live in this application context, so values written here reach
	 * the service that each test builds.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void engineHandsTheRendererTheSettingsAndItDrawsTheMesh() {
		// commit writes synchronously, so the service created next reads these values.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("theme", "twocolors").putInt("trianglesize", 25).putInt("colorA", Color.RED).commit();
		NexusTrianglesService service = Robolectric.buildService(NexusTrianglesService.class).create().get();
		Object engine = service.onCreateEngine();
		assertTrue(ReflectionHelpers.getField(engine, "eglConfigChooser") instanceof MultisampleConfigChooser);
		NexusTrianglesRenderer renderer = ReflectionHelpers.getField(engine, "renderer");
		assertEquals("twocolors", ReflectionHelpers.getField(renderer, "s_theme"));
		// The stored size of 25 reaches the renderer as 0.25.
		assertEquals(0.25f, (Float) ReflectionHelpers.getField(renderer, "s_size"), 0);

		GLDevice device = new GLDevice();
		renderer.onSurfaceCreated(device.gl, null);
		renderer.onSurfaceChanged(device.gl, 1080, 1920);
		// Runs work that is queued on the main looper before the first frame is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		renderer.onDrawFrame(device.gl);
		List<RadialPoint[]> triangles = ReflectionHelpers.getField(renderer, "mTriangles");
		assertTrue(triangles.size() > 10);
		// drawCalls is cleared by glClear, so index 0 is this frame's first draw, one vertex
		// triple per triangle.
		assertArrayEquals(new int[] { GL10.GL_TRIANGLES, 0, 3 * triangles.size() }, device.drawCalls.get(0));
		assertArrayEquals(Theme.floatColor(new float[] { 0, 1, 1 }), device.clearColor, 0);
		// Pixels are points: y grows downward from the top-left corner.
		RadialPoint first = triangles.get(0)[0];
		// Vertex 0 landing at the point's own X and Y shows that the projection maps mesh
		// coordinates one to one onto the 1080 by 1920 pixels.
		assertArrayEquals(new float[] { first.X, first.Y }, device.pixel(0), 0.01f);
	}

	@Test
	public void aNewContextIsSetUpAgainAndARebuildWaitsForTheFrame() throws Exception {
		NexusTrianglesRenderer renderer = ReflectionHelpers.getField(
				Robolectric.buildService(NexusTrianglesService.class).create().get().onCreateEngine(), "renderer");
		GLDevice device = new GLDevice();
		renderer.onSurfaceCreated(device.gl, null);
		renderer.onSurfaceChanged(device.gl, 1080, 1920);
		shadowOf(Looper.getMainLooper()).idle();
		renderer.onDrawFrame(device.gl);

		// The context is lost and made anew at the same size.
		GLDevice fresh = new GLDevice();
		renderer.onSurfaceCreated(fresh.gl, null);
		renderer.onSurfaceChanged(fresh.gl, 1080, 1920);
		// No looper idle here: the second context must be drawable from the renderer's kept state
		// alone.
		renderer.onDrawFrame(fresh.gl);
		assertArrayEquals(device.clearColor, fresh.clearColor, 0);
		List<RadialPoint[]> triangles = ReflectionHelpers.getField(renderer, "mTriangles");
		// The vertex pointer must be bound again on the new context, or pixel would read a null
		// buffer.
		assertArrayEquals(new float[] { triangles.get(0)[0].X, triangles.get(0)[0].Y }, fresh.pixel(0), 0.01f);

		// Smaller triangles are rebuilt on the main thread while the GL thread draws a frame.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("trianglesize", 10).commit();
		Thread[] rebuild = new Thread[1];
		FloatBuffer[] bound = new FloatBuffer[1];
		// The helper fills rebuild with the thread doing the rebuild and bound with the buffer
		// passed as the vertex pointer.
		renderer.onDrawFrame(WallpaperTest.midFrame(GL10.class, fresh.gl,
				ReflectionHelpers.getField(renderer, "mTriangleInitRunner"),
				ReflectionHelpers.getField(renderer, "mPoints"), rebuild, bound));
		rebuild[0].join();
		// Two floats per vertex: the bound buffer must hold exactly the drawn count, so the drawn
		// count cannot exceed the rebuilt buffer.
		assertEquals(bound[0].capacity(), 2 * fresh.drawCalls.get(0)[2]);
	}

	@Test
	public void settingsOpensTheNewPreferenceScreen() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(new ComponentName(app, PreferenceActivityNew.class), next.getComponent());
		// The forwarding activity closes itself once it has started the preference screen.
		assertTrue(settings.isFinishing());
		PreferenceActivity screen = Robolectric.buildActivity(PreferenceActivityNew.class, next).setup().get();
		assertEquals("Current: Default", screen.findPreference("theme").getSummary());
		// Building the screen must not start another activity.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
