/*
 * Runs a one-shot Facebook account connection. onCreate logs out and starts a fresh login. A
 * successful login loads the friend list and the profile, and the user id and name go to the
 * server on AppUtils's executor. The reply selects an error toast, a success toast, a failure
 * toast when test is set, or a confirm dialog that resubmits with test set to true. UI steps are
 * posted to the main thread through the shared Handler.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.fendedex.sdk.r.R;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs out, logs in with read permissions, loads the profile and submits the connection to
 * ServerApi. The activity finishes itself on every outcome.
 */
public class FacebookSocialConnectActivity extends Activity {

	private static final Logger logger = LoggerFactory.getLogger(FacebookSocialConnectActivity.class);
	/**
	 * Created in onCreate, so it posts to the main thread; the executor code uses it for toasts,
	 * dialogs and finish.
	 */
	private Handler handler;
	private FacebookCalls facebookCalls;

	//region get activity
	private Activity getActivity() {
		return this;
	}

	// No result callback is attached; always null
	private ArgCallback<Boolean> getCallback() {
		return null;
	}
	//endregion get activity

	//region facebook
	private void loadProfileAndConnect(final boolean test) {
		// loadMe may complete with a null object when the token is missing. That null reaches the
		// catch in submitSocialConnection, which finishes the activity.
		logger.info("facebook do connectionSocial:{}", test);
		facebookCalls.loadMe(new GraphRequest.GraphJSONObjectCallback() {
			
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				logger.info("facebook load me:{}", object);
				submitSocialConnection(test, object);
			}
		});
	}

	/**
	 * test is sent to the server unchanged. It also decides whether a false status ends with a
	 * failure toast or asks the user to confirm.
	 */
	private void submitSocialConnection(final boolean test, final JSONObject me) {
		AppUtils.getExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					logger.info("facebook object:{}", me);
					final JsonObject object = ServerApi.connectSocialAccount(AppUtils.getUnid(), 
							ThirdPartyType.FACEBOOK.getCode(), AccessToken.getCurrentAccessToken().getUserId(), me.getString("name"), test);
					// A reply without code 1000 counts as failure. If codeValue is present, its
					// text comes from AppUtils.findString and the code is appended, e.g. code 2001
					// shows that text followed by (2001).
					if (object == null || !object.has("code") || object.get("code").getAsInt() != 1000) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								if (object != null && object.has("codeValue") && object.has("code")) {
									Toast.makeText(getActivity(), AppUtils.findString(object.get("codeValue").getAsString()) + "(" + object.get("code").getAsInt() + ")", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getActivity(), R.string.unknown_fail, Toast.LENGTH_LONG).show();
								}
								if (getCallback() != null) {
									getCallback().callback(false);
								}
								finish();
							}
						});
						return;
					}
					// Code 1000 with data.status true means connected. A missing data or status
					// field throws and reaches the catch.
					if (object.getAsJsonObject("data").getAsJsonPrimitive("status").getAsBoolean()) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getActivity(), R.string.CODE_SUCCESS, Toast.LENGTH_LONG).show();
								if (getCallback() != null) {
									getCallback().callback(true);
								}
								finish();
							}
						});
						return;
					}
					if (test) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_LONG).show();
								if (getCallback() != null) {
									getCallback().callback(false);
								}
								finish();
							}
						});
						return;
					}
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							ConfirmDialog dialog = new ConfirmDialog(getActivity());
							dialog.setTitle(R.string.login_alt_title);
							dialog.setMessage(R.string.connect_social_account);
							dialog.setNegativeButton(android.R.string.cancel, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (getCallback() != null) {
										getCallback().callback(false);
									}
									finish();
								}
							});
							dialog.setPositiveButton(R.string.enter_label, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// The confirm button resubmits with test set to true. The
									// second reply can then only end in success or failure, so
									// this dialog never reappears.
									AppUtils.getExecutor().execute(new Runnable() {
										
										@Override
										public void run() {
											submitSocialConnection(true, me);
										}
									});
								}
							});
							dialog.show();
						}
					});
				} catch (Exception ex) {
					// Any exception, such as a null profile or a missing reply field, finishes the
					// activity without a toast.
					if (getCallback() != null) {
						getCallback().callback(false);
					}
					finish();
					logger.warn("Exception", ex);
				}
			}
		});
	}
	//endregion facebook

	//region Activity cycle
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding to the shared CallbackManager is what delivers the login result to the
		// callback set up in onCreate.
		facebookCalls.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.initial(this);
		AppUtils.initLang(this);
		AppUtils.onCreate(this);
		handler = new Handler();
		facebookCalls = new FacebookCalls(getApplicationContext());
		// Logging out first forces a new login each time the activity opens, instead of reusing a
		// cached session.
		facebookCalls.logOut();
		facebookCalls.login(FacebookSocialConnectActivity.this, Arrays.asList("email", "public_profile", "user_friends"), 
				new FacebookCalls.LoginCallback() {

			@Override
			public void onCancel() {
				logger.info("user cannel");
				Toast.makeText(getActivity(), android.R.string.cancel, Toast.LENGTH_LONG).show();
				if (getCallback() != null) {
					getCallback().callback(false);
				}
				finish();
			}

			@Override
			public void onError(final FacebookException error) {
				logger.warn("Exception", error);
				Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_LONG).show();
				if (getCallback() != null) {
					getCallback().callback(false);
				}
				finish();
			}

			@Override
			public void onSuccess(LoginResult result) {
				logger.info("facebook do result {}", result);
				// The friend request runs on its own; its result goes to AppUtils's callback and
				// does not gate the connection.
				facebookCalls.loadFriend(AppUtils.getFriendsCallback());
				// Starts with test false, so a false status leads to the confirm dialog rather
				// than straight to failure.
				loadProfileAndConnect(false);
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.onDestroy(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppUtils.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppUtils.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppUtils.onStop(this);
	}
	//endregion Activity cycle
}
