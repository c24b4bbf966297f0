package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import static backend.Backend.arr;
import static backend.Backend.blank;
import static backend.Backend.i;
import static backend.Backend.low;
import static backend.Backend.o;
import static backend.Backend.pk;
import static backend.Backend.s;
import static backend.Backend.st;

/**
 * The public library (SERVER.md 4) loaded from library.json and grown by lists/upload, with its
 * filters, rates and paid entries (10); the vocabulary (5) from vocabulary.json; media search (6)
 * over media.json.
 */
final class Library {
    private static final String[] COPIED = {"name", "title", "subtitle", "type", "author", "alternative_title",
            "year_released", "episode_name", "season", "episode", "group_title", "cover_image_url", "cover_media_url", "cover_media_type"};
    private final Map<Integer, JsonObject> folders = new LinkedHashMap<>(), lists = new LinkedHashMap<>();
    private final Map<Integer, Map<Integer, Integer>> rates = new HashMap<>();
    private final JsonArray filters, vocabulary = Backend.seed("vocabulary.json").getAsJsonArray(),
            media = Backend.seed("media.json").getAsJsonArray();
    private int nextList = 1, nextId = 1;

    /** Seed words are [title, transcription, translation...]; ids of words, links and queries are given here. */
    Library() {
        JsonObject seed = Backend.seed("library.json").getAsJsonObject();
        filters = seed.getAsJsonArray("filters");
        for (JsonElement e : seed.getAsJsonArray("folders")) folders.put(i(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("lists")) {
            JsonObject l = e.getAsJsonObject();
            int id = i(l, "list_id");
            nextList = Math.max(nextList, id + 1);
            JsonArray words = new JsonArray();
            for (JsonElement w : arr(l, "words")) {
                JsonArray a = w.getAsJsonArray(), tr = new JsonArray();
                for (int k = 2; k < a.size(); k++) tr.add(translation(a.get(k).getAsString()));
                words.add(o("list_id", id, "id", nextId++, "title", a.get(0).getAsString(), "transcription", a.get(1).getAsString(), "translations", tr));
            }
            l.add("words", words);
            l.add("links", children(arr(l, "links"), id, "type", "title", "cover_url", "url"));
            l.add("queries", children(arr(l, "queries"), id, "type", "query"));
            lists.put(id, l);
        }
    }

    private JsonObject translation(String t) {
        return o("translation", t, "total_score", 0, "id", nextId++, "score", 0);
    }

    private JsonArray children(JsonArray from, int listId, String... keys) {
        JsonArray out = new JsonArray();
        for (JsonElement e : from) {
            JsonObject c = o("id", nextId++, "list_id", listId);
            for (String k : keys) if (e.getAsJsonObject().has(k)) c.add(k, e.getAsJsonObject().get(k));
            out.add(c);
        }
        return out;
    }

    Object route(Backend.User u, String method, String p, JsonObject f) {
        switch (p) {
            case "api/v1/lists": {
                int folder = i(f, "id");
                JsonArray fo = new JsonArray(), li = new JsonArray();
                for (JsonObject x : folders.values()) if (i(x, "folder_id") == folder && i(x, "id") != folder) fo.add(folder(x));
                for (JsonObject l : lists.values()) if (i(l, "folder_id") == folder) li.add(summary(l));
                return o("folders", fo, "lists", li);
            }
            case "api/v1/lists/search": {
                String t = low(s(f, "terms"));
                Set<Integer> chosen = ints(f.get("filters"));
                JsonArray fo = new JsonArray(), li = new JsonArray();
                for (JsonObject l : lists.values())
                    if ((chosen.isEmpty() || !Collections.disjoint(chosen, ints(l.get("filters")))) && has(t, l, "name", "title", "list_author", "author"))
                        li.add(summary(l));
                if (chosen.isEmpty() && !t.isEmpty()) for (JsonObject x : folders.values()) if (has(t, x, "name")) fo.add(folder(x));
                return o("folders", fo, "lists", li);
            }
            case "api/v1/lists/list": {
                JsonObject l = lists.get(i(f, "id"));
                if (l == null) return st(0, "Список не найден");
                JsonObject x = l.deepCopy();
                for (String k : new String[]{"filters", "owner", "android", "ios"}) x.remove(k);
                x.addProperty("is_adult", i(l, "is_adult"));
                return x;
            }
            case "api/v1/lists/words": case "api/v1/lists/links": case "api/v1/lists/queries": {
                JsonObject l = lists.get(i(f, "list_id"));
                return l == null ? new JsonArray() : l.get(p.substring(13));
            }
            case "api/v1/lists/rate": {
                // WORDLIST sends the id of the user's own list: one taken from or published to the library rates that library list.
                JsonObject mine = u.kind("list").get(pk(f.get("list_id")));
                int linked = mine == null ? 0 : Math.max(i(mine, "loaded_from_library"), i(mine, "uploaded_to_cloud"));
                int id = linked != 0 ? linked : i(f, "list_id");
                if (method.equals("GET")) return o("Status", lists.containsKey(id) ? 1 : 0, "Rate", rate(id));
                if (!lists.containsKey(id) || i(f, "rate") <= 0) return st(0, "Нет такого списка");
                rates.computeIfAbsent(id, k -> new HashMap<>()).put(u.id, i(f, "rate"));
                return o("Status", 1);
            }
            case "api/v1/lists/filters":
                return filters;
            case "api/v1/lists/add_filter": {
                if (blank(s(f, "title"))) return st(0, "Нет названия");
                int max = 0;
                for (JsonElement e : filters) max = Math.max(max, i(e.getAsJsonObject(), "Id"));
                filters.add(o("Id", max + 1, "Title", s(f, "title").trim(), "Number", filters.size() + 1));
                return o("Status", 1);
            }
            case "api/v1/lists/upload":
                return upload(u, f);
            case "api/v1/lists/remove_list": {
                JsonObject l = lists.get(i(f, "list_id"));
                if (l == null || i(l, "owner") != u.id) return st(0, "Это не ваш список");
                lists.remove(i(f, "list_id"));
                rates.remove(i(f, "list_id"));
                return o("Status", 1);
            }
            case "api/v1/lists/get_id": {
                JsonObject l = u.kind("list").get(pk(f.get("list_id")));
                int sid = l == null ? 0 : i(l, "_id");
                return o("Status", sid == 0 ? 0 : 1, "Id", sid);
            }
            case "api/v1/vocabulary/word/by_query": {
                String q = low(s(f, "query"));
                JsonArray prefix = new JsonArray(), inside = new JsonArray(), out = new JsonArray();
                for (JsonElement e : q.isEmpty() ? new JsonArray() : vocabulary) {
                    String t = low(s(e.getAsJsonObject(), "Title"));
                    if (t.startsWith(q)) prefix.add(e);
                    else if (t.contains(q)) inside.add(e);
                }
                prefix.addAll(inside);
                for (int k = 0; k < prefix.size() && k < 50; k++) out.add(prefix.get(k));
                return out;
            }
            case "api/v1/vocabulary/word/translations": {
                for (JsonElement e : vocabulary)
                    if (low(s(e.getAsJsonObject(), "Title")).equals(low(s(f, "word")))) return e.getAsJsonObject().get("Translates");
                return new JsonArray();
            }
            case "api/v1/search":
                return search(f);
            case "api/lists/premium": {
                JsonArray a = new JsonArray();
                // A paid folder's SKU is given per list it holds: the app reads every row's lists_id.
                for (JsonObject x : folders.values())
                    for (JsonObject l : lists.values())
                        if (x.has("android") && i(l, "folder_id") == i(x, "id"))
                            a.add(o("folder_id", i(x, "id"), "lists_id", i(l, "list_id"), "android", x.get("android"), "ios", x.get("ios")));
                for (JsonObject l : lists.values())
                    if (l.has("android")) a.add(o("folder_id", i(l, "folder_id"), "lists_id", i(l, "list_id"), "android", l.get("android"), "ios", l.get("ios")));
                return a;
            }
            default:
                return null;
        }
    }

    /** Snapshots the user's synced list with its words, links and queries; a re-upload replaces it. */
    private Object upload(Backend.User u, JsonObject f) {
        JsonObject src = u.kind("list").get(pk(f.get("list_id")));
        if (src == null || i(src, "is_deleted") == 1) return o("Status", 0, "Id", 0, "Reason", "Список еще не загружен на сервер");
        JsonObject prev = lists.get(i(src, "uploaded_to_cloud"));
        int id = prev != null && i(prev, "owner") == u.id ? i(prev, "list_id") : nextList++;
        JsonObject l = o("list_id", id, "folder_id", 0, "owner", u.id, "list_author", u.name, "list_author_image_url", u.userpic,
                "is_adult", "true".equals(s(f, "adult")) ? 1 : 0);
        for (String k : COPIED) if (src.has(k)) l.add(k, src.get(k));
        JsonArray fl = new JsonArray();
        for (int x : ints(f.get("filters"))) fl.add(x);
        l.add("filters", fl);
        JsonArray words = new JsonArray();
        for (JsonObject w : Sync.rows(u, "word", pk(src.get("id")))) {
            JsonArray tr = new JsonArray();
            for (JsonElement t : arr(w, "translations")) tr.add(translation(s(t.getAsJsonObject(), "translation")));
            words.add(o("list_id", id, "id", nextId++, "title", s(w, "word"), "transcription", "", "translations", tr));
        }
        l.add("words", words);
        JsonArray links = new JsonArray(), queries = new JsonArray();
        for (JsonObject k : Sync.rows(u, "link", pk(src.get("id")))) links.add(k);
        for (JsonObject q : Sync.rows(u, "query", pk(src.get("id")))) queries.add(q);
        l.add("links", children(links, id, "type", "title", "cover_url", "url"));
        l.add("queries", children(queries, id, "type", "query"));
        lists.put(id, l);
        return o("Status", 1, "Id", id, "Reason", "");
    }

    /** Every term must occur in title, subtitle or artist; source and a type the catalogue knows filter too. */
    private JsonArray search(JsonObject f) {
        String[] terms = low(s(f, "terms")).split("\\s+");
        String source = low(s(f, "source")), type = low(s(f, "type"));
        boolean typed = false;
        for (JsonElement e : media) typed |= low(s(e.getAsJsonObject(), "ObjectType")).equals(type);
        JsonArray out = new JsonArray();
        for (JsonElement e : media) {
            JsonObject m = e.getAsJsonObject();
            String text = low(s(m, "Title") + " " + s(m, "SubTitle") + " " + s(m, "Artist"));
            boolean hit = (source.isEmpty() || low(s(m, "Source")).equals(source)) && (!typed || low(s(m, "ObjectType")).equals(type));
            for (String t : terms) hit &= text.contains(t);
            if (hit) out.add(m);
        }
        return out;
    }

    private JsonObject summary(JsonObject l) {
        return o("list_id", i(l, "list_id"), "folder_id", i(l, "folder_id"), "name", l.get("name"), "words_count", arr(l, "words").size(),
                "list_author", l.get("list_author"), "cover_image_url", l.get("cover_image_url"), "is_adult", i(l, "is_adult"), "Rate", rate(i(l, "list_id")));
    }

    /** A folder with its words count (subfolders included) and the covers of its first lists. */
    private JsonObject folder(JsonObject x) {
        int id = i(x, "id"), k = 1;
        JsonObject out = o("id", id, "folder_id", i(x, "folder_id"), "name", x.get("name"), "words_count", words(id));
        for (JsonObject l : lists.values())
            if (k <= 4 && i(l, "folder_id") == id && !blank(s(l, "cover_image_url"))) out.add("cover" + k++, l.get("cover_image_url"));
        return out;
    }

    private int words(int folder) {
        int n = 0;
        for (JsonObject l : lists.values()) if (i(l, "folder_id") == folder) n += arr(l, "words").size();
        for (JsonObject x : folders.values()) if (i(x, "folder_id") == folder && i(x, "id") != folder) n += words(i(x, "id"));
        return n;
    }

    private double rate(int listId) {
        Map<Integer, Integer> r = rates.getOrDefault(listId, Collections.emptyMap());
        double sum = 0;
        for (int v : r.values()) sum += v;
        return r.isEmpty() ? 0 : sum / r.size();
    }

    private static boolean has(String t, JsonObject x, String... keys) {
        if (t.isEmpty()) return true;
        for (String k : keys) if (low(s(x, k)).contains(t)) return true;
        return false;
    }

    /** Filter ids from repeated fields, one field, a JSON array or its text ("[3, 7]"). */
    private static Set<Integer> ints(JsonElement e) {
        Set<Integer> out = new HashSet<>();
        if (e == null || e.isJsonNull()) return out;
        for (String v : (e.isJsonArray() ? s(o("v", e), "v") : e.getAsString()).replaceAll("[\\[\\]\\s]", "").split(","))
            if (v.matches("-?\\d+")) out.add(Integer.parseInt(v));
        return out;
    }
}
