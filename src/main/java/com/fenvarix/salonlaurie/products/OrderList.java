/*
 * Shows the order history for the salon id and the slc_id value stored in preferences, and opens a
 * detail screen for a tapped order. onCreate sets up the header, an empty list of maps and an
 * adapter that reads that list directly, then starts GetOrders. GetOrders fetches the orders JSON
 * off the main thread, then on the main thread refills the shared list and notifies the adapter.
 * Each map holds an order id, a status and the order's products as a raw JSON array string, which
 * is passed on unchanged to OrdersDetails.
 */
package com.fenvarix.salonlaurie.products;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class OrderList extends Activity {
    Context ctx;
    ListView orderListView;
    OrderAdapter adapter;
    /**
     * One map per order, with the keys order_id, order_status and product_data. Only
     * GetOrders.onPostExecute fills it; the adapter and the click listener read it, and all of
     * this runs on the main thread.
     */
    List<HashMap<String, String>> orderList;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prod_orderlist);
        ctx = this;

        Header header = findViewById(R.id.header);
        header.setActivityAndTitle(this, "Order History");

        orderListView = findViewById(R.id.listView1);
        // Must exist before the adapter is attached, because getCount reads it straight away.
        orderList = new ArrayList<HashMap<String, String>>();
        adapter = new OrderAdapter(ctx);
        orderListView.setAdapter(adapter);

        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent i = new Intent(OrderList.this, OrdersDetails.class);
                // product_data is the order's product array turned back into a string, and
                // OrdersDetails parses it again with new JSONArray.
                i.putExtra("product_data", orderList.get(position).get("product_data"));
                // The header title is built from the order id, e.g. id "1042" gives "Order #1042".
                i.putExtra("title", "Order #" + orderList.get(position).get("order_id"));
                startActivity(i);

            }
        });

        // Started last so the list, adapter and click listener are all in place when the result
        // arrives.
        new GetOrders().execute();
    }

    class OrderAdapter extends BaseAdapter {
        LayoutInflater li;
        TextView orderid, orderstatus;
        ImageView imageView;

        public OrderAdapter(Context context) {
            li = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the activity's list, so the row count follows whatever GetOrders last stored
            // once notifyDataSetChanged is called.
            return orderList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the map; rows fetch their data from orderList by
            // position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused. The product
            // item layout is shared, so the description line is forced visible here and the image
            // is hidden below.
            View v = li.inflate(R.layout.products_itemcell, null);
            orderid = v.findViewById(R.id.title);
            orderstatus = v.findViewById(R.id.desc);
            orderstatus.setVisibility(View.VISIBLE);

            imageView = v.findViewById(R.id.image);

            orderid.setText("Order #" + orderList.get(pos).get("order_id"));
            // The status is shown after a fixed label, e.g. "Pending" gives "Status : Pending".
            orderstatus.setText("Status : " + orderList.get(pos).get("order_status"));

            imageView.setVisibility(View.GONE);

            return v;
        }

    }

    class GetOrders extends AsyncTask<Void, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ctx);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Sends the salon id as a string and the saved slc_id preference, and passes the raw
            // response string on to onPostExecute.
            return ServerMethod.getOrdersList(Globals.URL_PROD_ORDERS,
                    Globals.SALON_ID + "", Globals.loadPreferences(ctx,
                            "slc_id"));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // Cleared first so a repeated run replaces the entries instead of appending to them.
            orderList.clear();

            // A JSONException stops the loop and drops the orders parsed before the failing
            // element.
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Expects an object whose result array holds entries, each with an order object
                // and an order_product array.
                JSONArray ordersArray = jsonObject.getJSONArray("result");
                for (int i = 0; i < ordersArray.length(); i++) {
                    JSONObject jObject = ordersArray.getJSONObject(i);
                    JSONObject orderObject = jObject.getJSONObject("order");
                    JSONArray productArray = jObject.getJSONArray("order_product");

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("order_id", orderObject.getString("order_id"));
                    map.put("order_status", orderObject.getString("order_status"));
                    // Kept as a JSON string because the map holds only strings and the detail
                    // screen needs the whole product array.
                    map.put("product_data", productArray.toString());

                    orderList.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                orderList.clear();
            }
            adapter.notifyDataSetChanged();

            // An empty "result" array and a parse failure both leave zero entries, and both lead
            // to this alert.
            if (orderList.size() == 0) {
                Globals.showAlertAndGoBack(ctx, "", "No orders found");
            }
        }

    }

}
