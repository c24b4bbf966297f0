/*
 * Wraps a stored link and its query as one entry in a media-link list. Its item type is the LINK
 * code from Consts.LinkEnum, which sets it apart from category and fixed entries.
 */
package su.priritia.linguacloud.model.medialinks;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.Query;

public class LinkItem implements MediaLinkItem {
    private Link link;
    private Query query;
    private String uiName;

    public void setUiName(String name) {
        uiName = name;
    }

    public Link getLink() {
        return link;
    }

    public void setLink(Link l) {
        link = l;
    }

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query q) {
        query = q;
    }

    @Override
    public int getItemType() {
        return Consts.LinkEnum.LINK.getT();
    }

    @Override
    public String getName() {
        // This is null until setUiName is called, because the name is not taken from the link or
        // the query.
        return uiName;
    }
}
