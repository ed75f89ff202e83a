/*
 * Shows a layout-only launcher screen whose options menu has one handled item, Settings, which
 * starts SettingsActivity. Any other item goes to Activity's default handling.
 */
package com.pelbelix.nexustriangles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.pelbelix.nexustriangles.preferences.SettingsActivity;

/**
 * The app's icon in the launcher. PreferenceCommon hides and shows it with the iconDisabled
 * preference.
 */
public class NexusTrianglesLauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nexus_triangles_launcher);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.nexus_triangles_launcher, menu);
		// Returning true is what makes the inflated menu appear.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
