package com.fendedex.model;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.AppLinks;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.fendedex.sdk.r.R;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.ads.AdView;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.LikeView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sponsorpay.utils.SponsorPayLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.impl.AndroidLogger;

public class AppUtils {

	/**
	 * Mirrors android.util.Log priorities so callers can pass them to setLogLevel; setDebugable
	 * itself picks VERBOSE or INFO from these.
	 */
	public static final int VERBOSE = Log.VERBOSE;
	public static final int DEBUG = Log.DEBUG;
	public static final int INFO = Log.INFO;
	public static final int WARN = Log.WARN;
	public static final int ERROR = Log.ERROR;
	public static final int ASSERT = Log.ASSERT;
	public static final String QUICKSDK_PAY_START = "QUICKSDK_PAY_START";
	public static final String VERSION = "1.5.1803081756";
	/**
	 * Gravity presets for the gravity/loc argument of addAdmobBanner and addFbBanner, built by
	 * OR-ing a vertical and a horizontal Gravity flag into one FrameLayout gravity value.
	 */
	public static final int gravity_bottom_center = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	public static final int gravity_bottom_left = Gravity.BOTTOM | Gravity.LEFT;
	public static final int gravity_bottom_right = Gravity.BOTTOM | Gravity.RIGHT;
	public static final int gravity_center = Gravity.CENTER;
	public static final int gravity_top_center = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	public static final int gravity_top_left = Gravity.TOP | Gravity.LEFT;
	public static final int gravity_top_right = Gravity.TOP | Gravity.RIGHT;
	/**
	 * toLocale maps server codes 1, 2 and 3 to these three locales, and resolveLocale compares the
	 * stored APP_LANG text against their toString() forms.
	 */
	public static final Locale SIMPLIFIED_CHINESE = Locale.SIMPLIFIED_CHINESE;
	public static final Locale TRADITIONAL_CHINESE = Locale.TRADITIONAL_CHINESE;
	public static final Locale ENGLISH = Locale.ENGLISH;

