/*
 * Builds one sectioned list of media link rows from stored direct links and saved queries, grouped
 * by the category that the controller's link-pattern map gives each type. setLinksAndQueries first
 * gathers the categories present among the direct links. It then appends, in a fixed category
 * order, a LinksCategory header followed by that category's links and queries, and hands the
 * finished list to setItems. A section appears only when at least one direct link with a pattern
 * entry belongs to it, so queries alone never open a section. Each item reports its own view type,
 * which getCustomView turns into a header or item view.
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
import su.priritia.linguacloud.model.medialinks.LinksCategory;
import su.priritia.linguacloud.model.medialinks.MediaLinkItem;
import su.priritia.linguacloud.model.medialinks.YouTubeLink;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.medialinks.MediaLinkCategoryView;
import su.priritia.linguacloud.view.medialinks.MediaLinkItemView;

public class MediaLinksAdapter extends ItemsAdapter<MediaLinkItem, CustomListItemView> {
    private static final String TAG = MediaLinksAdapter.class.toString();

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
        // The view type comes from the item itself, so a LinksCategory gets the header view only
        // if its getItemType returns 10100, the value getCustomView tests.
        return items.get(position).getItemType();
    }

    public void setLinksAndQueries(List<Link> directLinks, List<Query> queries) {
        // Used as a set, where only the keys matter: one entry per category among direct links
        // whose type has a pattern entry, with duplicates collapsing into one key.
        Map<String, Boolean> itemsMap = new HashMap<>();

        for (Link directLink : directLinks) {
            Log.v(TAG, "setLinksAndQueries, directLink.type = " + directLink.getType());
            // Types with no pattern entry are skipped here and in every later loop over direct
            // links, so such links never reach the list.
            if (Controller.getInstance().getLinkPatternsMap().get(directLink.getType()) == null)
                continue;

            itemsMap.put(Controller.getInstance().getLinkPatternsMap().get(directLink.getType()).category, true);

        }

        List<MediaLinkItem> items = new ArrayList<>();

        // Sections are emitted in this fixed order whatever the input order. For example, a
        // "КНИГИ" link listed before a "ВИДЕО" link still lands after the "ВИДЕО" section.
        if (itemsMap.containsKey("ВИДЕО")) {
            items.add(new LinksCategory("ВИДЕО"));

            // Every YouTube-typed entry is folded into one YouTubeLink row, added if either list
            // holds one; the loops below then skip YouTube entries one by one.
            if (isContainsLink(directLinks, "YouTube") || isContainsQuery(queries, "YouTube")) {
                items.add(new YouTubeLink());
            }

            for (int i = 0; i < directLinks.size(); i++) {
                if (Controller.getInstance().getLinkPatternsMap().get(directLinks.get(i).getType()) == null)
                    continue;
                if (directLinks.get(i).getType().equals("YouTube"))
                    continue;
                if(Controller.getInstance().getLinkPatternsMap().get(directLinks.get(i).getType()).category.equals("ВИДЕО")){
                    // The display title is taken from the pattern entry and set on the input
                    // element, and that element is then added as the row itself.
                    directLinks.get(i).setUiName(Controller.getInstance().getLinkPatternsMap().get(directLinks.get(i).getType()).title);
                    items.add(directLinks.get(i));
                }

            }

            // Non-YouTube "ВИДЕО" queries come after the direct links, so this section reads:
            // header, YouTube row, links, then queries.
            for (int i = 0; i < queries.size(); i++) {
                if (queries.get(i).getType().equals("YouTube") ) {
                    continue;
                }

                if (Controller.getInstance().getLinkPatternsMap().get(queries.get(i).getType()).category.equals("ВИДЕО")) {
                    queries.get(i).setUiName(Controller.getInstance().getLinkPatternsMap().get(queries.get(i).getType()).title);
                    items.add(queries.get(i));
                }

            }

        }

        if (itemsMap.containsKey("КНИГИ")) {
            items.add(new LinksCategory("КНИГИ"));
            // The rows come from getLinksForCategory, which puts links before queries, each group
            // in input order.
            items.addAll(getLinksForCategory(directLinks, queries, "КНИГИ"));
        }
        if (itemsMap.containsKey("ТЕКСТЫ ПЕСЕН")) {
            items.add(new LinksCategory("ТЕКСТЫ ПЕСЕН"));
            items.addAll(getLinksForCategory(directLinks, queries, "ТЕКСТЫ ПЕСЕН"));
        }
        if (itemsMap.containsKey("АУДИОКНИГИ")) {
            items.add(new LinksCategory("АУДИОКНИГИ"));
            items.addAll(getLinksForCategory(directLinks, queries, "АУДИОКНИГИ"));
        }
        if (itemsMap.containsKey("СЦЕНАРИИ")) {
            items.add(new LinksCategory("СЦЕНАРИИ"));
            items.addAll(getLinksForCategory(directLinks, queries, "СЦЕНАРИИ"));
        }
        if (itemsMap.containsKey("НОТЫ И АККОРДЫ")) {
            items.add(new LinksCategory("НОТЫ И АККОРДЫ"));
            items.addAll(getLinksForCategory(directLinks, queries, "НОТЫ И АККОРДЫ"));
        }

        setItems(items);
    }

    /**
     * Collects, for one category, the direct links whose pattern entry names that category,
     * followed by the queries of that category. It sets each one's display name to the pattern
     * title and keeps input order within each group; with no matches it returns an empty list.
     */
    private List<MediaLinkItem> getLinksForCategory(List<Link> directLinks, List<Query> queries, String category) {
        List<MediaLinkItem> linksAndQueries = new ArrayList<>();

        for (Link link : directLinks) {
            if (Controller.getInstance().getLinkPatternsMap().get(link.getType()) == null)
                continue;
            if (Controller.getInstance().getLinkPatternsMap().get(link.getType()).category.equals(category)) {
                link.setUiName(Controller.getInstance().getLinkPatternsMap().get(link.getType()).title);
                linksAndQueries.add(link);
            }

        }

        for (int i = 0; i < queries.size(); i++) {
            if (Controller.getInstance().getLinkPatternsMap().get(queries.get(i).getType()).category.equals(category)) {
                queries.get(i).setUiName(Controller.getInstance().getLinkPatternsMap().get(queries.get(i).getType()).title);
                linksAndQueries.add(queries.get(i));
            }
        }

        return linksAndQueries;
    }

    /**
     * Linear search for an exact, case-sensitive type match; an empty list gives false.
     */
    private boolean isContainsLink(List<Link> links, String type) {
        for (Link link : links) {
            if (link.getType().equals(type)) return true;
        }
        return false;
    }

    /**
     * Same exact type search over queries; an empty list gives false.
     */
    private boolean isContainsQuery(List<Query> queries, String type) {
        for (Query query : queries) {
            if (query.getType().equals(type)) return true;
        }
        return false;
    }
}
