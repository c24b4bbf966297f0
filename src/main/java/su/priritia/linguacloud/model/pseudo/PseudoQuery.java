/*
 * A string-only copy of a Query plus a key. Null query text becomes an empty string, while type is
 * copied as is.
 */
package su.priritia.linguacloud.model.pseudo;

import su.priritia.linguacloud.database.model.Query;

public class PseudoQuery {

    /**
     * These defaults equal the field names, and the constructor replaces all five of them.
     */
    public String id = "id";
    public String list_id = "list_id";
    public String type = "type";
    public String query = "query";
    public String key = "key";

    public PseudoQuery(Query query, String key) {
        this.id = String.valueOf(query.getId());
        this.list_id = String.valueOf(query.getList_id());
        this.type = query.getType();
        this.query = query.getQuery() == null ? "" : query.getQuery();
        this.key = key;
    }

}
