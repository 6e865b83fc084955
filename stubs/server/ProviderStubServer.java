// Stand-in for the XS VPN provider's API server (and, for /v1/activate and /v1/account, its licence server, which always refuses).
package server;

/*
 * Run:   java server.ProviderStubServer <port|0> [data-file] [--quiet]
 *        binds 127.0.0.1 and prints its base URL; data-file defaults to stubs/server/servers.json
 *        (relative to the working directory); --quiet = announcements off (no "update"/"notice" in the catalog).
 * Tests: ProviderStubServer s = ProviderStubServer.start(0, file, true); s.baseUrl(); s.events(); s.requests(); s.stop();
 * Endpoints follow the "Provider API" contract in the design notes.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class ProviderStubServer {
    private final JSONObject data;
    private final boolean announcements;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final List<JSONObject> events = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private JSONObject lastServer;
    private boolean lastHealthy;
    private int issued;

    /** An error answer: HTTP status plus {"error": message}. */
    private static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private ProviderStubServer(int port, JSONObject data, boolean announcements) throws IOException {
        this.data = data;
        this.announcements = announcements;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static ProviderStubServer start(int port, String dataFile, boolean announcements) throws IOException {
        JSONObject data;
        try {
            data = new JSONObject(Files.readString(Path.of(dataFile), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Bad data file " + dataFile + ": " + e.getMessage(), e);
        }
        ProviderStubServer s = new ProviderStubServer(port, data, announcements);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        List<String> plain = new ArrayList<>();
        boolean quiet = false;
        for (String a : args) if (a.equals("--quiet")) quiet = true; else plain.add(a);
        int port = plain.isEmpty() ? 0 : Integer.parseInt(plain.get(0));
        String file = plain.size() > 1 ? plain.get(1) : "stubs/server/servers.json";
        System.out.println(start(port, file, !quiet).baseUrl());
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** Analytics events posted to /vpn/admin/collect, oldest first (a copy). */
    public synchronized List<JSONObject> events() { return new ArrayList<>(events); }

    /** Requests seen, as "METHOD /path", oldest first (a copy). */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    private void handle(HttpExchange ex) throws IOException {
        String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        int code = 200;
        String out;
        try {
            JSONObject json = answer(route, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            out = json == null ? null : json.toString();
        } catch (Fail f) {
            code = f.code;
            out = error(f.getMessage());
        } catch (JSONException e) {
            code = 400;
            out = error("Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            out = error(String.valueOf(e));
        }
        if (out == null) {
            ex.sendResponseHeaders(204, -1);
        } else {
            byte[] body = out.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private static String error(String message) { return "{\"error\":" + JSONObject.quote(message) + "}"; }

    /** The JSON answer for one request (null = 204 No Content). */
    private synchronized JSONObject answer(String route, String body) throws Fail, JSONException {
        requests.add(route);
        switch (route) {
            case "GET /v1/catalog": return catalog();
            case "POST /v1/config": return config(new JSONObject(body.isEmpty() ? "{}" : body));
            case "GET /v1/ip":
                if (lastServer == null) throw new Fail(404, "No configuration issued yet");
                return new JSONObject().put("ip", lastServer.optString("exit_ip"))
                        .put("city", english(lastServer, "city")).put("country", english(lastServer, "country"));
            case "GET /v1/health":
                if (lastServer == null || !lastHealthy) throw new Fail(503, "Server not reachable");
                return new JSONObject().put("ok", true);
            case "POST /v1/activate": throw new Fail(403, "Activation refused");
            case "POST /v1/account": throw new Fail(401, "Activation token not valid");
            case "POST /vpn/admin/collect":
                Object v = new JSONTokener(body).nextValue();
                if (v instanceof JSONArray) {
                    for (int i = 0; i < ((JSONArray) v).length(); i++) events.add(((JSONArray) v).getJSONObject(i));
                } else if (v instanceof JSONObject) {
                    events.add((JSONObject) v);
                } else {
                    throw new Fail(400, "Expected a JSON object");
                }
                return null;
            default: throw new Fail(404, "Not found: " + route);
        }
    }

    private List<JSONObject> servers() throws JSONException {
        JSONArray a = data.getJSONArray("servers");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    private JSONObject catalog() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject s : servers()) {
            JSONObject c = new JSONObject(s.toString());
            c.remove("public_key");
            c.remove("exit_ip");
            c.remove("healthy");
            list.put(c);
        }
        JSONObject out = new JSONObject().put("servers", list);
        if (announcements) for (String k : new String[] {"update", "notice"}) if (data.has(k)) out.put(k, data.get(k));
        return out;
    }

    private JSONObject config(JSONObject req) throws Fail, JSONException {
        String id = req.optString("location_id");
        JSONObject s = null;
        if (id.startsWith("auto-")) {
            s = best(id.substring(5));
        } else {
            for (JSONObject c : servers()) if (c.optString("id").equals(id)) s = c;
        }
        if (s == null || !s.optBoolean("enabled", true)) throw new Fail(404, "Unknown location: " + id);
        if (s.optBoolean("requires_activation")) throw new Fail(401, "Activation required for " + s.optString("id"));
        byte[] key = new byte[32];
        random.nextBytes(key);
        key[0] &= (byte) 248;
        key[31] = (byte) ((key[31] & 127) | 64);
        int n = ++issued + 1;
        String text = "[Interface]\n"
                + "PrivateKey = " + Base64.getEncoder().encodeToString(key) + "\n"
                + "Address = 10." + ((n >> 16) & 255) + "." + ((n >> 8) & 255) + "." + (n & 255) + "/32\n"
                + "DNS = 10.0.0.1\n\n"
                + "[Peer]\n"
                + "PublicKey = " + s.optString("public_key") + "\n"
                + "Endpoint = " + s.optString("endpoint") + ":" + s.optInt("port", 51820) + "\n"
                + "AllowedIPs = 0.0.0.0/0, ::/0\n"
                + "PersistentKeepalive = 25\n";
        lastServer = s;
        lastHealthy = req.optBoolean("fresh") || s.optBoolean("healthy", true);
        return new JSONObject().put("server_id", s.optString("id")).put("config", text);
    }

    /** The enabled server with the lowest score (a seeded latency; unscored last) in the group ("global" = all), preferring free ones. */
    private JSONObject best(String group) throws JSONException {
        JSONObject bestFree = null, bestAny = null;
        for (JSONObject s : servers()) {
            if (!s.optBoolean("enabled", true)) continue;
            if (!group.equals("global") && !group.equalsIgnoreCase(s.optString("country_code"))) continue;
            if (bestAny == null || rank(s) < rank(bestAny)) bestAny = s;
            if (!s.optBoolean("requires_activation") && (bestFree == null || rank(s) < rank(bestFree))) bestFree = s;
        }
        return bestFree != null ? bestFree : bestAny;
    }

    private static int rank(JSONObject s) { return s.isNull("score") ? Integer.MAX_VALUE : s.optInt("score"); }

    /** The English name (city_en/country_en), else the stored one. */
    private static String english(JSONObject s, String field) {
        String en = s.optString(field + "_en");
        return en.isEmpty() ? s.optString(field) : en;
    }
}
