/*
 * Opens a Play Store search for a title through an ACTION_VIEW intent, optionally narrowed to a
 * store category. A caller gets a Builder from the static Builder() method, sets name and type,
 * calls build(), then go(context). The Builder writes straight into its one enclosing instance, so
 * build() returns that same object rather than a new one.
 */
package su.priritia.linguacloud.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import su.priritia.linguacloud.Consts;

public class DownloadOnGooglePlay {
    private static final String TAG = DownloadOnGooglePlay.class.getSimpleName();
    private static final String SEARCH_URL = "https://play.google.com/store/search?q=%s&c=%s";
    private static final String SEARCH_URL_WO_CATEGORY = "https://play.google.com/store/search?q=%s";
    private String name;
    private String type;

    // Google Play search categories
    private class Categories {
        public static final String SERIES = "movies";
        public static final String FILMS = "movies";
        public static final String BOOKS = "books";
        public static final String MUSIC = "music";
    }

    private DownloadOnGooglePlay() {}

    /**
     * The category form is used only when type() mapped a category. The name is URL-encoded first,
     * so "Breaking Bad" with "movies" gives q=Breaking%20Bad&c=movies.
     */
    public void go(Context context) {
        if (type != null) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(SEARCH_URL, Uri.encode(name), type))));
        } else {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(SEARCH_URL_WO_CATEGORY, Uri.encode(name)))));
        }
    }

    public class Builder {
        private Builder() {}

        public Builder name(String val) {
            name = val;
            return this;
        }

        /**
         * Maps a word-list type code to a store category; series and films both give movies. An
         * unmatched code stores null, which clears any earlier category, and go() then searches
         * without one.
         */
        public Builder type(String val) {
            String type = null;
            if (val.equals(Consts.WordListType.SERIES.getT())) {
                type = Categories.SERIES;
            } else if (val.equals(Consts.WordListType.FILM.getT())) {
                type = Categories.FILMS;
            } else if (val.equals(Consts.WordListType.BOOK.getT())) {
                type = Categories.BOOKS;
            } else if (val.equals(Consts.WordListType.SONG.getT())) {
                type = Categories.MUSIC;
            }
            DownloadOnGooglePlay.this.type = type;
            return this;
        }

        public DownloadOnGooglePlay build() {
            return DownloadOnGooglePlay.this;
        }
    }

    public static Builder Builder() {
        return new DownloadOnGooglePlay().new Builder();
    }
}
