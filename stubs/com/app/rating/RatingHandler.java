// Stand-in written for this project: replaces the unpublished com.app.rating.RatingHandler
// "rate this app" prompt with a launch counter and a plain AlertDialog.
package com.app.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RatingHandler {

	private static final String PREFS_NAME = "rating_handler";
	private static final String KEY_COUNT = "launch_count";
	private static final String KEY_ANSWERED = "answered";
	private static final int THRESHOLD = 5;

	private final Context context;
	private final SharedPreferences prefs;

	public RatingHandler(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Counts one launch. */
	public void countShowTime() {
		prefs.edit().putInt(KEY_COUNT, prefs.getInt(KEY_COUNT, 0) + 1).commit();
	}

	/** Shows the prompt once enough launches are counted, until it is answered. */
	public void showDialog() {
		if (prefs.getBoolean(KEY_ANSWERED, false) || prefs.getInt(KEY_COUNT, 0) < THRESHOLD) {
			return;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("Rate this app")
				.setMessage("If you enjoy this app, please take a moment to rate it.")
				.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						markAnswered();
						openStorePage();
					}
				})
				.setNeutralButton("Later", null)
				.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						markAnswered();
					}
				})
				.show();
	}

	private void markAnswered() {
		prefs.edit().putBoolean(KEY_ANSWERED, true).commit();
	}

	private void openStorePage() {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + context.getPackageName()));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			android.util.Log.i("RatingHandler", "No store app to open");
		}
	}
}
