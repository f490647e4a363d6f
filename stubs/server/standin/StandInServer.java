// Stand-in for the servers that the SDK talks to, on 127.0.0.1: the ops config server
// (GET /OpsServ/query.do), the remote config server (POST /DbtRemoteConfig/getParameter/obtain),
// the ad report server (/AdReport/report.do, keeps each report) and the pay server
// (/PayServ/query.do, an order is unpaid unless a test's own call marks it paid).
// start() points the JVM's HTTP proxy at it, so the SDK's plain-http hosts reach it; the https
// remote config host is reached through remoteConfigQueue(), a queue that rewrites its URLs.
package standin;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.weltaria.common.utils.DataEncoder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {

    /** The parameters served by the ops and the remote config servers. */
    public static volatile JsonObject ops, remote;
    /** When set, the ops server answers 503, or this body, instead. */
    public static volatile boolean opsDown;
    public static volatile String opsBody;
    /** Host of each ops request, and query of each ad report, in the order they came. */
    public static final List<String> opsHosts = new CopyOnWriteArrayList<>();
    public static final List<String> reports = new CopyOnWriteArrayList<>();
    private static final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        JsonObject params = JsonParser.parseString(Files.readString(Paths.get("stubs/params.json"))).getAsJsonObject();
        ops = params.getAsJsonObject("ops");
        remote = params.getAsJsonObject("remote");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/OpsServ/query.do", handler(q -> {
            opsHosts.add(String.valueOf(q.get("host")));
            decode(q.get("ENCODE_DATA"));
            if (opsDown) {
                throw new IllegalStateException("ops server down");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.add("opsContents", ops);
            return opsBody != null ? opsBody : DataEncoder.encode(answer.toString());
        }));
        server.createContext("/DbtRemoteConfig/getParameter/obtain", handler(q -> {
            String json = decode(q.get("ENCODE_DATA"));
            boolean signed = DataEncoder.sign(json).equals(q.get("sign"));
            JsonObject answer = new JsonObject();
            answer.addProperty("code", signed ? "0000" : "4001");
            if (signed) {
                answer.add("paramValueMap", remote);
            }
            return DataEncoder.encode(answer.toString());
        }));
        server.createContext("/AdReport/report.do", handler(q -> {
            reports.add(String.valueOf(q.get("query")));
            return "ok";
        }));
        server.createContext("/PayServ/query.do", handler(q -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.addProperty("status", paidOrders.contains(q.get("orderNos")) ? "paid" : "unpaid");
            return answer.toString();
        }));
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** For tests only: the pay server has this order as paid from now on. */
    public static void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    /** A request queue for NewOnlineConfig.init that sends the https remote config host here. */
    public static RequestQueue remoteConfigQueue(Context ctx) {
        String local = "http://127.0.0.1:" + server.getAddress().getPort();
        return Volley.newRequestQueue(ctx, new HurlStack(url -> url.replaceFirst("^https://[^/]+", local)));
    }

    private static String decode(String data) {
        return new String(Base64.getUrlDecoder().decode(data), StandardCharsets.UTF_8);
    }

    interface Answer {
        String answer(Map<String, String> query);
    }

    /** Hands the request's query values (with its "host" and whole "query") to the answer. */
    private static HttpHandler handler(Answer answer) {
        return exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            query.put("query", raw);
            query.put("host", exchange.getRequestURI().getHost());
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
            }
            int status = 200;
            byte[] body;
            try {
                body = answer.answer(query).getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                status = 503;
                body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            exchange.close();
        };
    }
}
