package com.fenvarix.salonlaurie.customviews;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown while the referral screens load.
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
		setMessage("Loading..");
	}
}
