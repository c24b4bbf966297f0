/*
 * Describes one searchable site and turns a search term into a URL by filling the %s placeholder
 * of its template. The nested Builder sets fields on a single instance and returns that instance.
 */
package su.priritia.linguacloud.helper;

public class MediaLinkPattern {

    public String queryPattern;
    public String type;
    public String title;
    public String category;

    public String getQuery(String whatYouWantToSearch) {
        // The term is inserted as given, with no URL encoding; the azlyrics template with
        // "yesterday" ends in q=yesterday. A null queryPattern makes String.format throw
        // NullPointerException.
        return String.format(queryPattern, whatYouWantToSearch);
    }

    public static class Builder {

        private MediaLinkPattern linkPattern = new MediaLinkPattern();

        public Builder(String type) {
            this.linkPattern.type = type;
        }

        public Builder title(String title) {
            this.linkPattern.title = title;
            return this;
        }

        public Builder category(String category) {
            this.linkPattern.category = category;
            return this;
        }

        public Builder queryPattern(String queryPattern) {
            this.linkPattern.queryPattern = queryPattern;
            return this;
        }

        public MediaLinkPattern build() {
            // Returns the same instance each time, so later setter calls on this builder also
            // change a pattern that was already built.
            return linkPattern;
        }
    }

}
