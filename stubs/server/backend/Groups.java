package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static backend.Backend.blank;
import static backend.Backend.i;
import static backend.Backend.low;
import static backend.Backend.n;
import static backend.Backend.o;
import static backend.Backend.ok;
import static backend.Backend.pk;
import static backend.Backend.s;
import static backend.Backend.st;

/**
 * Teacher groups (SERVER.md 7) and championships (8). Membership states are those of Group.Confirmed:
 * 0 asked, 1 member, -1 refused. Results are computed from the students' synced copies of group lists.
 */
final class Groups {
    private final Backend b;
    private final Map<Integer, JsonObject> groups = new LinkedHashMap<>(), champs = new LinkedHashMap<>();
    private final Map<Integer, Map<Integer, Integer>> members = new HashMap<>();
    private final Map<Integer, Map<Integer, JsonObject>> lists = new HashMap<>(), results = new HashMap<>();
    private int nextGroup = 1, nextChamp = 1;

    Groups(Backend b) {
        this.b = b;
    }

    /** op is the path after "api/v1/": groups/..., group/upload_image or champs/... */
    Object route(Backend.Req r, String op) {
        Backend.User u = r.u;
        JsonObject f = r.f, champ = champs.get(i(f, "champ_id"));
        int gid = op.startsWith("champs/") && champ != null ? i(champ, "GroupId") : i(f, "group_id");
        JsonObject g = groups.get(gid);
        boolean own = g != null && i(g, "OwnerId") == u.id;
        Map<Integer, Integer> m = members.computeIfAbsent(gid, k -> new LinkedHashMap<>());
        Map<Integer, JsonObject> gl = lists.computeIfAbsent(gid, k -> new LinkedHashMap<>());
        String name = g == null ? "" : s(g, "Name");
        switch (op) {
            case "groups/create": {
                if (blank(s(f, "name"))) return o("Status", 0, "Id", 0, "Reason", "Нет названия");
                int id = nextGroup++;
                groups.put(id, o("GroupId", id, "OwnerId", u.id, "Name", s(f, "name").trim(), "Created", Backend.now()));
                return o("Status", 1, "Id", id, "Reason", "");
            }
            case "groups/get": case "groups/get_teacher": case "groups/get_student": case "groups/search": {
                JsonArray a = new JsonArray();
                for (JsonObject x : groups.values()) {
                    int id = i(x, "GroupId");
                    if (op.endsWith("get") ? id == gid : op.endsWith("teacher") ? i(x, "OwnerId") == u.id
                            : op.endsWith("student") ? members.containsKey(id) && members.get(id).containsKey(u.id)
                            : low(s(x, "Name")).contains(low(s(f, "s"))) && a.size() < 50)
                        a.add(view(x, u));
                }
                return o("Status", op.endsWith("get") && g == null ? 0 : 1, "Groups", a);
            }
            case "groups/users": {
                JsonArray a = new JsonArray();
                for (Map.Entry<Integer, Integer> e : m.entrySet())
                    if (e.getValue() == i(f, "confirmed")) a.add(b.profile(b.users.get(e.getKey()), false));
                return o("Status", g == null ? 0 : 1, "Users", a);
            }
            case "groups/get_lists":
                return o("Status", g == null ? 0 : 1, "Lists", Backend.G.toJsonTree(gl.values()));
            case "groups/join_request":
                if (g == null || own) return st(0, "Нельзя вступить в эту группу");
                if (m.getOrDefault(u.id, 0) != 1) {
                    m.put(u.id, 0);
                    b.notify(i(g, "OwnerId"), "Заявка в группу", u.name + " хочет вступить в группу «" + name + "»", 0, gid, 0, false);
                }
                return ok();
            case "groups/leave":
                return m.remove(u.id) != null ? ok() : st(0, "Вы не в группе");
            case "champs/get": {
                JsonArray a = new JsonArray();
                for (JsonObject c : champs.values())
                    if (i(c, "GroupId") == gid && (i(f, "list_id") == 0 || i(c, "ListId") == i(f, "list_id"))) a.add(c);
                return a;
            }
            case "champs/get_results": {
                JsonArray a = new JsonArray();
                for (JsonObject x : results.getOrDefault(i(f, "champ_id"), Collections.emptyMap()).values()) a.add(x);
                return a;
            }
            case "champs/add_result": {
                if (champ == null || !own && m.getOrDefault(u.id, 0) != 1) return st(0, "Нет такого чемпионата");
                Map<Integer, JsonObject> res = results.computeIfAbsent(i(champ, "ChampId"), k -> new LinkedHashMap<>());
                JsonObject old = res.get(u.id);
                if (old == null || i(f, "score") >= i(old, "Score"))
                    res.put(u.id, o("UserId", u.id, "ChampId", i(champ, "ChampId"), "Score", i(f, "score"), "Time", i(f, "time"),
                            "ResultDate", Backend.now(), "RightsCount", i(f, "rights_count"),
                            "Finished", Math.max(i(f, "finished"), old == null ? 0 : i(old, "Finished"))));
                return ok();
            }
            case "champs/get_list_best_teacher": {
                JsonObject last = null;
                for (JsonObject c : champs.values()) if (i(c, "GroupId") == gid && i(c, "ListId") == i(f, "list_id")) last = c;
                Collection<JsonObject> res = last == null ? Collections.emptyList()
                        : results.getOrDefault(i(last, "ChampId"), Collections.emptyMap()).values();
                int finishers = 0;
                for (JsonObject x : res) finishers += i(x, "Finished") > 0 ? 1 : 0;
                return o("WordsCount", last == null ? 0 : i(last, "WordsCount"), "ChampId", last == null ? 0 : i(last, "ChampId"),
                        "Finishers", finishers, "Starters", res.size());
            }
            case "groups/get_results": {
                JsonArray a = new JsonArray();
                int sid = i(f, "list_id");
                for (Map.Entry<Integer, Map<Integer, JsonObject>> e : lists.entrySet())
                    if (e.getValue().containsKey(sid))
                        for (int student : students(e.getKey())) a.add(result(student, Collections.singleton(sid)));
                return o("Status", 1, "Results", a);
            }
            case "groups/get_results_users": {
                JsonArray a = new JsonArray();
                for (int student : students(gid)) a.add(result(student, gl.keySet()));
                return o("Status", g == null ? 0 : 1, "Results", a);
            }
        }
        if (!own) return st(0, g == null ? "Нет такой группы" : "Это не ваша группа");
        switch (op) {
            case "groups/edit":
                if (blank(s(f, "name"))) return st(0, "Нет названия");
                g.addProperty("Name", s(f, "name").trim());
                return ok();
            case "groups/remove":
                groups.remove(gid);
                members.remove(gid);
                lists.remove(gid);
                champs.values().removeIf(c -> i(c, "GroupId") == gid);
                return ok();
            case "group/upload_image": {
                String url = b.store(r, "image", "g" + gid);
                if (url == null) return st(0, "Нет файла");
                g.addProperty("Picture", url);
                return ok();
            }
            case "groups/join_confirm": case "groups/join_refuse": case "groups/join_confirm_all": case "groups/join_refuse_all": {
                boolean yes = op.contains("confirm"), all = op.endsWith("_all");
                int changed = 0;
                for (Map.Entry<Integer, Integer> e : m.entrySet()) {
                    if (all ? e.getValue() != 0 : e.getKey() != i(f, "user_id")) continue;
                    e.setValue(yes ? 1 : -1);
                    changed++;
                }
                return changed > 0 || all ? ok() : st(0, "Нет такой заявки");
            }
            case "groups/remove_user":
                return m.remove(i(f, "user_id")) != null ? ok() : st(0, "Нет такого ученика");
            case "groups/add_list": case "groups/edit_list": {
                int sid = i(f, "user_list_id");
                if (b.sync.serverList(sid) == null) return st(0, "Список еще не загружен");
                boolean fresh = !gl.containsKey(sid);
                JsonObject x = fresh ? o("GroupId", gid, "ListId", sid) : gl.get(sid);
                if (f.has("comment")) x.add("Comment", f.get("comment"));
                x.addProperty("PurposePercent", i(f, "purpose_percent"));
                x.addProperty("PurposeDate", i(f, "purpose_date"));
                gl.put(sid, x);
                for (int student : students(gid))
                    b.notify(student, fresh ? "Новый список" : "Новая цель", (fresh ? "В группе «" : "Задание в группе «") + name + "»: "
                            + s(b.sync.serverList(sid), "name"), 0, gid, sid, fresh);
                return ok();
            }
            case "groups/remove_list": {
                int sid = i(f, "user_list_id");
                if (gl.remove(sid) == null) return st(0, "Списка нет в группе");
                for (int student : students(gid)) b.notify(student, "Список удален", "Список удален из группы «" + name + "»", 0, gid, sid, false);
                return ok();
            }
            case "champs/create": {
                int id = nextChamp++, list = i(f, "list_id");
                champs.put(id, o("ChampId", id, "GroupId", gid, "WordsCount", String.valueOf(i(f, "words_count")), "ExpDate", i(f, "exp_date"),
                        "Text", s(f, "text"), "Words", s(f, "words"), "GameType", i(f, "game_type"), "ListId", list));
                for (int student : students(gid)) b.notify(student, "Новый чемпионат", "В группе «" + name + "» новый чемпионат", id, gid, list, false);
                return o("Status", 1, "Id", id, "Reason", "");
            }
            case "champs/edit":
                champ.addProperty("ExpDate", i(f, "exp_date"));
                if (f.has("text")) champ.add("Text", f.get("text"));
                return ok();
            case "champs/remove":
                champs.remove(i(champ, "ChampId"));
                results.remove(i(champ, "ChampId"));
                return ok();
            default:
                return null;
        }
    }

