/*
 * Copies a Link into string fields plus a key for serialization. A null title or cover URL becomes
 * an empty string, while type and url are copied as is and can stay null. The id and list_id go
 * through String.valueOf.
 */
package su.priritia.linguacloud.model.pseudo;

import su.priritia.linguacloud.database.model.Link;

public class PseudoLink {

    public String id;
    public String list_id;
    public String type;
    public String title;
    public String cover_url;
    public String url;
    public String key;

    public PseudoLink(Link link, String key) {
        this.id = String.valueOf(link.getId());
        this.list_id = String.valueOf(link.getList_id());
        this.type = link.getType();
        this.title = link.getTitle() == null ? "" : link.getTitle();
        this.cover_url = link.getCover_url() == null ? "" : link.getCover_url();
        this.url = link.getUrl();
        this.key = key;
    }

}
