/*
 * Lists the client's referral rewards, each with a voucher code, its expiry date and a "more"
 * link. GetRewardsData fetches from REFERRAL_REWARDS_SLC_USERS with the same preference keys as
 * MyReferrals and fills referObjList through ReferObj.setReward. Tapping "more" stores the chosen
 * ReferObj in the static RewardInfo.obj field and then starts RewardInfo. The screen reuses the
 * myreferrals layout and its referralsList view.
 */
package com.fenvarix.salonlaurie.refer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.salonlaurie.R;
import com.fenvarix.salonlaurie.ServerMethod;
import com.fenvarix.salonlaurie.constants.Globals;
import com.fenvarix.salonlaurie.customviews.CustomProgressDialog;
import com.fenvarix.salonlaurie.header.Header;
import com.fenvarix.utilslib.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRewards extends Activity {
	Context ctx;
	ListView rewardList;
	List<ReferObj> referObjList;
	RewardAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myreferrals);
		ctx = this;
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "My referral rewards");
		referObjList = new ArrayList<>();
		
		adapter = new RewardAdapter(ctx);
		rewardList = (ListView) findViewById(R.id.referralsList);
		rewardList.setAdapter(adapter);

		new GetRewardsData().execute();
	}

	class RewardAdapter extends BaseAdapter {
		LayoutInflater li;
		TextView voucher, expDate, moreText;
		public RewardAdapter(Context ctx) {
			li = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return referObjList.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			View convertView = li.inflate(R.layout.myrewards_cellitem,null);
			voucher = (TextView) convertView.findViewById(R.id.voucher);
			moreText = (TextView) convertView.findViewById(R.id.more);
			expDate = (TextView) convertView.findViewById(R.id.expdate);
			expDate.setText("Reward Expires on "+referObjList.get(i).getRewardexp());
			voucher.setText(referObjList.get(i).getVoucherCode());
			moreText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The reward is handed over through a static field rather than intent extras,
					// so it has to be set before startActivity runs.
					RewardInfo.obj = referObjList.get(i);
					startActivity(new Intent(MyRewards.this, RewardInfo.class));
				}
			});
			return convertView;
		}
	}
	class GetRewardsData extends AsyncTask<Void,String,String> {
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new CustomProgressDialog(ctx);
			pd.setMessage("Please wait...");
			pd.show();
			// Once the dialog is not cancelable, back cannot dismiss it; only onPostExecute closes
			// it.
			pd.setCancelable(false);
		}

		@Override
		protected String doInBackground(Void... voids) {
			String res = ServerMethod.getClientRefInfo(ctx,Globals.REFERRAL_REWARDS_SLC_USERS, Globals.loadPreferences(ctx,"slc_id"),
					Globals.loadPreferences(ctx,"client_id"));
			Log.v("appdev", "myrewards res: "+res);
			Globals.log(ctx, "res :"+res);
			return res;
		}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			pd.dismiss();
			referObjList.clear();
			try {
				JSONObject mainObj = new JSONObject(s);
				if (mainObj.getBoolean("status")) {
					JSONArray referArray = mainObj.getJSONArray("reward_details");
					for (int i = 0; i < referArray.length(); i++) {
						JSONObject obj = referArray.getJSONObject(i);
						ReferObj refer = new ReferObj();
						// The JSON keys voucherCode, RewardAmount, dateAdded, reward_title,
						// reward_description and rewardExpiryDate must all be present, or parsing
						// jumps to the catch block.
						refer.setReward(obj.getString("voucherCode"),obj.getString("RewardAmount"),obj.getString(
								"dateAdded"),obj.getString("reward_title"),obj.getString("reward_description"),obj.getString("rewardExpiryDate"));
						referObjList.add(refer);
					}
				}
				// This check sits outside the status branch, so both a false status and an empty
				// array show the server's "message". If "message" is missing, getString throws and
				// the catch block runs.
				if (referObjList.size() == 0) {
					Utils.showIosAlertAndGoBack((Activity) ctx,"",mainObj.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// On a parse failure, the raw response text is shown in the alert, and this call
				// does not leave the screen.
				Utils.showIosAlert((Activity) ctx,"",s);
			}
			adapter.notifyDataSetChanged();
		}
	}
}
