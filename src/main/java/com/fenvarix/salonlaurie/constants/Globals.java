package com.fenvarix.salonlaurie.constants;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.fenvarix.salonlaurie.products.ProductObj;
import com.fenvarix.utilslib.Utils;

import java.util.ArrayList;

/**
 * App-wide constants, the shopping cart, saved preferences and alert helpers.
 */
public class Globals {

	/**
	 * The salon server's base address. The system property "salon.server" points the app at
	 * another server, e.g. the stand-in on this machine.
	 */
	public static String SERVER = System.getProperty("salon.server", "http://dev.shop.example/store/");
	public static String API = SERVER + "index.php?route=api/";
	// The folder that product thumbnails are taken from.
	public static String STORE_IMAGES = SERVER + "image/";

	public static String STORE_CATEGORIES = API + "categories";
	public static String STORE_SUB_CATEGORIES = API + "subcategories";
	public static String STORE_PRODUCTS = API + "products";
	public static String STORE_PRODUCTS_DETAILS = API + "product";
	public static String PROD_STATE = API + "states";
	public static String PROD_SHIP_CHARGES = API + "shipping";
	public static String PROD_URL_PAYMENT_INFO = API + "paymentinfo";
	public static String PROD_URL_PAYMENT = API + "payment";
	public static String PROD_COUPON = API + "coupon";
	public static String PROD_ORDER = API + "order";
	public static String URL_PROD_ORDERS = API + "orders";
	public static String PROD_LOGIN = API + "login";
	public static String REFERRALS_SLC_USERS = API + "referrals";
	public static String REFERRAL_REWARDS_SLC_USERS = API + "rewards";

	public static int SALON_ID = 1;
	public static String SALON_NAME = "Salon Laurie";
	public static String PLAY_STORE_SHARE = "https://play.google.com/store/apps/details?id=";
	public static String Specials_Title = "", Specials_Desc = "", Special_Image = "";

	/**
	 * 4 when the login screen was opened from the cart, so that login goes on to shipping details.
	 */
	public static int LOGIN_TYPE = 0;

	/**
	 * Null until the first product is added.
	 */
	public static ArrayList<ProductObj> cartList;

	/**
	 * Shop screens, closed together once an order is placed.
	 */
	public static ArrayList<Activity> savedActivities = new ArrayList<Activity>();

	public static void addToCart(ProductObj product) {
		if (cartList == null) {
			cartList = new ArrayList<ProductObj>();
		}
		cartList.add(product);
	}

	public static void deleteProductAtIndex(int index) {
		cartList.remove(index);
	}

	public static float getTotalPrice() {
		float total = 0;
		for (ProductObj product : cartList) {
			total += product.getPrice() * product.getQuantity();
		}
		return total;
	}

	public static float getTotalweight() {
		float total = 0;
		for (ProductObj product : cartList) {
			total += product.getWeight() * product.getQuantity();
		}
		return total;
	}

	static SharedPreferences preferences(Context ctx) {
		return ctx.getSharedPreferences("salonlaurie", Context.MODE_PRIVATE);
	}

	public static void savePreferences(Context ctx, String key, String value) {
		preferences(ctx).edit().putString(key, value).apply();
	}

	/**
	 * A key never saved reads as "".
	 */
	public static String loadPreferences(Context ctx, String key) {
		return preferences(ctx).getString(key, "");
	}

	public static void showAlert(Context ctx, String title, String message) {
		Utils.showIosAlert((Activity) ctx, title, message);
	}

	/**
	 * OK closes the screen.
	 */
	public static void showAlertAndGoBack(Context ctx, String title, String message) {
		Utils.showIosAlertAndGoBack((Activity) ctx, title, message);
	}

	public static void showAlertAndGoBack(Context ctx, String title, String message, boolean cancelable) {
		Utils.showIosAlertAndGoBack((Activity) ctx, title, message).setCancelable(cancelable);
	}

	public static void log(Context ctx, String message) {
		Log.d("MainActivity", message);
	}

	public static String base64Encode(String str) {
		return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
	}
}
