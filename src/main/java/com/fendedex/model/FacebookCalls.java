/*
 * Wraps the Facebook SDK for login, logout, app invites, page likes, sharing and Graph API
 * queries, and turns SDK results into boolean or JSON callbacks. The constructor initialises the
 * SDK and creates one CallbackManager. Every dialog and the login manager register with that
 * CallbackManager. Their results arrive only after the hosting activity forwards its activity
 * results through onActivityResult. Most methods first check that the current access token exists
 * and has not expired, and report failure through the callback instead of calling the SDK. Several
 * failure paths post the callback to AppUtils's executor, so it runs after the method has
 * returned.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.internal.LikeContent;
import com.facebook.share.internal.LikeDialog;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacebookCalls {

	private static final Logger logger = LoggerFactory.getLogger(FacebookCalls.class);
	/**
	 * Shared by every dialog and the login manager; it routes each activity result to the callback
	 * registered for that request code.
	 */
	private CallbackManager callbackManager;

	public FacebookCalls(Context context) {
		// The SDK must be initialised before the CallbackManager is created and before any other
		// SDK call in this class.
		FacebookSdk.sdkInitialize(context);
		callbackManager = CallbackManager.Factory.create();
	}

	/**
	 * Reports true on a successful invite and false on cancel or error. When the dialog can't be
	 * shown, false is delivered later through the executor instead of on the caller's stack.
	 */
	public void appInvites(Activity activity, String appLink, String previewImageUrl, final AppInviteCallback callback) {
		logger.info("appInvites:{}", AppInviteDialog.canShow());
		if (AppInviteDialog.canShow()) {
			AppInviteContent content = new AppInviteContent.Builder()
					.setApplinkUrl(appLink)
					.setPreviewImageUrl(previewImageUrl)
					.build();
			AppInviteDialog appInviteDialog = new AppInviteDialog(activity);
			appInviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {

				@Override
				public void onCancel() {
					callback.status(false);
				}

				@Override
				public void onError(FacebookException error) {
					callback.status(false);
					logger.warn("error", error);
				}

				@Override
				public void onSuccess(AppInviteDialog.Result result) {
					logger.info("invite result:{}", result.getData());
					Set<String> iterator = result.getData().keySet();
					logger.info("invite result:{}", iterator);
					callback.status(true);
				}
			});
			appInviteDialog.show(content);
		} else {
			AppUtils.getExecutor().execute(new Runnable() {
				
				@Override
				public void run() {
					callback.status(false);
				}
			});
		}
	}

	/**
	 * Returns true only when a token exists and has not expired; the same test guards the Graph
	 * calls below.
	 */
	public boolean isTokenLogin() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null && !accessToken.isExpired()) {
			return true;
		}
		return false;
	}

	/**
	 * A null pageId, or a missing or expired token, fails at once on the caller's thread. A dialog
	 * that can't show this content fails later through the executor.
	 */
	public void likePage(Activity activity, String pageId, LikeView.ObjectType objectType, final LikeCallback callback) {
		logger.debug("share is started....");
		if (pageId == null) {
			if (callback != null) {
				callback.status(false);
				logger.warn("likePage fail for url null!");
			}
			return;
		}
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null || accessToken.isExpired()) {
			logger.warn("likePage fail for accessToken null!");
			callback.status(false);
			return;
		}
		LikeDialog likeDialog = new LikeDialog(activity);
		likeDialog.registerCallback(callbackManager, new FacebookCallback<LikeDialog.Result>() {

			@Override
			public void onCancel() {
				callback.status(false);
			}

			@Override
			public void onError(FacebookException error) {
				logger.warn("share error", error);
				callback.status(false);
			}

			@Override
			public void onSuccess(LikeDialog.Result result) {
				// The reported liked state decides the result, not mere completion. A missing key
				// yields false from Bundle.getBoolean, and a null data bundle throws and is caught
				// as false.
				boolean liked;
				try {
					logger.info("like page data:{}", result.getData());
					liked = result.getData().getBoolean("object_is_liked");
				} catch (Exception ex) {
					logger.warn("Exception", ex);
					liked = false;
				}
				callback.status(liked);
			}
		});
		LikeContent content =
				new LikeContent.Builder()
				.setObjectId(pageId)
				.setObjectType(objectType.name())
				.build();
		// The callback is registered before this check, so a later show reports through it.
		boolean flag = likeDialog.canShow(content);
		logger.info("likePage show status:{}", flag);
		if (flag) {
			likeDialog.show(content);
		} else {
			AppUtils.getExecutor().execute(new Runnable() {
				
				@Override
				public void run() {
					callback.status(false);
				}
			});
		}
	}

	/**
	 * Without a valid token the callback runs at once with both arguments null, so callers must
	 * handle a null array and a null response.
	 */
	public void loadFriend(GraphRequest.GraphJSONArrayCallback callback) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null && !accessToken.isExpired()) {
			GraphRequest.newMyFriendsRequest(accessToken, callback).executeAsync();
		} else {
			callback.onCompleted(null, null);
		}
	}

	/**
	 * As with loadFriend, an invalid token completes synchronously with a null object and a null
	 * response.
	 */
	public void loadMe(GraphRequest.GraphJSONObjectCallback callback) {
		logger.info("facebook load my data");
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null && !accessToken.isExpired()) {
			logger.info("facebook start to load me");
			GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), callback);
			request.executeAsync();
		} else {
			logger.warn("facebook token error");
			callback.onCompleted(null, null);
		}
	}

	public void logOut() {
		LoginManager.getInstance().logOut();
	}

	/**
	 * The callback is registered on the shared manager before login starts. It fires only once the
	 * activity forwards its result to onActivityResult.
	 */
	public void login(Activity activity, Collection<String> permissions, LoginCallback callback) {
		LoginManager manager = LoginManager.getInstance();
		manager.registerCallback(callbackManager, callback);
		manager.logInWithReadPermissions(activity, permissions);
	}

	/**
	 * Must be called from the hosting activity's onActivityResult, or no registered dialog or
	 * login callback ever runs.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		logger.info("facebook onActivityResult");
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Gathers every page of /me/likes into one object shaped {"data":[...]} and delivers it
	 * through the executor. Without a valid token it delivers null instead.
	 */
	public void queryLikedStatus(final ArgCallback<JsonObject> callback) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null || accessToken.isExpired()) {
			AppUtils.getExecutor().execute(new Runnable() {
				
				@Override
				public void run() {
					logger.warn("user not login");
					callback.callback(null);
				}
			});
			return;
		}
		AppUtils.getExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				final JsonObject object = new JsonObject();
				final JsonArray likes = new JsonArray();
				object.add("data", likes);
				// Lets the inner callback hand the next page cursor back to this loop, since an
				// anonymous class can only capture final locals.
				final AtomicReference<String> after = new AtomicReference<String>();
				// The first pass sends no cursor and so fetches the first page; the loop repeats
				// while the last page supplied one.
				do {
					Bundle parameters = new Bundle();
					if (after.get() != null) {
						parameters.putString("after", after.get());
					}
					new GraphRequest(
							AccessToken.getCurrentAccessToken(), 
							"/me/likes", 
							null, 
							HttpMethod.GET, 
							new GraphRequest.Callback() {
								public void onCompleted(GraphResponse response) {
									logger.info("queryLikedStatus test:{}", response.getRawResponse());
								}
							})
					.executeAsync();
					logger.debug("queryLikedStatus: start");
					// executeAndWait blocks this executor thread until the callback has run, so
					// after is already updated when the loop condition is read.
					new GraphRequest(
							AccessToken.getCurrentAccessToken(), 
							"/me/likes", 
							parameters, 
							HttpMethod.GET, 
							new GraphRequest.Callback() {
								public void onCompleted(GraphResponse response) {
									try {
										logger.debug("queryLikedStatus: loop:{}", response.getJSONObject());
										// An error, a null response or a body without a data array
										// clears the cursor, which ends the loop with the pages
										// gathered so far.
										if (response == null || response.getError() != null || !response.getJSONObject().has("data")) {
											after.set(null);
											return;
										}
										JSONObject j = response.getJSONObject();
										JsonArray page = new Gson().fromJson(j.getJSONArray("data").toString(), JsonArray.class);
										likes.addAll(page);
										// An empty page ends paging. Otherwise
										// paging.cursors.after becomes the next cursor; for
										// example, a page of 25 likes adds 25 items and requests
										// the following page.
										if (page.size() == 0) {
											after.set(null);
										} else {
											after.set(j.getJSONObject("paging").getJSONObject("cursors").getString("after"));
										}
									} catch (Exception ex) {
										// A page that can't be read ends the loop too.
										after.set(null);
										logger.warn("Exception", ex);
									}
								}
							})
					.executeAndWait();
				} while(after.get() != null);
				// Runs only after paging stops. A failure on a later page still delivers the likes
				// from earlier pages.
				callback.callback(object);
			}
		});
	}

	/**
	 * Requests name, picture and link for one object via the root Graph path with id as a
	 * parameter. The org.json reply is converted to a Gson JsonObject. A missing token, a null
	 * response or a Graph error yields null.
	 */
	public void queryObjectId(String objectId, final ArgCallback<JsonObject> callback) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null || accessToken.isExpired()) {
			AppUtils.getExecutor().execute(new Runnable() {
				
				@Override
				public void run() {
					logger.warn("user not login");
					callback.callback(null);
				}
			});
			return;
		}
		Bundle parameters = new Bundle();
		parameters.putString("id", objectId);
		parameters.putString("fields", "name,picture,link");
		new GraphRequest(
				AccessToken.getCurrentAccessToken(), 
				"/", 
				parameters, 
				HttpMethod.GET, 
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						if (response == null || response.getError() != null) {
							logger.info("queryObjectId error:{}", response == null ? null : response.getError());
							callback.callback(null);
							return;
						}
						JSONObject j = response.getJSONObject();
						callback.callback(new Gson().fromJson(j.toString(), JsonObject.class));
					}
				})
		.executeAsync();
	}

	/**
	 * Null content, a missing or expired token, or a content class the dialog can't show each
	 * report false immediately. Otherwise success maps to true, and cancel or error to false.
	 */
	public void share(Activity activity, ShareContent<?, ?> shareContent, final ShareCallback callback) {
		logger.debug("share is started....");
		if (shareContent == null) {
			if (callback != null) {
				callback.status(false);
				logger.warn("share fail for shareContent null!");
			}
			return;
		}
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null || accessToken.isExpired()) {
			logger.warn("share fail for accessToken null!");
			callback.status(false);
			return;
		}
		ShareDialog shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

			@Override
			public void onCancel() {
				callback.status(false);
			}

			@Override
			public void onError(FacebookException error) {
				logger.warn("share error", error);
				callback.status(false);
			}

			@Override
			public void onSuccess(Sharer.Result result) {
				callback.status(true);
			}
		});
		// The check is made by content class, so an unsupported type fails without opening a
		// dialog.
		if (!ShareDialog.canShow(shareContent.getClass())) {
			callback.status(false);
			logger.warn("share can not show type:{}!", callback.getClass());
			return;
		}
		logger.debug("share dialog is start to Show");
		shareDialog.show(shareContent);
	}

	public static interface AppInviteCallback {
		void status(boolean result);
	}

	public static interface LikeCallback {
		void status(boolean result);
	}

	/**
	 * Login passes the SDK callback through unchanged, so implementers receive the full
	 * LoginResult rather than a boolean.
	 */
	public static interface LoginCallback extends FacebookCallback<LoginResult> {}

	public static interface ShareCallback {
		void status(boolean result);
	}
}
