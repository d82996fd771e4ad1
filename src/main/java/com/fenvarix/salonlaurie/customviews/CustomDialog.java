/*
 * Wraps an AlertDialog.Builder so a screen can chain the message, title and button calls and then
 * show the dialog. Each button passes its click to a listener with this wrapper, not the platform
 * dialog interface.
 */
package com.fenvarix.salonlaurie.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A yes / no dialog built in steps: message, title, the two buttons, then show.
 */
public class CustomDialog {

	public interface OnPositiveButtonClick {
		void positiveButtonClick(CustomDialog dialog);
	}

	public interface OnNegativeButtonClick {
		void negativeButtonClick(CustomDialog dialog);
	}

	AlertDialog.Builder builder;

	public CustomDialog(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	public CustomDialog message(String message) {
		builder.setMessage(message);
		return this;
	}

	public CustomDialog title(String title) {
		builder.setTitle(title);
		return this;
	}

	/**
	 * The listener gets the CustomDialog, not the DialogInterface; as with any AlertDialog button,
	 * the dialog closes after the click.
	 */
	public CustomDialog positiveButton(String text, final OnPositiveButtonClick listener) {
		builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.positiveButtonClick(CustomDialog.this);
			}
		});
		return this;
	}

	public CustomDialog negativeButton(String text, final OnNegativeButtonClick listener) {
		builder.setNegativeButton(text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.negativeButtonClick(CustomDialog.this);
			}
		});
		return this;
	}

	/**
	 * Each call creates a new dialog from the builder, so calling it twice shows two dialogs.
	 */
	public void show() {
		builder.show();
	}
}
