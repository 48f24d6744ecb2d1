/*
 * Stand-in for the app's own API server (the *.example hosts), Google's Places autocomplete and
 * geocode web services and the crash reporter's log endpoint. It is no part of the app: a small
 * working replacement built on the JDK's HTTP server and Gson, routing by path only, keeping what
 * it is sent in memory and seeded from one plain data file (stubs/api/seed.json).
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ApiStandIn {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One call's answer: a status and a JSON body. */
    interface Handler {
        Object handle(Call call);
    }

    /** Thrown to answer with an error status instead of the handler's result. */
    static final class Reply extends RuntimeException {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    final JsonObject seed;
    final long seededAt = System.currentTimeMillis();
    final Accounts accounts;
    final Garage garage;
    final Vendors vendors;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> kept = new LinkedHashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private HttpServer server;

    public ApiStandIn(JsonObject seed) {
        this.seed = seed;
        accounts = new Accounts(this);
        garage = new Garage(this);
        vendors = new Vendors(this);
        new Quotes(this);
        new AppService(this);
        Handler file = call -> {
            byte[] data = files.get(call.arg(0));
            if (data == null) {
                throw notFound("file");
            }
            return data;
        };
        route("GET", "/files/*", file);
        route("GET", "/files/thumbs/*", file);
    }

    /** Starts a stand-in seeded from the data file on the given loopback port (0: a free one). */
    public static ApiStandIn start(int port) throws IOException {
        ApiStandIn api = new ApiStandIn(loadSeed());
        // The seeded vendors' photos, under the working directory as the seed file is.
        File photos = new File("stubs/api/photos");
        for (File photo : photos.isDirectory() ? photos.listFiles() : new File[0]) {
            api.files.put(photo.getName(), Files.readAllBytes(photo.toPath()));
        }
        api.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        api.server.createContext("/", api::serve);
        api.server.start();
        return api;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The seed file: the api.seed system property, else stubs/api/seed.json under the working directory. */
    static JsonObject loadSeed() throws IOException {
        try (Reader reader = Files.newBufferedReader(
                Paths.get(System.getProperty("api.seed", "stubs/api/seed.json")), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Starts on the port given as the argument, else the api.port system property, else 8089. */
    public static void main(String[] args) throws IOException {
        ApiStandIn api = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("api.port", 8089));
        String address = "http://127.0.0.1:" + api.port();
        System.out.println("API stand-in listening on " + address);
        System.out.println("Point the app at it with the system property -Dapi.server=" + address);
    }

    /** The last message (SMS, or mail for an email address) the stand-in sent to a login id. */
    public synchronized String lastMessageTo(String loginId) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).contains(" to " + loginId + ": ")) {
                return outbox.get(i);
            }
        }
        return null;
    }

    /** What the stand-in was sent and keeps of one kind: feedback, report, device, push, crash, vendor. */
    public synchronized List<JsonObject> kept(String kind) {
        return new ArrayList<>(kept.getOrDefault(kind, Collections.emptyList()));
    }

    void keep(String kind, JsonObject item) {
        kept.computeIfAbsent(kind, k -> new ArrayList<>()).add(item);
    }

    void send(String loginId, String text) {
        String message = (isEmail(loginId) ? "Email to " : "SMS to ") + loginId + ": " + text;
        outbox.add(message);
        System.out.println(message);
    }

    void route(String method, String pattern, Handler handler) {
        routes.put(method + " " + pattern, handler);
    }

    /** Keeps an uploaded file and answers the attachment (url, name) that points at it. */
    JsonObject storeFile(Call call, Call.Part part) {
        if (part == null || part.data.length == 0) {
            throw bad("file", 904, "A file is required");
        }
        String name = UUID.randomUUID().toString().replace("-", "").substring(0, 12) + "_" + part.fileName;
        files.put(name, part.data);
        return obj("url", "http://" + call.header("Host") + "/files/" + name, "name", name);
    }

    void deleteFile(String name) {
        files.remove(name);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object result;
        try {
            Call call = new Call(exchange);
            Handler handler = match(call);
            if (handler == null) {
                throw notFound("path");
            }
            result = handler.handle(call);
        } catch (Reply reply) {
            status = reply.status;
            result = reply.body;
        } catch (RuntimeException e) {
            status = 500;
            result = errors(null, 500, String.valueOf(e));
            e.printStackTrace();
        }
        byte[] body;
        if (result instanceof byte[]) {
            body = (byte[]) result;
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else {
            body = GSON.toJson(result == null ? JsonNull.INSTANCE : result).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        System.out.println("API " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Finds the route for the call's method and path; "*" in a pattern stands for one segment. */
    private Handler match(Call call) {
        String[] path = call.path.split("/", -1);
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            String[] key = route.getKey().split(" ", 2);
            String[] pattern = key[1].split("/", -1);
            if (!key[0].equals(call.method) || pattern.length != path.length) {
                continue;
            }
            List<String> args = new ArrayList<>();
            boolean same = true;
            for (int i = 0; i < path.length && same; i++) {
                if ("*".equals(pattern[i])) {
                    args.add(decode(path[i]));
                } else {
                    same = pattern[i].equals(path[i]);
                }
            }
            if (same) {
                call.args = args;
                return route.getValue();
            }
        }
        return null;
    }

    // ---- small JSON and value helpers shared by the families

    static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** An object from name/value pairs; values go through Gson. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    static JsonArray arr(Object... items) {
        return GSON.toJsonTree(items).getAsJsonArray();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String key) {
        String s = str(o, key);
        try {
            return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonArray list(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : list(o, key)) {
            out.add(e.getAsString());
        }
        return out;
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static boolean isEmail(String s) {
        return s != null && s.trim().matches("^[A-Za-z0-9._%+-]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,}$");
    }

    /** A mobile number: 10 digits, optionally after a country code such as +91. */
    static boolean isMobile(String s) {
        return s != null && s.trim().matches("^(\\+?\\d{1,3}[- ]?)?\\d{10}$");
    }

    /** The last ten digits of a mobile number, so "+91 98xxxxxxxx" and "98xxxxxxxx" are one number. */
    static String mobileKey(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    /** Great-circle distance in kilometres. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The reply body of a failed call, as the app's ErrorDetail[] reads it. */
    static JsonArray errors(String param, int code, String message) {
        return arr(obj("param", param, "msg", message, "value", null, "code", String.valueOf(code)));
    }

    /** 400 with one ErrorDetail; codes: 900 unknown login id, 901 wrong password, 902 already in
     * use, 903 wrong or expired code, 904 invalid input, 905 not found. */
    static Reply bad(String param, int code, String message) {
        return new Reply(400, errors(param, code, message));
    }

    static Reply notFound(String what) {
        return new Reply(404, errors(what, 905, "No such " + what));
    }

    /** The usual success reply: a one-element array with a status. */
    static JsonArray success() {
        return arr(obj("status", "success"));
    }
}
