/*
 * A named heading entry in a media-link list. Its type code is fixed at 10100, so every category
 * reports the same type whatever its name.
 */
package su.priritia.linguacloud.model.medialinks;

public class LinksCategory implements MediaLinkItem  {
    private String uiName;

    public LinksCategory(String name) {
        uiName = name;
    }

    @Override
    public String getName() {
        return uiName;
    }

    public void setUiName(String name) {
        uiName = name;
    }

    @Override
    public int getItemType() {
        return 10100;
    }
}
