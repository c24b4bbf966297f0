/*
 * Row carrying a subscription expiry value. Lombok generates its all-arguments constructor and the
 * getter for expDate.
 */
package su.priritia.linguacloud.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import su.priritia.linguacloud.Consts;

@AllArgsConstructor
public class SubscriptionExpire implements ListsAndFoldersItem {
    @Getter
    private long expDate;

    @Override
    public int getItemType() {
        return Consts.ItemType.SUB_EXPIRE.getT();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isChecked() {
        return false;
    }
}
