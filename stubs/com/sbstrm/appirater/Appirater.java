/*
 * Stand-in for the Appirater rating prompt (no registry serves it). It counts the game's
 * launches and, from the LAUNCHES_UNTIL_PROMPT-th on, asks the player to rate the game (opens
 * the market URL), to be reminded later (the count starts again) or never to be asked again.
 */
package com.sbstrm.appirater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class Appirater {

	public static final String PREFERENCES = "appirater";
	public static final String LAUNCH_COUNT = "launch_count";
	public static final String DONT_SHOW = "dontshowagain";
	public static final int LAUNCHES_UNTIL_PROMPT = 3;

	public static void appLaunched(final Context context, String title, final String marketUrl) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, 0);
		if (prefs.getBoolean(DONT_SHOW, false)) {
			return;
		}
		int launches = prefs.getInt(LAUNCH_COUNT, 0) + 1;
		prefs.edit().putInt(LAUNCH_COUNT, launches).commit();
		if (launches < LAUNCHES_UNTIL_PROMPT) {
			return;
		}
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
					prefs.edit().putBoolean(DONT_SHOW, true).commit();
				} else if (which == DialogInterface.BUTTON_NEUTRAL) {
					prefs.edit().putInt(LAUNCH_COUNT, 0).commit();
				} else {
					prefs.edit().putBoolean(DONT_SHOW, true).commit();
				}
				dialog.dismiss();
			}
		};
		new AlertDialog.Builder(context)
				.setTitle("Rate " + title)
				.setMessage("If you enjoy " + title + ", please take a moment to rate it.")
				.setPositiveButton("Rate " + title, listener)
				.setNeutralButton("Remind me later", listener)
				.setNegativeButton("No, thanks", listener)
				.show();
	}
}
