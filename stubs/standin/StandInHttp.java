// Helpers of the stand-in servers (standin.AdsStandInServer, standin.GameStandInServer): form
// parsing, the recorded requests of one path, and replies over the JDK's own HTTP server.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class StandInHttp {

    static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (form == null) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** The recorded requests whose "path" is the given one, oldest first. */
    static List<Map<String, String>> withPath(List<Map<String, String>> requests, String path) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        synchronized (requests) {
            for (Map<String, String> request : requests) {
                if (path.equals(request.get("path"))) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    static void reply(HttpExchange exchange, int status, byte[] body, String etag) throws IOException {
        if (etag != null) {
            exchange.getResponseHeaders().add("ETag", etag);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int len; (len = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
