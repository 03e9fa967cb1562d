// Stand-in for the ads server (an ad service that can't be had here): a small HTTP server on
// 127.0.0.1 that answers AdServer's calls in the {"code","message","data"} envelope. It serves the
// ads of enjoy-ads.json, records every request, and keeps a reward for each clicked ad until the
// app finishes it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AdsStandInServer {
    private final HttpServer server;
    private final JsonObject data;
    /** The orientation the ads are answered with ("vertical" or "horizontal"). */
    public volatile String orientation;
    /** Every request, oldest first: its params and "path". */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<JsonObject> rewards = new ArrayList<>();
    private final Map<String, Integer> turns = new HashMap<>();

    public AdsStandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String json = new String(StandInHttp.read(AdsStandInServer.class.getResourceAsStream("enjoy-ads.json")), StandardCharsets.UTF_8);
        data = JsonParser.parseString(json.replace("{base}", url())).getAsJsonObject();
        orientation = data.get("orientation").getAsString();
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests made to one path, oldest first. */
    public List<Map<String, String>> requests(String path) {
        return StandInHttp.withPath(requests, path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.startsWith("img/")) {
            InputStream image = AdsStandInServer.class.getResourceAsStream(path.substring(4));
            StandInHttp.reply(exchange, image == null ? 404 : 200, image == null ? new byte[0] : StandInHttp.read(image), null);
            return;
        }
        Map<String, String> params = StandInHttp.parse(exchange.getRequestURI().getRawQuery());
        params.putAll(StandInHttp.parse(new String(StandInHttp.read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        params.put("path", path);
        requests.add(params);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "1000");
        answer.addProperty("message", "ok");
        answer.add("data", new JsonObject());
        synchronized (this) {
            switch (path) {
                case "ad/load":
                    loadAd(params, answer);
                    break;
                case "event":
                    if ("ad_click".equals(params.get("event"))) {
                        addReward(params);
                    }
                    break;
                case "reward/query":
                    JsonArray list = new JsonArray();
                    for (JsonObject reward : rewards) {
                        if (reward.get("appKey").getAsString().equals(params.get("appKey"))) {
                            list.add(reward);
                        }
                    }
                    answer.getAsJsonObject("data").add("rewardLogList", list);
                    break;
                case "reward/finish":
                    if (!removeReward(params.get("transactionId"))) {
                        fail(answer, "1004", "unknown transaction");
                    }
                    break;
                default:
                    break;
            }
        }
        StandInHttp.reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    /**
     * A banner or an interstitial gets one ad, the next in turn; the wall gets them all. A
     * placement the data doesn't hold for that type has no fill (1003).
     */
    private void loadAd(Map<String, String> params, JsonObject answer) {
        String placementId = params.get("placementId");
        String type = params.get("type");
        JsonElement placementType = data.getAsJsonObject("placements").get(placementId);
        if (placementType == null || !placementType.getAsString().equals(type)) {
            fail(answer, "1003", "no fill");
            return;
        }
        JsonArray all = data.getAsJsonArray("ads");
        JsonArray ads = all;
        if (!type.equals("wall")) {
            int turn = turns.containsKey(placementId) ? turns.get(placementId) : 0;
            turns.put(placementId, turn + 1);
            ads = new JsonArray();
            ads.add(all.get(turn % all.size()));
        }
        JsonObject adMap = new JsonObject();
        adMap.add("default", ads);
        JsonObject adData = answer.getAsJsonObject("data");
        adData.addProperty("orientation", orientation);
        adData.addProperty("placementId", placementId);
        adData.addProperty("type", type);
        adData.add("adMap", adMap);
        adData.add("rewardConfig", data.get("rewardConfig"));
    }

    private void addReward(Map<String, String> params) {
        for (JsonElement ad : data.getAsJsonArray("ads")) {
            if (ad.getAsJsonObject().get("id").getAsString().equals(params.get("adId"))) {
                JsonObject reward = new JsonObject();
                reward.addProperty("transactionId", UUID.randomUUID().toString());
                reward.addProperty("appKey", params.get("appKey"));
                reward.addProperty("adId", params.get("adId"));
                reward.add("rewardNum", ad.getAsJsonObject().get("rewardNum"));
                rewards.add(reward);
            }
        }
    }

    private boolean removeReward(String transactionId) {
        for (Iterator<JsonObject> it = rewards.iterator(); it.hasNext(); ) {
            if (it.next().get("transactionId").getAsString().equals(transactionId)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private static void fail(JsonObject answer, String code, String message) {
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.remove("data");
    }



}
