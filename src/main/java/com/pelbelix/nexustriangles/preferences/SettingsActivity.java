/*
 * Acts as the settings entry point and hands off to the preference activity that fits the
 * platform. Paid builds forward at once. Free builds first show a non-cancelable dialog offering
 * the full version: declining opens settings, the store button opens the listing and this screen
 * closes when that returns, and Back closes it.
 */
package com.pelbelix.nexustriangles.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.pelbelix.nexustriangles.R;

public class SettingsActivity extends PreferenceActivity {
	  /**
	   * Package id of the full version, used to build the store link in the dialog.
	   */
	  static final String PACKAGE_NAME = "com.pelbelix.nexustriangleslive";
	  /**
	   * Request code for the store launch, matched in onActivityResult.
	   */
	  static final int MARKET_REQUEST = 9000;
	  SharedPreferences mPrefs;
	  Handler mHandler;
	  
	  /** Id of the dialog offering the full version */
	  private static final int DIALOG_FREE = 0;

	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setProgressBarIndeterminateVisibility(true);
	    boolean isPaid = getResources().getBoolean(R.bool.isPaid);
	    if (isPaid) {
	    	startSettings();
	    } else {
	    	  showDialog(DIALOG_FREE);
	    }
	  }
	  
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  // Any result carrying this code finishes the screen, whatever the resultCode, so coming
		  // back from the store does not open settings.
		  if (requestCode == MARKET_REQUEST) {
			  finish();
		  }
	  }
	  
	  public void startSettings() {
		  // Devices before Honeycomb get the older preference activity.
		  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			  startActivity(new Intent(this, PreferenceActivityOld.class));
		  } else {
			  startActivity(new Intent(this, PreferenceActivityNew.class));
		  }
		  // Finishing means Back from settings does not return to this screen or its dialog.
		  finish();
	  }
	 
	  protected Dialog onCreateDialog(int id) {
		  switch(id) {
		  // Only one dialog exists, so every id builds it. Because it is set not cancelable, Back
		  // is handled by the key listener instead of dismissing the dialog.
		  default:
			  return new AlertDialog.Builder(this).setTitle(R.string.free_dialog_title).setMessage(R.string.free_dialog_body).setPositiveButton(R.string.store_button, new OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("http://market.android.com/details?id="+PACKAGE_NAME));
					startActivityForResult(intent, MARKET_REQUEST);
				}
			}).setNegativeButton(R.string.nthnx_button, new OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					startSettings();
				}
			}).setCancelable(false).setOnKeyListener(new OnKeyListener() {
				
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
					// Back closes the screen; other keys move between the buttons as usual.
					if (keyCode != KeyEvent.KEYCODE_BACK)
						return false;
					finish();
					return true;
				}
			}).create();
		  
		  }
		
	  }
	  
	  @Override
	  protected void onDestroy() {
	    super.onDestroy();
	  }
	}
