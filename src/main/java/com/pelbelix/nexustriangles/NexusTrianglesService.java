package com.pelbelix.nexustriangles;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

public class NexusTrianglesService extends AndroidLiveWallpaperService {
	private static final String TAG = NexusTrianglesService.class.getSimpleName();

	/*
	 * Devices on which anti-aliasing stays off.
	 */
	//@formatter:off
	private static final String[] noAADevice = { 
			"mako" 
	};
	//@formatter:on

	@Override
	public void onCreateApplication() {
		super.onCreateApplication();

		//Get pref for if we are using antialiasing
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// If the user never set "useAA", the resource default applies.
		boolean useAA = prefs.getBoolean("useAA", getResources().getBoolean(R.bool.default_useAA));

		//Build the config and start app.
		final AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();

		// Anti-aliasing is used only when the preference is on and the device is not listed in
		// noAADevice. A value of 2 asks for two samples per pixel.
		if(useAA && deviceAASafe()) {
			config.numSamples = 2;
		}

		//Deliver touch events to the wallpaper.
		config.getTouchEventsForLiveWallpaper = true;
		ApplicationListener listener = new NexusTrianglesRenderer(this.getBaseContext(), getResources());
		// The config has to be complete before this call, because it is applied to the application
		// being created here.
		initialize(listener, config);

	}
	
	// Some devices can't do anti-aliasing. 
	private boolean deviceAASafe() {
		String device = Build.DEVICE;
		Log.v(TAG, "detected device: "+device);
		for(int i=0; i< noAADevice.length; i++) {
			if(device.equalsIgnoreCase(noAADevice[i])) {	
				Log.v(TAG, "AA disabled");
				return false;
			}
		}
		
		return true;
	}
}
