/*
 * Acts only as a router. Below Honeycomb it starts PreferenceActivityOld, otherwise
 * PreferenceActivityNew, and then it finishes itself so it does not stay on the back stack.
 */
package com.pelbelix.nexustrianglescommon;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {

	public final static boolean IS_PAID = true;

	public final static String[] disabled = { "theme", "colorB",
			"usegradients", "animspeed", "idleanim",
			"touchanim", "useAA"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			startActivity(new Intent(this, PreferenceActivityOld.class));
		} else {
			startActivity(new Intent(this, PreferenceActivityNew.class));
		}
		finish();
	}
}
