package com.fenvarix.salonlaurie.header;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.fenvarix.salonlaurie.constants.Globals;

/**
 * Header2 for screens that only give a title; the cart count is read from Globals.cartList.
 */
public class Header extends Header2 {

	public Header(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivityAndTitle(Activity activity, String titleTxt) {
		setActivityAndTitle(activity, titleTxt, Globals.cartList == null ? "0" : "" + Globals.cartList.size());
	}
}
