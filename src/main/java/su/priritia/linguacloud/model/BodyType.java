/*
 * Pairs an integer body kind, one of the static codes, with a body string, and serialises the pair
 * to JSON.
 */
package su.priritia.linguacloud.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class BodyType {
    public static int WORDLIST = 1;
    public static int QUERY = 2;
    public static int LINK = 3;
    public static int GAMESCORE = 4;

    public int type;
    public String body;

    public BodyType(int type, String body) {
        this.type = type;
        this.body = body;
    }

    /**
     * Gson skips static fields by default, so the output holds only "type" and "body", e.g.
     * {"type":2,"body":"..."}.
     */
    public String makeBody() {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.toJson(this);
    }
}
