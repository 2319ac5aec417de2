package com.sydalio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the translation server of the localisation SDK (com.sydalio.android), which cannot
 * be had here: a small HTTP server on the loopback address, on a free port. It starts from the
 * app's bundled settings archive (app id, apiSecret, settings version, languages) and keeps
 * translations per language and group, each group with a version. POST /sync answers the SDK with
 * the settings when newer than the client's and with the asked groups that are newer than the
 * client's, in the JSON that TranslationCache.parseResponse reads; POST /draft accepts the draft
 * mode PIN. Requests must be signed with the apiSecret (HMAC-SHA256 of the body, in hex, in the
 * X-Sydalio-Signature header). The host points the SDK at it with the system property
 * sydalio.server = url().
 */
public final class TranslationServer {

    private static final class Group {
        int version;
        final Map<String, String[]> entries = new LinkedHashMap<>();
    }

    private final HttpServer http;
    private final String apiSecret;
    private final Map<String, Map<String, Group>> languages = new HashMap<>();
    private int version;
    private String baseLanguage;
    private boolean collectMissingEnabled;
    private boolean draftModeEnabled;
    private String draftPin;

    /** Starts the server with the content of the given settings archive. */
    public TranslationServer(InputStream settingsArchive) throws IOException, JSONException {
        JSONObject settings = readSettings(settingsArchive);
        apiSecret = settings.getString("apiSecret");
        version = settings.getInt("__v");
        baseLanguage = settings.getString("baseLanguage");
        collectMissingEnabled = settings.getBoolean("collectMissingEnabled");
        draftModeEnabled = settings.getBoolean("draftModeEnabled");
        JSONArray bundled = settings.optJSONArray("languages");
        for (int i = 0; bundled != null && i < bundled.length(); i++) {
            JSONArray entries = bundled.getJSONObject(i).getJSONArray("entrys");
            Group main = group(bundled.getJSONObject(i).getString("name"), "main");
            main.version = version;
            for (int j = 0; j < entries.length(); j++) {
                JSONObject entry = entries.getJSONObject(j);
                main.entries.put(entry.getString("key"), new String[]{entry.optString("value", null), entry.optString("draft", null)});
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/sync", this::handle);
        http.createContext("/draft", this::handle);
        http.start();
    }

    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Sets a value and its draft (either may be null) and raises the version of its group. */
    public synchronized void put(String language, String group, String key, String value, String draft) {
        Group g = group(language, group);
        g.version++;
        g.entries.put(key, new String[]{value, draft});
    }

    /** Lets the app switch draft mode with the given PIN, in a new settings version. */
    public synchronized void allowDraftMode(String pin) {
        version++;
        draftModeEnabled = true;
        draftPin = pin;
    }

    private Group group(String language, String group) {
        Map<String, Group> groups = languages.get(language);
        if (groups == null)
            languages.put(language, groups = new HashMap<>());
        Group g = groups.get(group);
        if (g == null)
            groups.put(group, g = new Group());
        return g;
    }

    private static JSONObject readSettings(InputStream archive) throws IOException, JSONException {
        try (ZipInputStream zip = new ZipInputStream(archive)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.getName().equals("app.sydalio"))
                    return new JSONObject(new String(readAll(zip), "UTF-8"));
            }
        }
        throw new IOException("The settings archive holds no app.sydalio");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        int status;
        String answer = "{}";
        try {
            if (!sign(body).equals(exchange.getRequestHeaders().getFirst("X-Sydalio-Signature"))) {
                status = 401;
            } else if (exchange.getRequestURI().getPath().equals("/sync")) {
                answer = sync(new JSONObject(body)).toString();
                status = 200;
            } else {
                status = draftPin != null && draftPin.equals(new JSONObject(body).optString("pin")) ? 200 : 403;
            }
        } catch (JSONException e) {
            status = 400;
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * "__v" first, then the settings if the client's version is older, then under "data" each
     * asked group whose version is above the one the client sent.
     */
    private synchronized JSONObject sync(JSONObject request) throws JSONException {
        JSONObject answer = new JSONObject().put("__v", version);
        if (request.getInt("__v") < version) {
            answer.put("baseLanguage", baseLanguage)
                    .put("collectMissingEnabled", collectMissingEnabled)
                    .put("draftModeEnabled", draftModeEnabled);
        }
        JSONObject data = new JSONObject();
        JSONObject asked = request.getJSONObject("groups");
        for (Iterator<String> langs = asked.keys(); langs.hasNext(); ) {
            String language = langs.next();
            JSONObject clientGroups = asked.getJSONObject(language);
            JSONObject newer = new JSONObject();
            for (Iterator<String> names = clientGroups.keys(); names.hasNext(); ) {
                String name = names.next();
                Map<String, Group> groups = languages.get(language);
                Group group = groups == null ? null : groups.get(name);
                if (group == null || group.version <= clientGroups.getInt(name))
                    continue;
                JSONObject entries = new JSONObject();
                for (Map.Entry<String, String[]> entry : group.entries.entrySet()) {
                    JSONObject texts = new JSONObject();
                    if (entry.getValue()[0] != null)
                        texts.put("v", entry.getValue()[0]);
                    if (entry.getValue()[1] != null)
                        texts.put("d", entry.getValue()[1]);
                    entries.put(entry.getKey(), texts);
                }
                newer.put(name, new JSONObject().put("version", group.version).put("entries", entries));
            }
            if (newer.length() > 0)
                data.put(language, newer);
        }
        return answer.put("data", data);
    }

    private String sign(String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(apiSecret.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(body.getBytes("UTF-8")))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer))
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
