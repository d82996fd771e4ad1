/*
 * Provides a reusable title bar view that inflates the header2 layout and wires its back, info,
 * cart, directions and share controls to a host activity. The host must hand itself in through
 * setActivity or setActivityAndTitle before any control is tapped, because every click handler
 * goes through mActivity. setActivityAndTitle also decides which buttons show, based on the host's
 * class. Sharing runs on a new thread. On SpecialsImage and Staff2 screens it starts
 * DownloadImageTask, which fetches a picture with getBitmapFromURL, writes it with saveBitmapImage
 * and offers it as an image share. Other screens share plain text built from Globals.
 */
package com.fenvarix.salonlaurie.header;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvarix.salonlaurie.ContactUs;
import com.fenvarix.salonlaurie.DirectionsHome;
import com.fenvarix.salonlaurie.R;
import com.fenvarix.salonlaurie.SpaHome;
import com.fenvarix.salonlaurie.Staff2;
import com.fenvarix.salonlaurie.constants.Globals;
import com.fenvarix.salonlaurie.modules.SpecialsDesc;
import com.fenvarix.salonlaurie.modules.SpecialsImage;
import com.fenvarix.salonlaurie.products.CartList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Header2 extends LinearLayout {

    String _mClassName;
    private ImageView share;
    private LinearLayout back;
    private Activity mActivity;
    private ImageView info, cart_image, directions;
    /**
     * Kept public so host screens can set the title, cart count and right-side texts directly
     * after setup.
     */
    public TextView title, rightText, rightText2,cartcount;
    Uri screenshotUri;
    String urlimage;

    @SuppressWarnings("deprecation")
    public Header2(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the layout's children children of the header, which is what
        // lets the findViewById calls below resolve them.
        li.inflate(R.layout.header2, this, true);

        back = (LinearLayout) findViewById(R.id.abt_back);
        info = (ImageView) findViewById(R.id.abt_info);
        title = (TextView) findViewById(R.id.title);
        rightText = (TextView) findViewById(R.id.rightText);
        rightText2 = (TextView) findViewById(R.id.rightText2);
        cartcount = (TextView) findViewById(R.id.cart_count);
        share = (ImageView) findViewById(R.id.shareimage);
        cart_image = (ImageView) findViewById(R.id.cart);
        directions = (ImageView) findViewById(R.id.footer_directions);

        // Back closes the host activity rather than navigating to a fixed screen.
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        directions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                directions();
            }
        });

        info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening ContactUs is skipped when the host already is ContactUs, so repeated
                // taps do not stack copies of it.
                if (!mActivity.getClass().equals(ContactUs.class)) {
                    Intent intent = new Intent(mActivity, ContactUs.class);
                    mActivity.startActivity(intent);
                }
            }
        });

        cart_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, CartList.class);
                mActivity.startActivity(intent);
            }
        });

        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share work runs on a new thread, so DownloadImageTask is started from that
                // thread and its callbacks post dialog work back to the UI thread.
                Thread shareObj = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Image screens share a downloaded picture, and every other screen shares
                        // text only.
                        if (mActivity.getClass().equals(SpecialsImage.class) || mActivity.getClass().equals(Staff2.class)) {
                            new DownloadImageTask().execute();
                        } else {
                            Intent share = new Intent(Intent.ACTION_SEND);
                            // NEW_TASK is set on the share intent.
                            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            share.putExtra(Intent.EXTRA_SUBJECT, "Check out the " + Globals.SALON_NAME + " special!");
                            if (isKindleFire()) {
                                share.putExtra(Intent.EXTRA_TEXT, "Check out the " + Globals.SALON_NAME + " special!\n\n" + Globals.Specials_Title + "\n" + Globals.Specials_Desc + "\n\n" + Globals.PLAY_STORE_SHARE
                                        + mActivity.getPackageName());
                            } else {
                                share.putExtra(Intent.EXTRA_TEXT, "Check out the " + Globals.SALON_NAME + " special!\n\n" + Globals.Specials_Title + "\n" + Globals.Specials_Desc + "\n\n" + Globals.PLAY_STORE_SHARE
                                        + mActivity.getPackageName());
                            }
                            share.setType("text/plain");
                            mActivity.startActivity(Intent
                                    .createChooser(share, "Send email using"));

                        }
                    }
                });
                shareObj.start();

            }
        });
    }

    /**
     * Returns true only when Build.MANUFACTURER exactly matches a fixed, case-sensitive string;
     * directions() uses this to pick its URL scheme.
     */
    public static boolean isKindleFire() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer.equals("Amazon");
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * This is the usual setup call: it stores the host, fills the title and cart count, and then
     * sets button visibility by host class.
     */
    public void setActivityAndTitle(Activity activity, String titleTxt,String cartcount_text) {
        mActivity = activity;
        title.setText(titleTxt);
        cartcount.setText(cartcount_text);
        enableButtons();

    }

    /**
     * Swaps the info icon for the first right-side text. Callers get the view back so they can set
     * its text or listener.
     */
    public TextView getRightTextView() {
        info.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        return rightText;

    }

    /**
     * Works like getRightTextView, but for the second right-side text.
     */
    public TextView getRightTextView2() {
        info.setVisibility(View.GONE);
        rightText2.setVisibility(View.VISIBLE);
        return rightText2;

    }

    /**
     * Builds a "lat,lon" query from the static coordinates on SpaHome. For example, lat 40.1 and
     * lon -75.2 give "google.navigation:q=40.1,-75.2", and on the matched manufacturer a web maps
     * URL with the same query is used instead.
     */
    void directions() {
        String latLon = SpaHome.lat + "," + SpaHome.lon;
        String url = "google.navigation:q=" + latLon;
        if (isKindleFire()) {
            url = "http://maps.google.com/?q=" + latLon;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mActivity.startActivity(intent);
    }

    /**
     * Staff and specials screens get share in place of info. ContactUs hides both, but INVISIBLE
     * keeps their space so the title does not shift. DirectionsHome shows the directions icon, and
     * every other screen shows info without share.
     */
    void enableButtons() {

        if (mActivity.getClass().equals(Staff2.class) ||
                mActivity.getClass().equals(SpecialsDesc.class) || mActivity.getClass().equals(SpecialsImage.class)) {
            info.setVisibility(View.GONE);
            share.setVisibility(View.VISIBLE);
        } else {
            if (mActivity.getClass().equals(ContactUs.class)) {
                info.setVisibility(View.INVISIBLE);
                share.setVisibility(View.INVISIBLE);
            } else if (mActivity.getClass().equals(DirectionsHome.class)) {
                directions.setVisibility(View.VISIBLE);
                share.setVisibility(View.INVISIBLE);
                info.setVisibility(View.GONE);
            } else {
                info.setVisibility(View.VISIBLE);
                share.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Started with no arguments, so doInBackground ignores urls and picks its image source from
     * the host's class.
     */
    class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the thread that called execute, which here is the share worker
            // thread, so the dialog is created on the UI thread instead.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pd = new ProgressDialog(mActivity);
                    pd.setMessage("Please wait..");
                    // Exceptions from show are swallowed so that a dialog which cannot be shown
                    // does not stop the download.
                    try {
                        pd.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        protected Bitmap doInBackground(String... urls) {
            if (mActivity.getClass().equals(Staff2.class)) {
                // Without a selected staff entry there is nothing to fetch, and a null bitmap
                // means nothing is shared.
                if (Staff2.staff2Obj != null) {

                    return getBitmapFromURL(Staff2.staff2Obj.getImage());
                } else {
                    return null;
                }
            } else {
                return getBitmapFromURL(Globals.Special_Image);
            }
        }


        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // pd is assigned inside a posted runnable, so the null check covers the case where
            // that runnable has not run yet.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pd != null) {
                        pd.dismiss();
                    }
                }
            });
            // A null result means the download or decode failed; in that case only the dialog is
            // dismissed and no share is offered.
            if (result != null) {
                Uri uri = saveBitmapImage(result);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // The staff share text points to the staff member's page URL, and the specials
                // share reuses the same text as the text-only share.
                if (mActivity.getClass().equals(Staff2.class)) {
                    intent.putExtra(Intent.EXTRA_SUBJECT,
                            getResources().getString(R.string.app_name)
                                    + " share message");
                    intent.putExtra(Intent.EXTRA_TEXT, "Hi,"
                            + "\nYou can view the page of "
                            + Staff2.staff2Obj.getName() + " at "
                            + getResources().getString(R.string.app_name)
                            + "\n\n" + Staff2.staff2Obj.getUrl());
                } else {
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Check out the " + Globals.SALON_NAME + " special!");
                    if (isKindleFire()) {
                        intent.putExtra(Intent.EXTRA_TEXT, "Check out the " + Globals.SALON_NAME + " special!\n\n" + Globals.Specials_Title + "\n" + Globals.Specials_Desc + "\n\n" + Globals.PLAY_STORE_SHARE
                                + mActivity.getPackageName());
                    } else {
                        intent.putExtra(Intent.EXTRA_TEXT, "Check out the " + Globals.SALON_NAME + " special!\n\n" + Globals.Specials_Title + "\n" + Globals.Specials_Desc + "\n\n" + Globals.PLAY_STORE_SHARE
                                + mActivity.getPackageName());
                    }

                }
                intent.setType("image/png");
                mActivity.startActivity(Intent.createChooser(intent,
                        "Send mail..."));
            }

        }
    }

    /**
     * Always writes to <external storage>/special/image.jpg, so each share replaces the previous
     * file. Null when the file cannot be written.
     */
    private Uri saveBitmapImage(Bitmap bitmap) {
        File file = null;
        String filename = "image.jpg";
        String s = Environment.getExternalStorageDirectory().toString();
        file = new File(s + "/special");
        // The return value is ignored, so an existing directory is fine; any real write failure
        // shows up when the stream is opened below.
        file.mkdirs();
        file = new File(file, filename);
        // The old copy is removed before the new image is written.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Encodes the image as JPEG at the highest quality, 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * Blocking network read, so it is only called from doInBackground. Returns null on any
     * IOException, which includes a malformed URL, and BitmapFactory also yields null when the
     * bytes are not a decodable image.
     */
    public Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
