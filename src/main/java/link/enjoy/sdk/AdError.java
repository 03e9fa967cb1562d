package link.enjoy.sdk;

/**
 * Why an ad could not load or show: the server's error code and message, or one of the SDK's own.
 */
public class AdError {
    /** The ad's picture is missing or could not be loaded. */
    public static final AdError RESOURCE_ERROR = new AdError(2001, "ad resource error");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
