package com.fenvarix.salonlaurie;

import android.app.Activity;
import android.os.Bundle;

import com.fenvarix.salonlaurie.header.Header;

/**
 * A staff member's page, outside the shop; only the header is part of this code. The screen that
 * opens it sets staff2Obj first.
 */
public class Staff2 extends Activity {
	public static StaffObj staff2Obj;

	public static class StaffObj {
		String name, image, url;

		public StaffObj(String name, String image, String url) {
			this.name = name;
			this.image = image;
			this.url = url;
		}

		public String getName() {
			return name;
		}

		public String getImage() {
			return image;
		}

		public String getUrl() {
			return url;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.header_screen);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Staff");
	}
}
