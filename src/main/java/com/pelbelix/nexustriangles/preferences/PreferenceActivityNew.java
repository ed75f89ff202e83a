package com.pelbelix.nexustriangles.preferences;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

/**
 * The preference screen from API 11 on: a fragment that hands itself to PreferenceCommon.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PreferenceActivityNew extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment()).commit();
	}

	public static class SettingsFragment extends PreferenceFragment implements PreferenceActivityCallbacks {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			(new PreferenceCommon(this)).onCreate();
		}

		@Override
		public Preference findPreference(String key) {
			// The cast selects PreferenceFragment's CharSequence overload. Without it, this method
			// would call itself.
			return super.findPreference((CharSequence) key);
		}
	}
}
