/*
 * Builds a sectioned media link list in which each direct link can carry the saved query of the
 * same type. addLinks gathers the categories present among direct links that have a pattern entry,
 * then appends, in a fixed order, a LinksCategory header and that category's rows, and passes the
 * list to setItems. In most categories each link is wrapped in a LinkItem holding its pattern
 * title and matching query. YouTube-typed and "other"-typed links are each folded into a single
 * YouTubeLink or OtherLink row. The remaining "ПРОЧИЕ ССЫЛКИ" links are added as bare Link rows.
 * Queries never form rows of their own in addLinks; they are only attached to a LinkItem.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.model.medialinks.LinkItem;
import su.priritia.linguacloud.model.medialinks.LinksCategory;
import su.priritia.linguacloud.model.medialinks.MediaLinkItem;
import su.priritia.linguacloud.model.medialinks.OtherLink;
import su.priritia.linguacloud.model.medialinks.YouTubeLink;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.medialinks.MediaLinkCategoryView;
import su.priritia.linguacloud.view.medialinks.MediaLinkItemView;

public class MediaLinksAdapter2 extends ItemsAdapter<MediaLinkItem, CustomListItemView> {
    private static final String TAG = MediaLinksAdapter2.class.toString();

    @Override
    protected CustomListItemView getCustomView(Context context, int viewType) {
        // 10100 is the category header view type
        if (viewType == 10100)
            return new MediaLinkCategoryView(context);
        else
            return new MediaLinkItemView(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from each item's getItemType; 10100 selects the header view in
        // getCustomView.
        return items.get(position).getItemType();
    }

    public void addLinks(List<Link> directLinks, List<Query> queries) {
        // Only the keys matter: the set of categories among direct links with a pattern entry.
        // Queries add nothing here.
        Map<String, Boolean> itemsMap = new HashMap<>();

        for (Link directLink : directLinks) {
            if (Controller.getInstance().getLinkPatternsMap().get(directLink.getType()) == null)
                continue;

            itemsMap.put(Controller.getInstance().getLinkPatternsMap().get(directLink.getType()).category, true);
        }

        List<MediaLinkItem> items = new ArrayList<>();

        if (itemsMap.containsKey("ВИДЕО")) {
            items.add(new LinksCategory("ВИДЕО"));

            // Only direct links trigger the YouTube row here; queries are not consulted.
            if (isContainsLink(directLinks, "YouTube")) {
                items.add(new YouTubeLink());
            }

            // Each non-YouTube video link becomes a LinkItem through makeLinkItemForCategory, so
            // the video section also carries matching queries.
            for (Link directLink : directLinks) {
                if (Controller.getInstance().getLinkPatternsMap().get(directLink.getType()) == null)
                    continue;
                if (directLink.getType().equals("YouTube"))
                    continue;
                if (Controller.getInstance().getLinkPatternsMap().get(directLink.getType()).category.equals("ВИДЕО")) {
                    items.add(makeLinkItemForCategory(directLink, queries));
                }
            }

        }

        // Sections follow this fixed order whatever the input order, and each one holds LinkItems
        // built by makeLinkItemsForCategory.
        if (itemsMap.containsKey("КНИГИ")) {
            items.add(new LinksCategory("КНИГИ"));
            items.addAll(makeLinkItemsForCategory(directLinks, queries, "КНИГИ"));
        }
        if (itemsMap.containsKey("ТЕКСТЫ ПЕСЕН")) {
            items.add(new LinksCategory("ТЕКСТЫ ПЕСЕН"));
            items.addAll(makeLinkItemsForCategory(directLinks, queries, "ТЕКСТЫ ПЕСЕН"));
        }
        if (itemsMap.containsKey("АУДИОКНИГИ")) {
            items.add(new LinksCategory("АУДИОКНИГИ"));
            items.addAll(makeLinkItemsForCategory(directLinks, queries, "АУДИОКНИГИ"));
        }
        if (itemsMap.containsKey("СЦЕНАРИИ")) {
            items.add(new LinksCategory("СЦЕНАРИИ"));
            items.addAll(makeLinkItemsForCategory(directLinks, queries, "СЦЕНАРИИ"));
        }
        if (itemsMap.containsKey("НОТЫ И АККОРДЫ")) {
            items.add(new LinksCategory("НОТЫ И АККОРДЫ"));
            items.addAll(makeLinkItemsForCategory(directLinks, queries, "НОТЫ И АККОРДЫ"));
        }
        if (itemsMap.containsKey("ПРОЧИЕ ССЫЛКИ")) {
            items.add(new LinksCategory("ПРОЧИЕ ССЫЛКИ"));
            // "other"-typed links collapse into one OtherLink row. The rest of this category is
            // added as the Link objects themselves, with their display name set and no query
            // attached.
            if (isContainsLink(directLinks, "other")) {
                items.add(new OtherLink());
            }
            for (Link directLink : directLinks) {
                if (Controller.getInstance().getLinkPatternsMap().get(directLink.getType()) == null)
                    continue;
                if (directLink.getType().equals("other"))
                    continue;
                if (Controller.getInstance().getLinkPatternsMap().get(directLink.getType()).category.equals("ПРОЧИЕ ССЫЛКИ")) {
                    directLink.setUiName(Controller.getInstance().getLinkPatternsMap().get(directLink.getType()).title);
                    items.add(directLink);
                }
            }
        }

        setItems(items);
    }

    /**
     * Returns the direct links of one category, in input order, with display names set from their
     * pattern titles; each one is logged through test first, and queries are not used.
     */
    private List<MediaLinkItem> getLinksForCategory(List<Link> directLinks, String category) {
        List<MediaLinkItem> linksAndQueries = new ArrayList<>();


        for (Link link : directLinks) {
            if (Controller.getInstance().getLinkPatternsMap().get(link.getType()) == null)
                continue;
            if (Controller.getInstance().getLinkPatternsMap().get(link.getType()).category.equals(category)) {
                test(link);
                link.setUiName(Controller.getInstance().getLinkPatternsMap().get(link.getType()).title);
                linksAndQueries.add(link);
            }
        }

        return linksAndQueries;
    }

    /**
     * Wraps one link in a LinkItem titled from its pattern entry, so the link's type must have an
     * entry, as the caller checks. Every query of the same type overwrites the previous one, so
     * the last match in the list wins; with no match, no query is set.
     */
    private MediaLinkItem makeLinkItemForCategory(Link link, List<Query> queries) {
        LinkItem linkItem = new LinkItem();
        linkItem.setLink(link);
        linkItem.setUiName(Controller.getInstance().getLinkPatternsMap().get(link.getType()).title);
        for (int i = 0; i < queries.size(); i++) {
            if (link.getType().equals(queries.get(i).getType())) {
                linkItem.setQuery(queries.get(i));
            }
        }
        return linkItem;
    }

    /**
     * Works in two passes: first it makes a LinkItem for each direct link of the category, in
     * input order, then it attaches queries by type. Later matches overwrite earlier ones; for
     * example, queries [A of type x, B of type x] leave the x item holding B.
     */
    private List<MediaLinkItem> makeLinkItemsForCategory(List<Link> directLinks, List<Query> queries, String category) {
        List<MediaLinkItem> linkItems = new ArrayList<>();
        List<LinkItem> linkList = new ArrayList<>();


        for (Link link : directLinks) {
            if (Controller.getInstance().getLinkPatternsMap().get(link.getType()) == null)
                continue;
            if (Controller.getInstance().getLinkPatternsMap().get(link.getType()).category.equals(category)) {
                LinkItem linkItem = new LinkItem();
                linkItem.setUiName(Controller.getInstance().getLinkPatternsMap().get(link.getType()).title);
                linkItem.setLink(link);
                linkList.add(linkItem);
            }
        }

        // attach the query of the same type to each link item
        for (int i = 0; i < linkList.size(); i++) {
            for (int j = 0; j < queries.size(); j++) {
                if (linkList.get(i).getLink().getType().equals(queries.get(j).getType())) {
                    linkList.get(i).setQuery(queries.get(j));
                }
            }
        }

        // The LinkItems are copied into a MediaLinkItem list so they match the element type of the
        // adapter's items.
        linkItems.addAll(linkList);


        return linkItems;
    }



    /**
     * Exact, case-sensitive type search; an empty list gives false.
     */
    private boolean isContainsLink(List<Link> links, String type) {
        for (Link link : links) {
            if (link.getType().equals(type)) return true;
        }
        return false;
    }

    /**
     * Logs the link's own print output between two marker lines.
     */
    private void test(Link link) {
        Log.i(TAG, "test: ==");
        link.print();
        Log.i(TAG, "test: --");
    }

    /**
     * Logs each query's print output, with a separator line after each one.
     */
    private void testQ(List<Query> queries) {
        Log.i(TAG, "testQ: QQQQQQ");
        for (int i = 0; i < queries.size(); i++) {
            queries.get(i).print();
            Log.i(TAG, "testQ: -------------");
        }
    }

    /**
     * Logs each link's print output, with a separator line after each one.
     */
    private void testL(List<Link> links) {
        Log.i(TAG, "testL: LLLLL");
        for (int i = 0; i < links.size(); i++) {
            links.get(i).print();
            Log.i(TAG, "testL: -------------");
        }
    }
}
