/*
 * Backs the premium subscription list: it picks a row view from each item's type code and offers
 * helpers to empty the list, append a batch with a range notification, and show a loading
 * placeholder.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;

import java.util.List;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.model.LoadingModel;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.LoadingItemView;
import su.priritia.linguacloud.view.PremiumDescView;
import su.priritia.linguacloud.view.PremiumSubscriptionView;
import su.priritia.linguacloud.view.SubscriptionExpireView;

public class PremiumSubAdapter extends ItemsAdapter<ListsAndFoldersItem, CustomListItemView> {

    @Override
    protected CustomListItemView getCustomView(Context ctx, int type) {
        if (type == Consts.ItemType.PREMIUM_SUB_DESC.getT()) {
            return new PremiumDescView(ctx);
        } else if (type == Consts.ItemType.PREMIUM_SUB.getT()) {
            return new PremiumSubscriptionView(ctx);
        } else if (type == Consts.ItemType.LOADING.getT()) {
            return new LoadingItemView(ctx);
        } else if (type == Consts.ItemType.SUB_EXPIRE.getT()) {
            return new SubscriptionExpireView(ctx);
        }
        return null;
    }

    @Override
    public int getItemViewType(int pos) {
        // The view type is the item's own type code, which getCustomView maps back to a view
        // class.
        return items.get(pos).getItemType();
    }

    public void clear() {
        // Removing from the end keeps the indices of the remaining items valid while the loop
        // runs.
        for (int i = items.size() - 1; i >= 0; i--) {
            removeAt(i);
        }
    }

    public void addDataWithNotify(List<ListsAndFoldersItem> data) {
        items.addAll(data);
        // The inserted range starts where the batch begins: with 2 existing items and 3 new ones,
        // the size becomes 5, so the range is start 2, count 3.
        notifyItemRangeInserted(items.size() - data.size(), data.size());
    }

    public void addLoading() {
        addItem(new LoadingModel());
    }
}
