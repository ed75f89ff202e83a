/*
 * Walks the settings path a user would take and prints each stage. It shows the free-edition
 * dialog's title, message and buttons, then the activity started after the negative button. It
 * then prints the whole preference tree of that screen, and finally the activity the launcher's
 * Settings menu item starts. Because it prints instead of asserting, it shows current behaviour
 * without failing when that behaviour changes.
 */
package com.pelbelix.nexustriangles.preferences;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import com.pelbelix.nexustriangles.NexusTrianglesLauncherActivity;
import com.pelbelix.nexustriangles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Opens the settings as the wallpaper picker would: `mvn test -Dtest=SettingsStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStart {

	/**
	 * Recurses into groups, printing a group's title in brackets and indenting its children two
	 * more spaces. Leaf rows print key, title and summary, with a disabled mark only for disabled
	 * preferences.
	 */
	private static void print(PreferenceGroup group, String indent) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference pref = group.getPreference(i);
			if (pref instanceof PreferenceGroup) {
				System.out.println(indent + "[" + pref.getTitle() + "]");
				print((PreferenceGroup) pref, indent + "  ");
			} else {
				System.out.println(indent + pref.getKey() + " | " + pref.getTitle() + " | " + pref.getSummary()
						+ (pref.isEnabled() ? "" : " | disabled"));
			}
		}
	}

	@Test
	public void start() {
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// setup() shows the offer, so the most recent dialog is that offer.
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("dialog: " + shadowOf(offer).getTitle() + ": " + shadowOf(offer).getMessage());
		System.out.println("buttons: [" + offer.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
				+ offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Button clicks reach their listeners through the main looper; idling runs them before the
		// started activity is read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent next = shadowOf(settings).getNextStartedActivity();
		System.out.println("starts: " + next.getComponent().getClassName());
		// The recorded intent is passed into the new activity so it starts just as the dialog's
		// button asked.
		Activity screen = Robolectric.buildActivity(PreferenceActivityNew.class, next).setup().get();
		// PreferenceActivityNew places its fragment in android.R.id.content, which is where it is
		// looked up here.
		PreferenceFragment fragment =
				(PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
		System.out.println("key | title | summary");
		print(fragment.getPreferenceScreen(), "");

		NexusTrianglesLauncherActivity launcher =
				Robolectric.buildActivity(NexusTrianglesLauncherActivity.class).setup().get();
		shadowOf(launcher).clickMenuItem(R.id.action_settings);
		System.out.println("launcher's Settings item starts: "
				+ shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}
}
