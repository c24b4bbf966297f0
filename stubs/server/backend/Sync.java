package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import static backend.Backend.arr;
import static backend.Backend.i;
import static backend.Backend.n;
import static backend.Backend.o;
import static backend.Backend.pk;
import static backend.Backend.s;

/**
 * The users' own data (SERVER.md 2, 3): one generic store per user, kind to client pk to record,
 * written by the sync routes or by bigdata/ batches through one apply(), read back by get_*.
 * Lists also get a global server id _id; owners maps each allocated _id to its user.
 */
final class Sync {
    private static final Pattern CSV = Pattern.compile("-?\\d+(,-?\\d+)*");
    private final Map<Integer, Backend.User> owners = new HashMap<>();
    private int nextListId = 1;

    Object route(Backend.User u, String op, JsonObject f) {
        switch (op) {
            case "check":
                return o("Status", 1, "key", String.valueOf(u.syncKey));
            case "get_lists": {
                long key = n(f, "key");
                JsonArray a = new JsonArray();
                for (JsonObject l : u.kind("list").values()) if (key <= 0 || n(l, "updated") >= key) a.add(l);
                return a;
            }
            case "get_words": {
                JsonArray a = new JsonArray();
                for (JsonObject w : rows(u, "word", s(f, "list_id"))) {
                    JsonObject x = w.deepCopy();
                    JsonElement portion = x.remove("portion_id");
                    if (portion != null) x.add("PortionId", portion);
                    x.addProperty("mydict_score", n(w, "total_score") - n(w, "score"));
                    a.add(x);
                }
                return a;
            }
            case "get_links": case "get_queries": case "get_folders": case "get_dict": case "get_games": {
                JsonArray a = new JsonArray();
                String kind = op.substring(4).replaceFirst("ies$", "y").replaceFirst("s$", "");
                for (JsonObject x : rows(u, kind, s(f, "list_id"))) a.add(x);
                return a;
            }
            case "get_scores": {
                JsonArray a = new JsonArray();
                int k = 1;
                for (JsonObject w : u.kind("word").values())
                    for (JsonElement t : arr(w, "translations"))
                        a.add(o("_id", k++, "user_id", u.id, "list_id", w.get("list_id"), "word_id", w.get("id"),
                                "translate", s(t.getAsJsonObject(), "translation"), "score", i(t.getAsJsonObject(), "score")));
                return a;
            }
            case "get_games2": {
                JsonArray a = new JsonArray();
                for (JsonObject g : u.kind("game2").values()) {
                    if (!CSV.matcher(String.valueOf(s(g, "scores"))).matches() || !CSV.matcher(String.valueOf(s(g, "words_ids"))).matches())
                        continue;
                    JsonObject x = g.deepCopy();
                    x.addProperty("_id", i(g, "id"));
                    x.addProperty("user_id", u.id);
                    a.add(x);
                }
                return a;
            }
            case "get_lists_ids": {
                JsonArray a = new JsonArray();
                for (String id : String.valueOf(s(f, "ids")).split(",")) {
                    int sid = (int) n(o("id", id), "id");
                    Backend.User owner = owners.get(sid);
                    JsonObject l = serverList(sid);
                    if (l == null || i(l, "is_deleted") == 1) continue;
                    JsonObject x = l.deepCopy();
                    x.addProperty("user_id", owner.id);
                    JsonArray words = new JsonArray(), links = new JsonArray(), queries = new JsonArray();
                    for (JsonObject w : rows(owner, "word", pk(l.get("id")))) {
                        JsonObject c = w.deepCopy();
                        c.add("list_id2", w.get("list_id"));
                        c.add("_id2", w.get("id"));
                        c.addProperty("user_id2", owner.id);
                        words.add(c);
                    }
                    for (JsonObject k : rows(owner, "link", pk(l.get("id")))) links.add(child(k, owner));
                    for (JsonObject q : rows(owner, "query", pk(l.get("id")))) queries.add(child(q, owner));
                    x.add("words", words);
                    x.add("links", links);
                    x.add("queries", queries);
                    a.add(x);
                }
                return a;
            }
            default:
                return apply(u, op, f) ? o("Status", 1, "Key", u.syncKey, "Message", "", "Reason", "") : null;
        }
    }

    private static JsonObject child(JsonObject x, Backend.User owner) {
        JsonObject c = x.deepCopy();
        c.add("_id", x.get("id"));
        c.addProperty("user_id", owner.id);
        return c;
    }

    /** The rows of a kind, only those of one list when listId is given. */
    static List<JsonObject> rows(Backend.User u, String kind, String listId) {
        List<JsonObject> out = new ArrayList<>();
        String id = pk(listId == null ? null : new JsonPrimitive(listId));
        for (JsonObject x : u.kind(kind).values()) if (id == null || id.equals(pk(x.get("list_id")))) out.add(x);
        return out;
    }

    /** The list a server _id was given to, as its owner stores it. */
    JsonObject serverList(int sid) {
        Backend.User owner = owners.get(sid);
        if (owner != null) for (JsonObject l : owner.kind("list").values()) if (i(l, "_id") == sid) return l;
        return null;
    }

    /** How many words the list a server _id was given to holds. */
    int words(int sid) {
        JsonObject l = serverList(sid);
        return l == null ? 0 : rows(owners.get(sid), "word", pk(l.get("id"))).size();
    }

