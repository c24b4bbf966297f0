package backend;

// Stands in for the app's backend, which can't be had: a small in-memory replacement of the API the
// app's code implies (shared SERVER.md), on the JDK's com.sun.net.httpserver and Gson.

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server: one HTTP context at "/", every reply HTTP 200 with JSON (an uploaded file is served
 * as is). Parameters come from the query, a form, multipart text parts or a JSON object body,
 * merged into one object; the "token" header names the caller. Users (SERVER.md 1), restore
 * password (11) and notifications (9) live here; sync and bigdata in Sync, the library, vocabulary,
 * media search and premium in Library, groups and championships in Groups.
 */
public class Backend {
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern NUM = Pattern.compile("^\\s*-?\\d+(\\.\\d+)?");
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("api", "api/lists/premium",
            "api/v1/user/is_name_exists", "api/v1/lists", "api/v1/lists/list", "api/v1/lists/words",
            "api/v1/lists/links", "api/v1/lists/queries", "api/v1/lists/filters", "api/v1/search",
            "api/v1/vocabulary/word/by_query", "api/v1/vocabulary/word/translations"));

    /** One account: profile, parent control and its synced entities (kind to pk to record). */
    static final class User {
        int id, created, syncKey, nextDict = 1, nextGame = 1;
        long exp;
        String name, email, password, userpic, parentEmail, pin, fcm;
        boolean kid;
        final Map<String, String> social = new HashMap<>();
        final JsonArray bonuses = new JsonArray();
        final Map<String, Map<String, JsonObject>> data = new HashMap<>();

        Map<String, JsonObject> kind(String k) {
            return data.computeIfAbsent(k, x -> new LinkedHashMap<>());
        }
    }

    /** One request: route path (no outer slashes), method, merged parameters, raw body, files. */
    static final class Req {
        String path, method, body = "", base, token;
        final JsonObject f = new JsonObject();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        User u;
    }

    private HttpServer server;
    private ExecutorService pool;
    private final Random random = new Random();
    final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<JsonObject> notes = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final JsonArray feedback = new JsonArray();
    private int nextUser = 1, nextNote = 1, nextFile = 1;
    final Sync sync = new Sync();
    final Library library = new Library();
    final Groups groups = new Groups(this);

    public static Backend start(int port) {
        Backend b = new Backend();
        try {
            b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        b.pool = Executors.newCachedThreadPool();
        b.server.setExecutor(b.pool);
        b.server.createContext("/", b::exchange);
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    private void exchange(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Req r = parse(ex);
            Object a;
            synchronized (this) {
                r.u = r.token == null ? null : tokens.get(r.token);
                a = answer(r);
            }
            if (a instanceof byte[]) {
                out = (byte[]) a;
                type = r.path.matches("(?i).*\\.png") ? "image/png" : "image/jpeg";
            } else {
                out = G.toJson(a).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            log(ex.getRequestMethod() + " " + ex.getRequestURI() + ": " + e);
            out = G.toJson(st(0, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = host == null ? baseUrl() : "http://" + host + "/";
        form(r.f, ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
            multipart(r, new String(buf.toByteArray(), StandardCharsets.ISO_8859_1), ct);
        } else {
            r.body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            String t = r.body.trim();
            if (t.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(t).getAsJsonObject().entrySet())
                    r.f.add(e.getKey(), e.getValue());
            } else if (!t.startsWith("[")) {
                form(r.f, t);
            }
        }
        r.token = ex.getRequestHeaders().getFirst("token");
        return r;
    }

    /** Text parts become parameters, file parts are kept as bytes (the body is read as Latin-1). */
    private static void multipart(Req r, String body, String ct) {
        String boundary = "--" + ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        Pattern name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\""), file = Pattern.compile("(?i)filename=\"([^\"]*)\"");
        for (String part : body.split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher n = name.matcher(head), fn = file.matcher(head);
            if (!n.find()) continue;
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (fn.find()) {
                r.files.put(n.group(1), bytes);
                r.fileNames.put(n.group(1), fn.group(1));
            } else {
                add(r.f, n.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** Adds url-encoded pairs; a repeated key becomes an array. */
    static JsonObject form(JsonObject f, String s) {
        if (s == null || s.isEmpty()) return f;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                add(f, URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                log("bad form pair " + pair);
            }
        }
        return f;
    }

    private static void add(JsonObject f, String k, String v) {
        JsonElement old = f.get(k);
        if (old == null) {
            f.addProperty(k, v);
            return;
        }
        JsonArray a = old.isJsonArray() ? old.getAsJsonArray() : new JsonArray();
        if (!old.isJsonArray()) a.add(old);
        a.add(v);
        f.add(k, a);
    }

    private Object answer(Req r) {
        String p = r.path;
        if (p.startsWith("files/") && files.containsKey(p.substring(6))) return files.get(p.substring(6));
        if (r.u == null && !OPEN.contains(p) && !p.startsWith("api/v1/user/register") && !p.startsWith("api/v1/user/login"))
            return st(0, "Нужно войти");
        Object a = p.startsWith("api/v1/sync/") ? sync.route(r.u, p.substring(12), r.f)
                : p.equals("bigdata") ? sync.bigdata(r.u, r.body)
                : p.startsWith("api/v1/groups/") || p.startsWith("api/v1/group/") || p.startsWith("api/v1/champs/") ? groups.route(r, p.substring(7))
                : p.startsWith("api/v1/user/") || p.equals("api") ? user(r, p)
                : p.startsWith("api/v1/notifications/") ? notifications(r.u, p.substring(21), r.f)
                : library.route(r.u, r.method, p, r.f);
        if (a != null) return a;
        log("unknown route " + r.method + " /" + p);
        return st(0, "unknown route");
    }

    private Object user(Req r, String p) {
        JsonObject f = r.f;
        User u = r.u, x;
        if (p.equals("api")) {
            if (!"restore_password".equals(s(f, "a"))) return null;
            if ((x = byEmail(s(f, "email"))) == null) return st(0, "Пользователь не найден");
            x.password = String.format("%06d", random.nextInt(1000000));
            log("restore_password: new password for " + x.email + ": " + x.password);
            return o("Status", 1, "Id", x.id, "Reason", "");
        }
        String op = p.substring(12), net = op.replaceFirst("^(register|login)/?", "");
        switch (op) {
            case "register": case "register/facebook": case "register/twitter": case "register/vk": {
                String email = s(f, "email"), name = s(f, "name"), key = s(f, "socialNetworkKey");
                if ((x = byEmail(email)) != null) {
                    if (!net.isEmpty() && !blank(key)) x.social.putIfAbsent(net, key);
                    return st(0, "Пользователь уже зарегистрирован");
                }
                if (blank(email) || blank(name) || blank(net.isEmpty() ? s(f, "password") : key))
                    return st(0, "Заполните все поля");
                if (net.isEmpty() && byName(name) != null) return st(0, "Имя уже занято");
                x = new User();
                x.id = nextUser++;
                x.created = now();
                x.name = name.trim();
                x.email = email.trim();
                x.password = s(f, "password");
                if (!net.isEmpty()) x.social.put(net, key);
                users.put(x.id, x);
                return o("Status", 1, "Key", String.valueOf(x.id), "Message", "", "Reason", "");
            }
            case "login": case "login/facebook": case "login/twitter": case "login/vk": {
                x = byEmail(s(f, "email"));
                if (x == null) return st(0, "Пользователь не найден");
                if (net.isEmpty() ? !eq(x.password, s(f, "password")) : !eq(x.social.get(net), s(f, "socialNetworkKey")))
                    return st(0, "Неверный пароль");
                String token = UUID.randomUUID().toString();
                tokens.put(token, x);
                return o("Status", 1, "Token", token, "UserId", x.id, "key", String.valueOf(x.syncKey), "Reason", "");
            }
            case "logout":
                tokens.remove(r.token);
                return ok();
            case "is_name_exists":
                return o("Status", byName(s(f, "name")) != null ? 1 : 0);
            case "profile":
                return profile(u, true);
            case "profile/update": {
                User e = byEmail(s(f, "email")), n = byName(s(f, "name"));
                if (e != null && e != u || n != null && n != u) return st(0, "Имя или e-mail заняты");
                if (!blank(s(f, "name"))) u.name = s(f, "name").trim();
                if (!blank(s(f, "email"))) u.email = s(f, "email").trim();
                return ok();
            }
            case "profile/password":
                if (!eq(u.password, s(f, "password")) || blank(s(f, "new_password"))) return st(0, "Неверный пароль");
                u.password = s(f, "new_password");
                return ok();
            case "profile/photo": {
                String url = store(r, "image", "u" + u.id);
                if (url == null) return st(0, "Нет файла");
                u.userpic = url;
                return o("Status", 1, "Key", now(), "Message", url, "Reason", "");
            }
            case "feedback":
                feedback.add(o("UserId", u.id, "email", s(f, "email"), "message", s(f, "message"), "list_id", i(f, "list_id"), "Created", now()));
                return ok();
            case "addfcm":
                u.fcm = s(f, "fcm_token");
                return ok();
            case "set_bonus":
                u.bonuses.add(o("social_network", s(f, "social_network"), "date_added", now()));
                return ok();
            case "set_exp_date":
                u.exp = n(f, "exp_date");
                return ok();
            case "get_share_link":
                return o("Status", 1, "Message", r.base + "s/invite/" + u.id, "Key", u.id);
            case "set_parent":
                if (blank(s(f, "parent_password"))) return st(0, "Нет PIN");
                u.kid = true;
                u.pin = s(f, "parent_password");
                if (s(f, "parent_email") != null) u.parentEmail = s(f, "parent_email");
                return ok();
            case "check_parent_password":
                return o("Status", pin(u, f, "parent_password") ? 1 : 0);
            case "update_parent_password":
                if (!pin(u, f, "parent_password") || blank(s(f, "new_parent_password"))) return st(0, "Неверный PIN");
                u.pin = s(f, "new_parent_password");
                return ok();
            case "remove_parent":
                if (!pin(u, f, "parent_password")) return st(0, "Неверный PIN");
                u.kid = false;
                u.pin = null;
                return ok();
            case "recovery_parent":
                if (u.pin == null || blank(u.parentEmail)) return st(0, "Нет e-mail родителя");
                log("recovery_parent: PIN " + u.pin + " goes by mail to " + u.parentEmail);
                return ok();
            case "get_parent_email":
                return o("Status", blank(u.parentEmail) ? 0 : 1, "Message", u.parentEmail, "Key", u.id);
            default:
                return null;
        }
    }

    private static boolean pin(User u, JsonObject f, String k) {
        return u.kid && u.pin != null && n(o("p", u.pin), "p") == n(f, k) && !blank(s(f, k));
    }

    JsonObject profile(User u, boolean self) {
        JsonObject p = o("UserId", u.id, "Name", u.name, "Email", u.email, "Userpic", u.userpic, "IsKid", u.kid,
                "ParentEmail", u.parentEmail, "IsActive", true, "PurchaseExpDate", u.exp, "DateCreated", u.created,
                "IsSearchable", true, "TWId", u.social.get("twitter"), "VKId", u.social.get("vk"), "FBId", u.social.get("facebook"));
        if (self) p.addProperty("Password", u.password);
        return p;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (email != null && email.trim().equalsIgnoreCase(u.email)) return u;
        return null;
    }

    private User byName(String name) {
        for (User u : users.values()) if (name != null && name.trim().equalsIgnoreCase(u.name)) return u;
        return null;
    }

    /** Keeps an uploaded file part and answers the URL it is served back at. */
    String store(Req r, String part, String prefix) {
        byte[] d = r.files.get(part);
        if (d == null) return null;
        String fn = r.fileNames.get(part), ext = fn != null && fn.contains(".") ? fn.substring(fn.lastIndexOf('.')).toLowerCase() : ".jpg";
        String name = prefix + "_" + nextFile++ + ext;
        files.put(name, d);
        return r.base + "files/" + name;
    }

    private Object notifications(User u, String op, JsonObject f) {
        if (op.equals("get")) {
            JsonArray a = new JsonArray();
            for (JsonObject n : notes) if (i(n, "UserId") == u.id) a.add(n);
            return o("Status", 1, "Notifications", a);
        }
        if (!op.equals("delete")) return null;
        int id = i(f, "id");
        boolean gone = notes.removeIf(n -> i(n, "NotificationId") == id && i(n, "UserId") == u.id);
        return o("Status", gone ? 1 : 0, "Key", id, "Message", "", "Reason", gone ? "" : "Нет такого уведомления");
    }

    /** A notification made by a server event; Data is the JSON text the app parses (is_new 1 only for a new group list). */
    void notify(int userId, String title, String body, int champ, int group, int list, boolean fresh) {
        notes.add(o("NotificationId", nextNote++, "UserId", userId, "Title", title, "Body", body,
                "Data", G.toJson(o("champ_id", champ, "is_new", fresh ? 1 : 0, "group_id", group, "list_id", list)), "Created", now()));
    }

    // ---- small JSON helpers shared by the other classes ----

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v == null) continue;
            j.add((String) kv[k], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return j;
    }

    static JsonObject ok() {
        return o("Status", 1, "Key", now(), "Message", "", "Reason", "");
    }

    static JsonObject st(int status, String reason) {
        return o("Status", status, "Key", 0, "Message", reason, "Reason", reason);
    }

    /** A parameter as text; an array (repeated key) is joined with commas. */
    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonArray()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        StringBuilder b = new StringBuilder();
        for (JsonElement x : e.getAsJsonArray()) b.append(b.length() > 0 ? "," : "").append(x.isJsonPrimitive() ? x.getAsString() : x.toString());
        return b.toString();
    }

    /** A parameter as a number: the leading number of its text ("5", 5.0, "1527000000+03"), else 0. */
    static long n(JsonObject o, String k) {
        String v = s(o, k);
        Matcher m = NUM.matcher(v == null ? "" : v);
        return m.find() ? (long) Double.parseDouble(m.group().trim()) : 0;
    }

    static int i(JsonObject o, String k) {
        return (int) n(o, k);
    }

    /** An id as its canonical text ("5", 5.0 and " 5" are the same key); null when absent. */
    static String pk(JsonElement e) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        String v = e.getAsString().trim();
        return v.isEmpty() ? null : v.matches("-?\\d+(\\.0*)?") ? String.valueOf((long) Double.parseDouble(v)) : v;
    }

    /** An array parameter, or the JSON text of one; empty when absent. */
    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String low(String s) {
        return s == null ? "" : s.trim().toLowerCase();
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean eq(String a, String b) {
        return a != null && a.equals(b);
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    static JsonElement seed(String name) {
        try (InputStream in = Backend.class.getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException("seed file missing: " + name);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void log(String s) {
        System.err.println("[backend] " + s);
    }
}
