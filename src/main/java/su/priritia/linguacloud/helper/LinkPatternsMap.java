/*
 * Holds a fixed registry of media and lookup sites keyed by a type string. Each entry has a
 * display title, a category label and a search URL template. The constructor fills the map through
 * one builder per site. get returns the pattern for a type, or null for an unknown one.
 */
package su.priritia.linguacloud.helper;

import java.util.HashMap;
import java.util.Map;

public class LinkPatternsMap {

    /**
     * Keys are case-sensitive type strings such as "YouTube" or "iTunesAudioBooks". Putting the
     * same type twice replaces the earlier entry.
     */
    private Map<String,MediaLinkPattern> patternMap = new HashMap<>();

    public LinkPatternsMap() {
        generate();
    }

    private void generate() {
        // With an empty template, getQuery returns an empty string whatever term is passed,
        // because String.format ignores arguments that the format does not use.
        add(pattern("YouTube")
                .title("YouTube")
                .category("ВИДЕО")
                .queryPattern(""));
        add(pattern("netflix")
                .title("Netflix")
                .category("ВИДЕО")
                .queryPattern(""));
        add(pattern("amediateka")
                .title("Амедиатека")
                .category("ВИДЕО")
                .queryPattern(""));

        // Filed under the same category label as the streaming entries above.
        add(pattern("google")
                .title("Google")
                .category("ВИДЕО")

                .queryPattern("https://www.google.ru/search?ie=UTF-8&hl=ru&q=%s&gws_rd=ssl"));

        add(pattern("amazon").title("Amazon")
                .category("КНИГИ")
                .queryPattern("http://www.amazon.com/s/?url=search-alias=stripbooks&field-keywords=%s"));

        add(pattern("azlyrics")
                .title("AZLyrics")
                .category("ТЕКСТЫ ПЕСЕН")
                .queryPattern("http://search.azlyrics.com/search.php?q=%s"));
        add(pattern("metrolyrics")
                .title("METROLYRICS")
                .category("ТЕКСТЫ ПЕСЕН")
                .queryPattern("http://www.metrolyrics.com/search.html?search=%s"));
        add(pattern("iTunesAudioBooks")
                .title("iTunesAudioBooks")
                .category("АУДИОКНИГИ")
                .queryPattern(""));

        add(pattern("springfield")
                .title("Springfield! Springfield!")
                .category("СЦЕНАРИИ")
                .queryPattern("http://www.springfieldspringfield.co.uk/tv_show_episode_scripts.php?search=%s"));
        // Here the search term becomes a path segment rather than a query parameter.
        add(pattern("imsdb")
                .title("IMSDb")
                .category("СЦЕНАРИИ")
                .queryPattern("http://imsdb.com/%s"));

        add(pattern("ultimateguitar")
                .title("Ultimate Guitar")
                .category("НОТЫ И АККОРДЫ")
                .queryPattern("https://www.ultimate-guitar.com/search.php?search_type=title&order=&value=%s"));
        add(pattern("sheetmusic")
                .title("Sheet Music")
                .category("НОТЫ И АККОРДЫ")
                .queryPattern("http://www.sheetmusicplus.com/search?Ntt=%s"));

        // Catch-all entry for links that fit none of the categories above.
        add(pattern("other")
                .title("Прочие ссылки")
                .category("ПРОЧИЕ ССЫЛКИ")
                .queryPattern(""));
    }

    /**
     * Starts a builder whose argument becomes both the pattern's type and its map key.
     */
    private MediaLinkPattern.Builder pattern(String pattern) {
        return new MediaLinkPattern.Builder(pattern);
    }

    /**
     * Stores each built pattern under its own type, so a map key always equals the type field of
     * its value.
     */
    private void add(MediaLinkPattern.Builder mediaLinkPatternBuilder) {
        MediaLinkPattern mediaLinkPattern = mediaLinkPatternBuilder.build();
        patternMap.put(mediaLinkPattern.type, mediaLinkPattern);
    }

    /**
     * Returns null for any type not registered in generate().
     */
    public MediaLinkPattern get(String type) {
        return patternMap.get(type);
    }
}
