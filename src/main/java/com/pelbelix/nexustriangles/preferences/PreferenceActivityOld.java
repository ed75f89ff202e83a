/*
 * Hosts the preference screen on a PreferenceActivity; onCreate finishes the platform setup before
 * handing itself to PreferenceCommon through this callbacks interface.
 */
package com.pelbelix.nexustriangles.preferences;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
public class PreferenceActivityOld extends PreferenceActivity implements PreferenceActivityCallbacks {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		(new PreferenceCommon(this)).onCreate();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Preference findPreference(String key) {
		return super.findPreference((CharSequence) key);
	}

}
