/*
 * Sends each salon request through one helper that opens an HTTP connection, posts the given
 * fields as a URL-encoded form (or sends a GET when there are none) and reads the whole answer as
 * UTF-8 text. The public methods only fix the form field names and their order. Any failure, such
 * as a bad address, a timeout or an error status, is logged and becomes an empty string, so
 * callers must treat "" as a failed request.
 */
package com.fenvarix.salonlaurie;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Requests to the salon server. Each returns the answer's body, or "" when the request fails.
 */
public class ServerMethod {

	public static String getSourceCode(String url) {
		return request(url);
	}

	public static String getShippingCharges(String url, String zoneId, String postcode) {
		return request(url, "zone_id", zoneId, "postcode", postcode);
	}

	public static String postOrder(String url, String amount, String clientId, String salonId, String slcId,
			String firstname, String lastname, String email, String telephone, String products, String shipping,
			String total, String tax, String taxValue, String shippingCost, String subTotal, String token,
			String shippingMethod) {
		return request(url, "amount", amount, "client_id", clientId, "salon_id", salonId, "slc_id", slcId,
				"firstname", firstname, "lastname", lastname, "email", email, "telephone", telephone,
				"products", products, "shipping", shipping, "total", total, "tax", tax, "tax_value", taxValue,
				"shipping_cost", shippingCost, "sub_total", subTotal, "token", token,
				"shipping_method", shippingMethod);
	}

	public static String getOrdersList(String url, String salonId, String slcId) {
		return request(url, "salon_id", salonId, "slc_id", slcId);
	}

	public static String getClientRefInfo(Context ctx, String url, String slcId, String clientId) {
		return request(url, "slc_id", slcId, "client_id", clientId);
	}

	public static String doStripePayment(String url, String token, String cents) {
		return request(url, "token", token, "amount", cents);
	}

	public static String getLogin(String url, String email, String password) {
		return request(url, "email", email, "password", password);
	}

	/**
	 * A GET without fields, else a form POST of the name, value pairs.
	 */
	private static String request(String url, String... fields) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// 15 s to connect and 30 s to read; going over either one throws, and the request
			// returns "".
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (fields.length > 0) {
				StringBuilder form = new StringBuilder();
				// Fields come in name, value pairs, so i steps by two. For example, zone_id "12"
				// and postcode "A B" build zone_id=12&postcode=A+B. Only the values are encoded,
				// and a null value is sent as empty.
				for (int i = 0; i < fields.length; i += 2) {
					form.append(i == 0 ? "" : "&").append(fields[i]).append("=")
							.append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
				}
				// Turning on output makes the connection send a POST that carries the form body.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			// For an error status the connection throws here, which also ends in the empty result.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.d("MainActivity", "request failed: " + url + " " + e);
			return "";
		}
	}
}
