/*
 * Runs a live wallpaper whose engine drives a NexusTrianglesRenderer on a GL surface. When an
 * engine is created, the service may first wipe stored preferences if the installed version code
 * is newer than the stored one, then reads the anti-aliasing flag. The engine listens for
 * preference changes and pushes every setting into the renderer, followed by init() to rebuild the
 * triangles. Touch and offset events are forwarded and followed by requestRender, so a frame is
 * still drawn when the renderer has switched to when-dirty mode through the listener given here.
 */
package com.pelbelix.nexustrianglescommon;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import glwallpaperservice.GLWallpaperService;

public class NexusTrianglesService extends GLWallpaperService {
	private static final int VERSION = 7;
	private static final String TAG = NexusTrianglesService.class.getName();
	
	// Setting this to 'true' will reset the settings upon loading the engine
	// when the installed version is newer than the stored one.
	private static boolean CLEAR_PREFS = false;

	@Override
	public WallpaperService.Engine onCreateEngine() {
		// Preferences are checked first, so after a wipe the AA flag falls back to its resource
		// default.
		checkPreferences();
		boolean useAA = isAAEnabled();
		return new NexusTrianglesEngine(this, useAA);
	}

	private void checkPreferences() {
		int version;

		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "fail get vers");
			// If the package lookup fails, the built-in VERSION is used so the comparison below
			// still works.
			version = VERSION;
		}
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

		// A missing "version" key reads as 0, so any positive version code triggers the wipe; the
		// new code is written back so the wipe happens once per upgrade.
		if (CLEAR_PREFS && pref.getInt("version", 0) < version) {
			SharedPreferences.Editor edit = pref.edit();
			edit.clear();
			edit.putInt("version", version);
			edit.commit();
		}
	}

	private boolean isAAEnabled() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		return pref.getBoolean("useAA", getResources().getBoolean(R.bool.default_useAA));
	}

	class NexusTrianglesEngine extends GLWallpaperService.GLEngine 
        									implements SharedPreferences.OnSharedPreferenceChangeListener {

		private NexusTrianglesRenderer mRenderer; // Where the rendering happens
		private boolean mIsVisible;
		private SharedPreferences mPref; // To listen for settings changes
		private Context mContext;
		private Resources mRes;
		private final Handler mHandler = new Handler();
		private final Runnable mRunner = new Runnable() {
			public void run() {

			}
		};
		
		// Settings stored here for quick lookup
		private String setting_theme;
		private float[] setting_colorA;
		private float[] setting_colorB;
		private boolean setting_useGradients;
		private float setting_speed;
		private boolean setting_idleAnim;
		private boolean setting_gestureAnim;
		private float setting_size;
		private boolean setting_useAA;

		public NexusTrianglesEngine(Context c, boolean useAA) {
			super();
			mContext = c;
			mRes = c.getResources();
			
			// Anti-aliasing is read only at engine creation, so changing the preference later
			// takes effect only in a new engine.
			if (useAA) {
				setEGLConfigChooser(new MultisampleConfigChooser()); 
			}
			
			// The renderer posts its triangle rebuild to this handler, so rebuilds run on the
			// engine's thread rather than the GL thread.
			mRenderer = new NexusTrianglesRenderer(mHandler);
			// The renderer calls this to drop to when-dirty rendering once motion has stopped and
			// no idle animation is enabled.
			mRenderer.setRendermodeListener(new RendermodeListener() {
				public void setContinuous(boolean cont) {
					setRenderMode(cont ? GLSurfaceView.RENDERMODE_CONTINUOUSLY 
										: GLSurfaceView.RENDERMODE_WHEN_DIRTY);
				}
			});
			mRenderer.setContext(getBaseContext());
			
			setRenderer(mRenderer);
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			
			mPref = PreferenceManager.getDefaultSharedPreferences(NexusTrianglesService.this);
			mPref.registerOnSharedPreferenceChangeListener(this);
			// The key is never read, so an empty key simply loads every setting once at startup.
			onSharedPreferenceChanged(mPref, "");
		}

		@Override
		public void onDestroy() {
			if (mRenderer != null) {
				mRenderer.release();
			}
			mRenderer = null;
			setTouchEventsEnabled(false);
			super.onDestroy();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			mRenderer.onTouchEvent(event);
			// A render is requested because the surface may be in when-dirty mode.
			requestRender();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			// Offsets on exact quarter steps look like page snaps; a value such as 0.3 leaves a
			// remainder, so the renderer follows scroll offsets instead of touch.
			if (xOffset % (.25) != 0.0) {
				// Offset between page steps: the launcher reports continuous scrolling
				mRenderer.setUseOffsets(true);
			}
			
			mRenderer.onOffsetEvent(xOffset);
			requestRender();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			requestRender();
			Log.d(TAG, "onCreate()");
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible && mRenderer != null) {
				// Becoming visible returns the renderer to touch mode until an in-between offset
				// shows up again.
				mRenderer.setUseOffsets(false);
				requestRender();
 			}
		}
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			if (mRenderer != null) {
				Log.d(TAG, "onSharedPreferenceChanged()");
				setting_theme = prefs.getString("theme", mRes.getString(R.string.default_theme));
				
				int colorInt = prefs.getInt("colorA", mRes.getColor(R.color.default_colorA));
				Log.d(TAG, "cA: " + colorInt);
				setting_colorA = new float[3];
				// Colors reach the renderer as HSV triples, not RGB.
				Color.colorToHSV(colorInt, setting_colorA);
				
				colorInt = prefs.getInt("colorB", mRes.getColor(R.color.default_colorB));
				Log.d(TAG, "cB: " + colorInt);
				setting_colorB = new float[3];
				Color.colorToHSV(colorInt, setting_colorB);
				
				setting_useGradients = prefs.getBoolean("usegradients", mRes.getBoolean(R.bool.default_useGradients));
				// Stored as a percentage: 100 gives 1.0, and the renderer then takes its square
				// root.
				setting_speed = prefs.getInt("animspeed", mRes.getInteger(R.integer.default_speed)) / 100.0f;
				setting_idleAnim = prefs.getBoolean("idleanim", mRes.getBoolean(R.bool.default_idleAnim));
				setting_gestureAnim = prefs.getBoolean("touchanim", mRes.getBoolean(R.bool.default_gestureAnim));
				// Also a percentage: 30 gives 0.3, which makes the triangle size 0.3 of the screen
				// width.
				setting_size = prefs.getInt("trianglesize", mRes.getInteger(R.integer.default_size)) / 100.0f;
				setting_useAA = prefs.getBoolean("useAA", mRes.getBoolean(R.bool.default_useAA));
				
				// Pass the new values to the renderer
				mRenderer.setSettings(setting_theme, setting_colorA, setting_colorB, setting_useGradients,
						setting_speed, setting_idleAnim, setting_gestureAnim, setting_size);
				// init cancels any queued rebuild before posting a new one, so a burst of changes
				// leads to one rebuild.
				mRenderer.init();
				requestRender();
			}
		}

	}

}
