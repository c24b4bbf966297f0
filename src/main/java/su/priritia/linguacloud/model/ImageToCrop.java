/*
 * Describes an image picked for cropping: where it came from and its file path.
 */
package su.priritia.linguacloud.model;

public class ImageToCrop {

    /**
     * Each source carries a numeric code through getT: PHOTO is 1 and GALLERY is 2.
     */
    public enum ImageType {
        PHOTO(1),
        GALLERY(2);

        private int t;

        ImageType(int t) {
            this.t = t;
        }

        public int getT() {
            return t;
        }
    }

    private ImageType it;
    private String path;

    public ImageType getIt() {
        return it;
    }

    public void setIt(ImageType it) {
        this.it = it;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
