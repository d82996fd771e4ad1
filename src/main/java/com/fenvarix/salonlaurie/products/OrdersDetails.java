/*
 * Lists the products of one order using only the intent: the title extra goes to the header, and
 * the product_data extra, a JSON array string built by OrderList, is parsed into maps in onCreate
 * before the adapter is attached. There is no network call; the adapter shows each map as a
 * read-only cart row.
 */
package com.fenvarix.salonlaurie.products;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.salonlaurie.R;
import com.fenvarix.salonlaurie.header.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersDetails extends Activity {
    Context ctx;
    ProductAdapter adapter;
    ListView productListView;
    List<HashMap<String, String>> productList;
    /**
     * Replaced in onCreate by the product_data extra.
     */
    String orderData = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details);
        ctx = this;

        Header header = findViewById(R.id.header);
        String title =  getIntent().getStringExtra("title");
        header.setActivityAndTitle(this, title);

        productList = new ArrayList<HashMap<String, String>>();

        orderData = getIntent().getStringExtra("product_data");

        // Each element must carry name, quantity and total, and total is stored under the key
        // amount.
        try {
            JSONArray productArray = new JSONArray(orderData);
            for (int i = 0; i < productArray.length(); i++) {
                JSONObject jObject = productArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", jObject.getString("name"));
                map.put("quantity", jObject.getString("quantity"));
                map.put("amount", jObject.getString("total"));
                productList.add(map);
            }

        } catch (JSONException e) {
            // Unlike OrderList, the list is not cleared here, so products parsed before a bad
            // element still show.
            e.printStackTrace();
        }

        productListView = findViewById(R.id.listView1);
        // Created after parsing, so the first getCount already sees the full list.
        adapter = new ProductAdapter(ctx);
        productListView.setAdapter(adapter);
    }

    class ProductAdapter extends BaseAdapter {
        LayoutInflater li;

        public ProductAdapter(Context context) {
            li = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return productList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            // Reuses the cart row layout, and a new view is inflated for each call.
            View v = li.inflate(R.layout.cart_cell, null);
            TextView productname = v.findViewById(R.id.title);
            TextView productPrice = v.findViewById(R.id.desc);
            TextView totalPrice = v.findViewById(R.id.price);
            ImageButton delete = v.findViewById(R.id.imageButton1);

            productname.setText(productList.get(pos).get("name"));
            // amount is parsed as a float and shown with two decimals, e.g. quantity "2" and total
            // "12.5" give "Quantity: 2, Price: $12.50".
            productPrice.setText("Quantity: " + productList.get(pos).get("quantity") + ", Price: $" + String.format("%.2f", Float.parseFloat(productList.get(pos).get("amount"))));
            productPrice.setTextColor(Color.rgb(0, 0x80, 0));
            // INVISIBLE hides the delete button but keeps its space in the row, while GONE removes
            // the separate price view completely.
            delete.setVisibility(View.INVISIBLE);
            totalPrice.setVisibility(View.GONE);

            return v;
        }

    }
}
