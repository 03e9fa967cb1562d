/*
 * Catches an install broadcast carrying a referrer extra, stores the referrer in default shared
 * preferences and reports the install to the server from a background thread. onReceive reads
 * appid and appkey from manifest metadata, saves the referrer and starts InstallThread. The thread
 * gathers the advertising id and ANDROID_ID, reads the saved referrer back and calls
 * sendInstallInfo. sendInstallInfo posts a JSON payload signed with the MD5 hex of appid, time and
 * key, and sets INSTALL_SEND_STATUS once the server answers code 1000, so later runs skip sending.
 */
package com.fendedex.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FendedexInstallReceiver extends BroadcastReceiver {

	/**
	 * Buffers the whole stream in memory until EOF, then decodes it with the given charset; the
	 * stream is left open for the caller to close.
	 */
	private static String readStream(InputStream iStream, String encode) throws IOException {
		ByteArrayOutputStream oStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len = 0;
		while ((len = iStream.read(buffer)) != -1) {
			oStream.write(buffer, 0, len);
		}

		byte[] byteArray = oStream.toByteArray();
		String result = new String(byteArray, encode);
		return result;
	}

	private static String md5Hex(byte[] data) {
		final String H = "0123456789abcdef";
		char[] sb = new char[32];
		String result = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(data);
			byte[] digest = md5.digest();
			int j = 0;
			// Each digest byte gives two hex chars, high nibble first. For a byte of 0xA5 (int -91
			// after sign extension), (c >>> 4) & 0x0f is 10, giving 'a', and c & 0x0f is 5, giving
			// '5'. The result is null if MD5 is unavailable.
			for (int i = 0; i < 16; i++) {
				int c = digest[i];
				int k = (c >>> 4) & 0x0f;
				sb[j++] = H.charAt(k);
				k = c & 0x0f;
				sb[j++] = H.charAt(k);
			}
			result = new String(sb);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private static JSONObject requestInstall(String jsonvalue) {
		// The TreeMap orders keys, so the body is jsonvalue=...&version=...; a failed POST or an
		// unparseable body yields null.
		Map<String, String> vars = new TreeMap<String, String>(); 
		vars.put("jsonvalue", jsonvalue);
		vars.put("version", "sdkcode.1.1");
		
		String postBody = sendHttpRequestByPost(ServerApi.serverUrl + "install.json", vars);
		if (postBody == null) {
			return null;
		}

		try {
			JSONObject obj = new JSONObject(postBody);
			return obj;
		} catch (JSONException jse) {
			Log.w("GAMESDK", jse);
		}
		return null;
	}
	
	private static void putPref(Context context, String key, String value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	private static String getPref(Context context, String key) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Null when the key has never been stored.
		return settings.getString(key, null);
	}

	private static void sendInstallInfo(String appid, String key, Context context, String aaid,
			String androidID, String install_value) {
		try {
			String installStatus = getPref(context, "INSTALL_SEND_STATUS");
			// Once the flag is "true", every later call returns without touching the network.
			if ("true".equalsIgnoreCase(installStatus)) {
				Log.i("GAMESDK", "INSTALL SENT");
				return;
			}
			
			Log.i("GAMESDK", "receiver rec success send doing:"+context.getPackageName()+" "+aaid+" "+install_value);

			long time = System.currentTimeMillis();

			JSONObject o = new JSONObject();

			o.put("Build.MODE", Build.MODEL);
			o.put("Build.VERSION.SDK_INT", Build.VERSION.SDK_INT);
			o.put("Build.VERSION.RELEASE", Build.VERSION.RELEASE);

			// 获取版本号
			try {
				o.put("APP.VERSION", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				Log.w("GAMESDK", e);
			}

			if (StringUtils.isNotEmpty(aaid)) {
				o.put("aaid", aaid);
			}

			if (StringUtils.isNotEmpty(androidID)) {
				o.put("androidId", androidID);
			}
			if (StringUtils.isNotEmpty(install_value)) {
				o.put("installVal", install_value);
				// The referrer is also kept under INSTALL_VALUE.
				putPref(context, "INSTALL_VALUE", install_value);
			}
			
			o.put("pn", context.getPackageName());
			o.put("time", time);
			o.put("appid", appid);
			// appid, the decimal time and key are concatenated, and the bytes are taken in the
			// platform default charset before hashing.
			o.put("sign", md5Hex((appid + time + key).getBytes()));

			JSONObject jo = requestInstall(o.toString());
			
			// Only code 1000 marks the install as sent; any other reply, null included, leaves the
			// flag unset so the next call sends again.
			if (jo != null && jo.has("code")) {
				int code = jo.getInt("code");
				if (code == 1000) {
					putPref(context, "INSTALL_SEND_STATUS", "true");
				}
			}

		} catch (JSONException e) {
			Log.w("GAMESDK", e);
		}
	}
	
	// check if app key pairs is defined
	private static boolean checkKeys(String appid, String appkey) {
		// Null, empty and whitespace-only values are all rejected.
		if (appid == null || appid.trim().length() == 0) {
			Log.w("GAMESDK", "appid is empty");
			return false;
		}
		if (appkey == null || appkey.trim().length() == 0) {
			Log.w("GAMESDK", "appkey is empty");
			return false;
		}
		return true;
	}
	
	public static String sendHttpRequestByPost(String url, Map<String, String> vars) {
		
		HttpURLConnection connection = null;
		InputStream is = null;
		OutputStream os = null;
		String result = null;
		try {
			Log.d("GAMESDK", url);
			byte[] entityBytes = null;
			// A body is built only for a non-empty map; keys go in as-is, while values are
			// URL-encoded as UTF-8.
			if (vars != null && vars.size() > 0) {
				StringBuffer paramsBuffer = new StringBuffer();
				for (Map.Entry<String, String> entry : vars.entrySet()) {
					if(paramsBuffer.length()>0){
						paramsBuffer.append("&");
					}
					paramsBuffer.append(entry.getKey());
					paramsBuffer.append("=");
					String value = URLEncoder.encode(entry.getValue(), "UTF-8");
					paramsBuffer.append(value);
				}

				entityBytes = paramsBuffer.toString().getBytes();
			}

			Log.w("GAMESDK", "url:"+url+" "+(entityBytes != null ? new String(entityBytes):"null"));
			
			URL uri = new URL(url);
			connection = (HttpURLConnection) uri.openConnection();
			connection.setConnectTimeout(10 * 1000);
			connection.setRequestMethod("POST");
			// Output is enabled only when there is a body; the connect timeout is 10 s and the
			// read timeout 20 s.
			connection.setDoOutput(entityBytes != null);
			connection.setReadTimeout(20 * 1000);
			if (entityBytes != null) {
				os = connection.getOutputStream();
				os.write(entityBytes);
			}

			// Only status 200 produces a result; any other status or an exception leaves it null.
			if (connection.getResponseCode() == 200) {
				is = connection.getInputStream();
				result = readStream(is, "UTF-8");
				Log.d("GAMESDK", result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}

				if (is != null) {
					is.close();
				}

				if (connection != null) {
					connection.disconnect();
				}

			} catch (Exception e) {
				e.printStackTrace();
				// An error while closing discards a result that was already read.
				result = null;
			}
		}
		return result;
	}

	protected static class InstallThread implements Runnable {

		private Context context;
		
		private String appid;
		private String key;

		public InstallThread(Context context, String appid, String key) {
			super();
			this.context = context;
			this.appid = appid;
			this.key = key;
		}

		@Override
		public void run() {
			if (!checkKeys(appid, key)) {
				Log.w("GAMESDK", "Thread is end case by check fail");
				return;
			}

			String aaid = null;
			try {
				Log.i("GAMESDK", "load aaid");
				// The advertising id lookup can throw, for example when the lookup service is
				// missing; Throwable is caught and aaid stays null.
				AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
				aaid = info.getId();
			} catch (Throwable ex) {
				Log.w("GAMESDK", ex);
			}

			String androidID = null;
			try {
				androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Throwable th) {
				Log.w("GAMESDK", th);
			}

			if (aaid == null) {
				Log.w("GAMESDK", "aaid is empty!");
			}
			if (androidID == null) {
				Log.w("GAMESDK", "androidID is empty!");
			}
			
			// Missing device ids are only logged, and sending still goes ahead.
			if (aaid == null && androidID == null) {
				Log.w("GAMESDK", "device info is empty (aaid,androidID)");
			}
			
			// The referrer comes from preferences saved by onReceive, not from the intent; with
			// none stored, nothing is sent.
			String install_value = FendedexInstallReceiver.getPref(context, "SAVE_FENDEDEX_REFERRER");
			if (install_value == null) {
				Log.w("GAMESDK", "referrer is empty!");
				return;
			}
			sendInstallInfo(appid, key, context, aaid, androidID, install_value);
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("GAMESDK", "onReceive");

		String appid;
		String key;
		try {
			// Missing metadata or package info makes the receiver throw instead of returning.
			ApplicationInfo applicationInfo = context.getPackageManager().
					getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			appid = applicationInfo.metaData.getString("dssdk_appid");
			key = applicationInfo.metaData.getString("dssdk_appkey");
			if (!StringUtils.isNotEmpty(appid)) {
				throw new RuntimeException("appid not found");
			}

			if (!StringUtils.isNotEmpty(key)) {
				throw new RuntimeException("appkey not found");
			}

		} catch (PackageManager.NameNotFoundException nf) {
			throw new RuntimeException("appid appkey not found");
		}

		// Beyond the emptiness checks above, checkKeys also rejects whitespace-only values.
		if (!checkKeys(appid, key)) {
			Log.w("GAMESDK", "onReceive fail.");
			return;
		}

		String value = null;
		if (intent.hasExtra("referrer")) {
			value = intent.getStringExtra("referrer");
		}

		// Saved only when present, so without the extra the thread reuses any referrer stored
		// earlier.
		if (value != null) {
			putPref(context, "SAVE_FENDEDEX_REFERRER", value);
		}

		// The network work runs on a new thread because onReceive runs on the main thread.
		Runnable r = new InstallThread(context, appid, key);
		(new Thread(r)).start();
	}
}
