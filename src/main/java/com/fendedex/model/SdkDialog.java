/*
 * Hosts several page objects inside one dialog that the user cannot dismiss, and tracks which page
 * is current. The constructor builds a single loading dialog and then every page, keyed by its
 * class name. Each page is handed the same activity, this dialog, that loading dialog, the handler
 * and the shared pages map. switchPage and show both call inflateLayout on the page named by the
 * current key. show also drops any input focus, hides the soft keyboard and makes the window
 * partly transparent.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.fendedex.sdk.r.R;

import java.util.Map;
import java.util.TreeMap;

/**
 * @category 登录对话框（包括登录/注册/绑定界面等等）
 */
public class SdkDialog extends Dialog {
    
    private static Handler handler = new Handler();
    
    /**
     * The login page stays current until switchPage or setCurrentPage changes the key, so the
     * first show() inflates it.
     */
    private String currentPageKey = LoginPage.class.getName();
    
    private ProgressDialog loadingDialog;
    
    /**
     * Every page receives this same map, so any page can look up the others by class name.
     */
    private Map<String, BaseDialog> pages = new TreeMap<String, BaseDialog>();
    
    public SdkDialog(Activity activity) {
        super(activity, R.style.dialogTheme);
        // With both settings off, neither a touch outside the dialog nor the back key dismisses
        // it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        super.setContentView(R.layout.sdk_login);
        handler = new Handler();
        
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // A single loading dialog is shared by all pages, and the user cannot cancel it.
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage(activity.getResources().getString(R.string.loading_status));
        loadingDialog.setCancelable(false);
        // Each page's layout depends on AppUtils.accountLoginEnabled: the dssdk_* layout when
        // true, the sdk_* layout otherwise.
        pages.put(LoginPage.class.getName(), new LoginPage(AppUtils.accountLoginEnabled ? R.layout.dssdk_login : R.layout.sdk_login, activity, this, loadingDialog,
                handler, pages));
        pages.put(RegisterPage.class.getName(),
                new RegisterPage(AppUtils.accountLoginEnabled ? R.layout.dssdk_reg : R.layout.sdk_reg, activity, this, loadingDialog, handler, pages));
        pages.put(SettingPage.class.getName(), new SettingPage(AppUtils.accountLoginEnabled ? R.layout.dssdk_setting : R.layout.sdk_setting, activity, this, loadingDialog,
                handler, pages));
        pages.put(ForgetPasswordPage.class.getName(), new ForgetPasswordPage(AppUtils.accountLoginEnabled ? R.layout.dssdk_forget : R.layout.sdk_forget, activity,
                this, loadingDialog, handler, pages));
        pages.put(BindPhonePage.class.getName(), new BindPhonePage(AppUtils.accountLoginEnabled ? R.layout.dssdk_editpwd : R.layout.sdk_editpwd, activity, this,
                loadingDialog, handler, pages));
        pages.put(AgreementPage.class.getName(), new AgreementPage(AppUtils.accountLoginEnabled ? R.layout.dssdk_bind : R.layout.sdk_bind, activity, this, loadingDialog,
                handler, pages));
    }
    
    /**
     * pageKey must be a class name registered in the constructor. An unknown key gives null, and
     * inflateLayout then throws NullPointerException.
     */
    protected void switchPage(String pageKey) {
        BaseDialog page = pages.get(pageKey);
        page.inflateLayout();
        setCurrentPage(pageKey);
    }
    
    /**
     * Only records the key; unlike switchPage it does not inflate the page.
     */
    protected void setCurrentPage(String pageKey) {
        currentPageKey = pageKey;
    }
    
    @Override
    public void show() {
        super.show();
        // refresh the current page
        BaseDialog base = pages.get(currentPageKey);
        base.inflateLayout();
        // close input method
        View currentFocusView = getCurrentFocus();
        if (currentFocusView != null) {
            currentFocusView.clearFocus();
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(currentFocusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // An alpha of 0.8 leaves the dialog window slightly transparent.
        params.alpha = 0.8f;
        getWindow().setAttributes(params);
    }
    
}
