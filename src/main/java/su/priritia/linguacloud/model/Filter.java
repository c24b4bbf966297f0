/*
 * Deprecated holder that pairs an id with a display name, plus a checked flag for the UI that
 * starts false.
 */
package su.priritia.linguacloud.model;

@Deprecated
public class Filter {
    private boolean uiChecked = false;
    public String id;
    public String name;

    public Filter() {
    }

    public Filter(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public boolean isUiChecked() {
        return uiChecked;
    }

    public void setUiChecked(boolean uiChecked) {
        this.uiChecked = uiChecked;
    }
}
