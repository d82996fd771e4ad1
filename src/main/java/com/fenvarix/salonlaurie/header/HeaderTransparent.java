/*
 * Provides a minimal title bar that inflates the transparent_header layout and shows a back arrow
 * and a title text. The arrow finishes the host activity, so connectThisActivityAndTitle must be
 * called first to supply that activity.
 */
package com.fenvarix.salonlaurie.header;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvarix.salonlaurie.R;

public class HeaderTransparent extends LinearLayout {

	private Activity mActivity;
	ImageView back;

	TextView title;

	@SuppressWarnings("deprecation")
	public HeaderTransparent(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.transparent_header, this, true);

		back = (ImageView) findViewById(R.id.back_arrow);
		title = (TextView) findViewById(R.id.title);

		back.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View v) {
					mActivity.finish();
			}
		});
	}

	/**
	 * Stores the host activity that the back arrow will finish and sets the title text.
	 */
	public void connectThisActivityAndTitle(Activity activity, String titleTxt) {
		mActivity = activity;
		title.setText(titleTxt);
		

	}


}
