/*
 * Collects shipping details for checkout, then stores them in preferences and opens CartCheckout.
 * On create it starts StateList to load the states and fills the fields from values saved earlier.
 * statesclick lists the states, and choosing one while a zip code is entered starts ShippingList,
 * which fetches quotes for that zone and postcode. shippingclick lists those quotes and records
 * the chosen title and cost. Next checks the required fields in order, shows a toast for the first
 * empty one, and calls callStartActivity only when all are filled.
 */
package com.fenvarix.salonlaurie.products;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvarix.salonlaurie.R;
import com.fenvarix.salonlaurie.ServerMethod;
import com.fenvarix.salonlaurie.constants.Globals;
import com.fenvarix.salonlaurie.constants.SocialModel;
import com.fenvarix.salonlaurie.header.Header;
import com.fenvarix.utilslib.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestDetails extends Activity {
	Button mNext;

	Context ctx;
	/**
	 * countryStr starts as "USA" and is never reassigned, so callStartActivity always saves "USA"
	 * as the country; the country field's text is not read back.
	 */
	String fnameStr, lnameStr, emailStr, phoneStr, addrStr, cityStr,
			countryStr = "USA", zipStr;
	EditText firstName, lastName, emailAddr, phoneNumber, address, city,
			country, zip, state, shippingmethod;
	/**
	 * stateid and shipping_cost come from the models' url fields, holding zone_id and cost.
	 * shipping_cost is null until a quote is chosen and is reset whenever the state changes.
	 */
	String statename, stateid, shipping_method, shipping_cost, slcId;
	/**
	 * states and stateslist are filled in the same order, so dialog label i matches model i.
	 */
	List<SocialModel> states = new ArrayList<SocialModel>();
	List<String> stateslist = new ArrayList<String>();
	/**
	 * shippingcharges and shippingchargeslist are aligned the same way: the labels add the quote
	 * text, while the models keep the title and cost.
	 */
	List<SocialModel> shippingcharges = new ArrayList<SocialModel>();
	List<String> shippingchargeslist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_checkout);

		ctx = this;
		// Started before the views are bound. This works because onPostExecute runs on the main
		// thread after onCreate returns, and it touches only the lists.
		new StateList().execute();
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Globals.savedActivities.add(this);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this,
				"Shipping Details");
		firstName = (EditText) findViewById(R.id.fname);
		lastName = (EditText) findViewById(R.id.lname);
		emailAddr = (EditText) findViewById(R.id.email);
		phoneNumber = (EditText) findViewById(R.id.phone);
		address = (EditText) findViewById(R.id.addr);
		city = (EditText) findViewById(R.id.city);
		country = (EditText) findViewById(R.id.country);
		zip = (EditText) findViewById(R.id.zip);
		state = (EditText) findViewById(R.id.state);
		shippingmethod = (EditText) findViewById(R.id.shipping_method);
		// Fills the fields from values saved by callStartActivity at a previous checkout. State
		// and shipping method are not filled, so they must be chosen again.
		firstName.setText(Globals.loadPreferences(ctx, "fname"));
		lastName.setText(Globals.loadPreferences(ctx, "lname"));
		emailAddr.setText(Globals.loadPreferences(ctx, "email"));
		phoneNumber.setText(Globals.loadPreferences(ctx, "phone"));
		address.setText(Globals.loadPreferences(ctx, "address"));
		city.setText(Globals.loadPreferences(ctx, "city"));
		country.setText(Globals.loadPreferences(ctx, "country"));
		zip.setText(Globals.loadPreferences(ctx, "zip"));
		mNext = (Button) findViewById(R.id.next);
		mNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				fnameStr = firstName.getText().toString();
				lnameStr = lastName.getText().toString();
				emailStr = emailAddr.getText().toString();
				phoneStr = phoneNumber.getText().toString();
				addrStr = address.getText().toString();
				cityStr = city.getText().toString();
				zipStr = zip.getText().toString();
				statename = state.getText().toString();
				shipping_method = shippingmethod.getText().toString();
				
				slcId = Globals.loadPreferences(ctx, "slc_id");
				// The checks run in field order and stop at the first empty field, so each tap
				// shows at most one toast. Email and phone use EditText.length, which is the
				// length of the same text.
				if (fnameStr.length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Please enter first name", Toast.LENGTH_SHORT)
							.show();
				} else if (lnameStr.length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Please enter last name", Toast.LENGTH_SHORT)
							.show();
				} else if (emailAddr.length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Please enter email", Toast.LENGTH_SHORT).show();
				} else if (phoneNumber.length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Please enter phone number", Toast.LENGTH_SHORT)
							.show();
				} else if (addrStr.length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Please enter address", Toast.LENGTH_SHORT).show();
				} else if (cityStr.length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Please enter city", Toast.LENGTH_SHORT).show();
				} else if (zipStr.length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Please enter zip code", Toast.LENGTH_SHORT).show();
				} else if (statename.length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Please select state", Toast.LENGTH_SHORT).show();
				} else if (shipping_method.length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Please select shipping method", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (slcId.length() > 0) {
						callStartActivity();
					} else {
						callStartActivity();
					}
				}
			}
		});
	}

	/**
	 * Shared by both dialogs and rebuilt from the current labels on every click.
	 */
	CharSequence[] charSequenceItems;

	public void statesclick(View paramView) {
		Log.d("MainActivity", "statesclick: clickeddddddddddddddddddd");
		try {
			charSequenceItems = stateslist
					.toArray(new CharSequence[stateslist.size()]);
			Log.d("size", charSequenceItems.length + "");
			// The labels stay empty until StateList has parsed a response; until then a tap shows
			// nothing.
			if (charSequenceItems.length > 0) {
				AlertDialog.Builder localBuilder = new AlertDialog.Builder(ctx);
				localBuilder.setTitle("Choose a state to continue");
				localBuilder.setItems(charSequenceItems,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface paramDialogInterface,
									int paramInt) {
								// Shipping quotes need a zip code
								if (zip.getText().toString().length() == 0) {
									Toast.makeText(ctx,
											"Please enter zipcode",
											Toast.LENGTH_LONG).show();
									return;
								}
								// stateid is the zone_id, kept in the model's url field. Choosing
								// a state starts a new quote fetch and clears the shipping method
								// quoted for the previous state.
								state.setText(states.get(paramInt).getTitle());
								stateid = states.get(paramInt).getUrl();
								shippingmethod.setText("");
								shipping_cost = null;
								// The quote request uses the zip text as it was when the state was
								// chosen; editing the zip later does not refetch until a state is
								// chosen again.
								new ShippingList(stateid, zip.getText()
										.toString()).execute();
							}
						});
				AlertDialog localAlertDialog = localBuilder.create();
				localAlertDialog.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void shippingclick(View paramView) {
		Log.d("MainActivity", "statesclick: clickeddddddddddddddddddd");
		// The list is empty before a state is chosen, or when the last fetch added no quotes.
		if (shippingchargeslist.size() != 0) {
			try {
				charSequenceItems = shippingchargeslist
						.toArray(new CharSequence[shippingchargeslist.size()]);
				Log.d("size", charSequenceItems.length + "");
				if (charSequenceItems.length > 0) {
					AlertDialog.Builder localBuilder = new AlertDialog.Builder(
							ctx);
					localBuilder.setTitle("Choose one to continue");
					localBuilder.setItems(charSequenceItems,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface paramDialogInterface,
										int paramInt) {
									shippingmethod.setText(shippingcharges
											.get(paramInt).getTitle());
									// Holds the quote's cost string. Pickup, weight and usps
									// quotes are appended to both lists in that same order, so
									// paramInt picks the same quote in each.
									shipping_cost = shippingcharges
											.get(paramInt).getUrl();
								}
							});
					AlertDialog localAlertDialog = localBuilder.create();
					localAlertDialog.show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Globals.showAlert(ctx, "No Shipping Methods",
					"Please check the zipcode is avaliable in selected state");
		}
	}

	/**
	 * Writes every collected value to preferences under fixed keys, then starts CartCheckout;
	 * shipping_title and shipping_cost hold the chosen quote's title and cost.
	 */
	void callStartActivity() {
		Globals.savePreferences(ctx, "fname", fnameStr);
		Globals.savePreferences(ctx, "lname", lnameStr);
		Globals.savePreferences(ctx, "email", emailStr);
		Globals.savePreferences(ctx, "phone", phoneStr);
		Globals.savePreferences(ctx, "address", addrStr);
		Globals.savePreferences(ctx, "city", cityStr);
		Globals.savePreferences(ctx, "country", countryStr);
		Globals.savePreferences(ctx, "zip", zipStr);
		Globals.savePreferences(ctx, "state_name", statename);
		Globals.savePreferences(ctx, "state_id", stateid);
		Globals.savePreferences(ctx, "shipping_title", shipping_method);
		Globals.savePreferences(ctx, "shipping_cost", shipping_cost);
		startActivity(new Intent(GuestDetails.this, CartCheckout.class));
	}

	class StateList extends AsyncTask<String, String, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			// Not cancelable, so the user waits for the state list response.
			pd.setCancelable(false);
			pd.setMessage("Loading...");
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return ServerMethod.getSourceCode(Globals.PROD_STATE);
		}

		@Override
		protected void onPostExecute(String source) {
			super.onPostExecute(source);
			pd.dismiss();
			// Cleared before refilling so repeated fetches do not duplicate states. Expects a
			// top-level array of {name, zone_id}; on a parse error, entries added before it stay
			// in the lists.
			if (states.size() != 0) {
				states.clear();
			}
			if (stateslist.size() != 0) {
				stateslist.clear();
			}
			try {
				JSONArray array = new JSONArray(source);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = (JSONObject) array.get(i);
					SocialModel sm = new SocialModel();
					sm.setTitle(object.getString("name"));
					sm.setUrl(object.getString("zone_id"));
					states.add(sm);
					stateslist.add(object.getString("name"));
					Log.d("MainActivity", "onPostExecute: "
							+ object.getString("name") + " -- "
							+ object.getString("zone_id"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	class ShippingList extends AsyncTask<String, String, String> {
		ProgressDialog pd;
		/**
		 * Zone id and postcode are captured at construction, so the request uses the values from
		 * the moment the state was chosen.
		 */
		String zoneid, postcode;

		public ShippingList(String zoneid, String postcode) {
			this.zoneid = zoneid;
			this.postcode = postcode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setCancelable(false);
			pd.setMessage("Loading...");
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return ServerMethod.getShippingCharges(Globals.PROD_SHIP_CHARGES, zoneid,
					postcode);
		}

		@Override
		protected void onPostExecute(String source) {
			super.onPostExecute(source);
			pd.dismiss();
			// Earlier quotes are cleared first, so the lists hold only the quotes for the latest
			// state and zip.
			if (shippingcharges.size() != 0) {
				shippingcharges.clear();
			}
			if (shippingchargeslist.size() != 0) {
				shippingchargeslist.clear();
			}
			try {
				// Expects shipping_method to hold pickup, weight and usps objects, each with a
				// quote array, read in that order. A missing group throws after the earlier
				// groups' quotes were added, and those quotes stay listed behind the alert.
				JSONObject mainobject = new JSONObject(source);
				JSONObject shippingObject = mainobject
						.getJSONObject("shipping_method");
				JSONArray pickupArray = shippingObject.getJSONObject("pickup")
						.getJSONArray("quote");
				for (int i = 0; i < pickupArray.length(); i++) {
					JSONObject object = (JSONObject) pickupArray.get(i);
					SocialModel sm = new SocialModel();
					sm.setTitle(object.getString("title"));
					sm.setUrl(object.getString("cost"));
					shippingcharges.add(sm);
					shippingchargeslist.add(object.getString("title") + " - "
							+ object.getString("text"));
				}
				JSONArray weightArray = shippingObject.getJSONObject("weight")
						.getJSONArray("quote");
				for (int i = 0; i < weightArray.length(); i++) {
					JSONObject object = (JSONObject) weightArray.get(i);
					SocialModel sm = new SocialModel();
					sm.setTitle(object.getString("title"));
					sm.setUrl(object.getString("cost"));
					shippingcharges.add(sm);
					// Weight quotes show the cart's total weight: title T and text X give "T(W w)
					// - X", with W from Globals.getTotalweight, while the other groups give "T -
					// X".
					shippingchargeslist.add(object.getString("title") + "("
							+ Globals.getTotalweight() + " w) - "
							+ object.getString("text"));
				}
				JSONArray USPSArray = shippingObject.getJSONObject("usps")
						.getJSONArray("quote");
				for (int i = 0; i < USPSArray.length(); i++) {
					JSONObject object = (JSONObject) USPSArray.get(i);
					SocialModel sm = new SocialModel();
					sm.setTitle(object.getString("title"));
					sm.setUrl(object.getString("cost"));
					shippingcharges.add(sm);
					shippingchargeslist.add(object.getString("title") + " - "
							+ object.getString("text"));
				}
			} catch (JSONException e) {
				// ctx is this activity, so the cast holds.
				Utils.showIosAlert((Activity) ctx, "",
						"Please select valid state/zipcode");
				e.printStackTrace();
			}
		}

	}

}
