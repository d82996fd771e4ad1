package com.fenvarix.salonlaurie.modules;

import android.app.Activity;
import android.os.Bundle;

import com.fenvarix.salonlaurie.R;
import com.fenvarix.salonlaurie.header.Header;

/**
 * A screen outside the shop that hosts the header; only the header is part of this code.
 */
public class SpecialsDesc extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.header_screen);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Special");
	}
}
