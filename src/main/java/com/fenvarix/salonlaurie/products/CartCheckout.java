/*
 * Runs the checkout screen. It loads the buyer's saved details from preferences, fetches the tax
 * rate and Stripe publishable key from the server, and shows the cart, shipping, tax and total
 * amounts computed by setPaymentValues. Applying a promo code queries the server and, when the
 * code is valid, recomputes those amounts with the returned discount. Checkout checks the card
 * fields locally first; doStripePayment then validates the card and asks Stripe for a token, and
 * only when a token arrives does PostOrderDetails send the order with that token and the computed
 * amounts. The amounts, tax rate and key are instance fields shared by these steps, so
 * GetPaymentInfo must finish before a payment is computed.
 */
package com.fenvarix.salonlaurie.products;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.fenvarix.salonlaurie.R;
import com.fenvarix.salonlaurie.ServerMethod;
import com.fenvarix.salonlaurie.constants.Globals;
import com.fenvarix.salonlaurie.header.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CartCheckout extends Activity
{
    EditText cardNum,coupon,cardCvv;
    EditText cardExpiryMonth,cardExpiryYear;
    Context ctx;
    Button checkout;
    String cardNumStr,cardExpStr;
    TextView subTotal,shipping,totalAmount,tax,promocodeStatus,applyBtn;
    
    String fnameStr,lnameStr,emailStr,phoneStr,addrStr,cityStr,countryStr;
    String zipStr,state_name,state_id,shipping_title;
    /**
     * stripeToken is set in the Stripe token callback and read by PostOrderDetails in the
     * background.
     */
    String clientId,customerId,slcId,stripeToken;
    /**
     * couponStr holds the last code sent to the server; the coupon text watcher compares the
     * field's contents against it.
     */
    String productsStr="",shippingStr="",shipping_cost,couponStr="";
    /**
     * Dollar amounts recomputed by setPaymentValues; taxPerc is a fraction, e.g. 0.08, not a
     * percentage.
     */
    float sub_total=0,total_amount=0,shippingAmount=0,taxAmount=0,taxPerc=0;
    /**
     * perc keeps the server's raw percentage text for the tax label, and publishableKey is needed
     * before any card token can be made.
     */
    String perc,shipVal, publishableKey,cardExpMonthStr,cardExpYearStr,cardCVVStr;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_checkout);
        ctx=this;
        // Keeps the keyboard closed when the screen opens, even though it has text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        customerId=Globals.loadPreferences(ctx,"customer_id");
        slcId=Globals.loadPreferences(ctx,"slc_id");
        clientId=Globals.loadPreferences(ctx,"client_id");
        // Registered so that a successful order can close this screen together with the others in
        // that list.
        Globals.savedActivities.add(CartCheckout.this);
        
        ((Header)findViewById(R.id.header)).setActivityAndTitle(CartCheckout.this,"CHECKOUT");
        // The stored product text is sent with the order exactly as loaded.
        productsStr=Globals.loadPreferences(ctx,"productsobj");
        
        subTotal=(TextView)findViewById(R.id.cartAmount);
        shipping=(TextView)findViewById(R.id.shippingAmount);
        applyBtn=(TextView)findViewById(R.id.apply);
        promocodeStatus=(TextView)findViewById(R.id.promocode_status);
        tax=(TextView)findViewById(R.id.tax);
        totalAmount=(TextView)findViewById(R.id.total);
        cardNum=(EditText)findViewById(R.id.cardNum);
        cardExpiryMonth=(EditText)findViewById(R.id.cardExp_month);
        cardExpiryYear=(EditText)findViewById(R.id.cardExp_year);
        coupon=(EditText)findViewById(R.id.promoCode);
        cardCvv=(EditText)findViewById(R.id.cardCode);
        checkout=(Button)findViewById(R.id.checkout);
        
        fnameStr=Globals.loadPreferences(ctx,"fname");
        lnameStr=Globals.loadPreferences(ctx,"lname");
        emailStr=Globals.loadPreferences(ctx,"email");
        phoneStr=Globals.loadPreferences(ctx,"phone");
        addrStr=Globals.loadPreferences(ctx,"address");
        cityStr=Globals.loadPreferences(ctx,"city");
        countryStr=Globals.loadPreferences(ctx,"country");
        zipStr=Globals.loadPreferences(ctx,"zip");
        state_name=Globals.loadPreferences(ctx,"state_name");
        state_id=Globals.loadPreferences(ctx,"state_id");
        shipping_title=Globals.loadPreferences(ctx,"shipping_title") ;
        shipping_cost=Globals.loadPreferences(ctx,"shipping_cost") ;
        
        try
        {
            JSONObject shipObj=new JSONObject();
            shipObj.put("firstname",fnameStr);
            shipObj.put("lastname",lnameStr);
            shipObj.put("country_id","1");
            shipObj.put("zone_id","1");
            shipObj.put("zone",countryStr);
            shipObj.put("address_1",addrStr);
            shipObj.put("city",cityStr);
            shipObj.put("country",countryStr);
            shipObj.put("postcode",zipStr);
            // JSONObject.put replaces an existing key, so zone_id and zone end up holding state_id
            // and state_name rather than the values set above.
            shipObj.put("zone_id",state_id);
            shipObj.put("zone",state_name);
            
            JSONObject shipping=new JSONObject();
            shipping.put("shipping_address",shipObj);
            shippingStr=shipping.toString();
            
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        checkout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cardNumStr=cardNum.getText().toString();
                
                cardExpMonthStr=cardExpiryMonth.getText().toString();
                cardExpYearStr=cardExpiryYear.getText().toString();
                cardCVVStr=cardCvv.getText().toString();
                
                // Normalizes the typed expiry, e.g. month "5" becomes "05" and a two-digit year
                // gets "20" in front, so it can match the MM/YYYY pattern below.
                if(cardExpMonthStr.length()==1)
                    cardExpMonthStr="0"+cardExpMonthStr;
                if(cardExpYearStr.length()==2)
                    cardExpYearStr="20"+cardExpYearStr;
                
                // Writes the padded values back so the fields show what will be checked and sent.
                cardExpiryMonth.setText(cardExpMonthStr);
                cardExpiryYear.setText(cardExpYearStr);
                
                cardExpStr=cardExpMonthStr+"/"+cardExpYearStr;
                // Checks run in order and only the first failing one shows a message; a
                // three-digit year or a one-digit month not covered above fails the pattern.
                if(cardNumStr.length()==0)
                    Toast.makeText(getApplicationContext(),"Please enter card number",Toast.LENGTH_SHORT).show();
                else if(cardExpStr.length()==0 || !cardExpStr.matches("([0-9]{2})/([0-9]{4})"))
                    Toast.makeText(getApplicationContext(),"Please enter valid card expiry date",Toast.LENGTH_SHORT).show();
                else if(cardCVVStr.length()<3 || cardCVVStr.length()>4)
                    Toast.makeText(getApplicationContext(),"Please enter valid cvv",Toast.LENGTH_SHORT).show();
                else
                {
                    // Reads cardNumStr, cardExpStr and cardCVVStr, which this handler has just
                    // set.
                    doStripePayment();
                }
            }
        });
        
        applyBtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Stored before the task starts because GetPromoCode reads couponStr in the
                // background.
                couponStr=coupon.getText().toString().trim();
                new GetPromoCode().execute();
            }
        });
        
        coupon.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String coupStr=coupon.getText().toString().trim();
                // Clears the status text only once the field differs from the code last sent, so
                // retyping the same code keeps it.
                if(!couponStr.equals(coupStr))
                    promocodeStatus.setText("");
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {}
        });
        
        // Started after all listeners are set; its dialog below cannot be cancelled, which blocks
        // the screen until the tax rate and key arrive.
        new GetPaymentInfo().execute();
    }
    
    class GetPaymentInfo extends AsyncTask<Void, String, String>
    {
        
        ProgressDialog pd;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pd=new ProgressDialog(ctx);
            pd.setMessage("Loading..");
            pd.setCancelable(false);
            pd.show();
        }
        
        @Override
        protected String doInBackground(Void... arg0)
        {
            return ServerMethod.getSourceCode(Globals.PROD_URL_PAYMENT_INFO);
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            pd.dismiss();
            try
            {
                Log.d("MainActivity","onPostExecute: "+result);
                JSONObject mainObj=new JSONObject(result);
                perc=mainObj.getString("tax_value");
                shipVal=mainObj.getString("shipping");
                // Empty strings become "0" because Float.parseFloat throws on an empty string.
                if(shipVal.length()==0)
                    shipVal="0";
                if(perc.length()==0)
                    perc="0";
                publishableKey=mainObj.getString("publishable_key");
                Log.d("MainActivity","onPostExecute: "+publishableKey);
                // The server sends a percentage, e.g. "8" becomes 0.08.
                taxPerc=Float.parseFloat(perc)/100.0f;
                // Shipping comes from the stored shipping_cost preference chosen earlier, not from
                // the response.
                shippingAmount=Float.parseFloat(shipping_cost);
                
                // No discount, so the first display shows the cart total as is.
                setPaymentValues(0,"",0);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Globals.showAlertAndGoBack(ctx,"","Error. Please try again later",false);
            }
        }
    }
    
    /**
     * Recomputes every amount from the current cart. op "P" treats discount as a percentage; op
     * "F" treats it as a fixed dollar amount that applies only when the cart reaches minAmt. Any
     * other op, or a discount of 0 or less, leaves the cart total unchanged.
     */
    void setPaymentValues(float discount,String op,float minAmt)
    {
        
        // Starts again from the cart total on each call, so applying a second coupon replaces the
        // first instead of adding to it.
        sub_total=Globals.getTotalPrice();
        if(discount>0)
        {
            if(op.equalsIgnoreCase("P"))
            {
                // E.g. 80 with discount 10 gives 80 - 0.10 * 80 = 72.
                sub_total=sub_total-(discount/100)*sub_total;
            } else if(op.equalsIgnoreCase("F"))
            {
                // E.g. with a minimum of 50, a cart of 80 with discount 10 drops to 70, while a
                // cart of 40 stays at 40.
                if(sub_total>=minAmt)
                    sub_total=sub_total-discount;
            }
        }
        // Tax is taken on the discounted amount: 72 at 0.08 gives 5.76, so the total is 72 +
        // shipping + 5.76.
        taxAmount=taxPerc*sub_total;
        
        total_amount=sub_total+shippingAmount+taxAmount;
        
        subTotal.setText(String.format("CART AMOUNT: $%.2f",sub_total));
        shipping.setText(String.format("SHIPPING COST:\n("+shipping_title+")  $%.2f",shippingAmount));
        // Shows the raw percentage text, e.g. "TAX(8%): $5.76".
        tax.setText("TAX("+perc+"%): "+String.format(" $%.2f",taxAmount));
        totalAmount.setText(String.format("Checkout Amount:  $%.2f",total_amount));
    }
    
    class GetPromoCode extends AsyncTask<Void, String, String>
    {
        
        ProgressDialog pd;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pd=new ProgressDialog(ctx);
            pd.setMessage("");
            pd.show();
        }
        
        @Override
        protected String doInBackground(Void... arg0)
        {
            // Uri.encode escapes the code so characters such as spaces or "&" cannot break the
            // query string.
            return ServerMethod.getSourceCode(Globals.PROD_COUPON+"&coupon="+Uri.encode(couponStr));
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            pd.dismiss();
            try
            {
                JSONObject mainObj=new JSONObject(result);
                int status=mainObj.getInt("status");
                // Any status other than 1 shows the server's error text, and the amounts on screen
                // stay as they were.
                if(status==1)
                {
                    promocodeStatus.setTextColor(Color.GREEN);
                    promocodeStatus.setText("Promocode applied successfully.");
                    JSONObject couponObj=mainObj.getJSONObject("coupon_info");
                    String op=couponObj.getString("type");
                    // Both numbers arrive as strings and are parsed before being passed to
                    // setPaymentValues.
                    float discount=Float.parseFloat(couponObj.getString("discount"));
                    float minAmt=Float.parseFloat(couponObj.getString("total"));
                    setPaymentValues(discount,op,minAmt);
                    // setPaymentValues takes no fixed discount from a cart below the coupon's minimum
                    if(op.equalsIgnoreCase("F") && Globals.getTotalPrice()<minAmt)
                    {
                        promocodeStatus.setTextColor(Color.RED);
                        promocodeStatus.setText(String.format("Promocode needs a cart amount of $%.2f or more.",minAmt));
                    }
                    
                } else
                {
                    promocodeStatus.setTextColor(Color.RED);
                    promocodeStatus.setText(mainObj.getString("error"));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Globals.showAlert(ctx,"","Error occured, Please try again later..");
            }
        }
    }
    
    /**
     * Turns the normalized card fields into a Stripe Card, checks it locally, and only when that
     * check passes asks Stripe for a token; the order is posted from the success callback. A card
     * that fails the local check never reaches the network.
     */
    void doStripePayment()
    {
        // Converts the total to cents by truncating, e.g. 12.5 becomes 1250.
        stripeCentsAmt=(int)(total_amount*100);
        String[] expStr=cardExpStr.split("/");
        // Parsing cannot fail here because the checkout handler only calls this after cardExpStr
        // has matched two digits, "/", and four digits.
        int month=Integer.parseInt(expStr[0]),year=Integer.parseInt(expStr[1]);
        final ProgressDialog pd=new ProgressDialog(ctx);
        pd.setMessage("Please wait..");
        Stripe stripe=new Stripe(ctx,publishableKey);
        Card cardDetail=new Card(cardNumStr,month,year,cardCVVStr);
        boolean validation=cardDetail.validateCard();
        if(validation)
        {
            pd.show();
            // The result arrives later through the callback, so the dialog is dismissed there and
            // not in this method.
            stripe.createToken(cardDetail,new TokenCallback()
            {
                @Override
                public void onSuccess(Token token)
                {
                    pd.dismiss();
                    stripeToken=token.getId();
                    // The order is posted only once a token exists, since PostOrderDetails sends
                    // stripeToken.
                    new PostOrderDetails().execute();
                }
                
                @Override
                public void onError(Exception error)
                {
                    pd.dismiss();
                    Globals.showAlert(ctx,"Validation Error",error.getLocalizedMessage());
                }
            });
        } else
            Globals.showAlert(ctx,"Invalid Details","Card details are invalid. Enter valid data");
    }
    
    int stripeCentsAmt;
    String transactionID="";
    
    class GetTransaction extends AsyncTask<Void, String, String>
    {
        
        ProgressDialog pd;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pd=new ProgressDialog(ctx);
            pd.show();
        }
        
        @Override
        protected String doInBackground(Void... arg0)
        {
            return ServerMethod.doStripePayment(Globals.PROD_URL_PAYMENT,stripeToken,stripeCentsAmt+"");
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            pd.dismiss();
            try
            {
                JSONObject mainObj=new JSONObject(result);
                boolean status=mainObj.getBoolean("status");
                if(status)
                {
                    transactionID=mainObj.getString("transaction_id");
                } else
                {
                    Globals.showAlert(ctx,"",mainObj.getString("msg"));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Globals.showAlert(ctx,"","Error occured, Please try again later..");
            }
        }
    }
    
    // Base64-encodes and reverses the string five times
    String encryptCard(String str)
    {
        
        String encryText=str;
        for(int i=0;i<5;i++)
        {
            String encodedStr=Globals.base64Encode(encryText);
            StringBuffer sb=new StringBuffer(encodedStr);
            encryText=sb.reverse().toString();
        }
        return encryText;
    }
    
    private String getStringFromDate()
    {
        SimpleDateFormat sdf=new SimpleDateFormat("MMM dd, yyyy hh:mm a",Locale.US);
        return sdf.format(new Date());
    }
    
    class PostOrderDetails extends AsyncTask<Void, String, String>
    {
        
        ProgressDialog pd;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pd=new ProgressDialog(ctx);
            pd.show();
        }
        
        @Override
        protected String doInBackground(Void... arg0)
        {
            // The amounts go as Java float text, e.g. 72.0 is sent as "72.0", not as a two-decimal
            // string.
            String result=ServerMethod.postOrder(Globals.PROD_ORDER,total_amount+"",clientId,Globals.SALON_ID+"",slcId,
                    fnameStr, lnameStr, emailStr, phoneStr, productsStr,shippingStr,total_amount+"",taxAmount+"",
                    taxAmount+"",shippingAmount+"",sub_total+"",stripeToken,shipping_title);
            Log.d("MainActivity","doInBackground: "+result);
            return result;
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            pd.dismiss();
            try
            {
                JSONObject mainObj=new JSONObject(result);
                Log.d("MainActivity","onPostExecute: "+result);
                boolean status=mainObj.getBoolean("status");
                if(status)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle("");
                    builder.setMessage("your Order with ID#"+mainObj.getString("order_id")+" has been sent to the store. You will be notified when the order is updated.");
                    builder.setNeutralButton("OK",new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Empties the cart, then finishes every registered activity, including
                            // this one, which was added in onCreate.
                            Globals.cartList.clear();
                            try
                            {
                                for(Activity actV:Globals.savedActivities)
                                {
                                    actV.finish();
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                    try
                    {
                        // Showing the dialog is wrapped in try/catch, so a failure to show it is
                        // silently ignored.
                        builder.create().show();
                    }
                    catch(Exception e){}
                } else
                {
                    // Any false status gets the same generic message, whatever the server
                    // returned.
                    Globals.showAlert(ctx,"","Please try again later");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Globals.showAlert(ctx,"","Please try again later");
            }
        }
    }
}
