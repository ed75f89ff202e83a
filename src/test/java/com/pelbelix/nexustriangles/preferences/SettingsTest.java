/*
 * Tests the free edition's settings under Robolectric. It covers SettingsActivity's opening offer
 * and its three exits, the screen's store links, and the options it greys out or refuses. It also
 * covers profile save, load and reset, the two-tap erase, hiding the launcher icon, the launcher's
 * Settings item, the seek bar and colour picker storing ints, and PreferenceActivityOld's screen.
 * Helpers take PreferenceActivityNew's fragment and call each preference's own click and change
 * listeners directly.
 */
package com.pelbelix.nexustriangles.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.pelbelix.nexustriangles.NexusTrianglesLauncherActivity;
import com.pelbelix.nexustriangles.R;

import colorpicker.ColorPickerPreference;
import seekbar.SeekBarPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * Button clicks are handled through the main looper; idling runs them before results are
	 * checked.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Stores the new activity in settings[0] for the caller's checks and returns the dialog shown
	 * during setup.
	 */
	private static AlertDialog offer(Activity[] settings) {
		settings[0] = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void freeEditionOffersTheFullVersionWithThreeWaysOut() {
		Activity[] settings = new Activity[1];
		AlertDialog dialog = offer(settings);
		assertEquals(app.getString(R.string.free_dialog_body), shadowOf(dialog).getMessage());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// The positive button starts the store for a result, so settings must stay open until that
		// result arrives.
		Intent store = shadowOf(settings[0]).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://market.android.com/details?id=com.pelbelix.nexustriangleslive", store.getDataString());
		assertFalse(settings[0].isFinishing());
		// Even a cancelled result from the store finishes settings.
		shadowOf(settings[0]).receiveResult(store, Activity.RESULT_CANCELED, null);
		assertTrue(settings[0].isFinishing());

		dialog = offer(settings);
		// The negative button opens PreferenceActivityNew and finishes settings.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(new ComponentName(app, PreferenceActivityNew.class),
				shadowOf(settings[0]).getNextStartedActivity().getComponent());
		assertTrue(settings[0].isFinishing());

		dialog = offer(settings);
		// Back on the dialog is the third way out, and it also finishes settings.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(settings[0].isFinishing());
	}

	private static PreferenceFragment screen() {
		Activity activity = Robolectric.buildActivity(PreferenceActivityNew.class).setup().get();
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/**
	 * The preference must have a click listener set; it is called directly, without a view.
	 */
	private static void click(PreferenceFragment screen, String key) {
		Preference pref = screen.findPreference(key);
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
	}

	private static boolean change(Preference pref, Object value) {
		return pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value);
	}

	/**
	 * Each call takes the next intent the fragment's activity started off Robolectric's queue.
	 */
	private static Intent started(PreferenceFragment screen) {
		return shadowOf(screen.getActivity()).getNextStartedActivity();
	}

	@Test
	public void freeEditionScreenLinksToThePurchaseGreysAndRefusesThemes() {
		PreferenceFragment screen = screen();
		assertEquals("PURCHASE FULL VERSION", screen.findPreference("thanks").getTitle());
		click(screen, "thanks");
		assertEquals(app.getString(R.string.url_paid), started(screen).getDataString());
		click(screen, "gotorate");
		assertEquals(app.getString(R.string.url_free), started(screen).getDataString());
		click(screen, "gotodev");
		assertTrue(started(screen).getDataString().startsWith("market://details?id="));

		// Each of these keys must be disabled in the free edition, while colorA stays enabled.
		for (String key : new String[] { "battery", "battery_switch", "colorB", "animspeed", "useAA",
				"save_profile", "load_profile", "theme_battery", "colorB_battery", "backup", "restore" })
			assertFalse(key, screen.findPreference(key).isEnabled());
		assertTrue(screen.findPreference("colorA").isEnabled());

		ListPreference theme = (ListPreference) screen.findPreference("theme");
		assertEquals("Current: Default", theme.getSummary());
		// Choosing play is refused: the listener returns false and shows the purchase message, and
		// neither the stored theme nor the summary changes.
		assertFalse(change(theme, "play"));
		assertEquals(app.getString(R.string.purchase_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("default", prefs.getString("theme", null));
		assertEquals("Current: Default", theme.getSummary());

		assertEquals("Free edition   [v1.0]", screen.findPreference("about").getSummary());
	}

	/**
	 * Opens the save dialog, types name into its EditText and confirms.
	 */
	private static void saveProfile(PreferenceFragment screen, String name) {
		click(screen, "save_profile");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void profilesSaveLoadAndReset() {
		prefs.edit().putInt("trianglesize", 30).putBoolean("outline", true).commit();
		PreferenceFragment screen = screen();
		saveProfile(screen, "Ni#ght");
		saveProfile(screen, "  ");
		saveProfile(screen, "Day/Off");
		// The expected list shows '#' and '/' stripped, the blank name stored as Profile 3, and
		// every name followed by #.
		assertEquals("Night#Profile 3#DayOff#", prefs.getString("profiles", null));
		ListPreference load = (ListPreference) screen.findPreference("load_profile");
		// Three profiles plus one more entry value, the first, which acts as a reset.
		assertEquals(4, load.getEntryValues().length);
		assertEquals(30, app.getSharedPreferences("Night", Context.MODE_PRIVATE).getInt("trianglesize", 0));
		// A profile file copies settings such as trianglesize but not the profiles list itself.
		assertFalse(app.getSharedPreferences("Night", Context.MODE_PRIVATE).contains("profiles"));

		prefs.edit().putInt("trianglesize", 10).commit();
		// Loading Night writes its 30 back over the current 10.
		assertTrue(change(load, "Night"));
		assertEquals(30, prefs.getInt("trianglesize", 0));

		// The first entry clears every setting but keeps the profiles list.
		assertTrue(change(load, load.getEntryValues()[0]));
		assertFalse(prefs.contains("trianglesize"));
		assertFalse(prefs.contains("outline"));
		assertEquals("Night#Profile 3#DayOff#", prefs.getString("profiles", null));
	}

	@Test
	public void eraseAllTakesTwoTapsAndKeepsTheVersion() {
		prefs.edit().putInt("version", 7).putBoolean("outline", true).commit();
		PreferenceFragment screen = screen();
		// The first tap only changes the title; the second clears everything except version,
		// leaving one key.
		click(screen, "clearOptions");
		assertEquals("Press again to erase settings", screen.findPreference("clearOptions").getTitle());
		assertTrue(prefs.contains("outline"));
		click(screen, "clearOptions");
		assertFalse(prefs.contains("outline"));
		assertEquals(7, prefs.getInt("version", 0));
		assertEquals(1, prefs.getAll().size());
	}

	@Test
	public void hideIconDisablesAndEnablesTheLauncher() {
		Preference hide = screen().findPreference("iconDisabled");
		ComponentName launcher = new ComponentName(app, NexusTrianglesLauncherActivity.class);
		PackageManager pm = app.getPackageManager();
		// Each change is accepted and disables or re-enables the launcher component through
		// PackageManager.
		assertTrue(change(hide, true));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
		assertTrue(change(hide, false));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));
	}

	@Test
	public void launcherMenuOpensSettings() {
		NexusTrianglesLauncherActivity launcher =
				Robolectric.buildActivity(NexusTrianglesLauncherActivity.class).setup().get();
		assertTrue(shadowOf(launcher).clickMenuItem(R.id.action_settings));
		assertEquals(new ComponentName(app, SettingsActivity.class),
				shadowOf(launcher).getNextStartedActivity().getComponent());
	}

	@Test
	public void seekBarAndColourPreferencesStoreInts() {
		PreferenceFragment screen = screen();
		SeekBarPreference size = (SeekBarPreference) screen.findPreference("trianglesize");
		// getView with a LinearLayout parent builds the row so its SeekBar can be read: max 50 and
		// progress 20 by default.
		SeekBar bar = size.getView(null, new LinearLayout(screen.getActivity())).findViewById(R.id.seekBar);
		assertEquals(50, bar.getMax());
		assertEquals(20, bar.getProgress());
		// A user-made progress change is stored at once as an int.
		size.onProgressChanged(bar, 35, true);
		assertEquals(35, prefs.getInt("trianglesize", 0));

		ColorPickerPreference colorA = (ColorPickerPreference) screen.findPreference("colorA");
		assertEquals(app.getColor(R.color.default_colorA), prefs.getInt("colorA", 0));
		// onClick is invoked by reflection to open the picker. Tapping the green panel and OK then
		// stores #FF00C000.
		ReflectionHelpers.callInstanceMethod(colorA, "onClick");
		AlertDialog dialog = (AlertDialog) colorA.getDialog();
		dialog.findViewById(R.id.green_panel).performClick();
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Color.parseColor("#FF00C000"), prefs.getInt("colorA", 0));
	}

	@Test
	public void oldActivityOpensTheSameScreen() {
		// PreferenceActivityOld answers findPreference itself and shows the same title and
		// disabled battery option.
		PreferenceActivityOld old = Robolectric.buildActivity(PreferenceActivityOld.class).setup().get();
		assertEquals("PURCHASE FULL VERSION", old.findPreference("thanks").getTitle());
		assertFalse(old.findPreference("battery").isEnabled());
	}
}
