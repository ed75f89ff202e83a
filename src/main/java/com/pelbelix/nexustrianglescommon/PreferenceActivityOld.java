/*
 * Builds the settings screen from R.xml.preferences and wires up its entries. The theme list shows
 * its current entry as a summary, and a shared-preferences listener keeps that summary current.
 * Two entries open store URIs, and the clear entry needs two clicks before it wipes every stored
 * preference except version. getActivity() returns mActivity, so that field must be set before the
 * listener or the clear handler reads it.
 */
package com.pelbelix.nexustrianglescommon;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
public class PreferenceActivityOld extends PreferenceActivity {

	/**
	 * Counts clicks on the clear entry: 0 means idle and 1 means armed after the first click. The
	 * second click erases the settings and sets the count back to 0.
	 */
	private int eraseClicks = 0;
	private Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// Set before the listener registration below, which calls getActivity() and would
		// otherwise get null.
		mActivity = this;

		Resources res = getResources();
		final String appUrl = res.getString(R.string.url_paid);

		final ListPreference themePref = (ListPreference) findPreference("theme");
		themePref.setSummary("Current: " + themePref.getEntry());
		PreferenceManager
				.getDefaultSharedPreferences(getActivity())
				.registerOnSharedPreferenceChangeListener(
						new SharedPreferences.OnSharedPreferenceChangeListener() {

							@Override
							public void onSharedPreferenceChanged(
									SharedPreferences sharedPreferences,
									String key) {
								// Only theme changes refresh the summary; findIndexOfValue maps
								// the new stored value to its display entry.
								if (key.equals("theme")) {
									String n = sharedPreferences.getString(key,
											"Default");
									themePref.setSummary("Current: "
											+ themePref.getEntries()[themePref
													.findIndexOfValue(n)]);
								}
							}

						});
		Preference goStore = findPreference("gotorate");
		goStore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(appUrl));
				startActivity(viewIntent);
				// Returning false leaves the click unconsumed, so default preference handling
				// still runs.
				return false;
			}

		});

		Preference goMore = findPreference("gotodev");
		goMore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent viewIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:ExampleDeveloper"));
				startActivity(viewIntent);
				return false;
			}

		});

		final Preference eraseAll = findPreference("clearOptions");
		eraseAll.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				eraseClicks++;
				if (eraseClicks == 1) {
					eraseAll.setTitle("Press again to erase settings");
				} else if (eraseClicks == 2) {
					SharedPreferences pref = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					// keep the stored version across the reset
					int version = pref.getInt("version", 0);
					// Clearing and restoring in one editor means a single commit writes both; if
					// version was absent, 0 is stored.
					SharedPreferences.Editor edit = pref.edit();
					edit.clear();
					edit.putInt("version", version);
					edit.commit();
					eraseAll.setTitle("Please restart settings");
					eraseAll.setSummary("Your settings have been set to defaults");
					eraseClicks = 0;
				}
				return false;
			}

		});
	}

	private Activity getActivity(){
		return mActivity;
	}

}
