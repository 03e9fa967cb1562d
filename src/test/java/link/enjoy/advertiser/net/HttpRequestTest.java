/*
 * Checks how HttpRequest maps server answers onto HttpRequestCallBack. A successful envelope
 * yields its data object and an error envelope its code and message; an HTTP failure yields its
 * status, an image body code 3003, and an unreachable server code -1. The request helper posts one
 * call and waits for its first result, and each test gets a fresh AdsStandInServer.
 */
package link.enjoy.advertiser.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import link.enjoy.sdk.EnjoyTestSupport;
import standin.AdsStandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private final List<String> results = new ArrayList<>();
    private AdsStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new AdsStandInServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HttpRequestCallBack callback() {
        return new HttpRequestCallBack() {
            @Override
            protected void onResponse(JsonObject data) {
                results.add("data " + data);
            }

            @Override
            protected void onError(String code, String msg) {
                results.add("error " + code + " " + msg);
            }
        };
    }

    /**
     * Clears results first so that index 0 is this request's answer.
     */
    private String request(String path, Map<String, String> params) throws Exception {
        results.clear();
        new HttpRequest().post(server.url() + path, params, callback());
        EnjoyTestSupport.waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void envelopeCodesStatusesAndBodiesMapToTheCallback() throws Exception {
        assertTrue(request("reward/query", Map.of("appKey", "k")).equals("data {\"rewardLogList\":[]}"));
        assertEquals("error 1004 unknown transaction", request("reward/finish", Map.of("transactionId", "none")));
        assertEquals("error 404 Not Found", request("img/none.png", null));
        // Only the 3003 prefix is checked, not the message text.
        assertTrue(request("img/icon.png", null).startsWith("error 3003 "));
        // With the server stopped, the connection fails and maps to code -1.
        server.stop();
        assertTrue(request("event", null).startsWith("error -1 "));
    }

    @Test
    public void cancelledRequestsReportNothing() throws Exception {
        new HttpRequest().get(server.url() + "event", null, callback());
        new HttpRequest().post(server.url() + "event", null, callback());
        // Both requests are cancelled right after being queued; the sleep gives any late callback
        // time to land before the check that none did.
        HttpRequest.cancelAllRequest();
        Thread.sleep(300);
        EnjoyTestSupport.waitFor(() -> true);
        assertTrue(results.isEmpty());
    }
}
