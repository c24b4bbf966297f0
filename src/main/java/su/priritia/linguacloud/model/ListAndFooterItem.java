/*
 * Contract for rows in a list with a footer, reporting an int view type.
 */
package su.priritia.linguacloud.model;

public interface ListAndFooterItem {
    int getItemType();
}
