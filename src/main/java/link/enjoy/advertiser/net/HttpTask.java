/*
 * Runs one form-encoded HTTP GET or POST off the main thread and hands the outcome to an
 * HttpRequestCallBack on the main thread. doInBackground appends a deviceIds parameter, a
 * URL-encoded JSON object holding the Google advertising id, and getHttpUrlConn sends the
 * parameters in the query for GET or as the body for POST. A 200 reply returns its body as text;
 * any other status or an exception returns null and leaves errorCode and errorMsg set for
 * onPostExecute to pass to onError. For a body, onPostExecute reads code, message and data,
 * calling onResponse only when code is "1000".
 */
package link.enjoy.advertiser.net;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import link.enjoy.sdk.DeviceUtil;
import link.enjoy.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class HttpTask extends AsyncTask<String, Void, String> {
    public static final String HTTP_METHOD_GET = "GET";
    public static final String HTTP_METHOD_POST = "POST";

    private static final int CONNECTION_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 15000;

    private String params = "";
    private String requestMethod = HTTP_METHOD_GET;
    private HttpRequestCallBack callBack;
    /**
     * Written on the worker thread in getHttpUrlConn and read in onPostExecute only when the
     * result is null; "-1" marks an exception rather than an HTTP status.
     */
    private String errorCode;
    private String errorMsg;

    public HttpTask(String param, String method, HttpRequestCallBack httpRequestCallBack) {
        this.params = param;
        this.requestMethod = method;
        this.callBack = httpRequestCallBack;
    }

    private String getHttpUrlConn(String url, String param) {
        //发送到服务器
        HttpURLConnection conn = null;
        try {
            if (requestMethod.equals(HTTP_METHOD_GET)) {
                url = url + (url.contains("?") ? ("&" + param) : ("?" + param));
            }
            LogUtil.net("www.netlog.example", url);
            LogUtil.net("www.netlog.example", param);
            // If getHttpUrlConnection returns null, the exception from the next call lands in the
            // catch below and is reported with code "-1".
            conn = getHttpUrlConnection(url);
            conn.setRequestMethod(requestMethod);
            if (requestMethod.equals(HTTP_METHOD_POST)) {
                // Output is on only for a POST: with it on, Android sends a GET as a POST.
                conn.setDoOutput(true);
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                out.write(param.getBytes("utf-8"));
                out.flush();
                out.close();
            }
            //获取响应状态码
            if (conn.getResponseCode() == 200) {
                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                //定义BufferedReader输入流来读取URL的响应内容
                BufferedReader reader = new BufferedReader(isr);
                String line;
                StringBuilder response = new StringBuilder();
                // readLine drops line breaks, so a multi-line reply is joined into one string
                // before parsing.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                //关闭
                isr.close();
                return response.toString();
            } else {
                // Any status other than 200, including other 2xx codes, is treated as a failure
                // and reported with the numeric status and its reason phrase.
                errorCode = String.valueOf(conn.getResponseCode());
                errorMsg = conn.getResponseMessage();
            }
            return null;
        } catch (Exception e) {
            errorCode = "-1";
            errorMsg = e.getMessage();
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the returns inside the try and the catch.
                conn.disconnect();
            }
        }
    }

    // 创建一个http连接
    public static HttpURLConnection getHttpUrlConnection(String path) {
        HttpURLConnection conn;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            return conn;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected String doInBackground(String... paths) {
        // If the task was cancelled before it ran, no request is sent; AsyncTask then calls
        // onCancelled instead of onPostExecute, so the callback is not invoked.
        if (isCancelled()) {
            return null;
        }
        if (paths.length == 0) {
            return null;
        }
        String path = paths[0];
        Map<String, String> map = new HashMap<>();
        map.put("ads_id", DeviceUtil.getGoogleAdsId());
        JSONObject deviceObject = new JSONObject(map);
        // The "&" separator is always added, so empty params become "&deviceIds=..." and a GET URL
        // ends up with "?&deviceIds=...".
        params += "&deviceIds=" + URLEncoder.encode(deviceObject.toString());
        String result = getHttpUrlConn(path, params);
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        LogUtil.net("www.netlog.example", result);
        if (callBack == null) {
            return;
        }
        if (result != null) {
            BaseResponse baseResponse = new BaseResponse();
            try {
                // "code" and "message" are required: a body that is not a JSON object or lacks
                // either key raises JSONException and is reported as "3003" with the parser
                // message. "data" is optional and becomes null when absent or not an object.
                JSONObject jsonObject = new JSONObject(result);
                baseResponse.setCode(jsonObject.getString("code"));
                baseResponse.setMessage(jsonObject.getString("message"));
                JsonElement data = JsonParser.parseString(result).getAsJsonObject().get("data");
                baseResponse.setData(data != null && data.isJsonObject() ? data.getAsJsonObject() : null);
                // Example: {"code":"1000","message":"ok","data":{...}} calls onResponse with the
                // data object, while {"code":"2001","message":"x"} calls onError("2001","x").
                if (baseResponse.getCode().equals("1000")) {
                    callBack.onResponse(baseResponse.getData());
                } else {
                    callBack.onError(baseResponse.getCode(), baseResponse.getMessage());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callBack.onError("3003", e.getMessage());
            }
        } else {
            callBack.onError(errorCode, errorMsg);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        if (isCancelled()) {
            return;
        }
        super.onProgressUpdate(values);
    }
}
