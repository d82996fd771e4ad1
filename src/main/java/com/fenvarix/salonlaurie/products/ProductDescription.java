/*
 * Shows one product's details, lets the user pick a size option and a quantity, and adds the
 * chosen combination to the shared cart in Globals. onCreate reads the url, product id and name
 * from the intent, wires the buttons and starts GetProductDetails. That task downloads the product
 * JSON, fills in the price, description, image and weight, and builds one button for each option
 * value. Clicking an option button sets finalpriceAmt, descStr, weight and product_subID, and the
 * add-to-cart listener later copies these into a ProductObj. The header's cart count is redrawn
 * after each add and in onRestart.
 */
package com.fenvarix.salonlaurie.products;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.salonlaurie.R;
import com.fenvarix.salonlaurie.ServerMethod;
import com.fenvarix.salonlaurie.constants.Globals;
import com.fenvarix.salonlaurie.constants.SocialModel;
import com.fenvarix.salonlaurie.header.Header2;
import com.fenvarix.salonlaurie.imagegallery.ImageLoader;
import com.fenvarix.utilslib.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDescription extends Activity {
    TextView title, price;
    ImageView image;
    EditText desc;
    EditText quantityText;
    Button addToCart, viewCart, plus, minus;
    Context ctx;
    ImageLoader imageLoader;
    /**
     * product_subID stays "" until an option button is clicked, or until the add listener sets "0"
     * for a product without options.
     */
    String url = "", name = "", descStr = "", productID = "", product_subID = "", product_image = "", weight = "";
    Header2 header;
    /**
     * Never goes below 1, because the minus button only decrements above 1.
     */
    int quantity;
    LinearLayout varient;
    /**
     * priceAmt is the base price from the server; finalpriceAmt is the base plus or minus the
     * selected option's price difference.
     */
    float priceAmt = 0.0f,finalpriceAmt=0.0f;
    /**
     * One entry per option button; the add listener reads only its size, to tell products with
     * options from those without.
     */
    List<SocialModel> productsVarient = new ArrayList<SocialModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_desc);
        ctx = this;
        // Registers this activity in a shared list held by Globals.
        Globals.savedActivities.add(this);
        imageLoader = new ImageLoader(ctx);

        url = getIntent().getStringExtra("url");
        productID = getIntent().getStringExtra("product_id");
        name = getIntent().getStringExtra("name");
        header = findViewById(R.id.header);

        // A null cart list is shown as a count of "0".
        if (Globals.cartList == null) {
            header.setActivityAndTitle(this, "Details", "0");
        } else {
            header.setActivityAndTitle(this, "Details", "" + Globals.cartList.size());
        }
        image = findViewById(R.id.image);
        title = findViewById(R.id.title_detail);
        varient = findViewById(R.id.product_varient);
        title.setText(name);
        price = findViewById(R.id.price);
        desc = findViewById(R.id.desc);
        quantityText = findViewById(R.id.quantity);
        quantity = 1;
        addToCart = findViewById(R.id.addToCart);
        viewCart = findViewById(R.id.viewCart);
        plus = findViewById(R.id.increase);
        minus = findViewById(R.id.decrease);
        desc.setMovementMethod(LinkMovementMethod.getInstance());

        plus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                quantity++;
                setQuantity();
            }
        });
        minus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // From 1, the minus button leaves quantity at 1 and only redisplays it.
                if (quantity > 1) {
                    quantity--;
                }
                setQuantity();

            }
        });
        viewCart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(ProductDescription.this, CartList.class);
                startActivity(i);
            }
        });
        addToCart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // weight stays "" when the product's details did not load, so there is nothing to add
                if (weight.isEmpty()) {
                    Utils.showIosAlert(ProductDescription.this, "Cart", "Product details could not be loaded. Please try again later.");
                    return;
                }
                // products without size options use the base price and sub id "0"
                if(productsVarient==null||productsVarient.size()==0){
                    finalpriceAmt=priceAmt;
                    product_subID="0";
                }
                // The same product id with the same sub id counts as a duplicate, so each size of
                // one product can be added once. Objects.equals also treats two null ids as equal.
                if (Globals.cartList != null) {
                    boolean product_added = false;

                    for (int i = 0; i < Globals.cartList.size(); i++) {
                        if (Objects.equals(Globals.cartList.get(i).getId(), productID) && Objects.equals(Globals.cartList.get(i).getSubid(), product_subID))

                            product_added = true;

                    }
                    if (product_added) {

                        Utils.showIosAlert(ProductDescription.this, "Cart", "This product already added in your cart.");
                        return;
                    }
                }


                // An empty sub id reaches here only when the product has options and none has been
                // clicked yet, which leads to the size prompt.
                if (product_subID != null && !product_subID.isEmpty()) {

                ProductObj product = new ProductObj();
                product.setQuantity(quantity);
                product.setPrice(finalpriceAmt);
                    Log.d("MainActivity", "onClick: price value "+priceAmt+"  ....."+finalpriceAmt);
                product.setName(name);
                product.setId(productID);
                product.setSubid(product_subID);
                    product.setDesc(descStr);
                    product.setImage1(product_image);
                    // weight is the clicked option's weight, or the product's own weight when no
                    // option was clicked, and it must be numeric text for parseFloat.
                    product.setWeight(Float.parseFloat(weight));
                    Log.d("MainActivity", "onClick: price value"+quantity+"  ....."+finalpriceAmt+"......."+descStr);
                // Globals.addToCart stores the entry, and the header below is redrawn so its count
                // includes it.
                Globals.addToCart(product);
                    Utils.showIosAlert(ProductDescription.this, "Cart", "The product has been successfully added to the cart.");

                if (Globals.cartList == null) {
                    header.setActivityAndTitle(ProductDescription.this, "Details", "0");
                } else {
                    header.setActivityAndTitle(ProductDescription.this, "Details", "" + Globals.cartList.size());
                }
                } else {
                    Utils.showIosAlert(ProductDescription.this, name, "Please select size");
                }
            }
        });

        // Shows the starting quantity of 1 before any click.
        setQuantity();

        // Runs last so every view field is assigned before onPostExecute uses it.
        new GetProductDetails().execute();

    }

    @Override
    protected void onRestart() {
        // The cart can change on other screens, such as CartList opened from viewCart, so the
        // count is redrawn on return.
        super.onRestart();
        if (Globals.cartList == null) {
            header.setActivityAndTitle(this, "Details", "0");
        } else {
            header.setActivityAndTitle(this, "Details", "" + Globals.cartList.size());
        }
    }

    class GetProductDetails extends AsyncTask<Void, String, String> {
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
            // Turns "&amp;" back into "&" before the request, e.g. "a=1&amp;b=2" becomes
            // "a=1&b=2".
            String resp = ServerMethod.getSourceCode(url.replace("&amp;", "&"));
            Log.d("MainActivity", "doInBackground:dafdafsd "+resp);
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();

            // Every "amp;" is removed from the response, so "&amp;" entities become "&" before
            // JSON parsing.
            result = result.replace("amp;", "");
            // A JSONException skips the rest of this block, and fields set before the failing call
            // keep their values.
            try {
                final JSONObject jobj = new JSONObject(result);

                price.setText( jobj.getString("price"));
                // The shown price keeps its text, while the stored amount drops "$", e.g. "$24.00"
                // becomes 24.0.
                priceAmt = Float.parseFloat(jobj.getString("price").replace("$",""));
                // relative links in the description are prefixed with the shop base address
                desc.setText(Html.fromHtml(jobj.getString("description").replaceAll("href=\"(?!https?://)", "href=\"http://shop.example/store/")));
                // Picasso loads the thumbnail asynchronously and shows the loading icon until it
                // arrives.
                Picasso.get().
                        load(jobj.getString("thumb"))
                        .placeholder(R.drawable.loading_icon)
                        .into(image);

                Log.d("MainActivity", "onPostExecute: " + jobj.getString("thumb"));
                product_image = jobj.getString("thumb");
                // Because weight is set before options are read, a product whose options key is
                // missing or empty still has a weight and can be added at the base price with sub
                // id "0".
                weight = jobj.getString("weight");


                JSONArray jsonArray = jobj.getJSONArray("options");
                // Only the first option group becomes buttons; any later groups are ignored.
                JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                JSONArray gallery = jsonObject.getJSONArray("product_option_value");

                LinearLayout ll = findViewById(R.id.product_varient);
                // One LayoutParams object is shared by all buttons, so each gets the same 5-pixel
                // margins.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < gallery.length(); i++) {
                    final JSONObject jsonObject1 = (JSONObject) gallery.get(i);
                    final Button button = new Button(ctx);
                    button.setText(jsonObject1.getString("name"));
                    // The loop index becomes the view id, which changeButton compares to find the
                    // clicked button among the container's children.
                    button.setId(i);
                    lp.setMargins(5, 5, 5, 5);
                    button.setLayoutParams(lp);
                    button.setBackgroundColor(Color.parseColor("#FFDEDEDE"));
                    button.setTextColor(Color.parseColor("#000000"));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // The button is highlighted before the option is read, so the
                                // highlight changes even if a lookup below throws.
                                changeButton(button,true);

                            try {
                                // price_prefix "-" subtracts the option price from the base, and
                                // any other prefix adds it. For example, base 20.0 with option
                                // price "5" gives $15.00 under "-" and $25.00 otherwise. A blank
                                // option price keeps the base price but still records the option's
                                // name, weight and id.
                                if (jsonObject1.getString("price_prefix").equals("-")){
                                    String amount = jsonObject1.getString("price");
                                    if(!amount.trim().isEmpty()) {
                                        finalpriceAmt = priceAmt - Float.parseFloat(amount);
                                        price.setText(String.format("$%.2f", finalpriceAmt));
                                        descStr = jsonObject1.getString("name");
                                        weight = jsonObject1.getString("weight");
                                        Log.d("MainActivity", "onClick: "+weight);
                                        product_subID = jsonObject1.getString("product_option_value_id");
                                    }else{
                                        price.setText(String.format("$%.2f", priceAmt));
                                        finalpriceAmt=priceAmt;
                                        weight = jsonObject1.getString("weight");
                                        Log.d("MainActivity", "onClick: "+weight);
                                        descStr = jsonObject1.getString("name");
                                        product_subID = jsonObject1.getString("product_option_value_id");

                                    }


                                }
                                else{
                                    String amount = jsonObject1.getString("price");
                                    if(!amount.trim().isEmpty()) {
                                        finalpriceAmt = priceAmt + Float.parseFloat(amount);
                                        price.setText(String.format("$%.2f", finalpriceAmt));
                                        descStr = jsonObject1.getString("name");
                                        weight = jsonObject1.getString("weight");
                                        Log.d("MainActivity", "onClick: "+weight);
                                        product_subID = jsonObject1.getString("product_option_value_id");
                                    }else{
                                        price.setText(String.format("$%.2f", priceAmt));
                                        finalpriceAmt=priceAmt;
                                        weight = jsonObject1.getString("weight");
                                        Log.d("MainActivity", "onClick: "+weight);
                                        descStr = jsonObject1.getString("name");
                                        product_subID = jsonObject1.getString("product_option_value_id");

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                    // The option name and value id are kept in SocialModel's title and url slots.
                    SocialModel socialModel = new SocialModel();
                    socialModel.setTitle(jsonObject1.getString("name"));
                    socialModel.setUrl(jsonObject1.getString("product_option_value_id"));
                    productsVarient.add(socialModel);
                    ll.addView(button);

                }
                Log.d("MainActivity", "onPostExecute: get data from array"+jsonArray.toString());


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // highlights the selected variant button and resets the others
    void changeButton(Button button, boolean full_tab) {

        LinearLayout layout = findViewById(R.id.product_varient);

        int childCount = layout.getChildCount();

        // Every child is cast to Button, so the container must hold only the option buttons added
        // in onPostExecute.
        for(int x=0; x < childCount ; x++){
            Button btn = (Button) layout.getChildAt(x);
            Log.d("MainActivity", "changeButton: "+ button.getId()+"=="+btn.getId());
            // Ids set with setId(i) are compared, so the clicked button turns black with white
            // text and the rest return to grey.
            if(button.getId()==btn.getId()){
                btn.setBackgroundColor(Color.parseColor("#000000"));
                btn.setTextColor(Color.parseColor("#ffffff"));
            }else{
                btn.setBackgroundColor(Color.parseColor("#FFDEDEDE"));
                btn.setTextColor(Color.parseColor("#000000"));
            }




        }


    }

    // opens a web search on any touch instead of following the touched link
    private class MovementCheck extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            // The spanned text is only logged; every touch opens the fixed search address with an
            // empty query and is reported as handled.
            String message = buffer.toString();
            Log.v("ProductDescription", "message : " + message);
            Uri uri = Uri.parse("https://www.google.com/search?q=");
            Intent viewIntent = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(viewIntent);
            return true;
        }
    }


    void setQuantity() {
        // Called after every change to quantity so the field matches it; the add listener uses the
        // int, not this field's text.
        quantityText.setText(quantity + "");
    }
}