    private Collection<Integer> students(int gid) {
        Collection<Integer> out = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : members.getOrDefault(gid, Collections.emptyMap()).entrySet())
            if (e.getValue() == 1) out.add(e.getKey());
        return out;
    }

    /** A group as the caller sees it: Confirmed is the caller's state (-2 none, owner 1). */
    private JsonObject view(JsonObject g, Backend.User u) {
        JsonObject x = g.deepCopy();
        Backend.User owner = b.users.get(i(g, "OwnerId"));
        Integer state = members.getOrDefault(i(g, "GroupId"), Collections.emptyMap()).get(u.id);
        x.addProperty("Confirmed", owner == u ? 1 : state == null ? -2 : state);
        x.addProperty("OwnerName", owner.name);
        if (owner.userpic != null) x.addProperty("OwnerPic", owner.userpic);
        x.addProperty("Students", students(i(g, "GroupId")).size());
        return x;
    }

    /** A student's progress on the given group lists, from the student's copies (copy_of or group _id), out of the lists' own words. */
    private JsonObject result(int userId, Collection<Integer> sids) {
        Backend.User s = b.users.get(userId);
        int words = 0, known = 0, studied = 0, time = 0, points = 0;
        for (JsonObject l : s.kind("list").values()) {
            if (i(l, "is_deleted") == 1 || !sids.contains(i(l, "copy_of")) && !(i(l, "group_id") != 0 && sids.contains(i(l, "_id"))))
                continue;
            for (JsonObject w : Sync.rows(s, "word", pk(l.get("id")))) {
                known += i(w, "known") == 1 ? 1 : 0;
                studied += n(w, "score") > 0 ? 1 : 0;
            }
            for (JsonObject game : Sync.rows(s, "game2", pk(l.get("id")))) {
                time += i(game, "spent_time");
                for (String v : String.valueOf(s(game, "scores")).split(",")) points += (int) n(o("v", v), "v");
            }
        }
        for (int sid : sids) words += b.sync.words(sid);
        return o("UserId", userId, "KnownWords", known, "StudiedWords", studied, "Time", time, "Points", points,
                "WordsCount", words, "OldKnownWords", 0, "StudyWords", words);
    }
}
