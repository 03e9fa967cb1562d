// Stand-in for the game's server (a game server can't be had here): a small HTTP server on
// 127.0.0.1 that answers every ServerApi call with the {"code":1000,"data":...} envelope, or an
// error code with its codeValue. It keeps in memory what it is sent (players by guest tag, social
// id or account, scores, events, saves, friends, installs, purchases), and the app settings,
// files and offers of game-app.json; CD keys are what a run or test seeds.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameStandInServer {
    private final HttpServer server;
    /** The game's settings that "app" answers (products, online values, keys, resources). */
    public final JsonObject appInfo;
    /** file name → content of the files the server serves */
    public final Map<String, String> files = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** CD key → what it grants; seeded by a run or test */
    public final Map<String, String> cdkeys = Collections.synchronizedMap(new HashMap<String, String>());
    /** Every request, oldest first: its params and "path". */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final JsonObject data;
    private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    private final Map<String, String> logins = new HashMap<String, String>();
    private final Map<String, Integer> scores = new LinkedHashMap<String, Integer>();
    private final Map<String, JsonObject> events = new HashMap<String, JsonObject>();
    private final Map<String, String> saves = new HashMap<String, String>();
    private final Map<String, Integer> rewardsClaimed = new HashMap<String, Integer>();
    private final List<String> usedCdkeys = new ArrayList<String>();
    private int nextUnid = 10001;

    public GameStandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String json = new String(StandInHttp.read(GameStandInServer.class.getResourceAsStream("game-app.json")), StandardCharsets.UTF_8);
        data = JsonParser.parseString(json.replace("{base}", url())).getAsJsonObject();
        appInfo = data.getAsJsonObject("app");
        for (Map.Entry<String, JsonElement> file : data.getAsJsonObject("files").entrySet()) {
            files.put(file.getKey(), file.getValue().getAsString());
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests made to one call, oldest first. */
    public List<Map<String, String>> requests(String name) {
        return StandInHttp.withPath(requests, name);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.startsWith("files/")) {
            serveFile(exchange, path.substring(6));
            return;
        }
        Map<String, String> params = StandInHttp.parse(new String(StandInHttp.read(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String name = path.endsWith(".json") ? path.substring(0, path.length() - 5) : path;
        params.put("path", name);
        requests.add(params);
        JsonObject answer;
        synchronized (this) {
            answer = answer(name, params);
        }
        StandInHttp.reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1000);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private static JsonObject fail(int code, String codeValue) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("codeValue", codeValue);
        return answer;
    }

    private JsonObject user(String key, String name) {
        String unid = logins.get(key);
        if (unid == null) {
            unid = String.valueOf(nextUnid++);
            JsonObject user = new JsonObject();
            user.addProperty("unid", unid);
            user.addProperty("name", name == null ? "Player " + unid : name);
            user.addProperty("location", "US");
            users.put(unid, user);
            logins.put(key, unid);
        }
        return users.get(unid);
    }

    private JsonObject answer(String name, Map<String, String> p) {
        String unid = p.get("unid");
        switch (name) {
            case "app":
                return ok(appInfo);
            case "guestLogin":
                return ok(user("guest:" + p.get("guestTag"), null));
            case "facebookLogin":
                return ok(user("social:2:" + p.get("socialId"), p.get("name")));
            case "googleLogin":
                return ok(user("social:1:" + p.get("socialId"), p.get("name")));
            case "amazonLogin":
                return ok(user("amazon:" + p.get("socialId"), p.get("name")));
            case "register": {
                if (logins.containsKey("account:" + p.get("account"))) {
                    return fail(1003, "ACCOUNT_EXIST");
                }
                JsonObject user = user("account:" + p.get("account"), p.get("account"));
                user.addProperty("pwd", p.get("pwd"));
                return ok(user);
            }
            case "accountLogin": {
                String id = logins.get("account:" + p.get("account"));
                if (id == null) {
                    return fail(1001, "ACCOUNT_NOT_EXIST");
                }
                return users.get(id).get("pwd").getAsString().equals(p.get("pwd")) ? ok(users.get(id)) : fail(1002, "PWD_ERROR");
            }
            case "bind": {
                JsonObject user = users.get(unid);
                if (user == null) {
                    return fail(1006, "NOT_LOGIN");
                }
                if (logins.containsKey("account:" + p.get("account"))) {
                    return fail(1003, "ACCOUNT_EXIST");
                }
                logins.put("account:" + p.get("account"), unid);
                user.addProperty("pwd", p.get("pwd"));
                user.addProperty("phone", p.get("phone"));
                return ok(user);
            }
            case "changePwd": {
                JsonObject user = users.get(unid);
                if (user == null || !user.has("pwd") || !user.get("pwd").getAsString().equals(p.get("pwd"))) {
                    return fail(1002, "PWD_ERROR");
                }
                user.addProperty("pwd", p.get("newPwd"));
                return ok(null);
            }
            case "resetPwd": {
                String id = logins.get("account:" + p.get("account"));
                if (id == null) {
                    return fail(1001, "ACCOUNT_NOT_EXIST");
                }
                JsonObject user = users.get(id);
                if (!user.has("phone") || !user.get("phone").getAsString().equals(p.get("phone"))) {
                    return fail(1007, "FAIL");
                }
                user.addProperty("pwd", p.get("pwd"));
                return ok(null);
            }
            case "connectSocial": {
                String key = "social:" + p.get("third_party") + ":" + p.get("socialId");
                String owner = logins.get(key);
                JsonObject status = new JsonObject();
                if (owner != null && !owner.equals(unid) && !"true".equals(p.get("bind"))) {
                    status.addProperty("status", false);
                } else {
                    logins.put(key, unid);
                    status.addProperty("status", true);
                }
                return ok(status);
            }
            case "disconnectSocial":
                logins.entrySet().removeIf(e -> e.getKey().startsWith("social:" + p.get("third_party") + ":") && e.getValue().equals(unid));
                return ok(null);
            case "time":
                return ok(new Gson().toJsonTree(System.currentTimeMillis() / 1000));
            case "onlineConfig": {
                JsonElement value = appInfo.getAsJsonObject("onlineValues").get(p.get("key"));
                return value == null ? fail(1008, "FAIL") : ok(value);
            }
            case "event": {
                JsonObject event = new JsonObject();
                event.addProperty("eventId", p.get("eventId"));
                event.addProperty("value", p.get("value"));
                event.addProperty("time", System.currentTimeMillis());
                events.put(unid + "/" + p.get("eventId"), event);
                return ok(event);
            }
            case "eventQuery": {
                JsonObject event = events.get(unid + "/" + p.get("eventId"));
                return event == null ? fail(1008, "FAIL") : ok(event);
            }
            case "storeUpload":
                saves.put(unid, p.get("data"));
                return ok(null);
            case "store":
                return saves.containsKey(unid) ? ok(new Gson().toJsonTree(saves.get(unid))) : fail(1005, "NO_STORE");
            case "lboardPut": {
                String key = p.get("bid") + "/" + unid;
                int score = Integer.parseInt(p.get("score"));
                if (!scores.containsKey(key) || scores.get(key) < score) {
                    scores.put(key, score);
                }
                return ok(null);
            }
            case "lboard":
                return ok(board(p));
            case "phaseConf": {
                JsonElement conf = data.getAsJsonObject("phaseLboards").get(p.get("bid"));
                return conf == null ? fail(1008, "FAIL") : ok(conf);
            }
            case "phaseRank": {
                JsonObject rank = new JsonObject();
                JsonObject me = board(p).getAsJsonObject("myValue");
                rank.addProperty("phase", p.get("bid"));
                rank.add("score", me == null ? new Gson().toJsonTree(0) : me.get("score"));
                rank.add("rank", me == null ? new Gson().toJsonTree(0) : me.get("rank"));
                return ok(rank);
            }
            case "installClick":
            case "installClickReward":
                return ok(installClicks(name, p));
            case "freeRewards": {
                JsonElement offers = data.getAsJsonObject("freeRewards").get(p.get("adUnitId"));
                return offers == null ? fail(1008, "FAIL") : ok(offers);
            }
            case "freeRewardClaim": {
                JsonElement offers = data.getAsJsonObject("freeRewards").get(p.get("adUnitId"));
                return offers == null ? fail(1008, "FAIL")
                        : ok(offers.getAsJsonObject().getAsJsonArray("offers").get(0).getAsJsonObject().get("url"));
            }
            case "cdkey": {
                String grant = cdkeys.get(p.get("cdkey"));
                if (grant == null) {
                    return fail(1009, "CDKEY_INVALID");
                }
                if (usedCdkeys.contains(p.get("cdkey"))) {
                    return fail(1010, "CDKEY_USED");
                }
                usedCdkeys.add(p.get("cdkey"));
                return ok(new Gson().toJsonTree(grant));
            }
            case "moreApps":
                return ok(data.get("moreApps"));
            case "device": {
                JsonObject device = new JsonObject();
                device.addProperty("aaid", p.get("aaid"));
                device.addProperty("androidId", p.get("androidId"));
                return ok(device);
            }
            default:
                // install, googlePay, appLink, friends: kept (requests) and acknowledged
                return ok(null);
        }
    }

    /** type 1 everyone, 2 the player's location, 3 the player and the friends named. */
    private JsonObject board(Map<String, String> p) {
        String bid = p.get("bid");
        String me = p.get("unid");
        List<String> friends = new ArrayList<String>();
        if ("3".equals(p.get("type")) && p.get("friends") != null) {
            Map<String, List<String>> byType = new Gson().fromJson(p.get("friends"), new TypeToken<Map<String, List<String>>>() {
            }.getType());
            for (Map.Entry<String, List<String>> entry : byType.entrySet()) {
                for (String socialId : entry.getValue()) {
                    friends.add(logins.get("social:" + entry.getKey() + ":" + socialId));
                }
            }
        }
        List<Map.Entry<String, Integer>> rows = new ArrayList<Map.Entry<String, Integer>>();
        for (Map.Entry<String, Integer> score : scores.entrySet()) {
            String unid = score.getKey().substring(score.getKey().indexOf('/') + 1);
            boolean in = !score.getKey().startsWith(bid + "/") ? false
                    : "2".equals(p.get("type")) ? users.containsKey(me) && users.get(unid).get("location").equals(users.get(me).get("location"))
                    : !"3".equals(p.get("type")) || unid.equals(me) || friends.contains(unid);
            if (in) {
                rows.add(new java.util.AbstractMap.SimpleEntry<String, Integer>(unid, score.getValue()));
            }
        }
        rows.sort((a, b) -> b.getValue() - a.getValue());
        JsonObject board = new JsonObject();
        JsonArray others = new JsonArray();
        int offset = Integer.parseInt(p.containsKey("offset") ? p.get("offset") : "0");
        int limit = Integer.parseInt(p.containsKey("limit") ? p.get("limit") : "100");
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = new JsonObject();
            String unid = rows.get(i).getKey();
            row.addProperty("unid", unid);
            row.add("name", users.get(unid).get("name"));
            row.addProperty("score", rows.get(i).getValue());
            row.addProperty("rank", i + 1);
            if (unid.equals(me)) {
                board.add("myValue", row);
            }
            if (i >= offset && i < offset + limit) {
                others.add(row);
            }
        }
        board.add("otherValues", others);
        return board;
    }

    /** Installs and link clicks the player's invites brought (the referrer names the inviter's
     * unid), and what of them the player has claimed. */
    private JsonObject installClicks(String name, Map<String, String> p) {
        String unid = p.get("unid");
        int installs = 0;
        int clicks = 0;
        for (Map<String, String> request : new ArrayList<Map<String, String>>(requests)) {
            if ("install".equals(request.get("path"))) {
                JsonObject install = JsonParser.parseString(request.get("jsonvalue")).getAsJsonObject();
                if (install.has("installVal") && install.get("installVal").getAsString().equals(unid)) {
                    installs++;
                }
            }
            if ("appLink".equals(request.get("path")) && request.get("url").contains(unid)) {
                clicks++;
            }
        }
        clicks += installs;
        JsonObject result = new JsonObject();
        if ("installClickReward".equals(name)) {
            String kind = "1".equals(p.get("rewardType")) ? "click" : "install";
            int available = ("click".equals(kind) ? clicks : installs) - claimed(unid + kind);
            int granted = Math.max(0, Math.min(available, Integer.parseInt(p.get("rewardNum"))));
            rewardsClaimed.put(unid + kind, claimed(unid + kind) + granted);
            result.addProperty(kind, granted);
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("click_num", clicks);
        counts.addProperty("click_reward_num", claimed(unid + "click"));
        counts.addProperty("install_num", installs);
        counts.addProperty("install_reward_num", claimed(unid + "install"));
        result.add("installClick", counts);
        JsonObject today = new JsonObject();
        today.addProperty("click_num", clicks);
        result.add("codeClickCount", today);
        return result;
    }

    private int claimed(String key) {
        return rewardsClaimed.containsKey(key) ? rewardsClaimed.get(key) : 0;
    }

    /** A file with its ETag (the MD5 of its content), from the byte a Range asks for. */
    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] body;
        if (files.containsKey(name)) {
            body = files.get(name).getBytes(StandardCharsets.UTF_8);
        } else {
            InputStream in = GameStandInServer.class.getResourceAsStream(name);
            if (in == null) {
                StandInHttp.reply(exchange, 404, new byte[0], null);
                return;
            }
            body = StandInHttp.read(in);
        }
        String etag;
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            etag = hex.append('"').toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            byte[] part = new byte[Math.max(0, body.length - from)];
            System.arraycopy(body, Math.min(from, body.length), part, 0, part.length);
            StandInHttp.reply(exchange, 206, part, etag);
        } else {
            StandInHttp.reply(exchange, 200, body, etag);
        }
    }



}
