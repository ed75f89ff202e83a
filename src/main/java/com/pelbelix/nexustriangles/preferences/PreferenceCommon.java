/*
 * Builds the live wallpaper's settings screen through a PreferenceActivityCallbacks host and wires
 * every listener on it. The constructor captures the host's activity and the default
 * SharedPreferences, and onCreate must run after it to load the XML and attach handlers. In free
 * builds a fixed set of preferences is disabled and theme picks are turned into an upgrade prompt.
 * Profiles work as a pair of stores: saveProfile copies every main setting into a
 * SharedPreferences file named after the profile and appends "name#" to the "profiles" string.
 * buildProfileList turns that string into the load list, and loadProfile copies a profile back or
 * resets to defaults.
 */
package com.pelbelix.nexustriangles.preferences;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Toast;

import com.pelbelix.nexustriangles.NexusTrianglesLauncherActivity;
import com.pelbelix.nexustriangles.R;

import java.util.Map.Entry;

import seekbar.SeekBarPreference;

@TargetApi(Build.VERSION_CODES.FROYO)
public class PreferenceCommon {
	private static final String PROFILE_KEY = "profiles";
	/**
	 * Keys disabled in free builds by onCreate; each must exist in R.xml.preferences, because the
	 * findPreference result is used without a null check.
	 */
	private static final String[] DISABLED_PREFS = {"battery", "battery_fade","battery_switch", "colorB", "usegradients", "animspeed", "idleanim", "touchanim", "useAA", "save_profile", "load_profile", "theme_battery", "colorA_battery", "colorB_battery", "usegradients_battery", "scrollanim", "backup", "restore"};
	private Activity mActivity;
	private PreferenceActivityCallbacks mPrefScreen;
	private SharedPreferences mMainPrefs;
	/**
	 * Counts presses of the erase preference for its two-press confirmation; it goes back to 0
	 * after the second press.
	 */
	private int mEraseClicks = 0;
	public PreferenceCommon(PreferenceActivityCallbacks prefScreen) {
		mPrefScreen = prefScreen;
		 mActivity = mPrefScreen.getActivity();
		 // All reads and writes below, including the "profiles" list and the erase step, go to
		 // this one default preferences file.
		 mMainPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
	}
	
