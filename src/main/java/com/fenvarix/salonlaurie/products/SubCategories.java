/*
 * Loads one level of the shop's category tree and passes the chosen branch on as a product-list
 * URL. GetCategories requests STORE_SUB_CATEGORIES with the parent id appended as "&path=" and
 * parses the JSON array into catList. ProdAdapter reads catList directly, so a single
 * notifyDataSetChanged shows the result. A tap builds the href extra that ProductsList uses both
 * for its fetch and for its detail links.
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

/**
 * Lists the subcategories of the category sent in the "id" extra. Tapping one opens ProductsList for
 * it.
 */
public class SubCategories extends Activity {
    Context ctx;
    ListView catListView;
    ProdAdapter adapter;
    /**
     * One map per subcategory, with keys category_name, category_href and category_id, filled only
     * in onPostExecute.
     */
    List<HashMap<String, String>> catList = new ArrayList<>();
    String pathId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prod_categories);
        ctx = this;
        Globals.savedActivities.add(this);
        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, "Shop");
        Log.d("MainActivity", "onCreate: "+getIntent().getStringExtra("name") );
        // The parent category is the one Categories sent; the "name" extra is only logged.
        pathId = getIntent().getStringExtra("id");
        catListView = (ListView) findViewById(R.id.listView1);
        adapter = new ProdAdapter(ctx);
        catListView.setAdapter(adapter);
        catListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(SubCategories.this, ProductsList.class);
                intent.putExtra("name", catList.get(i).get("category_name"));
                // For example, a category_id of "7" gives STORE_PRODUCTS + "&path=7". ProductsList
                // fetches this URL and later splits it at '&'.
                intent.putExtra("href", Globals.STORE_PRODUCTS+"&path="+catList.get(i).get("category_id"));
                startActivity(intent);
            }
        });

        new GetCategories().execute();
    }

    class ProdAdapter extends BaseAdapter {
        LayoutInflater li;
        TextView item;

        public ProdAdapter(Context ctx) {
            li = LayoutInflater.from(ctx);
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public int getCount() {
            // Counts catList itself, so no separate copy needs to be kept in step with it.
            return catList.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, and only the name is shown.
            View vi = li.inflate(R.layout.special_listitem, null);

            item = (TextView)vi.findViewById(R.id.sp_title);
            item.setText(catList.get(i).get("category_name"));

            return vi;
        }
    }

    class GetCategories extends AsyncTask<Void,String,String> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ctx);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // For a pathId of "3", the request URL is STORE_SUB_CATEGORIES + "&path=3". If the
            // "id" extra is missing, getStringExtra returns null and Java string concatenation
            // appends "null".
            return ServerMethod.getSourceCode(Globals.STORE_SUB_CATEGORIES+"&path="+pathId);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.v("appdev", "sub categories data: "+s);
            pd.dismiss();
            // The list is cleared before parsing, so it holds only this response's entries.
            catList.clear();
            try {
                JSONArray mainArray = new JSONArray(s);
                for (int i = 0; i < mainArray.length(); i++) {
                    JSONObject obj = mainArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("category_name",obj.getString("name"));
                    map.put("category_href",obj.getString("href"));
                    // The server's "subcategory_id" is stored under category_id, and the click
                    // handler reads it from there.
                    map.put("category_id",obj.getString("subcategory_id"));
                    catList.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                catList.clear();
            }

            // Reached with an empty list both when the server returns no items and when parsing
            // fails at any entry.
            if (catList.size()==0) {
                Globals.showAlertAndGoBack(ctx,"","No items found at this time. please check back later");
            }
            adapter.notifyDataSetChanged();
        }
    }
}
