/*
 * Wraps all server access in static helpers that never throw. doPost returns "" on any failure,
 * and JsonParse returns "error", so callers only compare strings. doImage returns null, and the
 * alert helpers show an OK-only dialog.
 */
package app.Rennomex.network;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.Cydalin.featured;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's link to its API server: form posts, reading one key of a JSON reply, fetching pictures
 * and the alerts the screens show.
 */
public class network {

	/**
	 * Posts the fields as a UTF-8 form and returns the reply body. Any failure gives "", which the
	 * callers treat as a network error.
	 */
	public static String doPost(String url, Map<String, String> params) {
		// Kept outside the try so that the finally block can disconnect even after a failure.
		HttpURLConnection con = null;
		try {
			StringBuilder body = new StringBuilder();
			// Example: {action=41, uid=null} becomes "action=41&uid=", in the map's iteration
			// order, with each key and value URL-encoded as UTF-8.
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (body.length() > 0)
					body.append('&');
				String value = e.getValue() == null ? "" : e.getValue();
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
			con = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each time out after 10 s, and the timeout exception ends in the
			// catch block, giving "".
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = con.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();
			// Any status other than 200 is treated the same as a network failure.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			InputStream is = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads 4 KB chunks until end of stream, then decodes the whole body once, so a
			// multi-byte UTF-8 character split across chunks is not broken.
			for (int n; (n = is.read(buf)) != -1;)
				bos.write(buf, 0, n);
			is.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			Log.d("network", "doPost " + url + ": " + e);
			return "";
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	/**
	 * Returns the value of key in the JSON object json, or "error" when the reply can't give it.
	 */
	public static String JsonParse(String json, String key) {
		try {
			// getString turns a number into text, so a numeric 0 in the reply compares equal to
			// "0".
			return new JSONObject(json).getString(key);
		} catch (Exception e) {
			return "error";
		}
	}

	/** Fetches a picture; null when it can't be had. */
	public static Bitmap doImage(String url) {
		try {
			InputStream is = new URL(url).openStream();
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			return bmp;
		} catch (Exception e) {
			Log.d("network", "doImage " + url + ": " + e);
			return null;
		}
	}

	public static void showNetworkAlert(Context context) {
		// Passes to featured, so the network alert looks the same everywhere.
		featured.showNetworkAlert(context);
	}

	public static void showNoTitleAlert(String message, Context context) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).create().show();
	}

	public static void showAlert(String title, String message, Context context) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).create().show();
	}
}
