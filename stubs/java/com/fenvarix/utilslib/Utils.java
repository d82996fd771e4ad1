/*
 * Stand-in for the maker's separate utils library, which no registry serves: the two alert
 * helpers that the app calls, written from their callers.
 */
package com.fenvarix.utilslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Utils {

	public static AlertDialog showIosAlert(Activity activity, String title, String message) {
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton("OK", null).show();
	}

	/**
	 * OK closes the activity.
	 */
	public static AlertDialog showIosAlertAndGoBack(final Activity activity, String title, String message) {
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}
}
