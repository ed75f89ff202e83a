/*
 * Builds and shows an AlertDialog on the given activity. The positive button opens the
 * R.string.url_paid address with ACTION_VIEW, so whichever app handles that link takes over. The
 * negative button has no listener and only closes the dialog.
 */
package com.pelbelix.nexustriangles.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelbelix.nexustriangles.R;

/**
 * Offers the full version where the free edition refuses a setting.
 */
public class UpgradeDialog {

	/**
	 * activity is final because the anonymous click listener captures it.
	 */
	public static void show(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage(R.string.purchase_message)
				.setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(activity.getString(R.string.url_paid))));
					}
				})
				.setNegativeButton(R.string.nthnx_button, null)
				.show();
	}
}
