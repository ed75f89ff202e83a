/*
 * Stand-in for the host that runs the wallpaper on a phone, which this machine lacks: Android's
 * wallpaper system, which attaches an engine to its connection before use, and libGDX's GL thread,
 * whose EGL is native code. It builds NexusTrianglesService under Robolectric, attaches and drives
 * its engine, and plays the GL thread's part with GLDevice. AsyncTasks run on the thread that
 * starts them, so a mesh is ready when the call that asked for it returns.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService.AndroidWallpaperEngine;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.pelbelix.nexustriangles.NexusTrianglesRenderer;
import com.pelbelix.nexustriangles.NexusTrianglesService;

import java.lang.reflect.Field;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class WallpaperHost {
	public final GLDevice device = new GLDevice();
	public final NexusTrianglesService service;
	public final AndroidWallpaperEngine engine;
	private final SurfaceHolder holder;
	private GLSurfaceView.Renderer glThread;

	/** Creates the service and its engine, attached as a preview or on the home screen. */
	public WallpaperHost(boolean preview) throws Exception {
		GdxNativesLoader.disableNativesLoading = true;
		// GLSurfaceView's own GL thread dies at once on EGL's native code; this host plays its part.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			if (!thread.getName().startsWith("GLThread"))
				e.printStackTrace();
		});
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		service = Robolectric.buildService(NexusTrianglesService.class).create().get();
		engine = (AndroidWallpaperEngine) service.onCreateEngine();
		Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object connection = ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(
				Class.forName(WallpaperService.class.getName() + "$IWallpaperEngineWrapper", true,
						WallpaperService.class.getClassLoader()));
		ReflectionHelpers.setField(connection, "mIsPreview", preview);
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mIWallpaperEngine", connection);
		holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
	}

	public NexusTrianglesRenderer renderer() {
		return (NexusTrianglesRenderer) service.getLiveWallpaper().getApplicationListener();
	}

	/** The surface takes a size: GL is set up once, then the listener is created or resized. */
	public void surfaceChanged(int width, int height) {
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
		Object graphics = service.getLiveWallpaper().getGraphics();
		if (glThread == null)
			ReflectionHelpers.callInstanceMethod(graphics, "setupGL", ClassParameter.from(GL10.class, device.gl));
		glThread = (GLSurfaceView.Renderer) graphics;
		glThread.onSurfaceChanged(device.gl, width, height);
	}

	/** Delivers what the main thread has pending, then draws one frame. */
	public void frame() {
		shadowOf(Looper.getMainLooper()).idle();
		glThread.onDrawFrame(device.gl);
	}

	/** A finger goes down at fromX, moves to toX in steps with a frame after each, and lifts. */
	public void drag(float fromX, float toX, float y, int steps) {
		touch(MotionEvent.ACTION_DOWN, fromX, y);
		for (int i = 1; i <= steps; i++)
			touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps, y);
		touch(MotionEvent.ACTION_UP, toX, y);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		engine.onTouchEvent(event);
		event.recycle();
		frame();
	}
}
