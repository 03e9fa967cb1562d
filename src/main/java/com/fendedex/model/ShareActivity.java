/*
 * Runs one Facebook action chosen by the stored facebook_op value: 1 shares content, 2 sends an
 * app invite and 3 likes a page. On a fresh start, where facebook_status is 0, it settles the
 * screen orientation and records status 1. It then logs in when there is no valid access token,
 * and after that calls dispatchOperation, which records status 2 and starts the action. The
 * actions report their result to the matching callback reference and then finish the activity.
 * When onCreate finds a nonzero status it takes failure paths instead. A launch through an app
 * link is sent on to the app's launch activity before any of this happens.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.LikeView;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @category 分享/邀请好友 中转页面
 */
public class ShareActivity extends Activity {
    
    private static final Logger logger = LoggerFactory.getLogger(ShareActivity.class);
    
    /**
     * Set only on the status-0 path of onCreate, after the orientation check; until then
     * onActivityResult forwards nothing.
     */
    private FacebookCalls facebookCalls;
    
    private AppInviteRef appInviteRef;
    
    private ShareContentRef shareContentRef;
    
    private LikePageCallback likePageCallback;
    
    private int getFacebookOp() {
        // Values are stored as strings and parsed here; a missing value reads as 0, and a
        // non-numeric one makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(AppUtils.getValue("facebook_op", "0"));
    }
    
    // facebook job status: 0 normal, 1 facebook login in progress, 2 operation in progress
    private int getFacebookStatus() {
        return Integer.valueOf(AppUtils.getValue("facebook_status", "0"));
    }
    
