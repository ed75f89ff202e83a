/*
 * Checks that the backup agent covers the default preferences file plus one file per saved
 * profile, named from the # separated profiles preference. It reaches the helpers through the
 * agent's dispatcher and reads each helper's mPrefGroups by reflection, so it relies on those
 * platform field names.
 */
package com.pelbelix.nexustriangles.preferences;

import static org.junit.Assert.assertEquals;

import android.app.backup.BackupHelper;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BackupAgentTest {

	@Test
	public void backsUpTheMainFileAndEverySavedProfile() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("profiles", "Night#Day#").commit();
		NexusTrianglesBackupAgent agent = Robolectric.setupBackupAgent(NexusTrianglesBackupAgent.class);

		Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
		// A TreeSet sorts and drops duplicates, so the check ignores helper order and repeated
		// files.
		TreeSet<String> files = new TreeSet<String>();
		for (BackupHelper helper : helpers.values())
			for (String file : (String[]) ReflectionHelpers.getField(helper, "mPrefGroups"))
				files.add(file);
		// Android names the default preferences file after the package plus _preferences.
		assertEquals("[Day, Night, com.pelbelix.nexustriangleslive_preferences]", files.toString());
	}
}