    /** Every item applied in order before answering; a bad item is skipped. The reply is ignored. */
    Object bigdata(Backend.User u, String body) {
        JsonElement all;
        try {
            all = JsonParser.parseString(body);
        } catch (RuntimeException e) {
            Backend.log("bigdata: body is no JSON: " + e);
            return new JsonObject();
        }
        if (!all.isJsonArray()) return new JsonObject();
        for (JsonElement it : all.getAsJsonArray()) {
            String op = null;
            try {
                JsonObject item = it.getAsJsonObject();
                op = String.valueOf(s(item, "route")).replaceFirst("^/*(api/v1/sync/)?", "");
                JsonElement d = item.get("data");
                if (!apply(u, op, d != null && d.isJsonObject() ? d.getAsJsonObject() : form(d == null ? "" : d.getAsString())))
                    Backend.log("bigdata: skipped " + op);
            } catch (RuntimeException e) {
                Backend.log("bigdata: skipped " + op + ": " + e);
            }
        }
        return new JsonObject();
    }

    /** A queued form body; "words=[...]" may also come unencoded. */
    private static JsonObject form(String s) {
        if (!s.startsWith("words=[")) return Backend.form(new JsonObject(), s);
        int end = s.lastIndexOf(']') + 1;
        JsonObject f = Backend.form(new JsonObject(), s.substring(end));
        f.add("words", JsonParser.parseString(s.substring(6, end)));
        return f;
    }

    /** One write of SERVER.md 2.4 as an idempotent upsert or removal; false for an unknown or bad op. */
    boolean apply(Backend.User u, String op, JsonObject in) {
        JsonObject r = norm(in);
        int now = Backend.now();
        switch (op) {
            case "save_list": {
                String id = pk(r.get("id"));
                if (id == null) return false;
                JsonObject old = u.kind("list").get(id);
                int sid = i(r, "_id");
                if (sid == 0 && old != null) sid = i(old, "_id");
                if (sid == 0) owners.put(sid = nextListId++, u);
                JsonObject row = merge(old, r);
                row.addProperty("_id", sid);
                row.addProperty("updated", now);
                u.kind("list").put(id, row);
                break;
            }
            case "remove_list": {
                JsonObject l = u.kind("list").get(pk(r.get("id")));
                if (l != null) {
                    l.addProperty("is_deleted", 1);
                    l.addProperty("updated", now);
                }
                break;
            }
            case "save_folder": case "save_link": case "save_query": case "save_game2": {
                String kind = op.substring(5);
                if (!upsert(u, kind, r)) return false;
                touch(u, r, now);
                break;
            }
            case "save_words": {
                JsonArray words = arr(r, "words");
                for (JsonElement e : words) {
                    JsonObject w = norm(e.getAsJsonObject());
                    if (upsert(u, "word", w)) touch(u, w, now);
                }
                break;
            }
            case "remove_folder":
                u.kind("folder").remove(pk(r.get("folder_id")));
                break;
            case "remove_word": case "remove_link": case "remove_query": {
                JsonObject gone = u.kind(op.substring(7)).remove(pk(r.get("id")));
                if (gone != null) touch(u, gone, now);
                break;
            }
            case "save_dict": {
                if (s(r, "word") == null) return false;
                String k = s(r, "word") + "\n" + s(r, "translate");
                JsonObject old = u.kind("dict").get(k);
                r.addProperty("_id", old != null ? i(old, "_id") : u.nextDict++);
                r.addProperty("user_id", u.id);
                u.kind("dict").put(k, merge(old, r));
                break;
            }
            case "remove_dict":
                u.kind("dict").remove(s(r, "word") + "\n" + s(r, "translate"));
                break;
            case "save_game":
                r.addProperty("_id", u.nextGame);
                r.addProperty("user_id", u.id);
                u.kind("game").put(String.valueOf(u.nextGame++), r);
                break;
            case "set":
                break;
            default:
                return false;
        }
        u.syncKey = now;
        return true;
    }

    private static boolean upsert(Backend.User u, String kind, JsonObject r) {
        String id = pk(r.get("id"));
        if (id == null) return false;
        u.kind(kind).put(id, merge(u.kind(kind).get(id), r));
        return true;
    }

    private static JsonObject merge(JsonObject old, JsonObject r) {
        if (old == null) return r;
        for (Map.Entry<String, JsonElement> e : r.entrySet()) old.add(e.getKey(), e.getValue());
        return old;
    }

    /** A write to a list's words, links or queries makes the list "updated" too. */
    private static void touch(Backend.User u, JsonObject child, int now) {
        JsonObject l = u.kind("list").get(pk(child.get("list_id")));
        if (l != null) l.addProperty("updated", now);
    }

    /** Drops "key", names creationDate creation_date, makes 5.0 5 and joins repeated fields. */
    private static JsonObject norm(JsonObject in) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            String k = e.getKey().equals("creationDate") ? "creation_date" : e.getKey();
            JsonElement v = e.getValue();
            if (k.equals("key") || v.isJsonNull()) continue;
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber() && v.getAsDouble() == Math.rint(v.getAsDouble()))
                v = new JsonPrimitive(v.getAsLong());
            else if (v.isJsonArray() && !k.equals("words") && !k.equals("translations"))
                v = new JsonPrimitive(s(in, e.getKey()));
            r.add(k, v);
        }
        return r;
    }
}