    private void reportFacebookStatus(int status) {
        // Written through AppUtils, so the status checks in a later onCreate read this value.
        AppUtils.saveValue("facebook_status", String.valueOf(status));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.w("ShareActivity", "onActivityResult()");
        logger.info("onActivityResult() do");
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to FacebookCalls, whose login, share, invite and like calls are
        // all started with this activity.
        if (facebookCalls != null) facebookCalls.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An app-link launch stops here, before AppUtils is initialised or any Facebook state is
        // read.
        if (handleAppLinks()) {
            Log.w("ShareActivity", "handleApplinks() return");
            return;
        }
        AppUtils.initial(this);
        logger.info("onCreate() {}", getFacebookStatus());
        if (getFacebookStatus() == 0) {
            setTheme(android.R.style.Theme_Light_NoTitleBar);
            // orientation is the one the app wants; configOrientation below is the one the current
            // configuration reports, or -1 when it is neither portrait nor landscape.
            final int orientation = AppUtils.isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            logger.info("ShareActivity orientation:{} test for {}", orientation, getRequestedOrientation());
            int configOrientation = -1;
            Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                configOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                configOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            logger.info("ShareActivity config.orientation:{} {}", orientation, configOrientation);
            // Returns early only when the wanted orientation matches neither the requested one nor
            // the current one. Example: wanted LANDSCAPE, configuration PORTRAIT and requested
            // UNSPECIFIED all differ, so it requests LANDSCAPE and returns with the status still
            // 0; a landscape configuration lets it go on.
            if (orientation != getRequestedOrientation() && orientation != configOrientation) {
                logger.info("reset view");
                setRequestedOrientation(orientation);
                return;
            }
            AppUtils.initLang(this);
            AppUtils.onCreate(this);
            facebookCalls = new FacebookCalls(this.getApplicationContext());
            // Status 1 is recorded before the login starts, so an onCreate that runs during the
            // login no longer takes this branch.
            reportFacebookStatus(1);
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // A missing or expired token calls for a login asking for the email, public_profile
            // and user_friends permissions; a valid token goes straight to dispatchOperation.
            if (accessToken == null || accessToken.isExpired()) {
                facebookCalls.login(this, Arrays.asList("email", "public_profile", "user_friends"), new FacebookCalls.LoginCallback() {
                    
                    @Override
                    public void onSuccess(LoginResult result) {
                        dispatchOperation();
                    }
                    
                    @Override
                    public void onCancel() {
                        logger.info("facebook login cannel:{}", getFacebookOp());
                        // The pending action's callback is told false, and op 3 also passes the
                        // stored like-page URL; any other op value reaches finish with no
                        // callback.
                        switch (getFacebookOp()) {
                            case 1:
                                Log.w("ShareActivity", "shareContent.callback(false) x");
                                if (shareContentRef != null) shareContentRef.callback(false);
                                break;
                            case 2:
                                Log.w("ShareActivity", "appInviteRef.callback(false) x");
                                if (appInviteRef != null) appInviteRef.callback(false);
                                break;
                            case 3:
                                Log.w("ShareActivity", "like page cannel");
                                if (likePageCallback != null) likePageCallback.callback(false, AppUtils.getValue("facebook_likepage_url", null));
                                break;
                        }
                        Log.w("ShareActivity", "finish x");
                        finish();
                    }
                    
                    @Override
                    public void onError(FacebookException e) {
                        logger.warn("Exception", e);
                        logger.info("facebook login onError");
                        // Reports failure exactly as onCancel does, after logging the exception.
                        switch (getFacebookOp()) {
                            case 1:
                                Log.w("ShareActivity", "shareContent.callback(false) y");
                                if (shareContentRef != null) shareContentRef.callback(false);
                                break;
                            case 2:
                                Log.w("ShareActivity", "appInviteRef.callback(false) y");
                                if (appInviteRef != null) appInviteRef.callback(false);
                                break;
                            case 3:
                                Log.w("ShareActivity", "like page cannel 2");
                                if (likePageCallback != null) likePageCallback.callback(false, AppUtils.getValue("facebook_likepage_url", null));
                                break;
                        }
                        Log.w("ShareActivity", "finish y");
                        finish();
                    }
                });
            } else {
                Log.w("ShareActivity", "do logic action");
                dispatchOperation();
            }
        } else if (getFacebookOp() == 1) {
            // For sharing, a missing reference or missing content also counts as failure whatever
            // the status; with status 1 and content present, nothing here finishes the activity.
            if (shareContentRef == null || shareContentRef.getContent() == null) {
                if (shareContentRef != null) {
                    Log.w("ShareActivity", "shareContent.callback(false) z");
                    shareContentRef.callback(false);
                }
                finish();
                return;
            } else if (getFacebookStatus() == 2) {
                if (shareContentRef != null) {
                    Log.w("ShareActivity", "shareContent.callback(false z");
                    shareContentRef.callback(false);
                }
                Log.w("ShareActivity", "finish z");
                finish();
                return;
            }
        } else if (getFacebookOp() == 2) {
            if (getFacebookStatus() == 2) {
                if (appInviteRef != null) {
                    Log.w("ShareActivity", "appInviteRef.callback(false) a");
                    appInviteRef.callback(false);
                }
                Log.w("ShareActivity", "finish a");
                Toast.makeText(this, "op error 1", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        } else if (getFacebookOp() == 3) {
            if (getFacebookStatus() == 2) {
                if (likePageCallback != null) {
                    Log.w("ShareActivity", "likePageCallback.callback(false) a");
                    likePageCallback.callback(false, AppUtils.getValue("facebook_likepage_url", null));
                }
                Log.w("ShareActivity", "finish a");
                Toast.makeText(this, "op error 2", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        } else {
            Toast.makeText(this, "op error unknown", Toast.LENGTH_LONG).show();
            finish();
        }
        
    }
    
    @Override
    protected void onDestroy() {
        AppUtils.onDestroy(this);
        super.onDestroy();
    }
    
    @Override
    protected void onStart() {
        logger.info("onstart");
        AppUtils.onStart(this);
        super.onStart();
        setVisible(true);
    }
    
    @Override
    protected void onPause() {
        AppUtils.onPause(this);
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        // The orientation is requested again from AppUtils.isLandscape on every resume, the same
        // source the onCreate check uses.
        if (AppUtils.isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        AppUtils.onResume(this);
        super.onResume();
    }
    
    @Override
    protected void onStop() {
        AppUtils.onStop(this);
        super.onStop();
    }
    
    // share content to facebook
    private void share() {
        
        logger.debug("share to do");
        // Without a reference there is nothing to share, so the activity ends without calling
        // anyone.
        if (shareContentRef == null) {
            finish();
            return;
        }
        // share
        facebookCalls.share(this, shareContentRef.getContent(), new FacebookCalls.ShareCallback() {
            @Override
            public void status(boolean success) {
                logger.info("share status callback");
                // The activity is finished only when both the reference and its callback exist;
                // otherwise it stays open after the share result.
                if (shareContentRef != null) {
                    if (shareContentRef.getCallback() != null) {
                        logger.info("share start to callback app");
                        shareContentRef.callback(success);
                        Log.w("ShareActivity", "share start to callback app");
                        finish();
                    }
                }
            }
            
        });
    }
    
    public void likePage() {
        
        // The page URL is the stored facebook_likepage_url value, null when unset, and the same
        // value is handed back to likePageCallback.
        facebookCalls.likePage(this, AppUtils.getValue("facebook_likepage_url", null), LikeView.ObjectType.PAGE, new FacebookCalls.LikeCallback() {
            @Override
            public void status(boolean success) {
                logger.info("likePage status callback");
                if (likePageCallback != null) {
                    logger.info("likePage start to callback app");
                    likePageCallback.callback(success, AppUtils.getValue("facebook_likepage_url", null));
                    Log.w("ShareActivity", "likePage start to callback app");
                }
                // Unlike share and invite, this finishes whether or not likePageCallback is set.
                finish();
            }
            
        });
    }
    
    private void invite() {
        if (appInviteRef == null) {
            finish();
            return;
        }
        // The invite uses the app link URL and the preview image URL held by the reference.
        final String appLinkUrl = appInviteRef.getAppLinkUrl();
        facebookCalls.appInvites(this, appLinkUrl, appInviteRef.getPreviewImageUrl(), new FacebookCalls.AppInviteCallback() {
            @Override
            public void status(boolean success) {
                logger.info("invate status callback");
                if (appInviteRef != null) {
                    if (appInviteRef.getCallback() != null) {
                        logger.info("invate start to callback app");
                        appInviteRef.callback(success);
                        Log.w("ShareActivity", "invate start to callback app");
                        finish();
                    }
                }
            }
        });
    }
    
    private void dispatchOperation() {
        // Status 2 is written before the action starts, so if onCreate runs again while the action
        // is open, the failure branches report false and finish.
        reportFacebookStatus(2);
        // Op values other than 1 to 3 start nothing and leave the activity open.
        switch (getFacebookOp()) {
            case 1:
                Log.w("ShareActivity", "share()");
                share();
                break;
            case 2:
                Log.w("ShareActivity", "invate()");
                invite();
                break;
            case 3:
                Log.w("ShareActivity", "likePage()");
                likePage();
                break;
        }
    }
    
    private boolean handleAppLinks() {
        // Bolts AppLinks.getTargetUrl gives the app-link target carried by the launch intent, or
        // null for an ordinary start.
        Uri targetUri = AppLinks.getTargetUrl(getIntent());
        if (targetUri != null) {
            Log.d("AppLinks", "start by applink:" + targetUri);
            SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("fendedex_applinks_cb", targetUri.toString());
            // commit writes synchronously, so the URL is already stored under fendedex_applinks_cb
            // when the app's launch activity is started.
            editor.commit();
            Intent intent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
            startActivity(intent);
            finish();
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs the change before passing it to the base class.
        if (logger.isInfoEnabled()) {
            logger.info("onConfigurationChanged(Configuration)");
        }
        Log.w("ShareActivity", "onConfigurationChanged(Configuration)");
        super.onConfigurationChanged(newConfig);
    }
    
}
