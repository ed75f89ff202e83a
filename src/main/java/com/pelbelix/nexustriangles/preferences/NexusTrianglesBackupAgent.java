package com.pelbelix.nexustriangles.preferences;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class NexusTrianglesBackupAgent extends BackupAgentHelper {

	static final String MY_PREFS_BACKUP_KEY = "YOUR_BACKUP_SERVICE_KEY";
	
	private static final String PREFS_MAIN = "com.pelbelix.nexustriangleslive_preferences";
	private static final String PROFILE_KEY = "profiles";

	@Override
	public void onCreate() {
		SharedPreferencesBackupHelper main = new SharedPreferencesBackupHelper(this, PREFS_MAIN);
		addHelper(MY_PREFS_BACKUP_KEY, main);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		String profiles = sp.getString(PROFILE_KEY, "");
		// Profile names are stored as one '#'-separated string. Each name is registered as its own
		// preferences file, under a key of its own, so that it is backed up alongside the main file.
		for(String profName : profiles.split("#")) {
			SharedPreferencesBackupHelper profPrefs = new SharedPreferencesBackupHelper(this, profName);
			addHelper(MY_PREFS_BACKUP_KEY + "#" + profName, profPrefs);
		}
	}
	

}
