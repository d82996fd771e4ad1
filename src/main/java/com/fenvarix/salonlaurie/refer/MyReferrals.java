/*
 * Shows the referrals the signed-in client has sent. GetReferralsData posts the saved "slc_id" and
 * "client_id" preferences to REFERRALS_SLC_USERS and parses the referral_details array into
 * ReferObj entries. ReferralAdapter draws each entry with its recipient, date and redeemed state,
 * plus a remind link for some entries. The remind link calls globalRef, which shares refLink and
 * the sender's name as plain text. The header's right-hand text becomes a "Note" button that
 * explains when referrals appear.
 */
package com.fenvarix.salonlaurie.refer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

public class MyReferrals extends Activity {
    Context ctx;
    TextView name, date, redeem, noteText;
    ListView referralList;
    List<ReferObj> referObjList;
    ReferralAdapter adapter;
    /**
     * Both come from intent extras, and only globalRef reads them, to build the share text.
     */
    String refLink = "", nameStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myreferrals);
        ctx = this;
        refLink = getIntent().getStringExtra("ref_link");
        nameStr = getIntent().getStringExtra("name");
        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, "Referrals you sent");
        // The header's right-hand TextView is reused as the Note button.
        noteText = header.getRightTextView();
        noteText.setText("Note");
        referObjList = new ArrayList<>();

        // The adapter is attached while referObjList is still empty; rows appear after
        // onPostExecute fills the list and notifies.
        adapter = new ReferralAdapter(ctx);
        referralList = (ListView) findViewById(R.id.referralsList);
        referralList.setAdapter(adapter);

        // onPostExecute runs on the main thread, so it cannot run before onCreate returns, and the
        // listener below is always set in time.
        new GetReferralsData().execute();
        noteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.showIosAlert((Activity) ctx,"","You will only see information on your referral once your friend has clicked on your link.");
            }
        });
    }

    class ReferralAdapter extends BaseAdapter {
        TextView remindText;
        LayoutInflater li;
        public ReferralAdapter(Context ctx) {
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
            View convertView = li.inflate(R.layout.referrals_listitem,null);
            name = (TextView) convertView.findViewById(R.id.name);
            date = (TextView) convertView.findViewById(R.id.date);
            redeem = (TextView) convertView.findViewById(R.id.isredeemed);
            remindText = (TextView) convertView.findViewById(R.id.remind);
            name.setText(referObjList.get(i).getRecepient_name());
            date.setText(referObjList.get(i).getDateAdded());
            // The redeemed value is trimmed and compared case-insensitively. " FALSE " or "no"
            // shows a red "Redeemed: No", and any other value, such as "0" or an empty string,
            // shows a blue "Redeemed: Yes".
            if (referObjList.get(i).getIsRedeemed().trim().equalsIgnoreCase("No") || referObjList.get(i).getIsRedeemed().trim().equalsIgnoreCase("false")) {
                redeem.setTextColor(Color.RED);
                redeem.setText("Redeemed: No");
            } else {
                redeem.setTextColor(Color.BLUE);
                redeem.setText("Redeemed: Yes");
            }
            // The remind link is made visible only when isRemindButton was true. Otherwise it
            // keeps the visibility set in the layout.
            if (referObjList.get(i).isRemindBtn()) {
                remindText.setVisibility(View.VISIBLE);
            }
            // Every row's remind link sends the same share text, with nothing specific to that
            // row's recipient.
            remindText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    globalRef();
                }
            });
            return convertView;
        }
    }

    /**
     * Builds a plain-text ACTION_SEND intent. The subject is SALON_NAME plus " referral", and the
     * body is refLink, a newline, and a reminder that names SALON_NAME and nameStr. The intent is
     * started directly, without wrapping it in a chooser.
     */
    void globalRef() {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Globals.SALON_NAME+" referral");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, refLink+"\nThis is a reminder that you are referred to "+Globals.SALON_NAME+ " by "+nameStr+
                ".\nFill your information and click Submit to get the referral code to your email.");
        sharingIntent.setType("text/plain");
        MyReferrals.this.startActivity(sharingIntent);
    }

    class GetReferralsData extends AsyncTask<Void,String,String> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(ctx);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The request uses the REFERRALS_SLC_USERS endpoint and two values saved in
            // preferences under the keys "slc_id" and "client_id".
            String res = ServerMethod.getClientRefInfo(ctx,Globals.REFERRALS_SLC_USERS, Globals.loadPreferences(ctx,"slc_id"),
                    Globals.loadPreferences(ctx,"client_id"));
            Log.v("appdev", "my referral response: "+res);
            Globals.log(ctx, "my referral response:  :"+res);
            return res;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            referObjList.clear();
            try {
                JSONObject mainObj = new JSONObject(s);

                // When status is false, no rows are added and this method shows no alert, so the
                // list stays empty.
                if (mainObj.getBoolean("status")) {
                    JSONArray referArray = mainObj.getJSONArray("referral_details");
                    for (int i = 0; i < referArray.length(); i++) {
                        JSONObject obj = referArray.getJSONObject(i);
                        ReferObj refer = new ReferObj();
                        // getBoolean and getString throw if a key is missing or has the wrong
                        // type, so one bad entry sends the whole response to the catch block. The
                        // fifth argument is always passed as an empty string.
                        refer.setReferral(obj.getBoolean("isRemindButton"),obj.getString("recepient_name"),
                                obj.getString("recepient_email"),obj.getString("dateAdded"),"",obj.getString("isRedeemed"));
                        referObjList.add(refer);
                    }
                    // A true status with an empty array shows the server's "message" text.
                    if (referObjList.size() == 0) {
                        Utils.showIosAlertAndGoBack((Activity) ctx,"",mainObj.getString("message"));
                    }
                }
            } catch (JSONException e) {
                // A parse failure shows an alert and leaves the screen.
                e.printStackTrace();
                Utils.showIosAlertAndGoBack((Activity) ctx,"","Error. Please try again later");
            }
            // The list is refreshed in every case, including after an alert.
            adapter.notifyDataSetChanged();
        }
    }
}