	public void onCreate(){
        // Must come before every findPreference call below, which would otherwise find nothing.
        mPrefScreen.addPreferencesFromResource(R.xml.preferences);
        final Resources res = mPrefScreen.getResources();
        final boolean isPaid = mPrefScreen.getResources().getBoolean(R.bool.isPaid);
        String appUrl;
        if (isPaid) {
        	appUrl = res.getString(R.string.url_paid);
        } else {
        	appUrl = res.getString(R.string.url_free);
        }
        if (!isPaid) { 
        	 Preference thanksPref = mPrefScreen.findPreference("thanks");
        	 thanksPref.setTitle("PURCHASE FULL VERSION");
        	 thanksPref.setSummary("Unlocks all settings, themes, and features!");
        	 	thanksPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// Always opens the paid listing, unlike the rate entry further down, which
					// uses appUrl for the running edition.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(res.getString(R.string.url_paid)));
					mPrefScreen.startActivity(intent);
					return false;
				}
        	});
        	 
        	for (int i=0; i < DISABLED_PREFS.length; i++) {
        		Preference pref = mPrefScreen.findPreference(DISABLED_PREFS[i]);
        		pref.setEnabled(false);
        	}
        }
        // Fills the load list from the stored profile names, so it is populated before its change
        // listener is attached further down.
        buildProfileList();
        
    	final CheckBoxPreference batteryPref = (CheckBoxPreference) mPrefScreen.findPreference("battery");
    	final CheckBoxPreference fadePref = (CheckBoxPreference) mPrefScreen.findPreference("battery_fade");
    	final SeekBarPreference switchPref = (SeekBarPreference) mPrefScreen.findPreference("battery_switch");
    	final ListPreference themePref = (ListPreference) mPrefScreen.findPreference("theme");
    	// getEntry gives the label of the stored value, so the summary shows the human-readable
    	// theme name.
    	themePref.setSummary("Current: "+themePref.getEntry());
    	final ListPreference themePrefBattery = (ListPreference) mPrefScreen.findPreference("theme_battery");
    	themePrefBattery.setSummary("Current: "+themePrefBattery.getEntry());
        
    	if (isPaid) {        
        	// Initial states follow the rule: fade needs battery on, and switch needs battery on
        	// and fade off. For example, battery on with fade on leaves switch disabled.
        	fadePref.setEnabled(batteryPref.isChecked());
        	switchPref.setEnabled(batteryPref.isChecked() && !fadePref.isChecked());
        	
        	batteryPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        		
        	public boolean onPreferenceChange(Preference preference, Object newValue) {
        		// The change listener runs before the checkbox stores its new value, so negating
        		// isChecked gives the state the user just chose.
        		Boolean newB = !batteryPref.isChecked();
        		fadePref.setEnabled(newB);
        		switchPref.setEnabled(newB && !fadePref.isChecked());
				return true;
			}
        		
        	});
        	
        	fadePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        		
            	public boolean onPreferenceChange(Preference preference, Object newValue) {
            		Boolean newB = (Boolean) newValue;
            		
            		// newValue is used here because fadePref.isChecked still reports the old state
            		// while this listener runs.
            		switchPref.setEnabled(batteryPref.isChecked() && !newB);
    				return true;
    			}
            		
            	});
        	
        	final Preference restorePref = mPrefScreen.findPreference("restore");
        	restorePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
        		public boolean onPreferenceClick(Preference preference) {
					final String oldTitle = restorePref.getTitle().toString();
        			restorePref.setTitle("Restoring...");
					// requestRestore reports back through the observer; a result of 0 is treated
					// as success, and any other result as failure. The title is put back in both
					// cases.
					BackupManager bm = new BackupManager(mActivity);
					RestoreObserver observer = new RestoreObserver() {
						public void restoreFinished(int result) {
							restorePref.setTitle(oldTitle);
							if (result == 0) {
								Toast.makeText(mActivity, "Nexus Triangles restore complete!", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mActivity, "Nexus Triangles restore failed.", Toast.LENGTH_SHORT).show();
							}
							
						}
					};
					bm.requestRestore(observer);
					return false;
				}
        	});
    	}
    	
    	
    	themePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,
					Object newObj) {
				String newValue;
				// Free builds show the upgrade dialog, force the list back to "default" and return
				// false so the picked theme is not stored. The list must contain a "default"
				// value, or findIndexOfValue returns -1 and the array lookup throws.
				if (!isPaid) {
					UpgradeDialog.show(mActivity);
					themePref.setValue("default");
					themePref.setSummary("Current: "+themePref.getEntries()[themePref.findIndexOfValue("default")]);
					return false;	
				}
				newValue = (String) newObj;
				// The summary is taken from newValue because getEntry would still return the
				// previous label here.
				themePref.setSummary("Current: "+themePref.getEntries()[themePref.findIndexOfValue(newValue)]);
				return true;
			}
    		
    	});
    	
    	themePrefBattery.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,
					Object newObj) {
				String newValue;
				if (!isPaid) {
					UpgradeDialog.show(mActivity);
					themePrefBattery.setValue("default");
					themePrefBattery.setSummary("Current: "+themePrefBattery.getEntries()[themePrefBattery.findIndexOfValue("default")]);
					return false;
				} 
				
				newValue = (String) newObj;
				themePrefBattery.setSummary("Current: "+themePrefBattery.getEntries()[themePrefBattery.findIndexOfValue(newValue)]);
				return true;
			}
    		
    	});
    	
        Preference goStore = mPrefScreen.findPreference("gotorate");
        // appUrl is assigned in two branches, so a final copy is needed for the anonymous listener
        // to capture it.
        final String url = appUrl;
        goStore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mPrefScreen.startActivity(intent);
				return false;
			}
        });
        
        Preference goMore = mPrefScreen.findPreference("gotodev");
        goMore.setTitle("Try Nexus Ripples LWP for FREE!");
        goMore.setSummary("A new Nexus Wallpaper Experience");
        goMore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(Preference preference) {
				String pname = "com.pelbelix.nexusrippleslive";
				// The market: scheme is resolved by the installed store app rather than a browser.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+pname));
				mPrefScreen.startActivity(intent);
				return false;
			}
		});
        
        Preference saveProfile = mPrefScreen.findPreference("save_profile");
        saveProfile.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(Preference preference) {
				final EditText nameInput = new EditText(mActivity);
				nameInput.setSingleLine();
				new AlertDialog.Builder(mActivity)
				 .setTitle("Save New Profile")
				 .setMessage("Enter a name for the new profile:")
				 .setView(nameInput)
				 .setPositiveButton("Save", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// The raw text is passed as typed; saveProfile strips separators and
						// supplies a name when this is blank.
						String profName = nameInput.getText().toString();
						saveProfile(profName);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
				return false;
			}
		});
        
        ListPreference loadPreference = (ListPreference) mPrefScreen.findPreference("load_profile");
        loadPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Returning true lets the list record the picked value under its own key after
				// loadProfile has already committed.
				loadProfile((String) newValue);				
				return true;
			}
		});
        
        final Preference eraseAll = mPrefScreen.findPreference("clearOptions");
        eraseAll.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(Preference preference) {
				mEraseClicks++;
				// The first press only changes the title; the second does the erase.
				if (mEraseClicks == 1) {
					eraseAll.setTitle("Press again to erase settings");
				} else if (mEraseClicks == 2) {
					// Only "version" is carried across the clear, with 0 if it was absent. The
					// "profiles" string is wiped too, though the profile files themselves stay.
					int version = mMainPrefs.getInt("version", 0);
					SharedPreferences.Editor edit = mMainPrefs.edit();
					edit.clear();
					edit.putInt("version", version);
					edit.commit();
					eraseAll.setTitle("Please restart settings");
					eraseAll.setSummary("Your settings have been set to defaults");					
					// Resetting the count means a later press starts a new two-press cycle.
					mEraseClicks = 0;
				}
				return false;
			}
		});
        
        CheckBoxPreference disableIcon = (CheckBoxPreference) mPrefScreen.findPreference("iconDisabled");
        disableIcon.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

        	
        	public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				PackageManager packageManager = mActivity.getPackageManager();
				boolean disabled = ((Boolean) newValue).booleanValue();
    		    // Disabling the launcher activity component removes its icon; DONT_KILL_APP keeps
    		    // the running process alive.
    		    packageManager.setComponentEnabledSetting(new ComponentName(mActivity, 
    		    		NexusTrianglesLauncherActivity.class),
    		                  disabled ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED :  PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
    		                  PackageManager.DONT_KILL_APP);
				return true;
			}
        });
        String edition = res.getString(R.string.edition);
        String version = "";
        try {
			// If the package lookup throws, version stays "" and the summary shows "[v]".
			version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {}
        mPrefScreen.findPreference("about").setSummary(edition+"   [v"+version+"]");
	}
	
	private void saveProfile(String rawName) {
		// '#' separates names in PROFILE_KEY, and '/' would leave the preferences folder, so neither
		// can appear inside a name.
		String name = rawName.replaceAll("[#/]","");
		// A blank name becomes "Profile N", where N is the list size plus one. The list includes
		// "Default", so with two saved profiles it has 3 entries and the name is "Profile 4".
		if (name.trim().length() == 0 ) {
			ListPreference loadPreference = (ListPreference) mPrefScreen.findPreference("load_profile");
			CharSequence[] list = loadPreference.getEntries();
			int newNum = list.length;
			newNum++;
			name = "Profile "+newNum;
		}
		// The sanitized name doubles as the profile's preferences file name. Saving a name that
		// already exists rewrites that file and appends the name to the list again.
		SharedPreferences newPref = mActivity.getSharedPreferences(name, Context.MODE_PRIVATE);
		// Appends with a trailing separator: "" becomes "A#", and then "A#B#".
		mMainPrefs.edit().putString(PROFILE_KEY, mMainPrefs.getString(PROFILE_KEY, "")+name+"#").commit();
		
		Editor newPrefEditor = newPref.edit();
		// Clearing first makes a reused profile hold only the current settings, not leftovers from
		// its earlier save.
		newPrefEditor.clear();
		
		// Copies every main setting except the profile list itself. Values of types not tested
		// below, such as string sets, are skipped.
		for (Entry<String, ?> entry : mMainPrefs.getAll().entrySet()) {
			 Object value = entry.getValue();
             String key = entry.getKey();
             if (!key.equals(PROFILE_KEY)) {
	             if (value instanceof Boolean) {
	            	 newPrefEditor.putBoolean(key, ((Boolean) value).booleanValue());
	             } else if (value instanceof Float) {
	            	 newPrefEditor.putFloat(key, ((Float) value).floatValue());
	             } else if (value instanceof Integer) {
	            	 newPrefEditor.putInt(key, ((Integer) value).intValue());
	             } else if (value instanceof Long) {
	            	 newPrefEditor.putLong(key, ((Long) value).longValue());
	             } else if (value instanceof String) {
	            	 newPrefEditor.putString(key, ((String) value));
	             }
             }
		}
		 newPrefEditor.commit();
		 // Rebuilds the list so the new name can be picked at once.
		 buildProfileList();
	}
	
	/**
	 * "#default", the Default entry's value, is reserved (no saved name holds a '#'): it resets
	 * every setting except the profile list. Any other name overlays that profile's values onto
	 * the main settings. Keys the profile lacks keep their current values.
	 */
	private void loadProfile(String profileName) {
		SharedPreferences loadPref = mActivity.getSharedPreferences(profileName, Context.MODE_PRIVATE);
		if (!profileName.equals("#default")) {
			Editor mainPrefEditor = mMainPrefs.edit();
			// Uses the same type dispatch as saveProfile, so only the types that saveProfile
			// writes come back.
			for (Entry<String, ?> entry : loadPref.getAll().entrySet()) {
				 Object value = entry.getValue();
	             String key = entry.getKey();
	             if (!key.equals(PROFILE_KEY)) {
	            	 
		             if (value instanceof Boolean) {
		            	 mainPrefEditor.putBoolean(key, ((Boolean) value).booleanValue());
		             } else if (value instanceof Float) {
		            	 mainPrefEditor.putFloat(key, ((Float) value).floatValue());
		             } else if (value instanceof Integer) {
		            	 mainPrefEditor.putInt(key, ((Integer) value).intValue());
		             } else if (value instanceof Long) {
		            	 mainPrefEditor.putLong(key, ((Long) value).longValue());
		             } else if (value instanceof String) {
		            	 mainPrefEditor.putString(key, ((String) value));
		             }
	             }
			}
			mainPrefEditor.commit();
			return;
		} else {
			// The profile string is read before clear() so it can be written back, which keeps
			// saved profiles listed after a reset.
			String prof = mMainPrefs.getString(PROFILE_KEY, "");
			Editor edit = mMainPrefs.edit();
			edit.clear();
			edit.putString(PROFILE_KEY, prof);
			edit.commit();
			return;
		}
	}
	
	private void buildProfileList() {
		ListPreference loadPreference = (ListPreference) mPrefScreen.findPreference("load_profile");
		String profiles = mMainPrefs.getString(PROFILE_KEY, "");
		// split drops trailing empty strings, so "A#B#" gives ["A","B"], while "" gives [""],
		// which the next check treats as no profiles.
		String[] firstList = profiles.split("#");
		if (firstList.length == 1 && firstList[0].equals("")) {
			loadPreference.setEntries(new String[]{"Default"});
			loadPreference.setEntryValues(new String[]{"#default"});
		} else {
			// There is one extra slot for the fixed Default entry at index 0. For example, "A#B#"
			// gives entries Default, A, B and values #default, A, B; the names serve as both label
			// and value.
			String[] entryList = new String[firstList.length +1];
			String[] valueList = new String[firstList.length +1];
			entryList[0] = "Default";
			valueList[0] = "#default";
			System.arraycopy(firstList, 0, entryList, 1, firstList.length);
			System.arraycopy(firstList, 0, valueList, 1, firstList.length);
			loadPreference.setEntries(entryList);
			loadPreference.setEntryValues(valueList);
		}
	}
}
