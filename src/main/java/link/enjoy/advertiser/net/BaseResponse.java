/*
 * Holds the server's reply envelope in three fields: a string code, a message and a JSON data
 * object. The getters and setters read and write these fields directly.
 */
package link.enjoy.advertiser.net;

import com.google.gson.JsonObject;

/**
 * The server's envelope: {"code":…, "message":…, "data":{…}}.
 */
class BaseResponse {
    private String code;
    private String message;
    private JsonObject data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JsonObject getData() {
        return data;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }
}
