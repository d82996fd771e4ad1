package com.fenvarix.salonlaurie;

import android.app.Activity;
import android.os.Bundle;

import com.fenvarix.salonlaurie.header.Header;

/**
 * A screen outside the shop that hosts the header; only the header is part of this code.
 */
public class ContactUs extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.header_screen);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Contact Us");
	}
}