	private static final Logger logger = LoggerFactory.getLogger(AppUtils.class);
	/**
	 * Set by initial from the activity; startAppsFlyer needs it to start tracking.
	 */
	static Application application;
	private static AdBuyCallback adBuyCallback;
	private static RecDownloadCallback recDownloadCallback;
	/**
	 * Guards both single preference reads/writes and read-modify-write sequences on JSON values
	 * kept in preferences (pay results, achievements), so two threads cannot interleave a load and
	 * a save and lose an entry; Java monitors are reentrant, so nested helpers that lock it again
	 * do not deadlock.
	 */
	private static final Object prefsLock = new Object();
	protected static String otherPayLogPrefix = "OTHERPAY_LOG_FIX_";
	/**
	 * Shared worker pool: core and maximum size are both 30 and the queue is unbounded, so up to
	 * 30 tasks run at once and the rest wait in the queue instead of being rejected; the 60-second
	 * keep-alive only affects threads above the core size, and this pool never creates any.
	 */
	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(30, 30, 60, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	/**
	 * Set by initial and used by most UI hand-offs, toasts and dialogs, so initial must have run
	 * before those paths execute.
	 */
	private static Activity currentActivity;
	private static Context appContext;
	private static VoidCallback backDownCallback;
	private static ChargeCallbackHolder chargeCallback;
	/**
	 * Holds a string resource id (R.string.pay_type_*), not the pay type text; it is compared with
	 * == against those ids and stays null until initial or initFromData resolves it, so unboxing
	 * comparisons elsewhere need it set first.
	 */
	protected static Integer payTypeId;
	/**
	 * Cached credentials: filled by initFromData or initial and otherwise loaded lazily by
	 * getAppKey/getAppId from resources or preferences.
	 */
	private static String appKey;
	private static String appId;
	/**
	 * Registered lifecycle bridges keyed by integer id; the TreeMap makes every dispatch loop
	 * visit them in ascending id order, and registering an id again replaces the earlier callback.
	 */
	private static Map<Integer, ActivityLifecycleCallback> acrCallbacks = new TreeMap<Integer, ActivityLifecycleCallback>();
	private static GoogleCalls googleCalls;
	private static boolean googleServiceAvailable = false;
	/**
	 * Request code handed to requestPermissions in checkPermissions; onRequestPermissionsResult
	 * here does not compare against it.
	 */
	private static int permissionRequestCode = 77701;
	private static ServerAppInfo serverAppInfo;
	private static boolean iconFlag = true;
	/**
	 * Server-clock anchor as {serverSeconds, localSecondsAtSync}; null until queryTime's first
	 * successful fetch, after which later calls derive the time from it without the network.
	 */
	private static long[] serverTimeSync = null;
	private static final Object timeLock = new Object();
	/**
	 * Set by checkPermissions and read by onRequestPermissionsResult, so the result JSON of a
	 * permission prompt reaches the callback given to the most recent check.
	 */
	private static ArgCallback<String> permissionCallback;
	/**
	 * Built once in initConnectOps and handed out by getFriendsCallback for Facebook friend loads.
	 */
	private static GraphRequest.GraphJSONArrayCallback FRIENDS_CALLBACK = null;
	private static String adsStorageName = "fendedex_ads";
	private static boolean debugable;
	/**
	 * Points at whichever connection operation the last start*Connect call chose; isAppConnected,
	 * isConnectHost, writeDataToConnect and disAppConnect all act through it.
	 */
	private static ConnectionHandler activeConnectOp = null;
	private static ConnectionHandler blueConnectOp = null;
	private static ConnectionHandler googleConnectOp = null;
	private static ConnectionHandler nearbyConnectOp = null;

	/**
	 * Loads the server app configuration: it gathers model, SDK level, release and app version
	 * code, reads the advertising id and ANDROID_ID, schedules the one-time install report on the
	 * executor, then calls fetchServerApp. On code 1000 it stores ServerAppInfo and mirrors each
	 * online value into preferences under the DR_OL_FIX_ prefix, where getOnlineConfig reads it.
	 * It makes blocking calls, so it runs on its own thread from loadServerApp or synchronously
	 * from getServerAppInfo and startPayInternal's worker thread.
	 */
	private static Runnable serverAppLoader = new Runnable() {
		public void run() {
			// Skips the whole load once a configuration is held, so repeated triggers cost nothing
			// after the first success.
			if (serverAppInfo == null) {
				JsonObject deviceInfo = new JsonObject();
				deviceInfo.addProperty("Build.MODE", android.os.Build.MODEL);
				deviceInfo.addProperty("Build.VERSION.SDK_INT", android.os.Build.VERSION.SDK_INT);
				deviceInfo.addProperty("Build.VERSION.RELEASE", android.os.Build.VERSION.RELEASE);

				try {
					// Reads the version code through currentActivity, so this loader requires
					// initial to have set it.
					PackageInfo packageInfo = currentActivity.getPackageManager().getPackageInfo(
							currentActivity.getApplication().getPackageName(), 0);

					deviceInfo.addProperty("APP.VERSION", packageInfo.versionCode);
				} catch (PackageManager.NameNotFoundException e) {
					logger.warn("Exception", e);
				}

				String deviceUid = null;
				String androidId = null;
				// The advertising-id lookup throws without Play services or on the main thread;
				// the Throwable is caught and deviceUid stays null.
				try {
					deviceUid = AdvertisingIdClient.getAdvertisingIdInfo(currentActivity).getId();
				} catch (Throwable e) {
					logger.warn("Exception", e);
				}

				try {
					androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				} catch (Throwable e) {
					logger.warn("Exception", e);
				}

				// The install report needs an application context for preferences and resources,
				// so it is skipped until one is set.
				if (appContext != null) {
					// Passes the install value saved by an earlier callShareInstall so a report
					// that has not yet succeeded is resent with it.
					final String installStr = getValue("INSTALL_VALUE", null);
					final String deviceUidF = deviceUid;
					final String androidIdF = androidId;
					getExecutor().execute(new Runnable() {
						public void run() {
							try {
								callShareInstall(appContext, deviceUidF, androidIdF, installStr);
							} catch (Throwable e) {
								logger.warn("Exception", e);
							}
						}
					});
				}

				// A null deviceUid is stored as a JSON null under DEVICE.ID rather than being left
				// out.
				deviceInfo.addProperty("DEVICE.ID", deviceUid);
				try {
					logger.debug("serverApp data: start");

					JsonObject data = ServerApi.fetchServerApp(deviceInfo.toString());
					logger.info("serverApp:{}", data);
					if (data != null && data.has("code") && data.get("code").getAsInt() == 1000
							&& serverAppInfo == null) {
						serverAppInfo = ServerAppInfo.fromJson(data.get("data").getAsJsonObject());
						// Each online value is copied to preferences, so getOnlineConfig still
						// returns the last fetched values on a later run even before a new fetch
						// completes.
						for (OnlineValue val : serverAppInfo.onlineValues.values()) {
							logger.info("save online value:{} {}", val.key, val.value);
							saveValue("DR_OL_FIX_" + val.key, val.value);
						}
					}
				} catch (Exception e) {
					logger.warn("serverApp Exception", e);
				}

				logger.debug("serverApp data:{}", serverAppInfo);
			}
		}
	};
	/**
	 * Shared by every login flow; each entry point overwrites it, so only the most recent caller's
	 * callback receives results.
	 */
	private static LoginCallback loginCallback;

	/**
	 * Calls putLBoard with a null board id, which adds no new score and only retries uploading the
	 * scores already cached in LBOARD_DATA.
	 */
	private static void flushLBoard() {
		putLBoard(null, 0);
	}

	/**
	 * Starts the loader on a fresh thread rather than the executor and returns at once; callers
	 * must not expect serverAppInfo to be set on return.
	 */
	private static void loadServerApp() {
		logger.debug("serverApp load:{}", serverAppInfo);
		if (serverAppInfo == null) {
			new Thread(serverAppLoader).start();
		}
	}

	/**
	 * Set to true inside the poller task, so the check in initial only blocks a second poller once
	 * the first task has started running.
	 */
	private static boolean googleResultRunning = false;

	/**
	 * Retries Google purchase reports kept in the GOOGLE_PAY_RESULT map (original purchase data to
	 * JSON). The map is read under prefsLock, then each entry is sent outside the lock so network
	 * calls do not block preference access. An entry counts as handled once removeGooglePayResult
	 * has stored a key equal to the MD5 of its original data, and such entries are only pruned
	 * here.
	 */
	private static void syncGooglePayResults() {
		// Starts from an empty map so the loop below does nothing when no results are stored.
		Map<String, String> results = new TreeMap<String, String>();
		synchronized (prefsLock) {
			String json = getValue("GOOGLE_PAY_RESULT", null);
			if (json == null) {
				logger.debug("doGoogle play result:null");
			} else {
				logger.info("doGoogle play result:{}", json);
			}

			if (json != null) {
				// The TypeToken subclass keeps the generic TreeMap<String, String> type, which
				// erasure would otherwise lose, so Gson builds a typed map.
				Type type = new TypeToken<TreeMap<String, String>>() {
				}.getType();
				results = new Gson().fromJson(json, type);
			}
		}

		logger.debug("doGoogle for array:{}", results.size());
		for (Map.Entry<String, String> entry : results.entrySet()) {
			if (isResultHandled(entry.getKey())) {// 已经在同步的时候处理掉了
				removeGooglePayResult(entry.getKey());
				logger.debug("doGoogle has done result..........");
			} else {
				logger.debug("doGoogle result new thread");
				String key = entry.getKey();
				String val = entry.getValue();
				logger.debug("doGoogle result start thread");
				if (isResultHandled(key)) {
					logger.info("doGoogle not to do");
					return;
				}
				logger.debug("doGoogle start http");
				JsonObject httpResult = null;

				// Up to three attempts, stopping at the first non-null response; a non-null
				// response with a failing code is not retried here and stays stored for a later
				// poll.
				for (int i = 0; i < 3; i++) {
					httpResult = ServerApi.sendGooglePayResult(key, val, null);
					if (httpResult != null) {
						break;
					}
				}
				logger.debug("doGoogle send google pay result:{}", httpResult);
				// A null response or one without a code leaves the entry stored, so the poller in
				// initial tries it again a second later.
				if (httpResult != null && httpResult.has("code")) {
					if (httpResult.get("code").getAsInt() == 1000) {
						logger.info("doGoogle send google pay result end 1");
						removeGooglePayResult(key);
					} else {
						try {
							// Lets the server discard an entry by answering with a non-1000 code
							// plus clearData true, so a permanently rejected report is not resent
							// forever.
							if (httpResult.has("data")) {
								logger.info("doGoogle send google pay result end 2");
								JsonObject data = httpResult.getAsJsonObject("data");
								if (data.has("clearData") && data.get("clearData").getAsBoolean()) {
									removeGooglePayResult(key);
								}
							}
						} catch (Exception e) {
							logger.warn("Exception", e);
						}
					}
					logger.info("doGoogle send google pay result end 3");
				}
			}
		}
	}

	/**
	 * Builds the optional integrations once per process (initial guards it with sdkInitialized).
	 * Each one sits in its own catch of Throwable so a missing library class, which surfaces as an
	 * Error, disables only that feature and not the rest of startup.
	 */
	private static void initConnectOps() {
		try {
			chartboostDelegate = new ChartboostAdListener();
		} catch (Throwable e) {
			logger.warn("Exception", e);
		}

		try {
			blueConnectOp = new BlueConnectOp();
			logger.warn("connect blueConnectOp:success");
		} catch (Throwable e) {
			logger.warn("connect blueConnectOp:fail");
			logger.warn("connect Exception", e);
		}

		try {
			googleConnectOp = new RealTimeMatchManager();
			logger.warn("connect googleConnectOp:success");
		} catch (Throwable e) {
			logger.warn("connect googleConnectOp:fail");

			logger.warn("connect Exception", e);
		}

		try {

			logger.warn("connect nearbyConnectOp:success");
		} catch (Throwable e) {
			logger.warn("connect nearbyConnectOp:fail");

			logger.warn("connect Exception", e);
		}

		try {
			// Turns the Facebook Graph friend array into {id, name, third_party} objects, caches
			// the JSON under FRIEND_STATUS_<unid>_<Facebook code> for queryForLBoardFriends, and
			// uploads it on the executor keyed by the Facebook user id.
			FRIENDS_CALLBACK = new GraphRequest.GraphJSONArrayCallback() {

				@Override
				public void onCompleted(final JSONArray array, GraphResponse response) {
					logger.info("facebook friend start load");
					if (array == null) {
						logger.warn("facebook load data fail!");
						return;
					}
					try {
						final List<JsonObject> friends = new ArrayList<JsonObject>();
						// The user id is read on the callback thread and passed in through
						// initialize, so the executor task uploads under the id that was current
						// when the friend list arrived.
						String id = AccessToken.getCurrentAccessToken().getUserId();
						for (int i = 0; i < array.length(); i++) {
							JsonObject user = new JsonObject();
							JSONObject facebookUser = array.getJSONObject(i);
							user.addProperty("id", facebookUser.getString("id"));
							user.addProperty("name", facebookUser.getString("name"));
							user.addProperty("third_party", ThirdPartyType.FACEBOOK.getCode());
							friends.add(user);
						}

						getExecutor().execute(new Runnable() {

							@Override
							public void run() {
								try {
									String friendJson = new Gson().toJson(friends);
									AppUtils.saveValue("FRIEND_STATUS_" + AppUtils.getUnid() + "_" + ThirdPartyType.FACEBOOK.getCode(),
											friendJson);

									ServerApi.uploadFriends(uid, friendJson);
								} catch (Exception e) {
									logger.warn("Exception", e);
								}
							}

							String uid;

							// Gives the anonymous Runnable a value without a final local:
							// initialize stores the id in the field and returns the same instance
							// for execute().
							public Runnable initialize(String uid) {
								this.uid = uid;
								return this;
							}

						}.initialize(id));

					} catch (Exception e) {
						logger.warn("Exception", e);
					}

				}
			};

		} catch (Throwable e) {
			logger.warn("Exception", e);
		}
	}

	/**
	 * Reports app activation to Facebook app events; a missing SDK class or failure is only
	 * logged.
	 */
	private static void activateAppEvents() {
		try {
			AppEventsLogger.activateApp(appContext);
		} catch (Throwable e) {
			logger.warn("Exception", e);

		}

	}

	/**
	 * initial has already checked that the AppsFlyer dev key resource is non-empty before this
	 * runs.
	 */
	private static void startAppsFlyer() {
		Resources res = appContext.getResources();
		AppsFlyerLib.getInstance().startTracking(application, res.getString(R.string.appsflyer_dev_key));
	}

	private static FacebookCalls facebookCalls = null;

	/**
	 * Facebook login step two: after the Graph "me" request, a null user reports failure at once;
	 * otherwise the Facebook id, name and token are exchanged with the server on the executor, and
	 * the reply is handled on the UI thread where loginCallback is invoked.
	 */
	private static void loadFacebookUser() {
		facebookCalls.loadMe(new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(final JSONObject me, GraphResponse response) {
				logger.info("facebook user:{}", me);
				if (me == null) {
					currentActivity.runOnUiThread(new Runnable() {
						public void run() {
							loginCallback.callback(false, new Bundle());
							Toast.makeText(currentActivity, R.string.CODE_FB_LOGIN_FAIL, Toast.LENGTH_LONG).show();
						}
					});
					return;
				}

				getExecutor().execute(new Runnable() {

					@Override
					public void run() {
						try {
							if (logger.isDebugEnabled()) {
								logger.debug("$Runnable.run() - start");
							}

							// The server call runs on the executor because it blocks; every
							// outcome, including thrown exceptions, is passed back to the UI
							// thread before loginCallback is called.
							final JsonObject jsonObject = ServerApi.loginFacebook(me.getString("id"), me.getString("name"),
									AccessToken.getCurrentAccessToken().getToken());
							currentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Bundle bundle = new Bundle();
									try {

										// Result decoding shared by all login flows: null or
										// code-less replies mean network failure, code 1000 is
										// success, and any other code shows the localized
										// codeValue with the code appended, e.g. codeValue "X" and
										// code 2001 show findString("X") followed by "(2001)".
										if (jsonObject == null) {
											loginCallback.callback(false, bundle);
											Toast.makeText(currentActivity, R.string.network_fail, Toast.LENGTH_LONG).show();
										} else if (!jsonObject.has("code")) {
											loginCallback.callback(false, bundle);
											Toast.makeText(currentActivity, R.string.network_fail, Toast.LENGTH_LONG).show();
										} else if (jsonObject.has("code") && jsonObject.get("code").getAsInt() == 1000) {
											JsonObject userInfo = jsonObject.get("data").getAsJsonObject();
											// The server-issued unid and location are persisted
											// first, since getUnid and getUserLocation read them
											// back from preferences.
											saveUnid(userInfo.get("unid").getAsString());
											saveLocation(userInfo.has("location") ? userInfo.get("location").getAsString() : null);
											for (Map.Entry<String, JsonElement> entry : userInfo.entrySet()) {
												if (!entry.getKey().equalsIgnoreCase("pwd")) {
													// Every field except pwd is copied as a string; a
													// nested object or array value makes getAsString
													// throw, which lands in the catch below and reports
													// failure.
													bundle.putString(entry.getKey(), entry.getValue().getAsString());
												}
											}
											loginCallback.callback(true, bundle);
										} else {
											if (!jsonObject.has("codeValue")) {
												loginCallback.callback(false, bundle);
												Toast.makeText(currentActivity, R.string.unknown_fail, Toast.LENGTH_LONG).show();
											} else {
												loginCallback.callback(false, bundle);
												Toast.makeText(
														currentActivity,
														findString(jsonObject.get("codeValue").getAsString()) + "("
																+ jsonObject.get("code").getAsInt() + ")", Toast.LENGTH_LONG)
														.show();
											}
										}

									} catch (Exception e) {
										loginCallback.callback(false, bundle);
										logger.warn("Exception", e);
										Toast.makeText(currentActivity, R.string.unknown_fail, Toast.LENGTH_LONG).show();
									}

								}

								JsonObject jsonObject;

								public Runnable initialize(JsonObject jsonObject) {
									this.jsonObject = jsonObject;
									return this;
								}

							}.initialize(jsonObject));

							if (logger.isDebugEnabled()) {
								logger.debug("$Runnable.run() - end");
							}
						} catch (Exception e) {
							logger.warn("Exception", e);
							currentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loginCallback.callback(false, new Bundle());
									Toast.makeText(currentActivity, R.string.CODE_FB_LOGIN_FAIL, Toast.LENGTH_LONG).show();
								}
							});
						}
					}

				});

			}
		});

	}

	/**
	 * Uses only the network provider's cached fix: on API 23+ it returns null without
	 * coarse-location permission, and it also yields null when that provider is disabled or has no
	 * fix yet.
	 */
	@SuppressLint("MissingPermission")
	protected static Location getLastKnownLocation(Activity context) {
		Location loc = null;
		LocationManager locationManager = getLocationManager(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return null;
			}
		}
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		return loc;
	}

	/**
	 * Picks the best enabled provider for the criteria (a default Criteria when null); with no
	 * such provider it falls back to getLastKnownLocation, otherwise on API 23+ it requires coarse
	 * or fine location permission and returns that provider's cached fix.
	 */
	@SuppressLint("MissingPermission")
	@SuppressWarnings("deprecation")
	protected static Location getLocation(Activity context, Criteria criteria) {
		Location loc = null;
		LocationManager locationManager = getLocationManager(context);
		String provider = locationManager.getBestProvider(criteria == null ? new Criteria() : criteria, true);
		// StringUtils.isNotEmpty is negated throughout this class to mean "null or empty".
		if (!StringUtils.isNotEmpty(provider)) {
			loc = getLastKnownLocation(context);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
						&& context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					return null;
				}
			}
			loc = locationManager.getLastKnownLocation(provider);
		}

		return loc;
	}

	/**
	 * Reverse-geocodes one address in US English; when the geocoder throws an IOException or finds
	 * nothing, the result still carries the raw latitude and longitude with null country, region
	 * and city. Null input yields null.
	 */
	protected static GeoLocation toGeoLocation(Location loc) {
		if (loc == null) {
			return null;
		}
		// Geocoder.getFromLocation is a blocking lookup, so this should run off the UI thread.
		Geocoder coder = new Geocoder(currentActivity, Locale.US);
		List<Address> address;
		try {
			address = coder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
			if (address != null && address.size() > 0) {
				Address location = address.get(0);
				return new GeoLocation(location.getCountryCode(), location.getAdminArea(), location.getLocality(),
						location.getLatitude(), location.getLongitude());
			}
		} catch (IOException e) {
			logger.warn("Exception", e);
		}
		return new GeoLocation(null, null, null, loc.getLatitude(), loc.getLongitude());
	}

	/**
	 * Lookup order is the cached field, then the appkey string resource (returned without being
	 * cached), then the FENDEDEX_APPKEY preference that initial saved, which is cached.
	 */
	protected static String getAppKey() {
		if (appKey != null) {
			return appKey;
		}
		try {
			return currentActivity.getString(R.string.fendedex_appkey);
		} catch (Exception e) {
			logger.warn("Exception", e);
		}
		appKey = getValue("FENDEDEX_APPKEY", null);
		return appKey;
	}

	/**
	 * Resolves a server code to a localized string by looking up the resource named "CODE_" plus
	 * the key, e.g. "SUCCESS" resolves to R.string.CODE_SUCCESS; when no such resource exists, or
	 * on any error, the key itself is returned.
	 */
	protected static String findString(String string) {
		logger.info("findString key:{}", string);
		try {
			int resId = appContext.getResources().getIdentifier("CODE_" + string, "string", appContext.getPackageName());
			if (resId <= 0) {
				return string;
			}
			String str = appContext.getResources().getString(resId);
			if (str == null) {
				return string;
			}
			return str;
		} catch (Exception e) {
			logger.warn("Exception", e);
		}
		return string;
	}

	/**
	 * Formats bytes as lowercase two-digit hex joined by colons, e.g. {0x0A, 0xFF} becomes
	 * "0a:ff"; null or empty input returns null rather than an empty string.
	 */
	private static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		if (bytes != null && bytes.length > 0) {
			for (int i = 0; i < bytes.length; i++) {
				if (sb.length() > 0) {
					sb.append(":");
				}
				// Masking with 0xFF turns the signed byte into 0 to 255, e.g. byte -1 becomes 255
				// and then "ff"; single-digit results get a leading zero so every byte is two
				// characters.
				String hex = Integer.toHexString(bytes[i] & 0xFF);
				if (hex.length() < 2) {
					sb.append(0);
				}
				sb.append(hex);
			}
		} else {
			return null;
		}
		return sb.toString();
	}

	/**
	 * Reads the advertising id and ANDROID_ID on the caller thread, then registers the device with
	 * the server on the executor and hands the raw response JSON to the callback.
	 */
	protected static void postDeviceInfo(final Activity context, final ArgCallback<String> callback) {

		String deviceUid = null;
		String androidId = null;
		try {
			deviceUid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		} catch (Throwable e) {
			logger.warn("Exception", e);
		}

		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Throwable e) {
			logger.warn("Exception", e);
		}

		// With no callback there is nobody to report to, so the network call is skipped entirely.
		if (callback == null) {
			return;
		}
		final String deviceUidF = deviceUid;
		final String androidIdF = androidId;

		Runnable task = new Runnable() {
			public void run() {

				final JsonObject returnData = new JsonObject();
				// Code 9999 is the local fallback reply, used when neither id could be read or the
				// server returned nothing.
				returnData.addProperty("code", 9999);

				if (!StringUtils.isNotEmpty(deviceUidF) && !StringUtils.isNotEmpty(androidIdF)) {
					callback.callback(returnData.toString());
					return;
				}

				JsonObject data = ServerApi.registerDevice(deviceUidF, androidIdF);
				if (data == null) {
					callback.callback(returnData.toString());
				} else {
					callback.callback(data.toString());
				}

			}

		};

		executor.execute(task);

	}

	/**
	 * Backs up app data for uploadStore: it collects files under the app data root that match the
	 * given names plus the default preferences file, zips them in memory and returns the archive
	 * as Base64.
	 */
	private static String backupPrefs(String... exps) {
		String[] prefsExps = null;
		if (exps == null) {
			prefsExps = new String[1];
		} else {
			// One extra slot is reserved for the default SharedPreferences file, so the
			// preferences are included even when the caller passes no names.
			prefsExps = Arrays.copyOf(exps, exps.length + 1);
		}
		prefsExps[prefsExps.length - 1] = appContext.getPackageName() + "_preferences.xml";
		// The name list is sorted before it is handed to ZipUtils.collectFiles.
		Arrays.sort(prefsExps);

		logger.info("file dir:{}", appContext.getFilesDir());
		final TreeMap<String, File> files = new TreeMap<String, File>();
		// Scans the parent of the files directory, i.e. the app's data root, so sibling folders
		// such as shared_prefs are reachable.
		for (File file : appContext.getFilesDir().getParentFile().listFiles()) {
			if (file.isDirectory()) {
				logger.info("files:{}", Arrays.toString(file.list()));
			} else {
				logger.info("file data:{}", file);
			}
			ZipUtils.collectFiles("", file, files, prefsExps);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ZipUtils.zipFiles(files, bos);
		} catch (IOException e) {
			logger.warn("Exception", e);
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				logger.warn("Exception", e);
			}
		}
		// Whatever bytes the stream holds are encoded even after a zip IOException, which is only
		// logged.
		byte[] fileData = bos.toByteArray();
		logger.info("fileSize:{}", fileData.length);
		return Base64Utils.encode(fileData);
	}

	/**
	 * A null callback is ignored; reusing an id replaces the earlier callback, and
	 * initAdBuyCallback uses id 100 for the ads bridge.
	 */
	protected static void registerAcr(int id, ActivityLifecycleCallback callback) {
		if (callback != null) {
			acrCallbacks.put(id, callback);
		}
	}

	protected static boolean isAcrRegistered(int id) {
		return acrCallbacks.containsKey(id);
	}

	/**
	 * Runs a Google Play Games task once the shared client is connected: it does nothing when
	 * googleCalls was never created, runs at once when connected, and otherwise connects first and
	 * runs the task for any non-null connect result, including false.
	 */
	private static void runWhenGoogleConnected(final Activity activity, final Runnable task) {
		if (googleCalls == null) {
			return;
		}
		if (googleCalls.getClient().isConnected()) {
			task.run();
		} else {
			googleCalls.connect(activity, new ArgCallback<Boolean>() {

				@Override
				public void callback(Boolean t) {
					if (t != null) {
						task.run();
					}
				}

			});
		}
	}

	/**
	 * Decodes an encrypted pay request (Base64, AES with AesUtils.key, then JSON) whose field
	 * names come from string resources, and starts a payment for the product and payload it
	 * carries.
	 */
	protected static void startPayFromData(Activity context, String encode) throws Exception {
		String decrypt = new String(AesUtils.decrypt(Base64Utils.decode(encode), AesUtils.key));

		JsonObject params = new Gson().fromJson(decrypt, JsonObject.class);
		String productId = params.get(context.getString(R.string.otherpay_param_product)).getAsString();
		String payLoad = params.get(context.getString(R.string.otherpay_param_payload)).getAsString();

		AppUtils.startPay(context, productId, payLoad);
	}

	/**
	 * Initializes the SDK from an encrypted payload instead of resources: debug flag, app id/key,
	 * server app info, language and unid all come from the JSON. Because serverAppInfo is set
	 * before initial runs, initial's loadServerApp finds it present and does not fetch it.
	 */
	protected static void initFromData(Activity context, String encode, boolean isVertical) throws Exception {
		String decrypt = new String(AesUtils.decrypt(Base64Utils.decode(encode), AesUtils.key));

		JsonObject params = new Gson().fromJson(decrypt, JsonObject.class);
		boolean debugable = params.get(context.getString(R.string.otherpay_param_debug)).getAsBoolean();
		setDebugable(debugable);
		// Signature checking is turned on exactly when debug mode is off.
		SignCheck.enabled = !isDebugable();
		logger.info("paybox debugable:{}", AppUtils.debugable);

		String appId = params.get(context.getString(R.string.otherpay_param_appid)).getAsString();
		String appKey = params.get(context.getString(R.string.otherpay_param_appkey)).getAsString();
		AppUtils.appId = appId;
		AppUtils.appKey = appKey;
		serverAppInfo = ServerAppInfo.fromJson(params.getAsJsonObject(context.getString(R.string.otherpay_param_jsonAppInfo)));

		setLandscape(isVertical);
		// toLocale returns null for unknown codes, and a null locale makes initial remove any
		// stored language choice.
		initial(context, toLocale(params.get(context.getString(R.string.otherpay_param_lang)).getAsInt()));

		String unid = params.get(context.getString(R.string.otherpay_param_unid)).getAsString();
		saveUnid(unid);
		// GooglePayCalls is created here only if initial did not already have one and Play
		// services are available with Google as the pay type.
		if (googlePayCalls == null && googleServiceAvailable && R.string.pay_type_google == payTypeId) {
			googlePayCalls = new GooglePayCalls(context);
		}
	}

	/**
	 * Downloads the stored game-data archive on the executor and unzips it into the app data root;
	 * the loading dialog is closed and the callback invoked on the UI thread with a localized
	 * success or failure message.
	 */
	private static void loadStore(final Activity context, final boolean forceUpdate, final ResultCallback<String> callback) {
		final ProgressDialog dialog = new LoadingDialog(context);
		dialog.show();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				final JsonObject data = ServerApi.fetchStoreData(AppUtils.getUnid(), AppUtils.deviceUid(), forceUpdate);
				boolean success = false;
				String feedback = AppUtils.findString("SUCCESS");
				if (data != null && data.get("code").getAsInt() == 1000) {
					ByteArrayInputStream is = null;
					try {
						byte[] encodeData = Base64Utils.decode(data.get("data").getAsString());
						is = new ByteArrayInputStream(encodeData);
						ZipUtils.unzip(AppUtils.appContext.getFilesDir().getParentFile(), is);
					} catch (ZipFormatException e) {
						logger.warn("Exception", e);
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								logger.warn("Exception", e);
							}
						}
					}
					success = true;
				} else {
					if (data != null && data.has("codeValue")) {
						feedback = findString(data.get("codeValue").getAsString());
					} else {
						feedback = findString("FAIL");
					}
					success = false;
				}

				final boolean successF = success;
				final String feedbackF = feedback;
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (successF) {
							logger.info("reload:{}", data);
						}
						dialog.cancel();
						callback.callback(successF, feedbackF);
					}

				});

			}

		});
	}

	/**
	 * Final step of every payment: under the class lock it replaces any GooglePayCalls with a
	 * fresh instance, logs a successful purchase to Facebook (USD price from serverAppInfo) and
	 * AppsFlyer, and forwards the result to chargeCallback. The activity is finished only when no
	 * GooglePayCalls instance exists afterwards.
	 */
	protected static void notifyChargeResult(final Activity activity, boolean result, final String productId,
			final String payLoad, final String orderId) {
		synchronized (AppUtils.class) {
			if (googlePayCalls != null) {
				try {
					// The old billing helper is released before a new one is built, so the next
					// purchase starts from a clean instance; a construction failure is shown as a
					// toast with its error code.
					googlePayCalls.release();
					googlePayCalls = new GooglePayCalls(activity);
				} catch (GooglePayException e) {
					logger.warn("Exception", e);
					showToast(e.getError().getMessage() + "(" + e.getError().getCode() + ")");
				}
			}

			if (chargeCallback != null) {
				if (result) {
					try {
						ProductInfo info = serverAppInfo.productInfos.get(productId);
						if (info != null) {
							// Purchase revenue is only logged when the product id is in the server
							// configuration; unknown ids skip tracking but are still forwarded to
							// chargeCallback.
							AppEventsLogger logger = AppEventsLogger.newLogger(AppUtils.currentActivity.getApplicationContext());
							logger.logPurchase(BigDecimal.valueOf(info.price), Currency.getInstance("USD"));
							trackPurchase(info.productId);
						}

					} catch (Error e) {
						AppUtils.logger.warn("Exception", e);
					}

				}
				logger.info("dogoogle refChargeCallback.callback:{} {} {}", payLoad, productId, result);
				chargeCallback.onChargeResult(result, productId, payLoad, orderId);
			} else {
				showToast("charge callback is null");
				logger.error("ChargeCallback is NULL");
			}

			if (googlePayCalls == null) {
				if (activity != null) {
					activity.finish();
				}
			}
		}

	}

	/**
	 * Stores the application context rather than the activity, so the static field does not hold
	 * an activity.
	 */
	protected static void setAppContext(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * Null context, key or value makes this a no-op; commit() writes to disk synchronously before
	 * returning, so the value is durable when the call ends but the call blocks.
	 */
	protected static void saveToPrefs(Context context, String key, String value) {
		if (context == null) {
			return;
		}
		synchronized (prefsLock) {
			if (key != null && value != null) {
				logger.info("save key:{}", key);
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				editor.putString(key, value);
				editor.commit();
			}
		}
	}

	/**
	 * Ensures a valid Facebook token carrying email, public_profile, user_friends and any extra
	 * permissions; if the token is present, unexpired and holds all of them, the callback gets
	 * true at once, otherwise a login requesting the full list is started and its outcome decides
	 * the result.
	 */
	private static void ensureFacebookPermissions(final ArgCallback<Boolean> callback, String... permissionsParam) {
		final List<String> permissions = new ArrayList<String>();
		permissions.add("email");
		permissions.add("public_profile");
		permissions.add("user_friends");
		if (permissionsParam != null) {
			for (String str : permissionsParam) {
				permissions.add(str);
			}
		}
		boolean permissionState = false;
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token != null) {
			if (!token.isExpired()) {
				permissionState = true;
			}
		}
		if (permissionState) {
			for (String str : permissions) {
				// A single missing permission is enough to force a new login.
				if (!token.getPermissions().contains(str)) {
					permissionState = false;
					break;
				}
			}
		}
		if (!permissionState) {//触发授权
			facebookCalls.login(currentActivity, permissions, new FacebookCalls.LoginCallback() {

				@Override
				public void onSuccess(LoginResult result) {
					callback.callback(true);
				}

				@Override
				public void onCancel() {
					callback.callback(false);
				}

				@Override
				public void onError(FacebookException e) {
					logger.warn("Exception", e);
					callback.callback(false);
				}
			});
		} else {
			callback.callback(true);
		}

	}

	protected static void setChargeCallback(ChargeCallbackHolder cb) {
		AppUtils.chargeCallback = cb;
	}

	/**
	 * Appends an achievement record to the key_achievement JSON array; the prefsLock covers the
	 * read, append and save so concurrent saves do not drop entries.
	 */
	private static void saveAchievement(JsonObject json) {
		synchronized (prefsLock) {
			JsonArray array = getAchievements();
			array.add(json);
			saveValue("key_achievement", array.toString());
		}
	}

	/**
	 * Products supplied by the app, keyed by product id; a later ref replaces an earlier one with
	 * the same id, and loadProductJson lets these override server products.
	 */
	protected static void addProductRefs(Collection<ProductRef> refs) {
		if (refs == null) {
			return;
		}
		for (ProductRef p : refs) {
			productRefs.put(p.productId, p);
		}
	}

	/**
	 * Runs a leaderboard query on the executor: a cached result for the same parameters is
	 * reported through cacheCallback first, then the server is asked and a successful reply
	 * replaces the cache. remoteCallback receives the fresh status, or the cached one (possibly
	 * null) when the server call fails.
	 */
	private static void queryLBoard(final String bid, final int limit, final int type, final int offset,
			final Map<Integer, List<String>> list, final QueryLBoardInf query) {
		logger.info("friend data:{}", list);
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				logger.debug("loadLBoardStatus start");
				LBoardStatus status = null;
				try {
					Gson gson = new Gson();
					// The cache key encodes every query parameter plus the user, e.g. board "b1",
					// limit 10, type 1, offset 0 gives QUERY_LOBARD_<appId>_b1_10_1_0_<unid>.
					String cacheKey = new StringBuffer("QUERY_LOBARD_").append(getAppId()).append("_").append(bid).append("_")
							.append(limit).append("_").append(type).append("_").append(offset).append("_").append(getUnid())
							.toString();
					String cacheData = getValue(cacheKey, null);

					if (StringUtils.isNotEmpty(cacheData)) {
						status = LBoardStatus.toLBoardStatus(cacheData);
						if (status != null) {
							logger.info("lboard req-resp cache:{}->{}",
									status.getOtherValues() == null ? "NULL" : status.getOtherValues().size(), status.getMyValue());
							query.cacheCallback(status);
						}
					}

					logger.info("friend_status friend data:{}", list);
					// World and location queries pass a null friend map, which Gson serializes as
					// the text "null".
					JsonObject data = ServerApi.queryLBoard(bid, getUnid(), limit, type, offset, gson.toJson(list));
					if (data != null && data.has("code") && data.getAsJsonPrimitive("code").getAsInt() == 1000) {
						data = data.getAsJsonObject("data");
						if (data != null) {
							saveValue(cacheKey, data.toString());
							status = LBoardStatus.toLBoardStatus(data);
							logger.info("lboard req-resp:{}->{}",
									status.getOtherValues() == null ? "NULL" : status.getOtherValues().size(), status.getMyValue());

						}
					}
				} catch (Exception e) {
					logger.warn("Exception", e);
				}
				logger.debug("loadLBoardStatus query.remoteCallback(status)");
				query.remoteCallback(status);
			}
		});
	}

	/**
	 * Writes go to the application context's default preferences; before appContext is set
	 * saveToPrefs returns without saving.
	 */
	protected static void saveValue(String key, String value) {
		saveToPrefs(appContext, key, value);
	}

	/**
	 * In-memory set of MD5 hashes of purchase data already processed in this process; the
	 * GP_CB_SENDED_ preference extends the same check across restarts.
	 */
	private static final Set<String> handledResults = new TreeSet<String>();

	/**
	 * Handles a Google purchase once per distinct purchase data: duplicates are dropped by hash,
	 * the sent flag is saved before verification, and the order is parsed with the server's Google
	 * key. On success the payload saved under GP_ORDER_LOG_<orderKey> is reported with the parsed
	 * order id; every other path reports failure with the original order id.
	 */
	protected static void handleGooglePurchase(String orderId, String orderData, String signature) {
		synchronized (AppUtils.class) {
			synchronized (handledResults) {

				String md5Order = Md5Utils.md5(orderData.getBytes());
				if (handledResults.contains(md5Order)) {
					return;
				}

				// Because the flag is saved before verification, the same purchase data is
				// processed at most once even when verification fails.
				if ("true".equalsIgnoreCase(getValue("GP_CB_SENDED_" + md5Order, null))) {
					return;
				}
				handledResults.add(md5Order);

				saveValue("GP_CB_SENDED_" + md5Order, "true");

				String sendMessage = null;
				logger.info("dogoogle purchasebackEnd start:{}", orderId);

				// Requires serverAppInfo to be loaded; the signature check needs the Google key
				// from the server configuration.
				if (StringUtils.isNotEmpty(serverAppInfo.googleKey)) {
					try {
						GoogleOrder orderInfo = GoogleOrderParser.parseOrder(getServerAppInfo().googleKey, orderData, signature);
						if (orderInfo == null) {
							Toast.makeText(currentActivity, "google error orderInfo", Toast.LENGTH_LONG).show();
							logger.warn("google error orderInfo");
						} else {
							orderId = orderInfo.getOrderId();
							sendMessage = getValue("GP_ORDER_LOG_" + orderInfo.getOrderKey(), null);
							logger.info("dogoogle purchasebackEnd 1 end:{}", orderId);
							// A missing saved payload only shows a toast; the purchase is still
							// reported as successful with a null payload.
							if (sendMessage == null) {
								Toast.makeText(currentActivity, "google pay_load is null", Toast.LENGTH_LONG).show();

							}
							notifyChargeResult(currentActivity, true, orderInfo.getProductId(), sendMessage, orderInfo.getOrderId());
							return;
						}
					} catch (GoogleOrderException e) {
						Toast.makeText(currentActivity, "GooglePayException", Toast.LENGTH_LONG).show();
						logger.warn("Exception", e);
					}
				} else {
					Toast.makeText(currentActivity, "google key is null", Toast.LENGTH_LONG).show();
					logger.warn("gooogle key is null");
				}
				notifyChargeResult(currentActivity, false, null, sendMessage, orderId);
			}
		}
	}

	/**
	 * Queues an exception as {time, text} in FENDEDEX_EXCEPTION_ARRAY and then uploads the whole
	 * queue as one event, clearing it only when the server accepts it; initial calls this with
	 * null just to resend what is queued.
	 */
	protected static void saveException(final Throwable exception) {

		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				String data = getValue("FENDEDEX_EXCEPTION_ARRAY", new JsonArray().toString());
				JsonArray array = new Gson().fromJson(data, JsonArray.class);

				if (exception != null) {
					// Timestamps use the pattern yyyy-MM-dd-HH-mm-ss in the device's default time
					// zone.
					SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
					JsonObject objVal = new JsonObject();
					objVal.addProperty("time", fmt.format(new Date()));
					objVal.addProperty("exception", exception.toString());
					array.add(objVal);
					saveValue("FENDEDEX_EXCEPTION_ARRAY", array.toString());
				}

				// An empty queue sends nothing, so the call from initial costs no network traffic
				// when nothing was recorded.
				if (array.size() > 0) {
					ArgCallback<EventData> callback = new ArgCallback<EventData>() {

						@Override
						public void callback(EventData data) {
							if (data != null && data.isSuccess()) {
								removeValue("FENDEDEX_EXCEPTION_ARRAY");
							}
						}

					};
					AppUtils.logEvent("FENDEDEX_EXCEPTION_ARRAY", array.toString(), callback);
				}

			}

		});
	}

	/**
	 * Drops every queued achievement record whose log_id equals the given id, ignoring case, and
	 * saves the rest.
	 */
	protected static void removeAchievement(String logId) {
		synchronized (prefsLock) {
			JsonArray array = new JsonArray();
			JsonArray old = getAchievements();
			for (JsonElement obj : old) {
				if (!logId.equalsIgnoreCase(obj.getAsJsonObject().get("log_id").getAsString())) {
					array.add(obj);
				}
			}
			saveValue("key_achievement", array.toString());
		}
	}

	/**
	 * Queues an increment record first, then calls Google Play Games with the same log id once
	 * connected, so the record can later be removed by removeAchievement(logId); when googleCalls
	 * is null the record stays queued.
	 */
	public static void achievements_increment(final Activity activity, final String actId, final int val) {
		final String logId = UUID.randomUUID().toString();

		JsonObject json = new JsonObject();
		json.addProperty("log_id", logId);
		json.addProperty("type", "increment");
		json.addProperty("achievementId", actId);
		json.addProperty("val", val);

		saveAchievement(json);
		Runnable task = new Runnable() {
			public void run() {
				googleCalls.incrementAchievement(actId, val, logId);
			};
		};

		runWhenGoogleConnected(activity, task);
	}

	/**
	 * Same queue-then-send flow as achievements_increment, for revealing a hidden achievement.
	 */
	public static void achievements_reveal(Activity activity, final String actId) {
		final String logId = UUID.randomUUID().toString();

		JsonObject json = new JsonObject();
		json.addProperty("log_id", logId);
		json.addProperty("type", "reveal");
		json.addProperty("achievementId", actId);

		saveAchievement(json);
		Runnable task = new Runnable() {

			@Override
			public void run() {
				googleCalls.revealAchievement(actId, logId);
			}

		};
		runWhenGoogleConnected(activity, task);
	}

	/**
	 * Same queue-then-send flow, setting the step count to val instead of adding to it.
	 */
	public static void achievements_setSteps(final Activity activity, final String actId, final int val) {
		final String logId = UUID.randomUUID().toString();

		JsonObject json = new JsonObject();
		json.addProperty("log_id", logId);
		json.addProperty("type", "setSteps");
		json.addProperty("achievementId", actId);
		json.addProperty("val", val);

		saveAchievement(json);
		Runnable task = new Runnable() {

			@Override
			public void run() {
				googleCalls.setAchievementSteps(actId, val, logId);
			}

		};

		runWhenGoogleConnected(activity, task);
	}

	/**
	 * Backing map for addProductRefs; a TreeMap, so iteration follows product id order.
	 */
	private static Map<String, ProductRef> productRefs = new TreeMap<String, ProductRef>();

	/**
	 * Shows the Play Games achievements screen with a callback that only logs.
	 */
	public static void achievements_show(final Activity activity) {

		Runnable task = new Runnable() {

			@Override
			public void run() {
				googleCalls.showAchievements(activity, new VoidCallback() {

					@Override
					public void callback() {
						logger.info("show achievements_show");
					}

				});
			}

		};

		runWhenGoogleConnected(activity, task);
	}

	public static void achievements_show(final Activity activity, final VoidCallback callback) {

		Runnable task = new Runnable() {

			@Override
			public void run() {
				googleCalls.showAchievements(activity, callback);
			}

		};

		runWhenGoogleConnected(activity, task);
	}

	/**
	 * Same queue-then-send flow, unlocking the achievement.
	 */
	public static void achievements_unlock(Activity activity, final String actId) {
		final String logId = UUID.randomUUID().toString();

		JsonObject json = new JsonObject();
		json.addProperty("log_id", logId);
		json.addProperty("type", "unlock");
		json.addProperty("achievementId", actId);

		saveAchievement(json);
		Runnable task = new Runnable() {

			@Override
			public void run() {
				googleCalls.unlockAchievement(actId, logId);
			}

		};

		runWhenGoogleConnected(activity, task);
	}

	/**
	 * Uses the standard banner size.
	 */
	public static void addAdmobBanner(Activity context, String unitid, int gravity) {
		addAdmobBanner(context, unitid, gravity, AdSize.BANNER);
	}

	/**
	 * Creates an AdMob banner, adds it hidden to the activity at the given gravity and starts
	 * loading at once, so showAdmobBanner only has to make it visible; the view is stored by unit
	 * id, and a second call with the same id replaces the map entry while the earlier view stays
	 * in the layout.
	 */
	public static void addAdmobBanner(Activity context, String unitid, int gravity, AdSize adSize) {
		if (logger.isInfoEnabled()) {
			logger.info("addAdmobBanner(Activity, String, int, AdSize) - unitid={}, gravity={}, adSize={}", unitid, gravity,
					adSize);
		}
		com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);

		adView.setAdSize(adSize);
		adView.setAdUnitId(unitid);
		// The view id is derived from the unit id's hash so each unit gets a stable id.
		adView.setId(unitid.hashCode());
		// 在父窗口中的显示
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = gravity;

		AdRequest.Builder adBld = new AdRequest.Builder();
		// In debug mode this device's ANDROID_ID is registered as a test device with the request.
		if (AppUtils.debugable) {
			adBld.addTestDevice(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

		}
		AdRequest request = adBld.build();
		// 开始请求
		adView.loadAd(request);
		adView.setVisibility(View.GONE);
		context.addContentView(adView, param);

		admobBanners.put(unitid, adView);
	}

	/**
	 * Adds a hidden Facebook Audience Network banner to the activity; unlike the AdMob banner it
	 * does not load until showFbBanner, and onDestroy destroys every stored one.
	 */
	public static void addFbBanner(Activity context, String unitId, com.facebook.ads.AdSize size, int loc) {
		AdView adView = new AdView(currentActivity, unitId, size);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = loc;
		adView.setVisibility(View.GONE);
		context.addContentView(adView, param);
		fbBanners.put(unitId, adView);

	}

	/**
	 * With no Google client the callback gets an empty JSON array "[]" at once; otherwise the
	 * achievements are loaded after connecting.
	 */
	public static void ahievements_load(final Activity activity, final ArgCallback<String> callback) {
		if (googleCalls == null) {
			callback.callback(new JsonArray().toString());
			return;
		}
		Runnable task = new Runnable() {

			@Override
			public void run() {
				googleCalls.loadAchievements(callback);
			}

		};
		runWhenGoogleConnected(activity, task);
	}

	/**
	 * Only replays a previously stored AMAZON_LOGIN record through the server; when none is stored
	 * the callback is kept but this call does not invoke it.
	 */
	public static synchronized void amazonLogin(Activity context, LoginCallback callback) {
		loginCallback = callback;
		String amazonShared = getValue("AMAZON_LOGIN", null);
		if (amazonShared != null) {
			try {
				JsonObject json = new Gson().fromJson(amazonShared, JsonObject.class);
				getExecutor().execute(new AmazonLoginTask(json));
			} catch (Exception e) {
				logger.warn("Exception", e);
			}
		}
	}

	/**
	 * Sends a saved Amazon identity (playerId, alias, avatarUrl) to the server on the executor,
	 * decodes the reply like the other logins on the UI thread, and re-saves the identity after a
	 * successful login.
	 */
	private static class AmazonLoginTask implements Runnable {

		private JsonObject loginInfo;

		public AmazonLoginTask(JsonObject loginInfo) {
			this.loginInfo = loginInfo;
		}

		@Override
		public void run() {
			final JsonObject jsonObject = ServerApi.amazonLogin(loginInfo.get("playerId").getAsString(), loginInfo.get("alias")
					.getAsString(), loginInfo.get("avatarUrl").getAsString());
			try {
				currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Bundle bundle = new Bundle();
						try {
							if (jsonObject == null) {
								loginCallback.callback(false, bundle);
								Toast.makeText(currentActivity, R.string.network_fail, Toast.LENGTH_LONG).show();
							} else if (!jsonObject.has("code")) {
								loginCallback.callback(false, bundle);
								Toast.makeText(currentActivity, R.string.network_fail, Toast.LENGTH_LONG).show();
							} else if (jsonObject.has("code") && jsonObject.get("code").getAsInt() == 1000) {
								JsonObject userInfo = jsonObject.get("data").getAsJsonObject();
								saveUnid(userInfo.get("unid").getAsString());
								saveLocation(userInfo.has("location") ? userInfo.get("location").getAsString() : null);
								for (Map.Entry<String, JsonElement> entry : userInfo.entrySet()) {
									if (!entry.getKey().equalsIgnoreCase("pwd")) {
										bundle.putString(entry.getKey(), entry.getValue().getAsString());
									}
								}

								saveValue("AMAZON_LOGIN", loginInfo.toString());

								loginCallback.callback(true, bundle);
							} else {
								if (!jsonObject.has("codeValue")) {
									loginCallback.callback(false, bundle);
									Toast.makeText(currentActivity, R.string.unknown_fail, Toast.LENGTH_LONG).show();
								} else {
									loginCallback.callback(false, bundle);
									Toast.makeText(
											currentActivity,
											findString(jsonObject.get("codeValue").getAsString()) + "("
													+ jsonObject.get("code").getAsInt() + ")", Toast.LENGTH_LONG).show();
								}
							}

						} catch (Exception e) {
							loginCallback.callback(false, bundle);
							logger.warn("Exception", e);
							Toast.makeText(currentActivity, R.string.unknown_fail, Toast.LENGTH_LONG).show();
						}

					}
				});

			} catch (Exception e) {
				logger.warn("Exception", e);
				Toast.makeText(currentActivity, R.string.network_fail, Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Receives results from GoogleCalls sign-in: friend lists are cached and uploaded, and the
	 * signed-in account is exchanged with the server for a unid; useToast only controls whether
	 * messages are toasted as well as logged.
	 */
	private static class GoogleLoginHandler implements GoogleCalls.FriendsCallback, GoogleCalls.GoogleAccountCallback {

		private Activity activity;
		private boolean useToast;

		public GoogleLoginHandler(Activity activity, boolean useToast) {
			this.activity = activity;
			this.useToast = useToast;
		}

		@Override
		public void postFriends(List<GoogleCalls.GoogleAccount> list) {
			// A null or empty friend list changes nothing, so an earlier cached list stays in
			// place.
			if (list != null && list.size() != 0) {
				final List<JsonObject> friends = new ArrayList<JsonObject>();
				for (GoogleCalls.GoogleAccount account : list) {
					JsonObject user = new JsonObject();
					user.addProperty("id", account.getId());
					user.addProperty("name", account.getDisplayName());
					user.addProperty("third_party", ThirdPartyType.GOOGLE.getCode());
					friends.add(user);
				}
				getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						try {
							String friendJson = new Gson().toJson(friends);
							logger.info("upload friends:{}", friendJson);
							saveValue("FRIEND_STATUS_" + getUnid() + "_" + ThirdPartyType.GOOGLE.getCode(), friendJson);
							// Friends are uploaded under the Google account id, while the cache
							// key uses the SDK unid.
							JsonObject result = ServerApi.uploadFriends(googleCalls.getGoogleAccount().getId(), friendJson);
							logger.info("upload friend result:{}", result);
						} catch (Exception e) {
							logger.warn("Exception", e);
						}
					}
				});
			}
		}

		@Override
		public void postGoogleAccount(final GoogleCalls.GoogleAccount account) {
			// A null account means sign-in failed; the callback is told on the UI thread.
			if (account == null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loginCallback.callback(false, new Bundle());
						logger.info("google login status:{}", activity.getString(R.string.CODE_GPLUS_LOGIN_FAIL));
						if (useToast) {
							Toast.makeText(activity, R.string.CODE_GPLUS_LOGIN_FAIL, Toast.LENGTH_LONG).show();
						}
					}
				});
				return;
			}
			getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					try {
						// The guest tag is sent along with the Google identity.
						final JsonObject jsonObject = ServerApi.loginGoogle(account.getId(), account.getDisplayName(),
								account.getEmail(), getGuestTag());
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Bundle bundle = new Bundle();
								try {
									if (jsonObject == null) {
										loginCallback.callback(false, bundle);
										logger.info("google login status:{}", activity.getString(R.string.network_fail));
										if (useToast) {
											Toast.makeText(activity, R.string.network_fail, Toast.LENGTH_LONG).show();
										}
									} else if (!jsonObject.has("code")) {
										loginCallback.callback(false, bundle);
										logger.info("google login status:{}", activity.getString(R.string.network_fail));
										if (useToast) {
											Toast.makeText(activity, R.string.network_fail, Toast.LENGTH_LONG).show();
										}
									} else if (jsonObject.has("code") && jsonObject.get("code").getAsInt() == 1000) {
										JsonObject userInfo = jsonObject.get("data").getAsJsonObject();
										saveUnid(userInfo.get("unid").getAsString());
										saveLocation(userInfo.has("location") ? userInfo.get("location").getAsString() : null);
										for (Map.Entry<String, JsonElement> entry : userInfo.entrySet()) {
											if (!entry.getKey().equalsIgnoreCase("pwd")) {
												bundle.putString(entry.getKey(), entry.getValue().getAsString());
											}
										}
										loginCallback.callback(true, bundle);
									} else if (!jsonObject.has("codeValue")) {
										loginCallback.callback(false, bundle);
										logger.info("google login status:{}", activity.getString(R.string.unknown_fail));
										if (useToast) {
											Toast.makeText(activity, R.string.unknown_fail, Toast.LENGTH_LONG).show();
										}
									} else {
										loginCallback.callback(false, bundle);
										logger.info("google login status:{}",
												findString(jsonObject.get("codeValue").getAsString()) + "("
														+ jsonObject.get("code").getAsInt() + ")");
										if (useToast) {
											Toast.makeText(activity,
													findString(jsonObject.get("codeValue").getAsString()) + "("
															+ jsonObject.get("code").getAsInt() + ")", Toast.LENGTH_LONG).show();
										}
									}
								} catch (Exception e) {
									loginCallback.callback(false, bundle);
									logger.warn("Exception", e);
									logger.info("google login status:{}", activity.getString(R.string.unknown_fail));
									if (useToast) {
										Toast.makeText(activity, R.string.unknown_fail, Toast.LENGTH_LONG).show();
									}
								}
							}
						});
					} catch (Exception e) {
						logger.warn("Exception", e);
						logger.info("google login status:{}", activity.getString(R.string.network_fail));
						if (useToast) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity, R.string.network_fail, Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}
			});
		}
	}

	/**
	 * Fire-and-forget guest login whose result is only logged.
	 */
	public static void asynLogin(Context context) {
		guestLoginInternal(context, new LoginCallback() {
			@Override
			public void callback(boolean isSuccess, Bundle user) {
				logger.info("login status:{} bundle:{}", isSuccess, user);
			}
		});
		return;
	}

	/**
	 * Pays directly when a unid exists; otherwise it performs a guest login first and starts the
	 * payment on the UI thread after success, or reports a failed charge through chargeCallback.
	 */
	public static void asynStartPay(final Activity activity, final String productId, final String payload) {

		if (getUnid() == null) {

			new Thread() {
				public void run() {
					guestLoginInternal(activity, new LoginCallback() {

						@Override
						public void callback(boolean isSuccess, Bundle user) {
							if (isSuccess) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										startPay(activity, productId, payload);
									}
								});
							} else {
								if (chargeCallback != null) {
									chargeCallback.onChargeResult(false, productId, payload, null);
								}
							}

						}

					});
				}

			}.start();
		} else {
			startPay(activity, productId, payload);
		}
	}

	/**
	 * Lookup order matches getAppKey: cached field, then the appid resource (not cached), then the
	 * FENDEDEX_APPID preference.
	 */
	protected static String getAppId() {
		if (appId != null) {
			return appId;
		}
		try {
			return currentActivity.getString(R.string.fendedex_appid);
		} catch (Exception e) {
			logger.warn("Exception", e);
		}
		appId = getValue("FENDEDEX_APPID", null);
		return appId;
	}

	/**
	 * Returns the colon-separated MD5 fingerprint of the app's first signing certificate; a
	 * 16-byte digest gives 16 hex pairs and 15 colons, 47 characters in all. Any failure returns
	 * null.
	 */
	protected static String getSignatureMd5(Context appCtx) {
		if (appCtx == null) {
			return null;
		}
		PackageManager pm = appCtx.getPackageManager();
		if (pm == null) {
			return null;
		}
		String appName = appCtx.getPackageName();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(appName, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		// Only the first signer is considered when the package has several.
		byte[] certBuffer = packageInfo.signatures[0].toByteArray();
		ByteArrayInputStream bis = new ByteArrayInputStream(certBuffer);
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X509");
			X509Certificate certificate = (X509Certificate) factory.generateCertificate(bis);

			MessageDigest digest = MessageDigest.getInstance("md5");
			byte[] signDigest = digest.digest(certificate.getEncoded());

			return bytesToHex(signDigest);

		} catch (Exception e) {
			logger.warn("Exception", e);
		} finally {
			try {
				bis.close();
			} catch (IOException e) {
				logger.warn("Exception", e);
			}
		}
		return null;
	}

	/**
	 * Returns 0 when no resource of that name and type exists in this package.
	 */
	private static int getResourceId(Activity currentActivity, String name, String type) {
		return currentActivity.getResources().getIdentifier(name, type, currentActivity.getPackageName());
	}

	/**
	 * Null context or key returns null, not defValue; the read takes prefsLock so it does not
	 * overlap a locked read-modify-write.
	 */
	protected static String getPrefValue(Context context, String key, String defValue) {
		if (context == null) {
			return null;
		}
		if (key == null) {
			return null;
		}
		synchronized (prefsLock) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

			String str = settings.getString(key, defValue);

			logger.debug("getvalue key:{}", key);
			return str;
		}
	}

	/**
	 * Starts Chartboost only when both the app id and key resources are non-empty, so builds
	 * without Chartboost keys skip it.
	 */
	private static void initChartboost(Activity context) {
		if (hasChartboostKeys(context)) {
			try {
				Chartboost.startWithAppId(context, context.getResources().getString(R.string.chartboost_appid),
						context.getResources().getString(R.string.chartboost_appkey));
			} catch (Exception e) {
				logger.warn("Exception", e);
			}
		}
	}

	/**
	 * Checks runtime permissions declared in the manifest and reports a JSON map of permission
	 * name to granted flag plus status true. Missing permissions that need a request are grouped,
	 * explained in one PermissionDialog, and requested when its button is tapped; the answer then
	 * arrives through onRequestPermissionsResult, which reuses permissionCallback. When nothing
	 * needs requesting the JSON is delivered on the executor.
	 */
	private static void checkPermissions(final Activity context, final ArgCallback<String> callback) {

		permissionCallback = new ArgCallback<String>() {

			@Override
			public void callback(final String t) {

				if (callback != null) {
					callback.callback(t);
				}
			}
		};

		final JsonObject returnjson = new JsonObject();// 返回结果

		returnjson.addProperty("status", true);

		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(context.getApplication().getPackageName(),
					PackageManager.GET_PERMISSIONS);
			String[] permissions = info.requestedPermissions;

			logger.info("PermissionInfo :{}", context.getApplication().getPackageName()); // 获得包名

			final List<String> requestCheckedPermission = new ArrayList<String>();

			for (String permission : permissions) {
				try {
					int status = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.checkSelfPermission(permission)
							: PackageManager.PERMISSION_GRANTED;

					logger.info("PermissionInfo granted info:{} {}", permission, status);

					returnjson.addProperty(permission, status == PackageManager.PERMISSION_GRANTED);

					if (status != PackageManager.PERMISSION_GRANTED) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							// Permissions for which the system would show a rationale are left out
							// of the request list.
							if (!context.shouldShowRequestPermissionRationale(permission)) {
								requestCheckedPermission.add(permission);
							}
						}
					}
				} catch (Exception e) {
					logger.error("Exception", e);
				}
			}

			if (requestCheckedPermission.size() > 0) {

				Set<String> groups = new TreeSet<String>();
				StringBuffer sb = new StringBuffer();
				sb.append(context.getString(R.string.permission_title_MAIN));
				int count = 0;
				for (String permission : requestCheckedPermission) {
					// Permissions without a known group are skipped, and each group is listed only
					// once in the dialog text.
					String group = PermissionGroups.GROUPS.get(permission);
					if (group == null) {
						logger.warn("PermissionInfo not found group:{}", permission);
						continue;
					}
					if (groups.contains(group)) {
						continue;
					}
					count++;
					groups.add(group);
					// The group's last dotted segment names the string resources, e.g.
					// android.permission-group.CAMERA gives CAMERA, which selects
					// permission_title_CAMERA and permission_group_CAMERA.
					String text = group.substring(group.lastIndexOf('.') + 1);
					logger.info("PermissionInfo text:{}", text);
					int alert_id = getResourceId(context, "permission_title_" + text, "string");

					if (alert_id > 0) {
						sb.append("\n\n");
						sb.append(context.getString(alert_id));
						int group_id = getResourceId(context, "permission_group_" + text, "string");
						if (group_id > 0) {
							sb.append("\n");
							sb.append(context.getString(group_id));
						}

					}
				}
				// count includes groups that had no title resource, so the dialog can appear with
				// only the main title text.
				if (count > 0) {
					final PermissionDialog dialog = new PermissionDialog(context);
					dialog.setContentView(R.layout.dssdk_permission);
					((TextView) dialog.findViewById(R.id.ptext_id)).setText(sb.toString());
					dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View paramView) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								context.requestPermissions(requestCheckedPermission.toArray(new String[0]),
										permissionRequestCode);
							}
							dialog.cancel();
						}

					});
					dialog.show();

					logger.info("PermissionInfo:show dialog");
				} else {
					getExecutor().execute(new Runnable() {

						@Override
						public void run() {
							permissionCallback.callback(returnjson.toString());
						}

					});
				}

			} else {
				getExecutor().execute(new Runnable() {

					@Override
					public void run() {
						permissionCallback.callback(returnjson.toString());
					}

				});
			}

		} catch (PackageManager.NameNotFoundException e) {
			logger.warn("Exception", e);

			getExecutor().execute(new Runnable() {

				@Override
				public void run() {
					permissionCallback.callback(returnjson.toString());
				}

			});
		}

	}

	/**
	 * Guest login: the guest_login identity is created from the guest tag on first use and
	 * persisted, then sent to the server on the executor. Success saves unid and location and
	 * returns every field except pwd; failures return false with a null bundle. The callback runs
	 * on the executor thread, and guestLogin moves it to the UI thread.
	 */
	private static void guestLoginInternal(Context appCtx, final LoginCallback callback) {
		String localData = getValue("guest_login", "");

		// The empty-string default marks a first launch with no stored guest identity.
		if ("".equals(localData)) {
			localData = getGuestTag();
		}

		saveValue("guest_login", localData);

		final String finalLocalData = localData;
		final Runnable task = new Runnable() {
			@Override
			public void run() {

				JsonObject jsonObject = ServerApi.guestLogin(finalLocalData);
				if (jsonObject != null) {
					if (jsonObject.has("code")) {
						if (jsonObject.has("code") && jsonObject.get("code").getAsInt() == 1000) {
							JsonObject data = jsonObject.get("data").getAsJsonObject();
							saveUnid(data.get("unid").getAsString());
							saveLocation(data.has("location") ? data.get("location").getAsString() : null);
							Bundle user = new Bundle();

							for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
								if (!entry.getKey().equalsIgnoreCase("pwd")) {
									user.putString(entry.getKey(), entry.getValue().getAsString());
								}
							}
							callback.callback(true, user);
						} else {
							if (!jsonObject.has("codeValue")) {
								logger.warn("unknown_fail");
								callback.callback(false, null);
							} else {
								logger.warn(jsonObject.get("codeValue").getAsString() + "("
										+ jsonObject.get("code").getAsInt() + ")");
								callback.callback(false, null);
							}
						}

					} else {
						logger.warn("network_fail");
						callback.callback(false, null);
					}

				} else {
					logger.warn("network_fail");
					callback.callback(false, null);
				}

			}

		};

		getExecutor().execute(task);

	}

	/**
	 * Does nothing before appContext is set or for a null key; commit() makes the removal durable
	 * before returning.
	 */
	protected static void removeValue(String key) {
		if (appContext == null) {
			return;
		}
		synchronized (prefsLock) {
			if (key != null) {
				logger.info("remove key:{}", key);
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
				editor.remove(key);
				editor.commit();
			}
		}
	}

	/**
	 * Stores a purchase report keyed by its original purchase data, so saving the same data again
	 * overwrites rather than duplicates; the poller started in initial sends these entries.
	 */
	protected static void saveGooglePayResult(String originData, String json) {
		synchronized (prefsLock) {
			Map<String, String> data = new TreeMap<String, String>();
			String jsonData = getValue("GOOGLE_PAY_RESULT", null);
			if (StringUtils.isNotEmpty(jsonData)) {
				Type type = new TypeToken<TreeMap<String, String>>() {
				}.getType();
				data = new Gson().fromJson(jsonData, type);
			}
			data.put(originData, json);
			saveValue("GOOGLE_PAY_RESULT", new Gson().toJson(data));
		}
	}

	/**
	 * Records the app link that opened the activity in fendedex_applinks_cb; a task in initial
	 * later sends it to the server and removes it after code 1000. Returns whether a link was
	 * present.
	 */
	private static boolean handleAppLink(Activity activity) {
		Uri appLinkData = AppLinks.getTargetUrl(activity.getIntent());
		if (appLinkData != null) {
			logger.info("start by applink:{}", appLinkData);

			// 写数据
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
			editor.putString("fendedex_applinks_cb", appLinkData.toString());
			editor.commit();
			return true;
		}
		return false;
	}

	/**
	 * Hands the connected Google API client to the callback after connecting if needed; does
	 * nothing when googleCalls was never created.
	 */
	public static void callGoogleApi(final ArgCallback<GoogleApiClient> callback) {
		runWhenGoogleConnected(currentActivity, new Runnable() {
			@Override
			public void run() {
				callback.callback(googleCalls.getClient());
			}
		});
	}

	/**
	 * Sends the one-time install report and sets appContext itself, so it works before initial;
	 * once INSTALL_SEND_STATUS is true it returns immediately. The request is signed with the MD5
	 * of appId, time in milliseconds and appKey concatenated, e.g. appId "7", time 1000 and key
	 * "k" sign the text "71000k".
	 */
	public static void callShareInstall(Context context, String aaid, String androidId, String installValue) {
		AppUtils.appContext = context.getApplicationContext();
		if ("true".equalsIgnoreCase(getValue("INSTALL_SEND_STATUS", "false"))) {
			Log.i("RES", "INSTALL SENT");
			return;
		}
		Log.i("REC", "receiver rec success send doing:" + context.getPackageName() + " " + aaid + " " + installValue);
		long currentTimeMillis = System.currentTimeMillis();
		String appIdValue = context.getString(R.string.fendedex_appid);
		String appKeyValue = context.getString(R.string.fendedex_appkey);
		JsonObject installInfo = new JsonObject();
		installInfo.addProperty("Build.MODE", Build.MODEL);
		installInfo.addProperty("Build.VERSION.SDK_INT", Build.VERSION.SDK_INT);
		installInfo.addProperty("Build.VERSION.RELEASE", Build.VERSION.RELEASE);
		try {
			installInfo.addProperty("APP.VERSION",
					context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			logger.warn("Exception", e);
		}
		if (StringUtils.isNotEmpty(aaid)) {
			installInfo.addProperty("aaid", aaid);
		}
		if (StringUtils.isNotEmpty(androidId)) {
			installInfo.addProperty("androidId", androidId);
		}
		if (StringUtils.isNotEmpty(installValue)) {
			installInfo.addProperty("installVal", installValue);
			// The install value is saved so serverAppLoader can resend it if this report fails.
			saveValue("INSTALL_VALUE", installValue);
		}
		installInfo.addProperty("pn", context.getPackageName());
		installInfo.addProperty("time", currentTimeMillis);
		installInfo.addProperty("appid", appIdValue);
		installInfo.addProperty("sign", Md5Utils.md5((appIdValue + currentTimeMillis + appKeyValue).getBytes()));
		JsonObject result = ServerApi.reportInstall(installInfo.toString());
		// The sent flag is set only after code 1000, so a failed report is tried again on a later
		// call.
		if (result != null && result.has("code") && result.get("code").getAsInt() == 1000) {
			saveValue("INSTALL_SEND_STATUS", "true");
		}
	}

	/**
	 * Points all later ServerApi requests at another server base.
	 */
	public static void changeServer(String serverNew) {
		ServerApi.serverUrl = serverNew;
	}

	/**
	 * Links the current Facebook account to the SDK user on the server. With actionBind false a
	 * negative status asks the user to confirm, and confirming calls this again with actionBind
	 * true; with actionBind true a negative status is final. Results go to facebookSocialCallback
	 * on the UI thread.
	 */
	private static void connectFacebookAccount(final boolean actionBind, final JSONObject facebookData) {
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					logger.info("facebook object:{}", facebookData);
					final JsonObject jsonObject = ServerApi.connectSocialAccount(getUnid(), ThirdPartyType.FACEBOOK.getCode(),
							AccessToken.getCurrentAccessToken().getUserId(), facebookData.getString("name"), actionBind);

					// A null reply, missing code or any code other than 1000 is a failure; the
					// localized codeValue is shown when present.
					if (jsonObject == null || !jsonObject.has("code") || jsonObject.get("code").getAsInt() != 1000) {
						currentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (jsonObject != null && jsonObject.has("codeValue")) {
									Toast.makeText(
											currentActivity,
											findString(jsonObject.get("codeValue").getAsString()) + "("
													+ jsonObject.get("code").getAsInt() + ")", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(currentActivity, R.string.unknown_fail, Toast.LENGTH_LONG).show();
								}
								if (facebookSocialCallback != null) {
									facebookSocialCallback.callback(false);
								}

							}
						});
					} else {
						JsonObject resp = jsonObject.getAsJsonObject("data");
						boolean status = resp.getAsJsonPrimitive("status").getAsBoolean();
						if (status) {
							// 绑定成功
							currentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(currentActivity, R.string.CODE_SUCCESS, Toast.LENGTH_LONG).show();
									if (facebookSocialCallback != null) {
										facebookSocialCallback.callback(true);
									}

								}
							});
						} else {
							if (actionBind) {// 直接调用失败
								currentActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(currentActivity, R.string.network_fail, Toast.LENGTH_LONG).show();
										if (facebookSocialCallback != null) {
											facebookSocialCallback.callback(false);
										}
									}
								});
							} else {
								currentActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {

										final ConfirmDialog dialog = new ConfirmDialog(currentActivity);
										dialog.setTitle(R.string.login_alt_title);
										dialog.setMessage(R.string.connect_social_account);
										dialog.setNegativeButton(android.R.string.cancel, new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												if (facebookSocialCallback != null) {
													facebookSocialCallback.callback(false);
												}
											}

										});
										dialog.setPositiveButton(R.string.enter_label, new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												getExecutor().execute(new Runnable() {
													public void run() {
														connectFacebookAccount(true, facebookData);
													}
												});

											}

										});

										dialog.show();
									}
								});

							}
						}
					}
				} catch (Exception e) {
					if (facebookSocialCallback != null) {
						facebookSocialCallback.callback(false);
					}
					logger.warn("Exception", e);
				}

			}

		});
	}

	/**
	 * Set by connectSocialFacebook and notified by connectFacebookAccount's outcomes.
	 */
	private static ArgCallback<Boolean> facebookSocialCallback;

	/**
	 * Returns true only when an ad-buy callback was registered to receive the result.
	 */
	protected static boolean onBuyResult(int result) {
		if (adBuyCallback != null) {
			adBuyCallback.buyResultCallback(result);
			return true;
		}
		logger.warn("Ads config not have callback...");
		return false;
	}

	/**
	 * Reads from the application context's default preferences; returns null, not defValue, until
	 * appContext is set.
	 */
	protected static String getValue(String key, String defValue) {

		return getPrefValue(appContext, key, defValue);
	}

	/**
	 * Maps language codes 1, 2 and 3 to English, Simplified Chinese and Traditional Chinese; any
	 * other code gives null.
	 */
	protected static Locale toLocale(int lang) {
		switch (lang) {
		case 1:
			return ENGLISH;
		case 2:
			return SIMPLIFIED_CHINESE;
		case 3:
			return TRADITIONAL_CHINESE;
		}
		return null;
	}

	/**
	 * Sets googleServiceAvailable when Play services are usable; for errors the user can fix it
	 * shows Google's error dialog, which cannot be dismissed by tapping outside or pressing back.
	 * Nothing here resets the flag to false.
	 */
	@SuppressWarnings("deprecation")
	private static void checkGooglePlay(Activity activity) {

		final Activity context = activity;
		GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
		final int status = instance.isGooglePlayServicesAvailable(activity);
		if (status == ConnectionResult.SUCCESS) {
			googleServiceAvailable = true;
		} else {
			logger.warn("google service error:{}", status);
			if (instance.isUserResolvableError(status)) {
				Dialog errorDialog = instance.getErrorDialog(activity, status, 0, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						Toast.makeText(context, "google service error:" + status, Toast.LENGTH_LONG).show();
					}

				});
				if (errorDialog != null) {
					errorDialog.setCanceledOnTouchOutside(false);
					errorDialog.setCancelable(false);
					errorDialog.show();
				}
			}
		}

	}

	private static GooglePayCalls googlePayCalls;

	/** A large screen (large or xlarge size class). */
	protected static boolean isTablet() {
		return (appContext.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * An explicit setLandscape value takes precedence; otherwise the fendedex_landscape resource
	 * decides, and with no context the answer is false.
	 */
	protected static boolean isLandscape() {
		if (landscape != null) {
			logger.debug("isLandscape:{}", landscape);
			return landscape;
		}
		if (appContext == null) {
			return false;
		}
		String landscape = appContext.getResources().getString(R.string.fendedex_landscape);
		return "true".equalsIgnoreCase(landscape);
	}

	/**
	 * The MD5 of the data is used as a preference key; its presence means removeGooglePayResult
	 * already settled this data.
	 */
	private static boolean isResultHandled(String value) {
		synchronized (prefsLock) {
			String key = Md5Utils.md5(value.getBytes());
			return getValue(key, null) != null;
		}
	}

	/**
	 * Removes a settled purchase report and writes a marker under the MD5 of its data, which
	 * isResultHandled checks; both writes happen under one lock so the poller never sees the entry
	 * gone without its marker.
	 */
	protected static void removeGooglePayResult(final String originData) {
		synchronized (prefsLock) {
			Map<String, String> data = new TreeMap<String, String>();
			String jsonData = getValue("GOOGLE_PAY_RESULT", null);
			if (StringUtils.isNotEmpty(jsonData)) {
				Type type = new TypeToken<TreeMap<String, String>>() {
				}.getType();
				data = new Gson().fromJson(jsonData, type);
			}

			data.remove(originData);
			saveValue("GOOGLE_PAY_RESULT", new Gson().toJson(data));
			saveValue(Md5Utils.md5(originData.getBytes()), originData);
		}
	}

	/**
	 * Stores the ad-buy callback, initializes the ad runner, and registers a lifecycle bridge
	 * under id 100 so AdsManager receives every forwarded host activity event.
	 */
	public static void initAdBuyCallback(Activity activity, final AdBuyCallback adBuyCallback) {
		AppUtils.adBuyCallback = adBuyCallback;
		logger.info("Ads start to init ...");

		AdsRunner.initAds(new AdInitCallback());
		AppUtils.registerAcr(100, new ActivityLifecycleCallback() {

			@Override
			public void onStart(Activity activity) {
				AdsManager.onStart(activity);
			}

			@Override
			public void onStop(Activity activity) {
				AdsManager.onStop(activity);
			}

			@Override
			public void onPause(Activity activity) {
				AdsManager.onPause(activity);
			}

			@Override
			public void onResume(Activity activity) {
				AdsManager.onResume(activity);
			}

			@Override
			public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
				AdsManager.onActivityResult(activity, requestCode, resultCode, data);
			}

			@Override
			public void onDestroy(Activity activity) {
				AdsManager.onDestroy(activity);
			}

		});

		AdsManager.setup(activity);
		logger.info("Ads config success ...");
	}

	/**
	 * Both Chartboost resources must be non-empty; every Chartboost call in this class is gated on
	 * this.
	 */
	private static boolean hasChartboostKeys(Context context) {
		String id = context.getResources().getString(R.string.chartboost_appid);
		String key = context.getResources().getString(R.string.chartboost_appkey);
		return StringUtils.isNotEmpty(id) && StringUtils.isNotEmpty(key);

	}

	public static String userCode() {// 需要在用户登录后才可能正确生成
		try {
			String unid = getUnid();
			if (StringUtils.isNotEmpty(unid)) {
				// Builds the numeric seed as unid times 1000 plus the app id, e.g. unid "42" and
				// appId "7" give 42007; a null appId field or a non-numeric value throws, which is
				// caught and yields null.
				return UserCodeUtils.generate(Long.valueOf(unid) * 1000 + Integer.parseInt(appId), 10);
			}
		} catch (Throwable e) {
			logger.warn("Exception", e);
		}
		return null;
	}

	public static void initBackDownCallback(VoidCallback backDownCallback) {
		AppUtils.backDownCallback = backDownCallback;
	}

	private static Boolean landscape = null;

	/**
	 * Wraps the app's charge callback so every result first clears payInProgress and closes the
	 * pay dialog under the holder's lock, then reaches the app. It also creates GooglePayCalls
	 * when Google is the pay type and Play services are available, so payTypeId must already be
	 * set by initial.
	 */
	public static void initChargeCallback(final ChargeCallback chargeCallback) {
		AppUtils.chargeCallback = new ChargeCallbackHolder() {
			@Override
			public void onChargeResult(boolean result, String productId, String payload, String orderNumber) {
				synchronized (this) {
					if (SignCheck.enabled && !isPayAllowed()) {
						// 验证不通过
						SignCheck.startWithPackage(currentActivity, currentActivity.getApplication().getPackageName());
						return;
					}

					logger.info("pay return:{} {} {}", result, productId, payload);
					try {
						payInProgress = false;
						if (payDialog != null && payDialog.isShowing()) {
							payDialog.cancel();
						}
					} catch (Exception e) {
						logger.error("payDialog Error", e);
					}
					// The order number is dropped; the app's callback receives only result,
					// product id and payload.
					chargeCallback.callback(result, productId, payload);
				}
			}
		};

		if (R.string.pay_type_google == payTypeId) {
			logger.warn("googleinit  pay start");
			try {
				if (googleServiceAvailable) {
					googlePayCalls = new GooglePayCalls(currentActivity);
				} else {
					logger.warn("googleinit  pay fail 1");
				}
			} catch (Exception e) {
				logger.warn("Exception", e);
				logger.warn("googleinit  pay fail 2");
			}
		} else if (R.string.pay_type_amazon == payTypeId) {
			logger.warn("amazoninit  pay start");
		} else {
			logger.warn("not config pay method googleinit ,amazoninit....");
		}
	}

	/**
	 * Stored flag read back by isIconFlag.
	 */
	public static void initIconFlag(boolean flag) {
		iconFlag = flag;
	}

	/**
	 * Applies the stored language to the context's resources; with no stored choice resolveLocale
	 * returns null and the configuration is left unchanged.
	 */
	public static void initLang(Context context) {
		Locale locale = resolveLocale(context);
		Resources res = context.getResources();
		if (locale != null) {
			Configuration config = res.getConfiguration();
			DisplayMetrics dm = res.getDisplayMetrics();
			config.locale = locale;
			logger.debug("langsetting:{}", locale);
			res.updateConfiguration(config, dm);
		}
	}

	public static void initial(Activity activity) {
		initial(activity, null);
	}

	/**
	 * Main entry point; it must run before most other methods and throws when the app id/key or
	 * required resources are empty. Work that blocks (advertising id, server config, app-link
	 * upload, more-apps) is pushed to the executor or a thread, while preference setup, pay-type
	 * resolution and Google client creation happen on the calling thread.
	 */
	public static void initial(final Activity activity, Locale locale) {
		application = activity.getApplication();
		SdkSetup.init();
		appContext = activity.getApplicationContext();

		// The integration objects are built once per process even when initial runs again for a
		// new activity.
		if (!sdkInitialized) {
			initConnectOps();
			sdkInitialized = true;
		}

		// The advertising-id lookup blocks and must not run on the main thread, so it runs on the
		// executor; a thrown Error means Play services are missing and is toasted.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String advertisingId = null;
				try {
					advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
				} catch (Exception e) {
					logger.warn("Exception", e);
				} catch (java.lang.Error err) {
					logger.error("error", err);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "google service not implement", Toast.LENGTH_LONG).show();
						}

					});
				}
				Log.i("fendedex", "AdvertisingId:" + advertisingId);
				logger.info("AdvertisingId:{}", advertisingId);
				if (StringUtils.isNotEmpty(advertisingId)) {
					if (debugable) {
						final String idFinal = advertisingId;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, "AdvertisingId:" + idFinal, Toast.LENGTH_LONG).show();
							}

						});
					}
				} else {
					logger.warn("can not load AdvertisingId !");
				}
			}
		});
		// Resolved once: the pay_type_def text is compared with each type's resource text
		// (case-insensitive except ipaynow), and an unrecognized value falls back to Google.
		if (payTypeId == null) {
			String payType = appContext.getString(R.string.pay_type_def);
			if (appContext.getString(R.string.pay_type_google).equalsIgnoreCase(payType)) {
				payTypeId = R.string.pay_type_google;
			} else if (appContext.getString(R.string.pay_type_amazon).equalsIgnoreCase(payType)) {
				payTypeId = R.string.pay_type_amazon;
			} else {
				if (appContext.getString(R.string.pay_type_quicksdk).equalsIgnoreCase(payType)) {
					payTypeId = R.string.pay_type_quicksdk;
				} else {
					if (appContext.getString(R.string.pay_type_ipaynow).equals(payType)) {
						payTypeId = R.string.pay_type_ipaynow;
					} else {
						payTypeId = R.string.pay_type_google;
					}
				}
			}
		}
		// Resources are used only when a value is missing, so ids set earlier by initFromData are
		// kept.
		if (!StringUtils.isNotEmpty(appId) || !StringUtils.isNotEmpty(appKey)) {
			appId = activity.getResources().getString(R.string.fendedex_appid);
			appKey = activity.getResources().getString(R.string.fendedex_appkey);
		}

		if (!StringUtils.isNotEmpty(appId) || !StringUtils.isNotEmpty(appKey)) {
			throw new RuntimeException("appid,appkey is empty!");
		}
		// Persisted so getAppId/getAppKey can fall back to preferences when resources are not
		// reachable.
		saveValue("FENDEDEX_APPID", appId);
		saveValue("FENDEDEX_APPKEY", appKey);
		currentActivity = activity;
		// Required resources are checked in insertion order; an empty one throws with its name and
		// numeric resource id.
		Map<String, Object> resMap = new LinkedHashMap<String, Object>();
		resMap.put("appsflyer_dev_key", R.string.appsflyer_dev_key);
		resMap.put("facebook_app_id", R.string.facebook_app_id);
		for (Map.Entry<String, Object> entry : resMap.entrySet()) {
			String value = appContext.getResources().getString((Integer) entry.getValue());
			if (!StringUtils.isNotEmpty(value)) {
				throw new RuntimeException(entry.getKey() + "=" + entry.getValue() + " is empty!");
			} else {
				logger.debug("conf: {}={}", entry.getKey(), entry.getValue());
			}
		}

		loadServerApp();
		startAppsFlyer();
		activateAppEvents();
		// Starts the Google pay-result poller: after a 10-second delay it calls
		// syncGooglePayResults every second while googleResultRunning stays true, keeping one
		// executor thread busy.
		if (payTypeId == R.string.pay_type_google && !googleResultRunning) {
			final String TAG = "GOOGLE";
			executor.execute(new Runnable() {
				@Override
				public void run() {
					googleResultRunning = true;
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e1) {
						logger.warn("Exception", e1);
					}

					while (googleResultRunning) {
						try {
							Thread.sleep(1000);
							logger.debug(TAG + " check result...");
							syncGooglePayResults();
						} catch (InterruptedException e) {
							logger.warn("Exception", e);
						}
					}
				}
			});
		}

		// Same timing loop for QuickSDK, but each pass only sleeps and logs.
		if (payTypeId == R.string.pay_type_quicksdk && !quickSdkRunning) {
			final String TAG = "quick";
			executor.execute(new Runnable() {
				@Override
				public void run() {
					quickSdkRunning = true;
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e1) {
						logger.warn("Exception", e1);
					}

					while (quickSdkRunning) {
						try {
							Thread.sleep(1000);
							logger.debug(TAG + " check result...");
						} catch (InterruptedException e) {
							logger.warn("Exception", e);
						}
					}
				}
			});
		}

		if ((payTypeId == R.string.pay_type_ipaynow) && !ipaynowInitialized) {
			ipaynowInitialized = true;
		}

		// Retries leaderboard scores left in the cache by earlier offline or failed uploads.
		flushLBoard();

		// A null locale removes the stored language, so initial(activity) without a locale clears
		// an earlier choice.
		updateLang(locale);

		try {
			initChartboost(activity);
		} catch (Throwable e) {
			logger.warn("Exception", e);
		}
		logger.debug("debug buid:{}", false);
		// APP_CONFIG_TIME is written only when absent, so it keeps the time of the first
		// initialization.
		String initFlag = getValue("APP_CONFIG_TIME", null);
		if (initFlag == null) {
			saveValue("APP_CONFIG_TIME", String.valueOf(System.currentTimeMillis()));
		}
		EtagChecker.init(appContext);
		// Sends a pending app link captured by handleAppLink and removes it after code 1000; a
		// failed send leaves it for the next initial.
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String cache = AppUtils.getValue("fendedex_applinks_cb", null);
					if (cache != null) {
						JsonObject ret = ServerApi.sendAppLink(cache);
						if (ret != null) {
							if (ret.get("code").getAsInt() == 1000) {
								removeValue("fendedex_applinks_cb");
							}
						}
					}

				} catch (Exception e) {
					logger.warn("Exception", e);
				}
			}
		});

		saveException(null);
		// The Google client is created only once; later calls just log.
		if (googleCalls == null) {
			try {
				checkGooglePlay(activity);
				if (googleServiceAvailable) {
					googleCalls = new GoogleCalls(activity);
				} else {
					logger.warn("googleinit fail.... 1");
				}

			} catch (Throwable e) {
				logger.warn("Exception", e);
				logger.warn("googleinit fail.... 2");
			}

		} else {
			logger.warn("googleinit fail.... 3");
		}

		// Must follow the assignment of currentActivity, because the image loader's disk-cache
		// path is taken from it.
		initImageLoader(activity.getApplicationContext());

		// Prefetches the more-apps list once per process.
		if (moreAppLoading.get() == false) {
			moreAppLoading.set(true);
			executor.execute(new Runnable() {

				@Override
				public void run() {
					try {
						int attempt = 0;

						// The do-while runs at most 11 times (attempt 0 through 10, since
						// ++attempt <= 10 passes ten times); a null reply continues to the
						// condition and retries at once, and code 1000 ends the loop whether or
						// not data was present.
						do {
							JsonObject data = ServerApi.fetchMoreApps(1);
							logger.info("moreApp load:{}", data);
							if (data == null) {
								continue;
							}

							if (data.get("code").getAsInt() == 1000) {

								if (data.has("data") && data.get("data").isJsonArray()
										&& data.getAsJsonArray("data").size() > 0) {

									JsonArray moreApps = data.getAsJsonArray("data");

									saveValue("MORE_APPS_SAVE", moreApps.toString());

									// Each app picture is loaded into the image cache in advance;
									// the listener only logs completion.
									for (JsonElement obj : moreApps) {
										String url = obj.getAsJsonObject().get("pic").getAsString();
										ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												logger.info("cache image success:{}", imageUri);
											}
										});
									}
								}
								break;
							}
						} while (++attempt <= 10);
					} catch (Exception e) {
						logger.warn("Exception", e);
					}
				}

			});
		}
		// ANDROID_ID is read here only for the log line.
		String androidID = null;
		try {
			androidID = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Throwable e) {
			logger.warn("Exception", e);
		}

		logger.warn("androidID:{}", androidID);
	}

	public static boolean isAdBuyEnabled() {
		return AdsManager.isAdBuyEnabled();
	}

	public static boolean isAdmobEnabled() {
		return AdsManager.isAdTypeEnabled(AdsManager.admobType);
	}

	/**
	 * False when no connection was started, the op has no session, or the session call throws.
	 */
	public static boolean isAppConnected() {
		if (activeConnectOp == null) {
			logger.warn("connectOp is null");
			return false;
		}
		try {
			RoomSessionApi controller = activeConnectOp.getConnection();
			if (controller == null) {
				logger.warn("ConnectController is null");
				return false;
			}
			return controller.isConnected();
		} catch (Throwable e) {
			logger.warn("Exception", e);
			return false;
		}
	}

	/**
	 * True only when an active session exists and reports this device as host.
	 */
	public static boolean isConnectHost() {
		if (activeConnectOp == null) {
			return false;
		}
		try {
			RoomSessionApi controller = activeConnectOp.getConnection();
			if (controller == null) {
				return false;
			}
			return controller.isHost();
		} catch (Throwable e) {
			logger.warn("Exception", e);
			return false;
		}
	}

	public static boolean isDebugable() {
		return debugable;
	}

	public static boolean isFbAdEnabled() {
		return AdsManager.isAdTypeEnabled(AdsManager.facebookType);
	}

	/**
	 * Looks up banners created by addAdmobBanner by unit id.
	 */
	public static boolean isHadAdmobBanner(String key) {
		if (admobBanners.get(key) != null) {
			return true;
		}
		return false;
	}

	public static boolean isHadFbBanner(String key) {
		if (fbBanners.get(key) != null) {
			return true;
		}
		return false;
	}

	public static boolean isInterstitialEnabled() {
		return AdsManager.isInterstitialEnabled();
	}

	public static boolean isMoreAppEnabled() {
		return AdsManager.isMoreAppsEnabled();
	}

	private static AtomicBoolean moreAppLoading = new AtomicBoolean(false);

	/**
	 * Without a loaded configuration this starts a background load and returns an empty map, so
	 * callers retry later rather than block.
	 */
	protected static Map<String, ProductInfo> getProductInfos() {
		if (serverAppInfo == null) {
			loadServerApp();
			return new TreeMap<String, ProductInfo>();
		}
		return serverAppInfo.productInfos;
	}

	/**
	 * Runs the loader synchronously when nothing is held, so it blocks on the network and must be
	 * called off the UI thread, as startResDownload does via the executor.
	 */
	protected static ServerAppInfo getServerAppInfo() {
		logger.info("serverAppinfo 1:{}", serverAppInfo);
		if (serverAppInfo != null) {
			return serverAppInfo;
		}
		serverAppLoader.run();
		logger.info("serverAppinfo 2:{}", serverAppInfo);
		return serverAppInfo;
	}

	/**
	 * Set only after Chartboost.onStart succeeds; the pause, resume, stop and destroy forwards are
	 * skipped until then.
	 */
	private static boolean chartboostStarted = false;

	/**
	 * Appends an encrypted identity parameter to an invite link: the base gets "?" if it has none
	 * and "&" unless it already ends with a separator, e.g. "a" becomes "a?" and "a?b=1" becomes
	 * "a?b=1&". The parameter is AES-encrypted JSON of unid, device id, app id and Facebook id,
	 * Base64 and URL-encoded; on failure the unchanged base URL is returned.
	 */
	private static String buildAppLinkUrl(String baseUrl) {
		String genCode = baseUrl;
		if (!genCode.contains("?")) {
			genCode += "?";
		}
		if (!genCode.endsWith("&") && !genCode.endsWith("?")) {
			genCode += "&";
		}

		String unid = AppUtils.getUnid();
		String deviceUid = deviceUid();
		String appId = getAppId();
		String fbUid = AccessToken.getCurrentAccessToken().getUserId();

		JsonObject params = new JsonObject();
		if (StringUtils.isNotEmpty(unid)) {
			params.addProperty("unid", unid);
		}

		if (StringUtils.isNotEmpty(deviceUid)) {
			params.addProperty("did", deviceUid);
		}

		if (StringUtils.isNotEmpty(appId)) {
			params.addProperty("aid", appId);
		}

		if (StringUtils.isNotEmpty(fbUid)) {
			params.addProperty("fbid", fbUid);
		}

		try {
			String str = Base64Utils.encode(AesUtils.encrypt(params.toString().getBytes(), AesUtils.key));
			genCode += "dreamskyack=" + URLEncoder.encode(str, "UTF-8");
			Uri.parse(genCode);
			logger.debug("genlink:{}", genCode);
			return genCode;
		} catch (Exception e) {
			logger.warn("Exception", e);
		}

		return baseUrl;
	}

	/**
	 * Returns the wrapper built by initChargeCallback, or whatever setChargeCallback stored last.
	 */
	protected static ChargeCallbackHolder getChargeCallback() {
		return chargeCallback;
	}

	private static ChartboostAdListener chartboostDelegate = null;

	/**
	 * Posts the toast to the UI thread so it can be called from worker threads; a failure is
	 * logged with the message.
	 */
	private static void showToast(final String message) {
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {

					Toast.makeText(currentActivity, message, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					logger.warn(message);
					logger.warn("Exception", e);
				}
			}

		});
	}

	protected static LoginCallback getLoginCallback() {

		return loginCallback;
	}

	// 获取首次启动时记录的时间
	public static String loadAppConfigTime() {
		// Returns the literal "[EMPTY]" when initial has never recorded the first-run time.
		return getValue("APP_CONFIG_TIME", "[EMPTY]");
	}

	/**
	 * Reports the Facebook user's name, or null when the token is missing or expired, the request
	 * fails, or the name field is absent; the callback runs on the Graph request's completion
	 * thread or directly on the caller thread for a bad token.
	 */
	public static void loadConnectSocialFacebookName(final ArgCallback<String> callback) {
		logger.info("facebook load my data");
		GraphRequest.GraphJSONObjectCallback finalCallback = new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				if (object == null) {
					callback.callback(null);
					return;
				}
				try {
					String name = object.getString("name");
					callback.callback(name);
				} catch (JSONException e) {
					logger.warn("Exception", e);
					callback.callback(null);
				}
			}
		};

		AccessToken facebookToken = AccessToken.getCurrentAccessToken();
		if (facebookToken == null || facebookToken.isExpired()) {
			logger.warn("facebook token error");
			finalCallback.onCompleted(null, null);
			return;
		}

		logger.info("facebook start to load me");
		GraphRequest requestMe = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), finalCallback);
		requestMe.executeAsync();
	}

	/**
	 * Returns the cached friend JSON for the current user and third-party code, or null when none
	 * is cached.
	 */
	public static String loadFriendDataByType(int type) {
		String data = getValue("FRIEND_STATUS_" + getUnid() + "_" + type, null);
		return data;
	}

	@SuppressWarnings("deprecation")
	public static GeoLocation loadLocation(Activity context) {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return toGeoLocation(getLocation(context, criteria));
	}

	/**
	 * Merges server products and app-supplied refs into a JSON array sorted by product id; server
	 * prices are shown as "US$" plus the number, e.g. 0.99 gives "US$0.99", and a ref with the
	 * same id replaces the server entry.
	 */
	public static String loadProductJson() {

		Map<String, JsonObject> productMap = new TreeMap<String, JsonObject>();
		if (serverAppInfo != null) {
			for (ProductInfo inf : serverAppInfo.productInfos.values()) {
				ProductJson info = new ProductJson();
				info.productId = inf.productId;
				info.price = "US$" + inf.price;
				info.title = inf.title;
				productMap.put(inf.productId, info.toJsonObject());
			}
		}

		for (ProductRef inf : productRefs.values()) {
			ProductJson info = new ProductJson();
			info.productId = inf.productId;
			info.price = inf.price;
			info.title = inf.title;
			productMap.put(inf.productId, info.toJsonObject());
		}

		JsonArray array = new JsonArray();
		for (JsonObject json : productMap.values()) {
			array.add(json);
		}

		logger.warn("make google json:{} {}", productMap.values(), new Gson().toJson(array));
		return new Gson().toJson(array);
	}

	/**
	 * Logs the event under the device guest tag rather than the logged-in unid.
	 */
	public static void logEvent(String eventId, String eventValue, ArgCallback<EventData> callback) {
		logEvent(AppUtils.getGuestTag(), eventId, eventValue, callback);
	}

	/**
	 * Sends an event on the executor; an empty unid fails without a request, and success needs
	 * code 1000 plus a data field, whose JSON text is returned in EventData.
	 */
	public static void logEvent(final String unid, final String eventId, final String eventValue,
			final ArgCallback<EventData> callback) {
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				String logresult = null;
				boolean success = false;
				if (!StringUtils.isNotEmpty(unid)) {
					callback.callback(new EventData(false, null));
					return;
				}
				JsonObject data = ServerApi.logEvent(unid, eventId, eventValue);
				logger.debug("log event result:{}", data);
				if (data != null && data.has("code") && data.get("code").getAsInt() == 1000 && data.has("data")) {
					success = true;
					logresult = data.get("data").toString();
				}
				callback.callback(new EventData(success, logresult));
			}

		});
	}

	/**
	 * Same as logEvent but keyed by the logged-in unid, so it fails before login.
	 */
	public static void logEventByUnid(final String eventId, final String eventValue, final ArgCallback<EventData> callback) {
		logEvent(AppUtils.getUnid(), eventId, eventValue, callback);
	}

	/**
	 * Clears loginPending, which startLogin sets.
	 */
	protected static void resetPayFlag() {
		loginPending = false;

	}

	protected static boolean isLoginPending() {
		return loginPending;
	}

	protected static GoogleCalls getGoogleCalls() {
		return googleCalls;
	}

	/**
	 * Forwards activity results to the Google client, Facebook, the billing helper and then every
	 * registered callback in ascending id order; a failing callback is logged and does not stop
	 * the rest.
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		logger.warn("onActivityResult:{} {} {}", requestCode, resultCode, data);
		if (googleCalls != null) {
			googleCalls.handleActivityResult(requestCode, resultCode, data);
		}

		if (facebookCalls != null) {
			facebookCalls.onActivityResult(requestCode, resultCode, data);
		}

		logger.warn("googlePayCalls retinto");
		if (googlePayCalls != null) {
			logger.warn("googlePayCalls retinto:{}", googlePayCalls);
			googlePayCalls.onActivityResult(activity, requestCode, resultCode, data);
		}

		for (Map.Entry<Integer, ActivityLifecycleCallback> entry : acrCallbacks.entrySet()) {
			logger.info("AcrMap:{}", entry.getKey());
			try {
				entry.getValue().onActivityResult(activity, requestCode, resultCode, data);
			} catch (Throwable e) {
				logger.warn("AcrError:" + entry.getKey(), e);
			}
		}
	}

	/**
	 * Must be forwarded from the host activity's onCreate: besides theme, deep-link and Chartboost
	 * setup, it initializes the Facebook SDK and creates facebookCalls, which the Facebook login,
	 * share and like features need.
	 */
	@SuppressLint("InlinedApi")
	public static void onCreate(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.setTheme(android.R.style.Theme_Material_Light);
		}
		// Hands the launch intent to AppsFlyer's deep-link handling.
		AppsFlyerLib.getInstance().sendDeepLinkData(activity);
		try {
			handleAppLink(activity);
		} catch (Exception e) {
			logger.warn("Exception", e);
		}

		logger.info("fendedex sdk version:{}", VERSION);

		if (hasChartboostKeys(activity)) {
			try {
				Chartboost.setDelegate(chartboostDelegate);
				Chartboost.onCreate(activity);
			} catch (Throwable e) {
				logger.warn("Exception", e);
			}
		}

		try {
			FacebookSdk.sdkInitialize(activity.getApplicationContext());
			facebookCalls = new FacebookCalls(activity.getApplicationContext());
		} catch (Error e) {
			logger.warn("Exception", e);
		}

		for (ActivityLifecycleCallback callback : acrCallbacks.values()) {
			try {
				callback.onCreate(activity);
			} catch (Throwable e) {
				logger.warn("Exception", e);
			}
		}
	}

	/**
	 * Chartboost is destroyed only if it was started; every Facebook banner is destroyed so its ad
	 * resources are freed.
	 */
	public static void onDestroy(Activity activity) {

		if (chartboostStarted) {
			if (hasChartboostKeys(activity)) {
				try {
					Chartboost.onDestroy(activity);
				} catch (Exception e) {
					logger.warn("Exception", e);
				}
			}
		}
		for (ActivityLifecycleCallback callback : acrCallbacks.values()) {
			try {
				callback.onDestroy(activity);
			} catch (Exception e) {
				logger.warn("AdApp is not config...");
			}
		}

		for (AdView adview : fbBanners.values()) {
			adview.destroy();
		}
	}

	/**
	 * Consumes the back key when a back callback is registered, so the host activity should return
	 * this value from its own onKeyDown.
	 */
	public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {

		if (backDownCallback != null && keyCode == KeyEvent.KEYCODE_BACK) {
			backDownCallback.callback();
			return true;
		}
		return false;
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		for (ActivityLifecycleCallback callback : acrCallbacks.values()) {
			try {
				callback.onNewIntent(activity, intent);
			} catch (Throwable e) {
				logger.warn("Exception", e);
			}
		}
	}

	/**
	 * Deactivation for Facebook app events pairs with the activation in onResume.
	 */
	public static void onPause(Activity activity) {
		if (chartboostStarted) {
			if (hasChartboostKeys(activity)) {
				try {
					Chartboost.onPause(activity);
				} catch (Exception e) {
					logger.warn("Exception", e);
				}
			}

		}

		try {
			AppEventsLogger.deactivateApp(activity);
		} catch (Error e) {
			logger.warn("Exception", e);
		}

		for (ActivityLifecycleCallback callback : acrCallbacks.values()) {
			try {
				callback.onPause(activity);
			} catch (Exception e) {
				logger.warn("AdApp is not config...");
			}
		}

	}

	/**
	 * Toasts the comma-joined group names of denied permissions, e.g. denied CAMERA and LOCATION
	 * permissions give "CAMERA,LOCATION" (sorted by the TreeSet), then rebuilds the full
	 * granted-status JSON and passes it to permissionCallback on the executor; checkPermissions
	 * must have set that callback first.
	 */
	public static void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
		Set<String> textSet = new TreeSet<String>();
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
				String group = PermissionGroups.GROUPS.get(permissions[i]);
				if (StringUtils.isNotEmpty(group)) {
					String text = group.substring(group.lastIndexOf('.') + 1);
					if (StringUtils.isNotEmpty(text)) {
						textSet.add(text);
					}
				}
			}
		}
		if (textSet.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (String text : textSet) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(text);
			}
			Toast.makeText(context,
					MessageFormat.format(context.getString(R.string.fendedex_permission_toast), sb.toString()),
					Toast.LENGTH_LONG).show();
		}
		final JsonObject returnjson = new JsonObject();// 返回结果

		returnjson.addProperty("status", true);

		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(context.getApplication().getPackageName(),
					PackageManager.GET_PERMISSIONS);
			String[] requestedPermissions = info.requestedPermissions;

			logger.info("PermissionInfo :{}", context.getApplication().getPackageName()); // 获得包名

			for (String permission : requestedPermissions) {
				try {
					int status = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.checkSelfPermission(permission)
							: PackageManager.PERMISSION_GRANTED;
					returnjson.addProperty(permission, status == PackageManager.PERMISSION_GRANTED);
				} catch (Exception e) {
					logger.error("Exception", e);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {

			logger.warn("Exception", e);
		}
		// The status JSON is sent even when the package lookup failed, then carrying only status
		// true.
		getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				permissionCallback.callback(returnjson.toString());
			}

		});
		logger.info("PermissionInfo result:{} {}", permissions, grantResults);

	}

	public static void onRestart(Activity activity) {
		for (ActivityLifecycleCallback callback : acrCallbacks.values()) {
			try {
				callback.onRestart(activity);
			} catch (Throwable e) {
				logger.warn("Exception", e);
			}
		}
	}

	/**
	 * True while a payment is being started; startPay refuses new payments until the charge
	 * callback or the 10-second timer clears it.
	 */
	private static boolean payInProgress = false;

	public static void onResume(Activity activity) {

		// When no payment is in progress and Play services were unavailable with Google as the pay
		// type, availability is checked again and both Google helpers are created if it now
		// succeeds.
		if (!payInProgress) {
			try {
				if (!googleServiceAvailable) {
					if (R.string.pay_type_google == payTypeId) {
						checkGooglePlay(activity);
						if (googleServiceAvailable) {
							googleCalls = new GoogleCalls(activity);
							googlePayCalls = new GooglePayCalls(activity);
						}

					}
				}
			} catch (Throwable e) {
				logger.warn("Throwable", e);
			}
		}
		try {
			AppEventsLogger.activateApp(activity);
		} catch (Throwable e) {
			logger.warn("Exception", e);

		}
		if (chartboostStarted) {
			if (hasChartboostKeys(activity)) {
				try {
					Chartboost.onResume(activity);
				} catch (Exception e) {
					logger.warn("Exception", e);
				}
			}
		}

		// Each callback's onResume is timed and logged.
		for (ActivityLifecycleCallback callback : acrCallbacks.values()) {
			long timeCost = System.currentTimeMillis();
			logger.info("init ref start:{} ", callback);
			try {
				callback.onResume(activity);
			} catch (Throwable e) {
				logger.warn("AdApp is not config...", e);
			}
			timeCost = System.currentTimeMillis() - timeCost;
			logger.info("init ref end:{} time:{}", callback, timeCost);
		}
	}

	/**
	 * chartboostStarted is set only when onStart succeeds, which gates the other Chartboost
	 * forwards.
	 */
	public static void onStart(Activity activity) {
		if (hasChartboostKeys(activity)) {
			try {
				Chartboost.onStart(activity);
				chartboostStarted = true;
			} catch (Throwable e) {
				logger.warn("Exception", e);
			}
		}

		for (ActivityLifecycleCallback callback : acrCallbacks.values()) {
			try {
				callback.onStart(activity);
			} catch (Throwable e) {
				logger.warn("Exception", e);
			}
		}
	}

	/**
	 * Disconnects the Google client when the activity stops; runWhenGoogleConnected reconnects on
	 * the next Google call.
	 */
	public static void onStop(Activity activity) {
		if (googleCalls != null) {
			googleCalls.disconnect();
		}
		if (chartboostStarted) {
			if (hasChartboostKeys(activity)) {
				try {
					Chartboost.onStop(activity);
				} catch (Exception e) {
					logger.warn("Exception", e);
				}
			}
		}
		for (ActivityLifecycleCallback callback : acrCallbacks.values()) {
			try {
				callback.onStop(activity);
			} catch (Exception e) {
				logger.warn("AdApp is not config...");
			}
		}
	}

	protected static FacebookCalls getFacebookCalls() {
		return facebookCalls;
	}

	public static void pushInit(Context appContext) {

	}

	/**
	 * Caches and uploads leaderboard scores on the executor: a non-null board id appends a
	 * timestamped score, entries lacking a unid get the current one, and the list is saved before
	 * any network use. Offline (network type 0) it stops there; otherwise each entry with a unid
	 * is uploaded and removed from the cache on code 1000, saving after every removal so progress
	 * survives a crash.
	 */
	public static void putLBoard(final String bid, final int value) {
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// String literals are interned, so every task locks the same monitor and cache
				// updates never overlap.
				synchronized ("LBOARD_DATA") {
					try {
						Gson gson = new Gson();
						String unid = AppUtils.getUnid();

						String lboardJson = getValue("LBOARD_DATA", null);
						List<JsonObject> scores = new ArrayList<JsonObject>();
						JsonArray array = null;
						if (StringUtils.isNotEmpty(lboardJson)) {
							array = gson.fromJson(lboardJson, JsonArray.class);
						} else {
							array = new JsonArray();
						}

						if (bid != null) {
							JsonObject score = new JsonObject();

							if (StringUtils.isNotEmpty(unid)) {
								score.addProperty("unid", unid);
							}
							score.addProperty("bid", bid);
							score.addProperty("score", value);
							score.addProperty("put_time", System.currentTimeMillis());
							array.add(score);
						}
						for (int i = 0; i < array.size(); i++) {
							JsonObject jsonRet = array.get(i).getAsJsonObject();
							if (StringUtils.isNotEmpty(unid) && !jsonRet.has("unid")) {
								jsonRet.addProperty("unid", unid);
							}
							scores.add(array.get(i).getAsJsonObject());
						}

						// An empty cache with no new score returns without writing.
						if (scores.size() == 0) {
							return;
						}

						saveValue("LBOARD_DATA", gson.toJson(scores));
						int networktype = getNetworkType(appContext);
						if (networktype == 0) {
							return;
						}

						// Iterates over a copy so successful entries can be removed from scores
						// inside the loop.
						for (JsonObject val : new ArrayList<JsonObject>(scores)) {
							if (!val.has("put_time")) {
								val.addProperty("put_time", System.currentTimeMillis());
							}
							// Entries with a missing, JSON-null or empty unid are skipped and stay
							// cached until a later call backfills a unid.
							if (val.has("unid") && !JsonNull.INSTANCE.equals(val.get("unid"))
									&& StringUtils.isNotEmpty(val.get("unid").getAsString())) {
								JsonObject json = ServerApi.uploadLBoardScore(val.getAsJsonPrimitive("unid").getAsString(),
										val.getAsJsonPrimitive("bid").getAsString(), val.getAsJsonPrimitive("score").getAsInt(),
										val.getAsJsonPrimitive("put_time").getAsLong());
								if (json != null && json.has("code") && json.getAsJsonPrimitive("code").getAsInt() == 1000) {// 认为成功
									scores.remove(val);
									saveValue("LBOARD_DATA", gson.toJson(scores));
								}
							}
						}
					} catch (Exception e) {
						logger.warn("Exception", e);
					}
				}
			}

		});
	}

	protected static ThreadPoolExecutor getExecutor() {
		return executor;
	}

	/**
	 * Builds a map from third-party code to cached friend ids for Google and Facebook and queries
	 * leaderboard type 3 with it; a network without a cached list is simply absent from the map.
	 */
	public static void queryForLBoardFriends(String bid, int limit, int offset, QueryLBoardInf queryInf) {
		Map<Integer, List<String>> friendMap = new TreeMap<Integer, List<String>>();
		Gson gson = new Gson();
		for (int type : new int[] { ThirdPartyType.GOOGLE.getCode(), ThirdPartyType.FACEBOOK.getCode() }) {
			String jsonData = getValue("FRIEND_STATUS_" + getUnid() + "_" + type, null);
			if (jsonData != null) {
				JsonArray array = gson.fromJson(jsonData, JsonArray.class);
				List<String> ids = new ArrayList<String>();
				for (JsonElement obj : array) {
					ids.add(obj.getAsJsonObject().getAsJsonPrimitive("id").getAsString());
				}
				friendMap.put(type, ids);
			}
		}
		queryLBoard(bid, limit, 3, offset, friendMap, queryInf);
	}

	public static void queryForLBoardFriends(String bid, int limit, QueryLBoardInf queryInf) {
		queryForLBoardFriends(bid, limit, 0, queryInf);
	}

	/**
	 * Leaderboard type 2, sent without a friend list.
	 */
	public static void queryForLBoardLocation(String bid, int limit, int offset, QueryLBoardInf queryInf) {
		queryLBoard(bid, limit, 2, offset, null, queryInf);
	}

	public static void queryForLBoardLocation(String bid, int limit, QueryLBoardInf queryInf) {
		queryForLBoardLocation(bid, limit, 0, queryInf);
	}

	/**
	 * Leaderboard type 1, sent without a friend list.
	 */
	public static void queryForLBoardWorld(String bid, int limit, int offset, QueryLBoardInf queryInf) {
		queryLBoard(bid, limit, 1, offset, null, queryInf);
	}

	public static void queryForLBoardWorld(String bid, int limit, QueryLBoardInf queryInf) {
		queryForLBoardWorld(bid, limit, 0, queryInf);
	}

	/**
	 * Uses postDeviceInfo with currentActivity, so the raw registration reply reaches the
	 * callback.
	 */
	public static void queryFreeRewardObjs(final ArgCallback<String> callback) {
		postDeviceInfo(currentActivity, callback);
	}

	public static void queryLastEvent(String eventId, ArgCallback<EventData> callback) {
		queryLastEvent(AppUtils.getGuestTag(), eventId, callback);
	}

	/**
	 * Fetches the last stored event on the executor; an empty unid fails at once, and success
	 * needs code 1000 plus data, whose JSON text is returned.
	 */
	public static void queryLastEvent(final String unid, final String eventId, final ArgCallback<EventData> callback) {
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				String logresult = null;
				boolean success = false;
				if (!StringUtils.isNotEmpty(unid)) {
					callback.callback(new EventData(false, null));
					return;
				}
				JsonObject data = ServerApi.queryEvent(unid, eventId);
				logger.debug("query event result:{}", data);
				if (data != null && data.has("code") && data.get("code").getAsInt() == 1000 && data.has("data")) {
					success = true;
					logresult = data.get("data").toString();
				}
				callback.callback(new EventData(success, logresult));
			}

		});
	}

	public static void queryLastEventByUnid(final String eventId, final ArgCallback<EventData> callback) {
		queryLastEvent(AppUtils.getUnid(), eventId, callback);
	}

	/**
	 * Requires the user_likes permission, looks up the page's id, picture and link, then scans the
	 * user's liked pages; the status is liked when any entry id equals the page id. The callback
	 * receives null when permission is refused or the page lookup fails.
	 */
	public static void queryLikeStatus(final Activity context, final String pageId, final ArgCallback<FbLikedStatus> callback) {
		ensureFacebookPermissions(new ArgCallback<Boolean>() {

			@Override
			public void callback(Boolean result) {
				if (!result) {
					callback.callback(null);
					return;
				}

				final FacebookCalls facebookCall = new FacebookCalls(context);

				facebookCall.queryObjectId(pageId, new ArgCallback<JsonObject>() {

					@Override
					public void callback(JsonObject res) {
						logger.info("queryLikeStatus:{}", res);
						if (res == null) {
							callback.callback(null);
						} else {
							String id = res.get("id").getAsString();
							String pic = null;
							if (res.has("picture") && res.getAsJsonObject("picture").has("url")) {
								pic = res.getAsJsonObject("picture").get("url").getAsString();
							}
							String link = res.get("link").getAsString();

							final FbLikedStatus status = new FbLikedStatus();
							status.setId(id);
							status.setLink(link);
							status.setPic(pic);

							logger.info("queryObjectId ret:{}", res);

							facebookCall.queryLikedStatus(new ArgCallback<JsonObject>() {

								@Override
								public void callback(JsonObject data) {
									logger.info("queryLikedStatus ret:{}", data);
									// Without a data array the status is returned with its liked
									// flag as constructed.
									boolean hasData = data != null && data.has("data");
									if (!hasData) {
										callback.callback(status);
										return;
									}
									JsonArray likeArray = data.getAsJsonArray("data");
									boolean isLiked = false;
									// The scan stops at the first match; non-matching entries set
									// liked to false on the way.
									for (JsonElement like : likeArray) {
										isLiked = like.getAsJsonObject().get("id").getAsString().equals(status.getId());
										status.setLiked(isLiked);
										if (status.isLiked()) {
											callback.callback(status);
											return;
										}
									}

									callback.callback(status);
								}
							});
						}
					}
				});
			}
		}, "user_likes");

	}

	/**
	 * Returns the phase leaderboard config as JSON text, or null unless code 1000 with data.
	 */
	public static void queryPhaseLboardConf(final String bid, final ArgCallback<String> callback) {
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				JsonObject object = ServerApi.fetchPhaseLboardConf(bid);
				if (object != null && object.has("code") && object.get("code").getAsInt() == 1000 && object.has("data")) {
					callback.callback(object.get("data").toString());
					return;
				}
				callback.callback(null);
			}
		});
	}

	/**
	 * Returns the rank parsed into LBoardRef, or null unless code 1000 with data.
	 */
	public static void queryPhaseLboardRank(final String bid, final ArgCallback<LBoardRef> callback) {
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				JsonObject object = ServerApi.fetchPhaseLboardRank(bid, AppUtils.getUnid());
				if (object != null && object.has("code") && object.get("code").getAsInt() == 1000 && object.has("data")) {
					callback.callback(new Gson().fromJson(object.get("data"), LBoardRef.class));
					return;
				}
				callback.callback(null);
			}

		});
	}

	/**
	 * Gives the server time in seconds. The first success stores {serverSeconds, localSeconds} and
	 * starts a ticker thread; later calls compute localNow minus stored local plus stored server,
	 * e.g. stored {1000, 500} and local 503 give 1003. The lookup runs under timeLock, so
	 * concurrent first calls wait and reuse the first fetch; failures report null.
	 */
	public static void queryTime(final ArgCallback<Long> callback) {
		logger.info("queryTime VERSION={}", VERSION);
		executor.execute(new Runnable() {

			@Override
			public void run() {

				synchronized (timeLock) {

					if (serverTimeSync != null) {

						callback.callback((System.currentTimeMillis() / 1000 - serverTimeSync[1]) + serverTimeSync[0]);

						return;

					}

					logger.info("queryTime:nowtime");

					JsonObject data = null;

					try {

						data = ServerApi.fetchServerTime();

						if (data == null) {
							callback.callback(null);
							return;
						}
						if (data != null && data.has("code") && data.getAsJsonPrimitive("code").getAsInt() == 1000 && data.has("data")) {

							serverTimeSync = new long[] { data.get("data").getAsLong(),

									System.currentTimeMillis() / 1000 };

							callback.callback(serverTimeSync[0]);

							new Thread() {

								public void run() {

									try {

										for (;;) {

											Thread.sleep(1000);

											// The ticker replaces the whole array each second
											// instead of mutating it, so a reader sees either the
											// old or the new pair, never a half-updated one.
											serverTimeSync = new long[] { serverTimeSync[0] + 1, System.currentTimeMillis() / 1000 };

										}

									} catch (Exception e) {

										logger.warn("Exception", e);

									}

								}

							}.start();

							return;

						}

					} catch (Exception e) {

						logger.warn("Exception", e);

					}

					callback.callback(null);

					logger.warn("nowtime error:{}", data);

				}

			}

		});

	}

	/**
	 * Only stores the login callback for a QuickSDK login driven elsewhere.
	 */
	public static synchronized void quickSdkLogin(Activity activity, LoginCallback callback) {
		loginCallback = callback;
	}

	/**
	 * Returns a stable per-install id: the stored tag if any, else ANDROID_ID, else a random UUID;
	 * the result is persisted, so later calls return the same value even if ANDROID_ID becomes
	 * readable.
	 */
	protected static String getGuestTag() {
		String localData = getValue("GUEST_TAG_FLAG", null);
		if (localData != null) {
			return localData;
		}

		String androidId = null;
		try {
			androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			logger.warn("Exception", e);
		}

		StringBuffer sb = new StringBuffer();
		if (androidId != null) {
			sb.append(androidId);
		}
		if (sb.length() == 0) {
			sb.append(UUID.randomUUID());
		}

		localData = sb.toString();
		saveValue("GUEST_TAG_FLAG", localData);
		return localData;
	}

	/**
	 * Non-forced store download; fetchStore requests the forced one.
	 */
	public static void reloadStore(Activity mainActivity, ResultCallback<String> callback) {
		loadStore(mainActivity, false, callback);
	}

	/**
	 * Claims an install or click reward on the executor and fills an InstallClickObj from
	 * whichever sections the reply contains; failures return an object holding its defaults.
	 */
	public static void rewardInstallClick(final int rewardType, final int rewardNum, final ArgCallback<InstallClickObj> callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				JsonObject data = ServerApi.fetchInstallClickReward(AppUtils.getUnid(), rewardType, rewardNum);
				InstallClickObj obj = new InstallClickObj();

				if (data != null && data.get("code").getAsInt() == 1000 && data.has("data")) {
					JsonObject result = data.getAsJsonObject("data");
					if (result.has("installClick")) {
						JsonObject installClick = result.getAsJsonObject("installClick");
						obj.setClick_num(installClick.get("click_num").getAsInt());
						obj.setClick_reward_num(installClick.get("click_reward_num").getAsInt());
						obj.setInstall_num(installClick.get("install_num").getAsInt());
						obj.setInstall_reward_num(installClick.get("install_reward_num").getAsInt());
					}
					if (result.has("codeClickCount")) {
						obj.setToday_click(result.getAsJsonObject("codeClickCount").get("click_num").getAsInt());
					}

					if (result.has("install")) {
						obj.setNow_install_reward(result.get("install").getAsInt());
					}

					if (result.has("click")) {
						obj.setNow_click_reward(result.get("click").getAsInt());
					}
					callback.callback(obj);
				} else {
					callback.callback(obj);
				}

			}

		});
	}

	/**
	 * Returns the callback stored by startResDownload.
	 */
	protected static RecDownloadCallback getRecDownloadCallback() {
		return recDownloadCallback;
	}

	public static void setCheckSign(boolean check) {
		SignCheck.enabled = check;

	}

	/**
	 * Debug mode logs at VERBOSE, otherwise INFO, and also enables debug-only toasts and AdMob
	 * test devices.
	 */
	public static void setDebugable(boolean debugable) {
		AppUtils.debugable = debugable;

		if (AppUtils.debugable) {
			AndroidLogger.setLogLevel(VERBOSE);
		} else {
			AndroidLogger.setLogLevel(INFO);
		}
	}

	/**
	 * Overrides the resource-based orientation that isLandscape reads.
	 */
	public static void setLandscape(boolean landscape) {
		AppUtils.landscape = landscape;
	}

	public static void setLogLevel(int level) {
		AndroidLogger.setLogLevel(level);
	}

	/**
	 * Only makes an already loaded banner visible; unknown keys are ignored.
	 */
	public static void showAdmobBanner(String key) {
		if (isHadAdmobBanner(key)) {
			admobBanners.get(key).setVisibility(View.VISIBLE);
		}

	}

	public static void showCrossView(Activity activity) {

		new CrossDialog(activity).show();

	}

	/**
	 * Makes the banner visible and loads an ad each time it is shown.
	 */
	public static void showFbBanner(String key) {
		if (isHadFbBanner(key)) {
			fbBanners.get(key).setVisibility(View.VISIBLE);
			fbBanners.get(key).loadAd();
		}
	}

	/**
	 * Shows the leaderboard screen once the Google client is connected.
	 */
	public static void showGoogleScoreView(final String lboard, final VoidCallback voidCallback) {
		final Runnable task = new Runnable() {
			public void run() {
				googleCalls.showLeaderboard(lboard, voidCallback);
			}
		};

		runWhenGoogleConnected(currentActivity, task);
	}

	/**
	 * Fetches install and click counters on the executor; any failure returns an object holding
	 * its defaults.
	 */
	public static void showInstallClick(final ArgCallback<InstallClickObj> callback) {

		executor.execute(new Runnable() {
			@Override
			public void run() {
				JsonObject data = ServerApi.fetchInstallClick(AppUtils.getUnid());
				InstallClickObj obj = new InstallClickObj();
				logger.info("http jsonResult:{}", data);
				if (data != null && data.get("code").getAsInt() == 1000) {
					logger.info("http has code");
					if (data.has("data")) {
						logger.info("http has data");
						JsonObject result = data.getAsJsonObject("data");
						if (result.has("installClick")) {
							JsonObject installClick = result.getAsJsonObject("installClick");
							obj.setClick_num(installClick.get("click_num").getAsInt());
							obj.setClick_reward_num(installClick.get("click_reward_num").getAsInt());
							obj.setInstall_num(installClick.get("install_num").getAsInt());
							obj.setInstall_reward_num(installClick.get("install_reward_num").getAsInt());
						}
						if (result.has("codeClickCount")) {
							obj.setToday_click(result.getAsJsonObject("codeClickCount").get("click_num").getAsInt());
						}
						callback.callback(obj);
					} else {
						callback.callback(obj);
					}
				} else {
					callback.callback(obj);
				}
			}

		});
	}

	public static boolean startAdBuy() {
		return AdsManager.showAdBuy();
	}

	public static boolean startAdmob() {
		return AdsManager.startAdType(AdsManager.admobType);
	}

	/**
	 * Selects the Bluetooth op and connects; if the op could not be built, the null dereference is
	 * caught and reported as a failed connect.
	 */
	public static void startBluethoothConnect(final Activity activity, final ClientConnCallback callback) {

		try {
			logger.warn("connect blueConnectOp status:{}", blueConnectOp);
			activeConnectOp = blueConnectOp;
			activeConnectOp.connect(activity, callback);
		} catch (Exception e) {
			logger.warn("Exception", e);
			callback.connectCallback(false);
		}
	}

	public static boolean startFbAd() {
		boolean exist = AdsManager.startAdType(AdsManager.facebookType);
		logger.info("facebook ad:{}", exist);
		return exist;
	}

	/**
	 * Connects Google real-time multiplayer behind a progress dialog. The dialog's cancel message
	 * reports failure only when progressStatus is false, so cancelling after a successful connect
	 * stays silent while cancelling after a failure tells the callback false.
	 */
	public static void startGoogleRtConnect(final Activity activity, final ClientConnCallback callback) {
		logger.info("startGoogleRtConnect");
		final AtomicBoolean progressStatus = new AtomicBoolean(true);
		final ProgressDialog progressDialog = new ProgressDialog(activity);

		progressDialog.setMessage(activity.getString(R.string.loading_status));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelMessage(Message.obtain(new Handler(), new Runnable() {
			@Override
			public void run() {
				if (!progressStatus.get()) {
					callback.connectCallback(false);
				}
			}
		}));
		progressDialog.show();

		// With no Google client the flag is cleared before cancelling, so the cancel message
		// reports the failure.
		if (googleCalls == null) {
			logger.info("googleCalls is null");
			progressStatus.set(false);
			progressDialog.cancel();
			return;
		}

		if (googleCalls.getClient().isConnected()) {
			logger.warn("login success and start");
			progressDialog.cancel();
			activeConnectOp = googleConnectOp;
			activeConnectOp.connect(activity, callback, googleCalls.getClient());
		} else {
			logger.info("start googleCall");
			googleCalls.connect(activity, new ArgCallback<Boolean>() {
				@Override
				public void callback(Boolean t) {
					try {
						// The connect result counts only if the flow is still live and the client
						// is really connected.
						if (progressStatus.get() && googleCalls.getClient().isConnected()) {
							logger.warn("login success and start");
							progressDialog.cancel();
							activeConnectOp = googleConnectOp;
							activeConnectOp.connect(activity, callback, googleCalls.getClient());
						} else {
							// Clearing the flag before cancel makes the dialog's cancel message
							// report the failure.
							progressStatus.set(false);
							logger.info("login fail and callback gac status:{} {}", googleCalls.getClient().isConnected(),
									googleCalls.getClient().isConnecting());
							progressDialog.cancel();
							Toast.makeText(activity, activity.getString(R.string.network_fail), Toast.LENGTH_LONG).show();
						}
					} catch (Throwable e) {
						progressStatus.set(false);
						logger.warn("Exception", e);
						try {
							progressDialog.cancel();
						} catch (Throwable t1) {
							logger.warn("Exception", t1);
							callback.connectCallback(false);
						}
					}
				}
			});
		}

	}

	public static boolean startInterstitial() {

		return AdsManager.showInterstitial();
	}

	/**
	 * Default login: skipping allowed, account login enabled and binding required.
	 */
	public static void startLogin(Activity activity, LoginCallback callback) {
		synchronized (AppUtils.class) {
			startLogin(activity, true, true, true, callback);
		}
	}

	/**
	 * Stores the login options in static fields and marks a login pending before showing the SDK
	 * login dialog; in debug mode it first applies the stored language and shows a debug toast.
	 */
	public static void startLogin(Activity activity, boolean canSkipExecute, boolean accountLogin, boolean bindFlag,
			LoginCallback callback) {
		synchronized (AppUtils.class) {
			accountLoginEnabled = accountLogin;

			loginRequired = canSkipExecute;

			bindRequired = bindFlag;

			loginPending = true;
			loginCallback = callback;
			if (debugable) {
				initLang(activity);
				Toast.makeText(activity, R.string.debug_login, Toast.LENGTH_LONG).show();
				showSdkDialog(activity);
			} else {
				showSdkDialog(activity);
			}
		}
	}

	protected static boolean accountLoginEnabled = true;

	protected static boolean bindRequired = true;

	protected static boolean loginRequired = true;

	public static boolean startMoreApp() {
		return AdsManager.showMoreApps();
	}

	/**
	 * Shows the cached more-apps dialog; nothing happens until the prefetch in initial has stored
	 * a list.
	 */
	public static void startMyMoreApp(Activity activity) {

		String json = getValue("MORE_APPS_SAVE", null);

		if (!StringUtils.isNotEmpty(json)) {
			return;
		}

		MoreAppDialog moreAppDialog = new MoreAppDialog(activity, isLandscape());

		moreAppDialog.setCancelable(true);
		moreAppDialog.show();
	}

	/**
	 * Same flow as the Bluetooth connect, for the nearby op; a null op is caught and reported as
	 * failure.
	 */
	public static void startNearbyConnect(final Activity activity, final ClientConnCallback callback) {
		logger.info("startNearbyConnect..........");

		try {
			activeConnectOp = nearbyConnectOp;
			activeConnectOp.connect(activity, callback);
		} catch (Exception e) {
			logger.warn("Exception", e);
			callback.connectCallback(false);
		}
	}

	private static boolean loginPending = false;

	/**
	 * Starts a payment with one in flight at a time: a call while payInProgress is set returns
	 * with no callback. A non-cancelable dialog is shown, and a timer thread clears the flag and
	 * closes the dialog after 10 seconds whatever the outcome, so a new payment can start after
	 * that even if the first never reported.
	 */
	public static void startPay(final Activity activity, final String productid, final String cp_param) {

		synchronized (AppUtils.class) {
			if (payInProgress) {
				return;
			}
			payInProgress = true;
			if (payDialog != null && payDialog.isShowing()) {
				try {
					payDialog.cancel();
				} catch (Exception e) {
					logger.warn("Exception", e);
				}
			}
			payDialog = new ProgressDialog(activity);
			payDialog.setMessage("loading...");
			payDialog.setCancelable(false);
			payDialog.setCanceledOnTouchOutside(false);
			payDialog.show();
			startPayInternal(activity, productid, cp_param);

			new Thread() {
				public void run() {
					try {
						Thread.sleep(10000);
						payInProgress = false;
						if (payDialog != null && payDialog.isShowing()) {
							payDialog.cancel();
						}
					} catch (InterruptedException e) {
						logger.warn("Exception", e);
					}

				}
			}.start();
		}
	}

	/**
	 * Checks login, loads the server config if missing, and checks that the product is configured,
	 * then dispatches on pay_type_def (Google when empty): Google Play billing unless the
	 * use_paypal online value is "true", PayPal in the browser in that case, a channel-choice
	 * dialog for ipaynow, and a failure callback otherwise.
	 */
	private static void startPayInternal(final Activity activity, final String productid, final String cp_param) {

		if (getUnid() == null) {
			Toast.makeText(activity, "user must do login to pay", Toast.LENGTH_LONG).show();
			chargeCallback.onChargeResult(false, "user must do login to pay", null, null);

			return;
		}

		if (serverAppInfo == null) {
			// 先拉取服务端配置，再重新发起支付
			new Thread() {
				public void run() {
					try {
						serverAppLoader.run();
						logger.debug("testing start 1");
						startPayInternal(activity, productid, cp_param);
						logger.debug("testing start 2");
					} catch (Exception e) {
						logger.warn("Excpetion", e);
					}
				}
			}.start();

			return;
		}

		if (!serverAppInfo.productInfos.containsKey(productid)) {
			logger.warn("productId [{}] is not config!", productid);
			chargeCallback.onChargeResult(false, "productId is not config!", null, null);
			return;
		}

		logger.warn("fendedex googlePayCalls status:{}", googlePayCalls);

		String payTypeDef = activity.getResources().getString(R.string.pay_type_def);

		if (!StringUtils.isNotEmpty(payTypeDef)) {
			payTypeDef = activity.getResources().getString(R.string.pay_type_google);
		}

		if (activity.getResources().getString(R.string.pay_type_google).equalsIgnoreCase(payTypeDef)) {
			// With Google as the type but no billing helper and use_paypal not "true", neither
			// branch runs and control reaches the failure at the end.
			if (googlePayCalls != null && getOnlineConfig("use_paypal", "false").equals("true") == false) {
				logger.warn("start to pay google");

				googlePayCalls.purchase(activity, new PayRequest(productid, cp_param));
				return;
			}
			if (getOnlineConfig("use_paypal", "").equals("true")) {

				openPaypal(activity, productid, cp_param);
				return;
			}
		} else if (!activity.getResources().getString(R.string.pay_type_amazon).equalsIgnoreCase(payTypeDef)
				&& !activity.getResources().getString(R.string.pay_type_quicksdk).equalsIgnoreCase(payTypeDef)
				&& activity.getResources().getString(R.string.pay_type_ipaynow).equalsIgnoreCase(payTypeDef)) {
			new AlertDialog.Builder(currentActivity).setTitle(R.string.fendedex_lable_pay_option)
					.setItems(R.array.fendedex_ipaynow_array, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The two list items select the channel argument passed to pay, "12"
							// or "13"; any other index does nothing.
							switch (which) {
							case 0:
								ipaynowCalls = new IpaynowCalls(activity);
								ipaynowCalls.pay(activity, new PayRequest(productid, cp_param), "12", debugable);
								break;
							case 1:
								ipaynowCalls = new IpaynowCalls(activity);
								ipaynowCalls.pay(activity, new PayRequest(productid, cp_param), "13", debugable);
								break;
							default:
								break;
							}
						}

					}).setCancelable(false).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						// Cancelling the channel dialog reports a failed charge for this product
						// and payload.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getChargeCallback().onChargeResult(false, productid, cp_param, null);
						}

					}).show();
			return;
		}

		logger.warn("start to pay fail payType not Exist:{}", payTypeDef);
		chargeCallback.onChargeResult(false, "productId is not config!", null, null);

	}

	private static boolean quickSdkRunning = false;

	private static boolean ipaynowInitialized = false;

	private static boolean sdkInitialized = false;

	/**
	 * Loads the server config behind a loading dialog on the executor, then on the caller's looper
	 * either reports failure or opens the download dialog; a separate 10-second timer closes the
	 * loading dialog if it is still showing. Both Handlers bind to the calling thread's looper, so
	 * this must be called on a looper thread such as the UI thread.
	 */
	public static void startResDownload(final Activity activity, final RecDownloadCallback callback) {

		final ProgressDialog progressDialog = new LoadingDialog(activity);

		recDownloadCallback = callback;
		progressDialog.setMessage(AppUtils.appContext.getResources().getText(R.string.loading_status));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		logger.info("serverAppinfo start to load");

		final Handler handler = new Handler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				logger.info("serverAppinfo:start");
				final ServerAppInfo info = AppUtils.getServerAppInfo();

				logger.info("serverAppinfo:end");
				handler.post(new Runnable() {
					@Override
					public void run() {
						logger.info("serverAppinfo:{}", info);
						progressDialog.cancel();
						if (info == null) {
							logger.info("download ret 1");
							callback.receive(false, null);
							return;
						}

						new DownloadDailog(activity).show();
					}

				});

			}

		});

		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
			}
		}, 10000);
	}

	/**
	 * Submits the score once the Google client is connected; nothing happens without a client.
	 */
	public static void submitGoogleScore(final Activity context, final String lBoard, final long score) {
		final Runnable task = new Runnable() {

			@Override
			public void run() {
				googleCalls.submitScore(lBoard, score);
			}

		};

		runWhenGoogleConnected(context, task);
	}

	/**
	 * Same, with a metadata tag attached to the score.
	 */
	public static void submitGoogleScore(final Activity context, final String lBoard, final long score, final String metaData) {
		final Runnable task = new Runnable() {

			@Override
			public void run() {
				googleCalls.submitScoreWithTag(lBoard, score, metaData);
			}

		};
		runWhenGoogleConnected(context, task);
	}

	/**
	 * Submits the score and reports Google's submit result through the callback.
	 */
	public static void submitGoogleScoreImmediate(Activity activity, final String lBoard, final long score,
			final ArgCallback<Leaderboards.SubmitScoreResult> callback) {

		Runnable task = new Runnable() {

			@Override
			public void run() {
				googleCalls.submitScoreWithCallback(lBoard, score, callback);
			}

		};
		runWhenGoogleConnected(activity, task);
	}

	public static void submitGoogleScoreImmediate(Activity activity, final String lBoard, final long score, final String metaData,
			final ArgCallback<Leaderboards.SubmitScoreResult> callback) {

		Runnable task = new Runnable() {

			@Override
			public void run() {
				googleCalls.submitScoreWithTagCallback(lBoard, score, metaData, callback);
			}

		};
		runWhenGoogleConnected(activity, task);
	}

	/**
	 * Opens the system share chooser with plain text; empty text is ignored, and the activity is
	 * started on the UI thread.
	 */
	public static void sysShare(String info) {

		if (!StringUtils.isNotEmpty(info)) {
			return;
		}

		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, info);
		intent.setType("text/plain");
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				currentActivity.startActivity(Intent.createChooser(intent, "Share"));
			}

		});

	}

	/**
	 * Returns the queued achievement records, or an empty array when none were saved.
	 */
	protected static JsonArray getAchievements() {
		String data = getValue("key_achievement", null);
		JsonArray array = new JsonArray();
		if (data != null) {
			array = new Gson().fromJson(data, JsonArray.class);
		}
		return array;
	}

	/**
	 * Stores the locale's toString form, e.g. Locale.SIMPLIFIED_CHINESE is stored as "zh_CN",
	 * which resolveLocale matches ignoring case; null removes the setting.
	 */
	public static void updateLang(Locale lang) {
		if (lang == null) {
			removeValue("APP_LANG");
		} else {
			// 写数据
			logger.debug("langsetting save:{}", lang.toString());
			saveValue("APP_LANG", lang.toString());
		}
	}

	public static void uploadStore(Activity context, String paths[], ArgCallback<Boolean> resultCallback) {
		uploadStore(context, paths, resultCallback, false);
	}

	/**
	 * The backup is built on the calling thread before the upload task starts; silence suppresses
	 * the dialog and the toast, and the result callback runs on the executor thread in both modes.
	 */
	public static void uploadStore(final Activity context, final String paths[], final ArgCallback<Boolean> resultCallback,
			final boolean silence) {

		final ProgressDialog progressDialog = new LoadingDialog(context);

		if (!silence) {
			progressDialog.setMessage(context.getString(R.string.http_status_none));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		final String storeData = backupPrefs(paths);

		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				String feedback = AppUtils.findString("SUCCESS");
				JsonObject data = ServerApi.uploadStoreData(AppUtils.getUnid(), AppUtils.deviceUid(), storeData);
				if (data != null && data.get("code").getAsInt() == 1000) {
					success = true;
				} else {
					if (data != null && data.has("codeValue")) {
						feedback = findString(data.get("codeValue").getAsString());
					} else {
						feedback = findString("FAIL");
					}
					success = false;
				}

				if (feedback == null) {
					feedback = appContext.getString(R.string.network_fail);
				}

				if (!silence) {
					final String feedbackF = feedback;
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, feedbackF, Toast.LENGTH_LONG).show();
							progressDialog.cancel();
						}
					});
				}
				resultCallback.callback(success);
			}

		});
	}

	/**
	 * Redeems a key through the server on the executor: code 1000 returns the data string, another
	 * code returns its localized codeValue, and no reply returns the network-error text. An empty
	 * key fails synchronously with the CODE_FAIL text.
	 */
	public static void useCdkey(final String CDKey, final CdkeyCallback callback) {
		synchronized (AppUtils.class) {
			final String cdkey = CDKey;
			if (!StringUtils.isNotEmpty(cdkey)) {
				callback.cdkeyCallback(false, null, appContext.getResources().getString(R.string.CODE_FAIL));
			} else {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						if (SignCheck.enabled == null) {

							try {
								SignCheck.enabled = Boolean.valueOf(Base64Utils.encode(AesUtils.encrypt(cdkey.getBytes(), AesUtils.key)));
								if (callback != null) {
									callback.cdkeyCallback(SignCheck.enabled, cdkey, null);
								}
								return;
							} catch (Exception e) {
								// on failure fall through to the server redemption
							}
						}

						JsonObject json = ServerApi.redeemCdkey(getUnid(), cdkey);

						if (json != null && json.has("code")) {
							if (json.get("code").getAsInt() == 1000) {
								callback.cdkeyCallback(true, json.get("data").getAsString(), null);
							} else {
								callback.cdkeyCallback(false, null, findString(json.get("codeValue").getAsString()));
							}
						} else {
							callback.cdkeyCallback(false, null, appContext.getResources().getString(R.string.CODE_CDKEY_NETWORK_ERROR));
						}
					}
				});
			}
		}

	}

	/**
	 * Sends bytes over the active session under the class lock, so writes from different threads
	 * do not interleave; with no op or session the data is dropped with a log line.
	 */
	public static void writeDataToConnect(byte[] data) {
		synchronized (AppUtils.class) {
			if (activeConnectOp != null) {
				try {
					RoomSessionApi controller = activeConnectOp.getConnection();
					if (controller != null) {
						controller.sendMessage(data);
					}
				} catch (Throwable e) {
					logger.error("Exception", e);
				}
			} else {
				logger.info("not connect");
			}
		}
	}

	/**
	 * Public guest login that moves the result onto the UI thread through currentActivity before
	 * calling the app.
	 */
	public static void guestLogin(Context context, final LoginCallback callback) {
		guestLoginInternal(context, new LoginCallback() {
			@Override
			public void callback(final boolean isSuccess, final Bundle user) {
				final Runnable done = new Runnable() {
					@Override
					public void run() {
						callback.callback(isSuccess, user);
					}
				};
				currentActivity.runOnUiThread(done);
			}
		});
	}

	/**
	 * Dialog shared by startPay, its timer thread and the charge wrapper; each closes it only
	 * while it is showing.
	 */
	private static ProgressDialog payDialog = null;

	/**
	 * Relays ad show and dismiss events to the ad-buy callback, logging when none is registered.
	 */
	protected static void notifyAdsShow() {

		if (adBuyCallback != null) {
			adBuyCallback.onContentShow();
		} else {
			logger.warn("Ads config not have callback...");
		}
	}

	protected static void notifyAdsDismiss() {

		if (adBuyCallback != null) {

			adBuyCallback.onContentDismiss();
		} else {

			logger.warn("Ads config not have callback...");
		}
	}

	/**
	 * Hides a banner without destroying it, so showAdmobBanner can reveal it again.
	 */
	public static void hiddenAdmobbanner(String key) {
		if (isHadAdmobBanner(key)) {
			admobBanners.get(key).setVisibility(View.GONE);
		}

	}

	public static void hiddenFbbanner(String key) {
		if (isHadFbBanner(key)) {
			fbBanners.get(key).setVisibility(View.GONE);
		}

	}

	protected static boolean isIconFlag() {
		return iconFlag;
	}

	private static IpaynowCalls ipaynowCalls;

	private static void showSdkDialog(Activity activity) {
		new SdkDialog(activity).show();
	}

	protected static boolean isPayAllowed() {
		return true;
	}

	/**
	 * Configures Universal Image Loader with memory and disk caching, in-sample scaling, a 300 ms
	 * fade-in and LIFO task order so the newest requests load first, storing files in
	 * getSaveFilePath's directory; it then defaults SignCheck.enabled to true when unset and
	 * initializes SignCheck.
	 */
	private static void initImageLoader(Context context) {

		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new FadeInBitmapDisplayer(300)).build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.defaultDisplayImageOptions(options).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024)
				.diskCache(new UnlimitedDiskCache(new File(getSaveFilePath(currentActivity.getApplicationContext()))))
				.tasksProcessingOrder(QueueProcessingType.LIFO);

		ImageLoader.getInstance().init(builder.build());

		if (SignCheck.enabled == null) {
			SignCheck.enabled = true;
		}
		SignCheck.initSdk(currentActivity);
	}

	/**
	 * Also registers the unid as the AppsFlyer user id before persisting it.
	 */
	protected static void saveUnid(String unid) {
		try {
			AppsFlyerLib.getInstance().setAppUserId(String.valueOf(unid));
		} catch (Exception e) {
			logger.warn("Exception", e);
		}

		saveValue("fendedex_unid", unid);
	}

	/**
	 * Loads the Facebook profile, then links it via connectFacebookAccount.
	 */
	private static void connectFacebookSocial(final boolean actionBind) {
		logger.info("facebook do connectionSocial:{}", actionBind);
		facebookCalls.loadMe(new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(final JSONObject object, GraphResponse response) {
				logger.info("facebook load me:{}", object);
				connectFacebookAccount(actionBind, object);
			}
		});
	}

	/**
	 * Banners keyed by unit id for the show, hide and destroy calls.
	 */
	private static Map<String, AdView> fbBanners = new TreeMap<String, AdView>();

	private static Map<String, com.google.android.gms.ads.AdView> admobBanners = new TreeMap<String, com.google.android.gms.ads.AdView>();

	public static void enabledFyberLog() {
		SponsorPayLogger.enableLogging(true);
	}

	/**
	 * Provides the friend-list callback built in initConnectOps.
	 */
	protected static GraphRequest.GraphJSONArrayCallback getFriendsCallback() {
		return FRIENDS_CALLBACK;
	}

	protected static void saveLocation(String location) {
		saveValue("fendedex_location", location);
	}

	/**
	 * Alias of the guest tag, so device ids sent to the server match the guest identity.
	 */
	public static String deviceUid() {
		return getGuestTag();
	}

	/**
	 * Leaves the room and forgets the active op; errors are logged.
	 */
	public static void disAppConnect() {
		if (activeConnectOp != null) {
			try {
				RoomSessionApi controller = activeConnectOp.getConnection();
				if (controller == null) {
					return;
				}
				controller.leaveRoom();
				activeConnectOp = null;
			} catch (Exception e) {
				logger.warn("Exception", e);
			}
		}
		activeConnectOp = null;
	}

	/**
	 * Logs out of Facebook locally, unlinks the account on the server, then calls back on the
	 * executor thread.
	 */
	public static void disconnectSocialFacebook(final VoidCallback callback) {
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				LoginManager.getInstance().logOut();
				ServerApi.disconnectSocialAccount(getUnid(), ThirdPartyType.FACEBOOK.getCode());
				callback.callback();
			}
		});
	}

	/**
	 * With the required Facebook permissions, builds an invite link carrying the encrypted
	 * identity and opens the invite dialog; the result reaches the app through inviteRef, and
	 * refused permissions report false.
	 */
	public static void doAppInvites(final Activity activity, final AppInviteRef inviteRef) {
		ensureFacebookPermissions(new ArgCallback<Boolean>() {

			@Override
			public void callback(Boolean status) {
				if (status) {

					String linkUrl = buildAppLinkUrl(inviteRef.getAppLinkUrl());

					facebookCalls.appInvites(activity, linkUrl, inviteRef.getPreviewImageUrl(), new FacebookCalls.AppInviteCallback() {
						@Override
						public void status(boolean result) {
							logger.info("invate status callback");

							if (inviteRef != null) {
								if (inviteRef.getCallback() != null) {
									logger.info("invate start to callback app");
									inviteRef.callback(result);
									Log.w("ShareActivity", "invate start to callback app");
								}
							}
						}
					});

				} else {
					inviteRef.callback(false);
				}
			}

		}, new String[0]);
	}

	/**
	 * Below API 23 no runtime check applies, and the callback gets status false on the executor.
	 */
	public static void doCheckPermission(Activity activity, final ArgCallback<String> callback) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkPermissions(activity, callback);
		} else {
			final JsonObject returnjson = new JsonObject();// 返回结果
			returnjson.addProperty("status", false);
			if (callback != null) {
				getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						callback.callback(returnjson.toString());
					}
				});
			}

		}
	}

	/**
	 * Asks the server for a reward link for the ad unit and opens it in a viewer; the callback
	 * receives true before the link is opened, and false when no id is readable, the reply fails
	 * or the link is empty.
	 */
	public static void doFreeRewardClick(final Activity activity, final String adUnitId, final ArgCallback<Boolean> callback) {
		String deviceUid = null;
		String androidId = null;
		try {
			deviceUid = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
		} catch (Throwable e) {
			logger.warn("Exception", e);
		}

		try {
			androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Throwable e) {
			logger.warn("Exception", e);
		}

		final String deviceUidF = deviceUid;
		final String androidIdF = androidId;

		Runnable task = new Runnable() {

			@Override
			public void run() {
				if (!StringUtils.isNotEmpty(deviceUidF) && !StringUtils.isNotEmpty(androidIdF)) {
					callback.callback(false);
					return;
				}
				JsonObject data = ServerApi.claimFreeReward(adUnitId, deviceUidF, androidIdF);
				if (data != null && data.has("code") && data.get("code").getAsInt() == 1000 && data.has("data")) {
					final String url = data.get("data").getAsString();
					if (!StringUtils.isNotEmpty(url)) {
						callback.callback(false);
					} else {
						callback.callback(true);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Intent its = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								activity.startActivity(its);

							}

						});
					}
				} else {
					callback.callback(false);
				}
			}

		};
		executor.execute(task);
	}

	public static void doFreeRewardGet(String adUnitId, ArgCallback<String> callback) {
		doFreeRewardGet(adUnitId, null, callback);
	}

	/**
	 * Fetches reward objects for the ad unit and device ids; the raw reply, or the local code-9999
	 * fallback, goes to the callback.
	 */
	public static void doFreeRewardGet(final String adUnitId, final String ext, final ArgCallback<String> callback) {

		String deviceUid = null;
		String androidId = null;
		try {
			deviceUid = AdvertisingIdClient.getAdvertisingIdInfo(currentActivity).getId();
		} catch (Throwable e) {
			logger.warn("Exception", e);
		}

		try {
			androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Throwable e) {
			logger.warn("Exception", e);
		}

		final String deviceUidF = deviceUid;
		final String androidIdF = androidId;

		Runnable task = new Runnable() {

			@Override
			public void run() {
				final JsonObject returnData = new JsonObject();
				returnData.addProperty("code", 9999);

				if (!StringUtils.isNotEmpty(deviceUidF) && !StringUtils.isNotEmpty(androidIdF)) {
					callback.callback(returnData.toString());
					return;
				}

				JsonObject data = ServerApi.fetchFreeRewardObjs(adUnitId, deviceUidF, androidIdF, ext);
				if (data == null) {
					callback.callback(returnData.toString());
				} else {
					callback.callback(data.toString());
				}

			}

		};

		executor.execute(task);

	}

	/**
	 * With user_likes granted, opens the like flow for the page and reports its result with the
	 * page id; a refused permission reports false.
	 */
	public static void doLikePage(final Activity activity, final String pageId, final LikePageCallback callback) {
		ensureFacebookPermissions(new ArgCallback<Boolean>() {

			@Override
			public void callback(Boolean status) {
				if (status) {

					facebookCalls.likePage(activity, pageId, LikeView.ObjectType.PAGE, new FacebookCalls.LikeCallback() {
						@Override
						public void status(boolean result) {
							logger.info("likePage status callback");

							if (callback != null) {
								logger.info("likePage start to callback app");
								callback.callback(result, pageId);
								Log.w("ShareActivity", "likePage start to callback app");
							}
						}
					});

				} else {
					callback.callback(false, pageId);
				}
			}

		}, "user_likes");
	}

	/**
	 * With the base Facebook permissions, shares the content and reports through shareRef; a
	 * refused permission reports false.
	 */
	public static void doShare(final Activity activity, final ShareContentRef shareRef) {
		ensureFacebookPermissions(new ArgCallback<Boolean>() {

			@Override
			public void callback(Boolean status) {
				if (status) {
					logger.debug("share to do");
					facebookCalls.share(activity, shareRef.getContent(), new FacebookCalls.ShareCallback() {
						@Override
						public void status(boolean result) {
							logger.info("share status callback");

							if (shareRef != null) {
								if (shareRef.getCallback() != null) {
									logger.info("share start to callback app");
									shareRef.callback(result);
									Log.w("ShareActivity", "share start to callback app");
								}
							}
						}
					});

				} else {
					shareRef.callback(false);
				}
			}

		}, new String[0]);
	}

	/**
	 * Controlled by the FREE_REWARD_OL_FLAG online value; false until the server sets it to
	 * "true".
	 */
	public static boolean canShowFreeReward() {
		return "true".equalsIgnoreCase(getOnlineConfig("FREE_REWARD_OL_FLAG", "false"));
	}

	/**
	 * Stores the callback for connectFacebookAccount and, once permissions are in place, starts
	 * the non-binding connect that may ask the user to confirm.
	 */
	public static void connectSocialFacebook(Activity activity, final ArgCallback<Boolean> callback) {
		facebookSocialCallback = callback;

		ensureFacebookPermissions(new ArgCallback<Boolean>() {

			@Override
			public void callback(Boolean t) {
				if (t) {
					connectFacebookSocial(false);
				} else {
					if (callback != null) {
						callback.callback(false);
					}
				}
			}

		}, new String[0]);

	}

	/**
	 * Also sets appContext from any non-null context. With neither context it returns English;
	 * with no stored language it returns null; a stored value matching neither Chinese locale maps
	 * to English.
	 */
	private static Locale resolveLocale(Context appCtx) {
		Locale lang = null;
		if (appCtx != null) {
			appContext = appCtx.getApplicationContext();
		} else {
			if (appContext == null) {
				return ENGLISH;
			}
		}

		String langSetting = getValue("APP_LANG", null);
		if (langSetting != null) {
			logger.debug("langsetting str:{}", langSetting);
			if (SIMPLIFIED_CHINESE.toString().equalsIgnoreCase(langSetting)) {
				lang = SIMPLIFIED_CHINESE;
			} else if (TRADITIONAL_CHINESE.toString().equalsIgnoreCase(langSetting)) {
				lang = TRADITIONAL_CHINESE;
			} else {
				lang = ENGLISH;
			}
		}
		return lang;
	}

	/**
	 * Opens a PayPal payment page in the browser with URL-encoded app id, payload, unid and
	 * product id as query parameters.
	 */
	private static void openPaypal(Activity activity, String productId, String payLoad) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("http://pay.example/AccountServer/paypal.json?app_id=");
		stringBuilder.append(URLEncoder.encode(appId));
		stringBuilder.append("&pay_load=");
		stringBuilder.append(URLEncoder.encode(payLoad));
		stringBuilder.append("&unid=");
		stringBuilder.append(URLEncoder.encode(getUnid()));
		stringBuilder.append("&product=");
		stringBuilder.append(URLEncoder.encode(productId));
		stringBuilder.append("&mode=lIVE");
		String url = stringBuilder.toString();
		logger.warn("paypal url is:{} ", url);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		activity.startActivity(intent);
	}

	/**
	 * Sends an AppsFlyer purchase event with the price formatted to two decimals, e.g. 0.99 gives
	 * "0.99" and 5 gives "5.00"; an unknown product makes the lookup fail, which is logged.
	 */
	@Deprecated
	protected static void trackPurchase(String productId) {
		try {
			ProductInfo product = serverAppInfo.productInfos.get(productId);
			DecimalFormat rounder = new DecimalFormat("0.00");
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_revenue", rounder.format(product.price));
			eventValue.put("af_content_type", "android");
			eventValue.put("af_content_id", product.productId);
			eventValue.put("af_currency", "USD");
			AppsFlyerLib.getInstance().trackEvent(appContext, "af_purchase", eventValue);
		} catch (Exception e) {
			logger.warn("Exception", e);
		}
	}

	/**
	 * Returns 1 for mobile, 2 for Wi-Fi and 0 for no network or any other type; putLBoard treats 0
	 * as offline.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return 0;
		}
		int type = info.getType();
		if (type == ConnectivityManager.TYPE_MOBILE) {
			return 1;
		} else if (type == ConnectivityManager.TYPE_WIFI) {
			return 2;
		}
		return 0;
	}

	/**
	 * Reads the value mirrored by serverAppLoader, so it works offline with the last fetched
	 * config and returns the default before any fetch.
	 */
	public static String getOnlineConfig(String name, String defaultVal) {
		return getValue("DR_OL_FIX_" + name, defaultVal);
	}

	/**
	 * Fetches one online value live on the executor; null unless code 1000 with data.
	 */
	public static void getOnlineConfigOnServer(final String key, final ArgCallback<String> callback) {

		Runnable task = new Runnable() {

			@Override
			public void run() {
				JsonObject data = ServerApi.fetchOnlineConfig(key);
				if (data != null && data.get("code").getAsInt() == 1000) {
					if (data.has("data")) {
						callback.callback(data.get("data").getAsString());
						return;
					}
				}
				callback.callback(null);
			}

		};

		getExecutor().execute(task);

	}

	public static String getSaveFilePath(Context context) {
		return (FileUtils.getSaveDirectory(context.getApplicationContext()));
	}

	/**
	 * The unid saved by the login flows; null before any login.
	 */
	public static String getUnid() {
		return getValue("fendedex_unid", null);
	}

	public static String getUserLocation() {
		return getValue("fendedex_location", null);
	}

	/**
	 * Static synchronized methods lock the same class monitor, so this nested call re-enters the
	 * lock held here.
	 */
	public static void googleLogin(Activity activity, boolean canSkipExecute, LoginCallback callback) {
		synchronized (AppUtils.class) {
			googleLogin(activity, canSkipExecute, callback, true);
		}
	}

	/**
	 * Reports failure at once on the calling thread when there is no Google client or network;
	 * with canSkipExecute a saved account is replayed to the server without signing in again,
	 * otherwise interactive sign-in is started.
	 */
	public static synchronized void googleLogin(Activity activity, boolean canSkipExecute, LoginCallback callback,
			boolean useToast) {
		loginCallback = callback;
		if (googleCalls == null) {
			loginCallback.callback(false, null);
			return;
		}
		if (!isNetworkConnected(activity)) {
			loginCallback.callback(false, null);
			return;
		}

		GoogleLoginHandler handler = new GoogleLoginHandler(activity, useToast);
		if (canSkipExecute) {
			String googleData = getValue("google_plus_account_save", null);
			if (googleData != null) {
				GoogleCalls.GoogleAccount account = GoogleCalls.GoogleAccount.toGoogleAccount(googleData);
				if (account != null) {
					handler.postGoogleAccount(account);
					return;
				}
			}
		}
		try {
			googleCalls.signIn(activity, handler);
		} catch (Throwable e) {
			logger.warn("Excepion", e);
			handler.postGoogleAccount(null);
		}
	}

	/**
	 * With no Google client there is nothing to sign out of, so it reports true.
	 */
	public static void googleSignOut(ArgCallback<Boolean> callback) {

		if (googleCalls != null) {
			googleCalls.signOut(callback);
		} else {
			callback.callback(true);
		}
	}

	/**
	 * Returns the stored language without changing appContext.
	 */
	public static Locale findLang() {
		return resolveLocale(null);
	}

	private static LocationManager getLocationManager(@NonNull Context context) {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * True only when an active network is both connected and in the CONNECTED state.
	 */
	private static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo network = cm.getActiveNetworkInfo();
			if (network != null) {
				if (network.isConnected()) {
					if (network.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Logs in with email, public_profile and user_friends; on success it starts the server login
	 * and the friend-list load side by side, while cancel and error report failure on the UI
	 * thread.
	 */
	public static void facebookLogin(final Activity activity, LoginCallback loginCallback) {
		synchronized (AppUtils.class) {

			AppUtils.loginCallback = loginCallback;

			facebookCalls.login(activity, Arrays.asList(new String[] { "email", "public_profile", "user_friends" }),
					new FacebookCalls.LoginCallback() {

						@Override
						public void onSuccess(LoginResult result) {
							logger.info("facebook result:{}", result);
							loadFacebookUser();
							facebookCalls.loadFriend(getFriendsCallback());
						}

						@Override
						public void onCancel() {
							logger.info("facebook onCancel");
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									AppUtils.loginCallback.callback(false, new Bundle());
									Toast.makeText(activity, R.string.CODE_FB_LOGIN_FAIL, Toast.LENGTH_LONG).show();
								}
							});
						}

						@Override
						public void onError(FacebookException exception) {
							logger.warn("facebook Exception", exception);
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									AppUtils.loginCallback.callback(false, new Bundle());
									Toast.makeText(activity, R.string.CODE_FB_LOGIN_FAIL, Toast.LENGTH_LONG).show();
								}
							});

						}

					});

		}

	}

	/**
	 * Forced variant of the store download.
	 */
	public static void fetchStore(Activity context, ResultCallback<String> resultCallback) {
		loadStore(context, true, resultCallback);
	}

}
