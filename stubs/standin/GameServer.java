/*
 * STAND-IN for the game's login and order server (a sign-in and billing service that this
 * project cannot have). A small HTTP server on loopback, at the app's ty_server_url setting:
 *   POST /sns/login    {"snsToken": "wx.v2:<code>" | "wx.refresh:<token>", ...}
 *   POST /order/query  {"platformOrderId"}                        -> {"code":0,"state":...}
 *   POST /order/cancel {"platformOrderId","chargeType","reason","flag"}
 * Orders are unpaid until a test's own call to markPaid; it keeps the cancel records it gets.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {
    private final HttpServer http;
    private final String url;
    /** Refresh tokens issued, each with the WeChat code whose profile it stands for. */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> orderStates = new ConcurrentHashMap<>();
    public final List<JSONObject> cancelRecords = new CopyOnWriteArrayList<>();

    public GameServer(String url) throws IOException {
        this.url = url;
        URI uri = URI.create(url);
        http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        http.createContext("/sns/login", exchange -> answer(exchange, this::snsLogin));
        http.createContext("/order/query", exchange -> answer(exchange, this::queryOrder));
        http.createContext("/order/cancel", exchange -> answer(exchange, this::cancelOrder));
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public void markPaid(String orderId) {
        orderStates.put(orderId, "paid");
    }

    /** Issues a refresh token for this WeChat code, as a first login with it would. */
    public String issueRefreshToken(String code) {
        String token = UUID.randomUUID().toString();
        refreshTokens.put(token, code);
        return token;
    }

    private interface Handler {
        JSONObject handle(JSONObject request) throws JSONException;
    }

    private void answer(HttpExchange exchange, Handler handler) throws IOException {
        JSONObject reply;
        try {
            reply = handler.handle(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            reply = refusal("bad request: " + e.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject snsLogin(JSONObject request) throws JSONException {
        String snsToken = request.optString("snsToken");
        String code;
        if (snsToken.startsWith("wx.v2:")) {
            code = snsToken.substring("wx.v2:".length());
            if (code.isEmpty()) {
                return refusal("empty WeChat code");
            }
        } else if (snsToken.startsWith("wx.refresh:")) {
            code = refreshTokens.remove(snsToken.substring("wx.refresh:".length()));
            if (code == null) {
                return refusal("unknown refresh token");
            }
        } else {
            return refusal("unknown sns token");
        }
        JSONObject result = new JSONObject()
                .put("refreshToken", issueRefreshToken(code))
                .put("snsName", "wx_" + code)
                .put("snsPic", url + "/avatar/" + code)
                .put("sex", code.length() % 2 + 1);
        return new JSONObject().put("code", 0).put("result", result);
    }

    private JSONObject queryOrder(JSONObject request) throws JSONException {
        String state = orderStates.getOrDefault(request.getString("platformOrderId"), "unpaid");
        return new JSONObject().put("code", 0).put("state", state);
    }

    private JSONObject cancelOrder(JSONObject request) throws JSONException {
        cancelRecords.add(request);
        if (request.getInt("flag") == 1) {
            orderStates.putIfAbsent(request.getString("platformOrderId"), "cancelled");
        }
        return new JSONObject().put("code", 0);
    }

    private static JSONObject refusal(String msg) {
        return new JSONObject(Map.of("code", 1, "msg", msg));
    }
}
