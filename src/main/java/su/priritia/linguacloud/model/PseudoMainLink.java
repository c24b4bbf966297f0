/*
 * Title, media type, media URL and cover image for a main link, built from raw strings, a
 * SearchResult or a WordList. isValid and isCoverValid check that the URL and cover are usable
 * before they are shown.
 */
package su.priritia.linguacloud.model;

import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.WordList;

public class PseudoMainLink {
    private String type;
    private String url;
    private String cover;
    private String title;
    private String source;

    public PseudoMainLink(String title, String type, String url, String cover) {
        this.title = title;
        this.type = type;
        this.url = url;
        this.cover = cover;
    }

    /**
     * The search result's source becomes the type, and its image becomes the cover.
     */
    public PseudoMainLink(SearchResult sr) {
        this.title = sr.title;
        this.type = sr.source;
        this.url = sr.url;
        this.cover = sr.image;
    }

    /**
     * The cover first comes from the word list's own cover image URL. takeCoverFromLink may then
     * replace it, so this constructor queries the database.
     */
    public PseudoMainLink(WordList wl) {
        this.title = wl.getTitle();
        this.type = wl.getCover_media_type();
        this.url = wl.getCover_media_url();
        this.cover = wl.getCover_image_url();
        takeCoverFromLink(wl);
    }

    /**
     * Looks up the list's link stored under "iTunes" and, when one exists, uses its cover URL.
     * This replaces even a non-empty cover taken from the list.
     */
    private void takeCoverFromLink(WordList wl) {
        Link link = DBController.getInstance().getLink(wl.getId(), "iTunes");
        if(link != null) {
            cover = link.getCover_url();
        }
    }

    public PseudoMainLink() {

    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Rejects only null, the empty string and a single space. Any other whitespace, such as two
     * spaces, counts as valid.
     */
    public boolean isValid() {
        if(url == null) {
            return false;
        }
        if(url.equals(" ")) {
            return false;
        }
        if(url.equals("")) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same three rejections as isValid, applied to the cover instead of the URL.
     */
    public boolean isCoverValid() {
        if(cover == null) {
            return false;
        }
        if(cover.equals(" ")) {
            return false;
        }
        if(cover.equals("")) {
            return false;
        }
        return true;
    }
}
