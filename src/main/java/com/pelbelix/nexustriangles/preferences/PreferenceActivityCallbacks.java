/*
 * Declares the activity calls a preferences screen exposes; PreferenceActivityOld supplies them by
 * forwarding to PreferenceActivity.
 */
package com.pelbelix.nexustriangles.preferences;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.Preference;

public interface PreferenceActivityCallbacks {
	void addPreferencesFromResource(int preferencesResId);
	Preference findPreference(String key);
	Activity getActivity();
	Resources getResources();
	void startActivity(Intent intent);
	
}
