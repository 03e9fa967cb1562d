/*
 * Hosts the SDK's account pages inside one activity. onCreate sizes the window to a grid-shaped
 * share of the screen and builds a loading dialog. It then creates six page objects keyed by class
 * name and inflates the current one, which is the login page by default. navigateTo switches
 * pages, and the back key walks each page back to a parent page or, from the login page, reports a
 * failed login and finishes. The pages map, handler and progress dialog are passed into every
 * page, and lifecycle, activity-result and stop events are forwarded to AppUtils or to every page.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.fendedex.sdk.r.R;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FendeDexActivity extends Activity {

    private static final Logger logger = LoggerFactory.getLogger(FendeDexActivity.class);

    /**
     * Static, but onCreate replaces it with a new Handler; that instance is handed to every page
     * and is used by onKeyDown to post the login callback.
     */
    private static Handler handler = new Handler();
    
    /**
     * Holds the window's own attributes object; onCreate writes the computed width and height
     * straight into it.
     */
    private WindowManager.LayoutParams layoutParams;
    
    /**
     * Fully qualified class name of the page on screen; onKeyDown compares it case-insensitively
     * to pick the back target.
     */
    private String currentPageName;
    
    /**
     * Pages keyed by fully qualified class name; the map itself is passed into each page.
     */
    private Map<String, BaseDialog> pages;
    
    private ProgressDialog progressDialog;
    
    {
    	// Runs before onCreate, so the first inflation in onCreate shows the login page.
    	currentPageName = LoginPage.class.getName();
    	
    	pages = new TreeMap<String, BaseDialog>();
    }
    
    /**
     * Only records the name and does not inflate anything; navigateTo does both.
     */
    protected void setCurrentPage(String packageClassName) {
        currentPageName = packageClassName;
    }

    /**
     * The name must be a key added in onCreate, otherwise get returns null and the call throws;
     * the page is inflated before the name is recorded.
     */
    protected void navigateTo(String packageClassName) {
        pages.get(packageClassName).inflateLayout();
        setCurrentPage(packageClassName); 
    }

    @Override
    public void finish() {
        super.finish();
        // The dialog is null if onCreate returned early for the orientation change, before it was
        // built.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (logger.isInfoEnabled()) {
        	logger.info("finish()");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("facebook return from result");
        
        super.onActivityResult(requestCode, resultCode, data);
        // Each page receives every result, whichever page started the request.
        for (BaseDialog page : pages.values()) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (logger.isInfoEnabled()) {
        	logger.info("onConfigurationChanged(Configuration)");
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setAppContext(this);
        if (logger.isInfoEnabled()) {
        	logger.info("FendeDexActivity onCreate(Bundle)");
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Orientation the SDK wants, taken from the AppUtils setting.
        int orientation = AppUtils.isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        logger.info("FendeDexActivity orientation:{} test for {}",orientation,this.getRequestedOrientation());
        
        Configuration c = getResources().getConfiguration();
        int configOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        if(c.orientation == Configuration.ORIENTATION_LANDSCAPE){
        	configOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }else if(c.orientation == Configuration.ORIENTATION_PORTRAIT){
        	configOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        logger.info("FendeDexActivity config.orientation:{} {}",orientation,configOrientation);
        
        // When the wanted orientation matches neither the requested one nor the current
        // configuration, it is requested and setup stops here, leaving pages and the progress
        // dialog unbuilt on this pass.
        if(orientation != getRequestedOrientation() && orientation != configOrientation){
        	setRequestedOrientation(orientation);
        	return ;
        }
        layoutParams = getWindow().getAttributes();
        
        logger.debug("layoutParams.width:{} height:{}",layoutParams.width, layoutParams.height);
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        logger.info("displaymetrics width:{} heigth:{}",displaymetrics.widthPixels, displaymetrics.heightPixels);
        
        // Grid of 2 columns by 3 rows in portrait, swapped to 3 by 2 in landscape, giving a 2:3 or
        // 3:2 window.
        int col = 2;
        int row = 3;
        if(AppUtils.isLandscape()){
        	col = 3;
        	row = 2;
        }
        
        // Each unit is 90% of the screen divided by the grid count, multiplied before dividing to
        // limit truncation. For 1080x1920 portrait: wu = 90*1080/2/100 = 486 and hu =
        // 90*1920/3/100 = 576, so the smaller wu wins and the window becomes 972x1458.
        int wu = 90*displaymetrics.widthPixels / col /100;
        int hu = 90*displaymetrics.heightPixels / row /100;
        
        if(wu < hu){
        	layoutParams.width = wu*col;
        	layoutParams.height = wu*row;
        }else{
        	layoutParams.width = hu*col; 
        	layoutParams.height = hu*row;
        }
        
        logger.info("FendeDexActivity start ok");
        
        AppUtils.initLang(this);
        AppUtils.onCreate(this);
        
        // Replaces the static handler so the pages and the back-key callback share this new
        // instance.
        handler = new Handler();

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new LoadingDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading_status));
        // Not cancelable, so the user cannot dismiss it while a request is loading.
        progressDialog.setCancelable(false);
        // The same six pages as SdkDialog, hosted by this activity (no owner dialog).
        boolean account = AppUtils.accountLoginEnabled;
        // The accountLoginEnabled flag picks the dssdk_ layouts over the sdk_ ones; the null
        // argument means there is no owner dialog.
        pages.put(LoginPage.class.getName(), new LoginPage(account ? R.layout.dssdk_login : R.layout.sdk_login, this, null, progressDialog, handler, pages));
        pages.put(RegisterPage.class.getName(), new RegisterPage(account ? R.layout.dssdk_reg : R.layout.sdk_reg, this, null, progressDialog, handler, pages));
        pages.put(SettingPage.class.getName(), new SettingPage(account ? R.layout.dssdk_setting : R.layout.sdk_setting, this, null, progressDialog, handler, pages));
        pages.put(ForgetPasswordPage.class.getName(), new ForgetPasswordPage(account ? R.layout.dssdk_forget : R.layout.sdk_forget, this, null, progressDialog, handler, pages));
        pages.put(BindPhonePage.class.getName(), new BindPhonePage(account ? R.layout.dssdk_editpwd : R.layout.sdk_editpwd, this, null, progressDialog, handler, pages));
        pages.put(AgreementPage.class.getName(), new AgreementPage(account ? R.layout.dssdk_bind : R.layout.sdk_bind, this, null, progressDialog, handler, pages));
        
        // Inflates the page named by currentPageName, which is the login page unless
        // setCurrentPage changed it earlier.
        pages.get(currentPageName).inflateLayout();

        // hide key board
        View view = getCurrentFocus();
        // Clears focus and hides the soft keyboard only when some view holds focus.
        if (view  != null) {
            view.clearFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.onDestroy(this);
        if (logger.isInfoEnabled()) {
        	logger.info("onDestroy()");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes from Register, Setting and Agreement to Login, and from ForgetPassword and
        // BindPhone to Setting. From Login or any other name it reports a failed login and
        // finishes. Returning true consumes the key so the default back handling does not also
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (RegisterPage.class.getName().equalsIgnoreCase(currentPageName)) {
                navigateTo(LoginPage.class.getName());
            } else if (SettingPage.class.getName().equalsIgnoreCase(currentPageName)) {
                navigateTo(LoginPage.class.getName());
            } else if (ForgetPasswordPage.class.getName().equalsIgnoreCase(currentPageName)) {
                navigateTo(SettingPage.class.getName());
            } else if (BindPhonePage.class.getName().equalsIgnoreCase(currentPageName)) {
                navigateTo(SettingPage.class.getName());
            } else if (AgreementPage.class.getName().equalsIgnoreCase(currentPageName)) {
                navigateTo(LoginPage.class.getName());
            } else {
                // The failed-login callback is posted rather than called, so it runs after
                // finish() has been issued.
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        AppUtils.getLoginCallback().callback(false, null);
                    }
                });
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.onPause(this);
        if (logger.isInfoEnabled()) {
        	logger.info("onPause()");
        }
    }

    @Override
    protected void onResume() {
        
        // The orientation is requested again before super.onResume.
        if(AppUtils.isLandscape()){
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        super.onResume();
        AppUtils.onResume(this);
        
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppUtils.onStart(this);
        if (logger.isInfoEnabled()) {
        	logger.info("onStart()");
        }
    }

    @Override
    protected void onStop() {
        // Cancels a loading dialog still on screen before every page's onSetup runs; AppUtils is
        // told before super.onStop.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        
        for (BaseDialog page : pages.values()) {
            page.onSetup();
        }
        AppUtils.onStop(this);
        super.onStop();
        if (logger.isInfoEnabled()) {
        	logger.info("onStop()");
        }
    }
    
}
