// Stand-in for the app's server: SMS PIN, sign-in, bind, unbind and the user's building list.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Paths (form-encoded POST bodies): api/pin (sign, phone), api/login (phone, pin),
 * api/building/bind and api/building/unbind (buildingId, destination; header "token"),
 * GET api/buildings (header "token"). Answers are {"meta":{"code","message"},"data"}; code 0 is
 * success. A missing or unknown token gets HTTP 401 with a meta body.
 * Run: java stubs.server.EcallServer [port] [buildings.json] (or -Decall.port, -Decall.buildings).
 */
public class EcallServer {
    static final String SIGN_SALT = "YOUR_SIGN_SALT";
    public static final String TOKEN_HEADER = "token";

    private final Map<String, JsonObject> buildings = new LinkedHashMap<>();
    private final Map<String, String> pins = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Set<String>> bound = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private int bindCount;

    public EcallServer(int port, Path buildingsFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(buildingsFile, StandardCharsets.UTF_8)) {
            for (JsonElement e : new Gson().fromJson(reader, JsonArray.class)) {
                buildings.put(e.getAsJsonObject().get("buildingId").getAsString(), e.getAsJsonObject());
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::handle);
    }

    public EcallServer start() {
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("ecall.port", "8080"));
        String file = args.length > 1 ? args[1] : System.getProperty("ecall.buildings", "stubs/server/buildings.json");
        EcallServer server = new EcallServer(port, Paths.get(file)).start();
        System.out.println("Server stand-in on http://localhost:" + server.port() + "/");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> form = parseForm(readBody(ex));
            String path = ex.getRequestURI().getPath();
            switch (path) {
                case "/api/pin":
                    requestPin(ex, form);
                    return;
                case "/api/login":
                    login(ex, form);
                    return;
                default:
            }
            String phone = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst(TOKEN_HEADER)));
            if (phone == null) {
                reply(ex, 401, 401, "Not signed in", null);
                return;
            }
            switch (path) {
                case "/api/building/bind":
                    bind(ex, phone, form);
                    break;
                case "/api/building/unbind":
                    unbind(ex, phone, form);
                    break;
                case "/api/buildings":
                    JsonArray list = new JsonArray();
                    for (String id : boundOf(phone)) {
                        list.add(buildings.get(id));
                    }
                    reply(ex, 200, 0, "OK", list);
                    break;
                default:
                    reply(ex, 404, 404, "No such path: " + path, null);
            }
        } finally {
            ex.close();
        }
    }

    private void requestPin(HttpExchange ex, Map<String, String> form) throws IOException {
        String phone = form.getOrDefault("phone", "");
        if (phone.isEmpty() || !md5Upper(phone + "#" + SIGN_SALT).equals(form.get("sign"))) {
            reply(ex, 200, 1001, "Bad signature", null);
            return;
        }
        String pin = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        pins.put(phone, pin);
        SmsGateway.sendPin(phone, pin);
        reply(ex, 200, 0, "PIN sent", null);
    }

    private void login(HttpExchange ex, Map<String, String> form) throws IOException {
        String phone = form.getOrDefault("phone", "");
        String pin = pins.get(phone);
        if (pin == null || !pin.equals(form.get("pin"))) {
            reply(ex, 200, 1002, "Wrong PIN", null);
            return;
        }
        pins.remove(phone);
        String token = new BigInteger(128, random).toString(16);
        tokens.put(token, phone);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        reply(ex, 200, 0, "Signed in", data);
    }

    private void bind(HttpExchange ex, String phone, Map<String, String> form) throws IOException {
        String id = form.getOrDefault("buildingId", "");
        if (!buildings.containsKey(id)) {
            reply(ex, 200, 2001, "Unknown building: " + id, null);
            return;
        }
        boundOf(phone).add(id);
        JsonObject data = record(phone, id);
        data.addProperty("destination", form.getOrDefault("destination", ""));
        reply(ex, 200, 0, "Building bound", data);
    }

    private void unbind(HttpExchange ex, String phone, Map<String, String> form) throws IOException {
        String id = form.getOrDefault("buildingId", "");
        if (!boundOf(phone).remove(id)) {
            reply(ex, 200, 2002, "Building not bound: " + id, null);
            return;
        }
        reply(ex, 200, 0, "Building unbound", record(phone, id));
    }

    private JsonObject record(String phone, String id) {
        JsonObject data = new JsonObject();
        data.addProperty("id", ++bindCount);
        data.addProperty("phone", phone);
        data.addProperty("buildingId", id);
        data.addProperty("requestTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        return data;
    }

    private Set<String> boundOf(String phone) {
        return bound.computeIfAbsent(phone, p -> new LinkedHashSet<>());
    }

    private static void reply(HttpExchange ex, int status, int code, String message, JsonElement data) throws IOException {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        meta.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("meta", meta);
        if (data != null) {
            body.add("data", data);
        }
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static String md5Upper(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
