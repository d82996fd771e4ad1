/*
 * Checks the entered email and password on the main thread, then runs the login request in a
 * background task behind a progress dialog. A successful answer stores the client's ids in the
 * app's preferences, where other screens read them, and closes this screen. When LOGIN_TYPE is 4,
 * it first starts the shipping details screen. A refused login shows the server's message and
 * keeps the screen open.
 */
package com.fenvarix.salonlaurie.integration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvarix.salonlaurie.R;
import com.fenvarix.salonlaurie.ServerMethod;
import com.fenvarix.salonlaurie.constants.Globals;
import com.fenvarix.salonlaurie.header.Header;
import com.fenvarix.salonlaurie.products.GuestDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the client in and saves slc_id, client_id and customer_id. Opened from the cart
 * (LOGIN_TYPE 4), it goes on to the shipping details.
 */
public class BookLogin extends Activity {
	Context ctx;
	EditText email, password;
	Button login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_login);
		ctx = this;
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Login");
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the email is trimmed, so a password of spaces still counts as entered and
				// is sent as typed.
				if (email.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplicationContext(), "Please enter email", Toast.LENGTH_SHORT).show();
				} else if (password.getText().toString().length() == 0) {
					Toast.makeText(getApplicationContext(), "Please enter password", Toast.LENGTH_SHORT).show();
				} else {
					new Login().execute(email.getText().toString().trim(), password.getText().toString());
				}
			}
		});
	}

	class Login extends AsyncTask<String, String, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread and returns "" if the request fails.
			return ServerMethod.getLogin(Globals.PROD_LOGIN, params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before parsing, so it closes on every outcome.
			pd.dismiss();
			try {
				// An empty answer from a failed request, or a missing key, throws JSONException
				// and ends in the generic error alert.
				JSONObject mainObj = new JSONObject(result);
				if (mainObj.getBoolean("status")) {
					Globals.savePreferences(ctx, "slc_id", mainObj.getString("slc_id"));
					Globals.savePreferences(ctx, "client_id", mainObj.getString("client_id"));
					Globals.savePreferences(ctx, "customer_id", mainObj.getString("customer_id"));
					if (Globals.LOGIN_TYPE == 4) {
						startActivity(new Intent(ctx, GuestDetails.class));
					}
					// Finishing after the start takes login off the back stack, so Back from
					// shipping details skips it.
					finish();
				} else {
					Globals.showAlert(ctx, "Login", mainObj.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Globals.showAlert(ctx, "Login", "Error. Please try again later");
			}
		}
	}
}
