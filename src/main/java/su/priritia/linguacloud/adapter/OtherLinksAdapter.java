/*
 * Shows a list of "other" links made of a header, link rows and an add row, each chosen through
 * the item's ItemType enum. Link rows share one ViewBinderHelper that keeps a single swipe row
 * open. They also receive the delete and link-watch listeners at creation, so those must be set
 * first. Each item stores its own index through setPosition, and refreshPos rewrites these indexes
 * after the list changes. addLink inserts a link just before the add row and then renumbers.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;

import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.List;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.icommand.ICommand2;
import su.priritia.linguacloud.model.OtherLinkItem;
import su.priritia.linguacloud.model.OtherLinkLink;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.OtherLinkAddView;
import su.priritia.linguacloud.view.OtherLinkHeaderView;
import su.priritia.linguacloud.view.OtherLinkLinkView;

public class OtherLinksAdapter extends ItemsAdapter<OtherLinkItem, CustomListItemView> {
    private final ViewBinderHelper binderHelper ;
    private ICommand<Link> delLinkListener;
    private ICommand2<Link, String> linkWatcher;

    public OtherLinksAdapter() {
        binderHelper = new ViewBinderHelper();
        binderHelper.setOpenOnlyOne(true);
    }

    public void setDelListener(ICommand<Link> delLinkListener) {
        this.delLinkListener = delLinkListener;
    }

    public void setLinkWatcher(ICommand2<Link, String> linkWatcher) {
        this.linkWatcher = linkWatcher;

    }

    @Override
    protected CustomListItemView getCustomView(Context context, int viewType) {
        if (viewType == Consts.ItemType.OTHER_ADD.getT())
            return new OtherLinkAddView(context);
        else if (viewType == Consts.ItemType.OTHER_LINK.getT())
            return new OtherLinkLinkView(context, binderHelper, this.delLinkListener, linkWatcher);
        else if (viewType == Consts.ItemType.OTHER_HEADER.getT())
            return new OtherLinkHeaderView(context);
        else
            return null;
    }

    @Override
    public int getItemViewType(int position) {
        // getT turns the item's enum type into the int that getCustomView compares against.
        return items.get(position).getItemType().getT();
    }

    @Override
    public void setItems(List<OtherLinkItem> items) {
        super.setItems(items);
        // Positions are rewritten after every replacement. refreshPos2 passes null, so this step
        // only renumbers and sends no notification of its own.
        refreshPos2();
    }

    /**
     * Sets each item's position to its index; with call true it then redraws the whole list.
     */
    public void refreshPos(boolean call) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setPosition(i);
        }
        if (call) notifyDataSetChanged();
    }

    /**
     * Renumbers every item, then, when fromPosition is given, reports the rows from there to the
     * end as changed. For example, 6 items with fromPosition 2 gives notifyItemRangeChanged(2, 4).
     */
    public void refreshPos(Integer fromPosition) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setPosition(i);
        }
        if (fromPosition != null) notifyItemRangeChanged(fromPosition, items.size() - fromPosition);

    }

    public void refreshPos() {
        refreshPos(false);
    }

    public void refreshPos2() {
        refreshPos(null);
    }

    public void addLink(OtherLinkLink link) {
        // insert the new link right before the "add" item
        for (int i = 0; i < items.size(); i++) {
            // The link goes in at the add row's index, which pushes the add row down by one. If
            // there is no add row, the loop ends and nothing is inserted.
            if (items.get(i).getItemType() == Consts.ItemType.OTHER_ADD) {
                items.add(i, link);
                // Only the add row follows the new one, and it shows no number, so the insert
                // alone is reported.
                notifyItemInserted(i);
                // Renumbers after the insert so each item's stored position matches its new index.
                refreshPos2();
                break;
            }
        }
    }
}
