/*
 * Shows the products of one category in a grid, with a search box that filters them by name, and
 * opens ProductDescription for a tapped product. onCreate reads the "name" and "href" extras,
 * attaches ProdAdapter to productList and starts GetProducts. GetProducts fetches the href on a
 * background thread, parses the JSON array into productList and refreshes the grid. Typing builds
 * a filtered copy and points the adapter at it. The click handler reads whatever list the adapter
 * is showing, so positions always match the visible grid.
 */
package com.fenvarix.salonlaurie.products;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.salonlaurie.R;
import com.fenvarix.salonlaurie.ServerMethod;
import com.fenvarix.salonlaurie.constants.Globals;
import com.fenvarix.salonlaurie.header.Header;
import com.fenvarix.salonlaurie.imagegallery.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsList extends Activity {
    Context ctx;
    GridView productGrid;
    ProdAdapter adapter;
    /**
     * One map per product, with keys image, id, name, desc, href, weight and price. Only
     * GetProducts.onPostExecute fills it, and the search filter only reads it.
     */
    List<HashMap<String, String>> productList = new ArrayList<>();
    /**
     * Holds the "href" extra. It is used twice: as the fetch URL once "amp;" is removed, and split
     * at '&' to build the detail URL on a click.
     */
    String href = "";
    ImageLoader imageLoader;
    EditText search;
    LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prod_list);
        ctx = this;
        // Adds this activity to the shared Globals.savedActivities list.
        Globals.savedActivities.add(this);
        imageLoader=new ImageLoader(ctx);
        Header header = (Header) findViewById(R.id.header);
        // The header title comes from the "name" extra sent by the opening screen.
        header.setActivityAndTitle(this, getIntent().getStringExtra("name"));
        href = getIntent().getStringExtra("href");

        productGrid = (GridView) findViewById(R.id.listView1);



        search = (EditText) findViewById(R.id.search);
        linearLayout=(LinearLayout) findViewById(R.id.search_lyt);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This only marks the field as focusable; it does not request focus or open the
                // keyboard.
                search.setFocusable(true);
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<HashMap<String,String>> filteredList=new ArrayList<HashMap<String, String>>();

                if (filteredList.size()!=0){
                    filteredList.clear();

                }

                Log.d("MainActivity", "onTextChanged: outside "+s.toString());
                for(HashMap<String, String> prod:productList){

                    // The product name is lowercased and trimmed, and the query is only
                    // lowercased. For example, "Oil" matches a name of "Argan oil ", but "oil "
                    // with a trailing space does not match it. An empty query matches every
                    // product, so clearing the box shows a full copy of the list again.
                    if(prod.get("name").toLowerCase().trim().contains(s.toString().toLowerCase()) ) {
                        Log.d("MainActivity", "onTextChanged: inside "+s.toString());

                        // Each match is copied into a new map with the same seven keys, and the
                        // adapter and click handler read these copies.
                        HashMap<String, String> list_map=new HashMap<>();

                        list_map.put("image",prod.get("image"));
                        list_map.put("id",prod.get("id"));
                        list_map.put("name",prod.get("name"));
                        list_map.put("desc",prod.get("desc"));
                        list_map.put("href",prod.get("href"));
                        list_map.put("weight",prod.get("weight"));
                        list_map.put("price",prod.get("price"));
                        filteredList.add(list_map);
                        Log.d("MainActivity", "onTextChanged: filteredList size"+filteredList.size());
                    }
                }

                // The adapter now points at the filtered copy. productList itself is never changed
                // by filtering, so each keystroke filters the full set again.
                adapter.setdata(filteredList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        adapter = new ProdAdapter(ctx);
        // The adapter shares the productList instance, so the fill in GetProducts shows up with
        // only notifyDataSetChanged. If text is typed before loading ends, the adapter keeps the
        // filtered list until the text changes again.
        adapter.setdata(productList);
        productGrid.setAdapter(adapter);
        productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // the adapter may show a filtered list, so take the item it displays
                List<HashMap<String, String>> shown = adapter.shownList;
                // ids[1] is the "path=..." piece after the first '&' of the href extra. That extra
                // must contain at least one '&', or indexing throws.
                String[] ids = href.split("&");
                Intent intent = new Intent(ProductsList.this, ProductDescription.class);
                // The detail URL ends with "&product_id=" plus the id of the product at position i
                // of the shown list. The name and id also travel as separate extras.
                intent.putExtra("url", Globals.STORE_PRODUCTS_DETAILS + "&" + ids[1] + "&product_id=" + shown.get(i).get("id"));
                intent.putExtra("name", shown.get(i).get("name"));
                intent.putExtra("product_id", shown.get(i).get("id"));
                startActivity(intent);
            }
        });

        // The fetch starts after the adapter is attached, so the notifyDataSetChanged in
        // onPostExecute refreshes the grid.
        new GetProducts().execute();
    }

    /**
     * shownList is whichever list is on screen, either the full list or a filtered copy. getItem
     * returns the position rather than the map, so callers read shownList directly.
     */
    class ProdAdapter extends BaseAdapter {
        LayoutInflater li;
        TextView item,desc;
        ImageView image;

        /**
         * Starts empty, so getCount returns 0 until setdata is called.
         */
        List<HashMap<String, String>> shownList = new ArrayList<>();
        public ProdAdapter(Context ctx) {
            li = LayoutInflater.from(ctx);
        }

        public void setdata(List<HashMap<String, String>> productList) {
            // Keeps the list passed in rather than a copy, so later changes to that list appear on
            // the next notifyDataSetChanged.
            this.shownList = productList;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public int getCount() {
            return shownList.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call and the recycled view is ignored. The field
            // named desc actually shows the price.
            View vi = li.inflate(R.layout.full_image, null);
            item = (TextView)vi.findViewById(R.id.pro_name);
            desc = (TextView) vi.findViewById(R.id.pro_price);
            image = (ImageView) vi.findViewById(R.id.full_image_view);

            item.setText(shownList.get(i).get("name"));
            desc.setText(shownList.get(i).get("price"));
            // The image URL is STORE_IMAGES followed by the product's "thumb" value, and the
            // loading icon shows until Picasso finishes loading.
            Picasso.get().load(Globals.STORE_IMAGES+shownList.get(i).get("image")).placeholder(R.drawable.loading_icon).into(image);
            Log.d("MainActivity", "getView: "+shownList.get(i).get("image"));

            return vi;
        }
    }

    class GetProducts extends AsyncTask<Void,String,String> {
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
            // Removing "amp;" turns HTML-escaped "&amp;" separators back into '&'. For example,
            // "x?a=1&amp;path=5" becomes "x?a=1&path=5".
            return ServerMethod.getSourceCode(href.replace("amp;", ""));
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog closes before parsing, so it also closes when the response is empty or
            // malformed.
            pd.dismiss();
            // Clearing first means the list holds only this response's products.
            productList.clear();
            try {
                JSONArray mainArray = new JSONArray(s);
                for (int i = 0; i < mainArray.length(); i++) {
                    JSONObject obj = mainArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    // JSON keys are renamed here: "thumb" becomes image, "product_id" becomes id
                    // and "description" becomes desc. getString throws if any key is missing,
                    // which sends the whole response to the catch block.
                    map.put("image",obj.getString("thumb"));
                    map.put("id",obj.getString("product_id"));
                    map.put("name",obj.getString("name"));
                    map.put("desc",obj.getString("description"));
                    map.put("href",obj.getString("href"));
                    map.put("weight",obj.getString("weight"));
                    map.put("price",obj.getString("price"));
                    productList.add(map);
                }
            } catch (JSONException e) {
                // A malformed response counts as no items, even after some entries were read.
                e.printStackTrace();
                productList.clear();
            }
            if (productList.size()==0) {
                // An empty list hands this message to Globals.showAlertAndGoBack.
                Globals.showAlertAndGoBack(ctx,"","No items found at this time. please check back later");
            }
            // The grid is refreshed even when the list is empty.
            adapter.notifyDataSetChanged();
        }
    }
}
