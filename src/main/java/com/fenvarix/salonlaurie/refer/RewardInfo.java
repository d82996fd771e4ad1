/*
 * Fills the reward screen once, in onCreate, from the static obj, adding fixed labels around the
 * stored strings. For example, an amount of "15.00" shows as "Amount: $15.00".
 */
package com.fenvarix.salonlaurie.refer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvarix.salonlaurie.R;
import com.fenvarix.salonlaurie.header.HeaderTransparent;

/**
 * Shows one reward; MyRewards sets obj before it starts this screen.
 */
public class RewardInfo extends Activity {
	/**
	 * Must be set before the screen starts, because onCreate calls its getters with no null check.
	 */
	public static ReferObj obj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reward_info);
		((HeaderTransparent) findViewById(R.id.header)).connectThisActivityAndTitle(this, "Reward");
		((TextView) findViewById(R.id.reward_title)).setText(obj.getRewardTitle());
		((TextView) findViewById(R.id.desc)).setText(obj.getRewardDescription());
		((TextView) findViewById(R.id.amount)).setText("Amount: $" + obj.getRewardAmount());
		((TextView) findViewById(R.id.voucher)).setText("Voucher: " + obj.getVoucherCode());
		((TextView) findViewById(R.id.expdate)).setText("Reward Expires on " + obj.getRewardexp());
	}
}
