/*
 * Shows the shared cart held in Globals.cartList and turns it into a checkout payload. onCreate
 * lists the cart through CartAdapter and shows its total. A long press asks whether to delete a
 * row, and on OK the adapter and the static total label are refreshed. Next writes every cart item
 * as JSON, stores it in the "productsobj" preference, and opens GuestDetails when an "slc_id"
 * preference is set, otherwise BookLogin. The total label is a static field, so refreshTotalView
 * needs no instance but works only after onCreate has bound the label.
 */
package com.fenvarix.salonlaurie.products;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.salonlaurie.R;
import com.fenvarix.salonlaurie.constants.Globals;
import com.fenvarix.salonlaurie.header.Header;
import com.fenvarix.salonlaurie.integration.BookLogin;
import com.fenvarix.utilslib.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartList extends Activity {
	public static int stateOfCylinderAndBrush = 0;

	Context ctx;

	/**
	 * Static so the static refresh methods can reach it; it is assigned only in the non-empty
	 * branch of onCreate.
	 */
	static TextView totalPrice;
	Button notes, next;

	ListView list;
	CartAdapter adapter;
	String id;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_list);
		ctx = this;
		Globals.savedActivities.add(this);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Cart");
		id = getIntent().getStringExtra("id");

		// The logging loop sits in a try block because a null cartList throws here; the null check
		// just below then handles that case.
		try {
			Log.d("MainActivity", "Globals.cartList.size(): "
					+ Globals.cartList.size());
			for (int i = 0; i < Globals.cartList.size(); i++) {
				Log.d("MainActivity",
						"onCreate: " + Globals.cartList.get(i).getDesc());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With a null or empty cart only the alert is shown: no views are bound and no listeners
		// are set, so totalPrice keeps whatever value it had before.
		if (Globals.cartList == null || Globals.cartList.size() == 0) {
			Utils.showIosAlert(CartList.this, "Empty", "The cart is empty");
		} else {
			totalPrice = (TextView) findViewById(R.id.totalPrice);
			// Formats to two decimals with the default locale, e.g. a total of 12.5 shows as
			// $12.50.
			totalPrice.setText(String.format("$%.2f", Globals.getTotalPrice()));
			notes = (Button) findViewById(R.id.notes);
			next = (Button) findViewById(R.id.next);
			list = (ListView) findViewById(R.id.list);
			adapter = new CartAdapter(this, Globals.cartList);
			list.setAdapter(adapter);
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						final int position, long rowId) {

					final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							CartList.this);

					alertDialogBuilder.setTitle("Delete from cart");

					alertDialogBuilder
							.setMessage(
									"Are you sure you want to delete this product from the cart?")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// position is the row position captured when the dialog
											// opened. The item is removed first, then the list and
											// total are redrawn from the changed cart.
											Globals.deleteProductAtIndex(position);
											adapter.notifyDataSetChanged();
											refreshTotalView();
											refreshTotalWeight();
										}
									})

							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});

					alertDialogBuilder.show();

					// Returning true consumes the long press, so no item click follows it.
					return true;
				}
			});
			notes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					Globals.showAlert(CartList.this, "Notes",
							"Long press on an item to delete the item from the cart.");
				}
			});
			next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {

					if (Globals.cartList == null
							|| Globals.cartList.size() == 0) {
						Globals.showAlertAndGoBack(CartList.this, "Empty",
								"The cart is empty");
					} else {

						try {
							// Each item becomes {product_id, size_option_id, quantity, weight},
							// with both ids run through Integer.parseInt, so getId and getSubid
							// must hold decimal integer text. E.g. id "12", subid "3" and quantity
							// 2 give
							// {"products":[{"product_id":12,"size_option_id":3,"quantity":2,"weight":...}]}.
							JSONArray prodArray = new JSONArray();
							for (int i = 0; i < Globals.cartList.size(); i++) {
								JSONObject productsObj = new JSONObject();

								productsObj.put("product_id", Integer
										.parseInt(Globals.cartList.get(i)
												.getId()));
								productsObj.put("size_option_id", Integer
										.parseInt(Globals.cartList.get(i)
												.getSubid()));
								productsObj.put("quantity", Globals.cartList
										.get(i).getQuantity());
								productsObj.put("weight", Globals.cartList.get(
										i).getWeight());
								prodArray.put(productsObj);
							}
							JSONObject mainobject = new JSONObject();
							mainobject.put("products", prodArray);
							Log.d("MainActivity",
									"onClick: " + mainobject.toString());
							// The payload is passed on through the "productsobj" preference,
							// because the Intents started below carry no extras.
							Globals.savePreferences(ctx, "productsobj",
									mainobject.toString());

							// Logged-in users go straight to shipping details
							if (Globals.loadPreferences(ctx, "slc_id").length() > 0) {
								startActivity(new Intent(CartList.this,
										GuestDetails.class));
							} else {
								Globals.LOGIN_TYPE = 4;
								startActivity(new Intent(CartList.this,
										BookLogin.class));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Needs totalPrice to have been bound by an onCreate with a non-empty cart. The text is
	 * recomputed from Globals.getTotalPrice, not lowered by the deleted amount.
	 */
	public static void refreshTotalView() {
		totalPrice.setText(String.format("$%.2f", Globals.getTotalPrice()));
	}

	/**
	 * Only logs the recomputed total weight; any exception from Globals.getTotalweight is caught
	 * and printed.
	 */
	public static void refreshTotalWeight() {
		try {
			Log.d("MainActivity",
					"refreshTotalWeight: " + Globals.getTotalweight());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
