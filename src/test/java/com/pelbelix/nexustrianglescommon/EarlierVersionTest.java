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

import com.pelbelix.nexustrianglescommon.themes.Theme;

import host.GLDevice;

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
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void engineHandsTheRendererTheSettingsAndItDrawsTheMesh() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("theme", "twocolors").putInt("trianglesize", 25).putInt("colorA", Color.RED).commit();
		NexusTrianglesService service = Robolectric.buildService(NexusTrianglesService.class).create().get();
		Object engine = service.onCreateEngine();
		assertTrue(ReflectionHelpers.getField(engine, "eglConfigChooser") instanceof MultisampleConfigChooser);
		NexusTrianglesRenderer renderer = ReflectionHelpers.getField(engine, "renderer");
		assertEquals("twocolors", ReflectionHelpers.getField(renderer, "s_theme"));
		assertEquals(0.25f, (Float) ReflectionHelpers.getField(renderer, "s_size"), 0);

		GLDevice device = new GLDevice();
		renderer.onSurfaceCreated(device.gl, null);
		renderer.onSurfaceChanged(device.gl, 1080, 1920);
		shadowOf(Looper.getMainLooper()).idle();
		renderer.onDrawFrame(device.gl);
		List<RadialPoint[]> triangles = ReflectionHelpers.getField(renderer, "mTriangles");
		assertTrue(triangles.size() > 10);
		assertArrayEquals(new int[] { GL10.GL_TRIANGLES, 0, 3 * triangles.size() }, device.drawCalls.get(0));
		assertArrayEquals(Theme.floatColor(new float[] { 0, 1, 1 }), device.clearColor, 0);
		// Pixels are points: y grows downward from the top-left corner.
		RadialPoint first = triangles.get(0)[0];
		assertArrayEquals(new float[] { first.X, first.Y }, device.pixel(0), 0.01f);
	}

	@Test
	public void settingsOpensTheNewPreferenceScreen() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(new ComponentName(app, PreferenceActivityNew.class), next.getComponent());
		assertTrue(settings.isFinishing());
		PreferenceActivity screen = Robolectric.buildActivity(PreferenceActivityNew.class, next).setup().get();
		assertEquals("Current: Default", screen.findPreference("theme").getSummary());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
