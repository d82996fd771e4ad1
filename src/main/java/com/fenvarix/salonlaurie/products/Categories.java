/*
 * Fetches the store's product categories from the server and lists them by name. Tapping a row
 * opens SubCategories with that category's name and id as extras. onCreate binds an empty list and
 * starts GetCategories, whose onPostExecute refills catList on the main thread and redraws it.
 * ProdAdapter is an inner class that reads the activity's catList directly, so the adapter, the
 * click handler and the task all share one list and its indices.
 */
package com.fenvarix.salonlaurie.products;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.salonlaurie.R;
import com.fenvarix.salonlaurie.ServerMethod;
import com.fenvarix.salonlaurie.constants.Globals;
import com.fenvarix.salonlaurie.header.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Categories extends Activity {
	ListView catListView;
	ProdAdapter adapter;
	Context ctx;
	/**
	 * Each map holds the strings "category_name" and "category_id"; rows follow the order of the
	 * server's array.
	 */
	List<HashMap<String, String>> catList = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prod_categories);
		ctx = this;
		Globals.savedActivities.add(this);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this,
				"Categories");

		catListView = (ListView) findViewById(R.id.listView1);
		adapter = new ProdAdapter(ctx);
		catListView.setAdapter(adapter);
		catListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(Categories.this,
						SubCategories.class);
				// position indexes catList directly, because each adapter row is the catList entry at
				// the same position.
				Log.d("MainActivity", "onItemClick: " + catList.get(position).get("category_name"));
				intent.putExtra("name", catList.get(position).get("category_name"));
				intent.putExtra("id", catList.get(position).get("category_id"));
				startActivity(intent);
			}
		});
		// Rows appear only after the task completes; until then getCount returns 0.
		new GetCategories().execute();
	}

	class GetCategories extends AsyncTask<Void, String, String> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			// Runs off the main thread, and the raw response text goes straight to onPostExecute.
			return ServerMethod.getSourceCode(Globals.STORE_CATEGORIES);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Cleared first so that a repeat run does not append to earlier rows.
			catList.clear();
			try {
				// Expects {"category":[{"name":...,"category_id":...}]}. A bad entry ends the
				// loop and drops the entries already added.
				JSONObject jsonobject = new JSONObject(result);
				JSONArray jsonarray = jsonobject.getJSONArray("category");
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jo = jsonarray.getJSONObject(i);
					HashMap<String, String> hmap = new HashMap<String, String>();
					hmap.put("category_name", jo.getString("name"));
					hmap.put("category_id", jo.getString("category_id"));
					catList.add(hmap);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				catList.clear();
			}
			// A failed parse and an empty array both end up here, and either one shows the alert.
			if (catList.size() == 0) {
				Globals.showAlertAndGoBack(ctx, "",
						"No items found at this time. please check back later");
			}
			adapter.notifyDataSetChanged();
		}
	}

	class ProdAdapter extends BaseAdapter {

		LayoutInflater li;

		public ProdAdapter(Context ctx) {
			li = LayoutInflater.from(ctx);
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the map; callers read catList by index instead.
			return position;
		}

		@Override
		public int getCount() {
			return catList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView; item then points at
			// the title view of the row just built.
			convertView = li.inflate(R.layout.special_listitem, null);
			item = (TextView) convertView.findViewById(R.id.sp_title);
			item.setText(catList.get(position).get("category_name"));
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		TextView item;
	}

}
