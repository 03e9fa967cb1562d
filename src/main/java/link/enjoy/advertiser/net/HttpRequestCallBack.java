package link.enjoy.advertiser.net;

import com.google.gson.JsonObject;

import link.enjoy.utils.LogUtil;

/**
 * What a request reports on the main thread: the reply's data on code "1000", or the error.
 */
public abstract class HttpRequestCallBack {

    protected abstract void onResponse(JsonObject data);

    protected void onError(String code, String msg) {
        LogUtil.e("HttpRequest", "code:" + code + " msg:" + msg);
    }
}
