/*
 * Shows the shopping cart as a list: each row displays one product's image, name, description,
 * price and quantity. The row's plus and minus buttons change that product's quantity in place and
 * then call CartList's static refresh methods so the totals and weight shown elsewhere update. The
 * delete button asks for confirmation first, then removes the item from Globals.cartList and
 * redraws the list.
 */
package com.fenvarix.salonlaurie.products;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.salonlaurie.R;
import com.fenvarix.salonlaurie.constants.Globals;
import com.fenvarix.salonlaurie.customviews.CustomDialog;

import java.util.ArrayList;

public class CartAdapter extends BaseAdapter
{
    private Activity activity;
    private LayoutInflater inflater;
    
    /**
     * Kept by reference, not copied, so getCount, getItem and getView always read the list's
     * current contents.
     */
    ArrayList<ProductObj> prodList;
    public CartAdapter(Activity a, ArrayList<ProductObj> d)
    {
        activity = a;
        prodList = d;
        inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getCount()
    {
    	return prodList.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return prodList.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // The id is just the row index, so after a removal every later row gets a new id.
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View vi=convertView;
        // A recycled row is reused as is, so every widget below is rebound on each call. That
        // includes the click listeners, which replace the old ones so a reused row never acts on
        // the product it showed before.
        if(convertView==null)
            vi = inflater.inflate(R.layout.product_cart_new, null);
        
        // Final so the click listeners below can use this row's product after getView returns.
        final ProductObj obj=prodList.get(position);
        final TextView title=(TextView)vi.findViewById(R.id.title); // title
        final TextView varient=(TextView)vi.findViewById(R.id.varient);
        final TextView price=(TextView)vi.findViewById(R.id.price); // price
        final TextView quantity=(TextView)vi.findViewById(R.id.quantity);
        
        final ImageView delete=(ImageView)vi.findViewById(R.id.delete);
        ImageView img = (ImageView)vi.findViewById(R.id.image); // thumb image
        ImageView addView = (ImageView)vi.findViewById(R.id.adding);
        ImageView subView = (ImageView)vi.findViewById(R.id.subing);
        Picasso.get().load(obj.getImage1())
                .placeholder(R.drawable.loading_icon)
                .into(img);
        title.setText(obj.getName());
        varient.setText(obj.getDesc());
        // Two decimals, e.g. a price of 4.5 shows as "$4.50".
        price.setText(String.format("Products price: $%.2f", obj.getPrice()));
        quantity.setText(obj.getQuantity()+"");
        
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes the shared ProductObj itself, so the refresh calls below see the new
                // quantity without any copy being updated.
                obj.setQuantity(obj.getQuantity()+1);
                quantity.setText(""+obj.getQuantity());
                CartList.refreshTotalView();
                CartList.refreshTotalWeight();
            }
        });
        
        subView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // quantity never drops below one
                if(obj.getQuantity()>1)
                    obj.setQuantity(obj.getQuantity()-1);
                // At quantity 1 a tap still redraws and refreshes the totals, but the values stay
                // the same.
                quantity.setText(""+obj.getQuantity());
                CartList.refreshTotalView();
                CartList.refreshTotalWeight();
            }
        });
        
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomDialog(activity).message("Are you sure you want to delete this item from the cart?").title("Delete").positiveButton("Yes", new CustomDialog.OnPositiveButtonClick() {
                    @Override
                    public void positiveButtonClick(CustomDialog dialog)
                    {
                        // Uses the position from when this row was bound; notifyDataSetChanged
                        // then rebinds the rows, so the rows after it get their new positions.
                        Globals.cartList.remove(position);
                        notifyDataSetChanged();
                        CartList.refreshTotalView();
                        CartList.refreshTotalWeight();
                    }
                    
                }).negativeButton("No", new CustomDialog.OnNegativeButtonClick() {
                    
                    @Override
                    public void negativeButtonClick(CustomDialog dialog)
                    {
                    
                    }
                    
                }).show();
            }
        });
        return vi;
    }
}
