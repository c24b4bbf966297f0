/*
 * Supplies the rows of a list of stored users for signing in. Each item reports its own view type.
 * Footer items get the login fragment's footer view, and every other item gets a swipeable user
 * row that shares one binder helper and the delete listener.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;

import com.chauthai.swipereveallayout.ViewBinderHelper;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.fragments.LoginAsUserFragment;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.model.MultiUser;
import su.priritia.linguacloud.view.AuthAsUserItemView;
import su.priritia.linguacloud.view.CustomListItemView;

public class LoginAsUserAdapter extends ItemsAdapter<ListsAndFoldersItem, CustomListItemView> {

    private static final String TAG = "LoginAsUserAdapter";
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    private ICommand<MultiUser> userDelListener;
    public LoginAsUserAdapter(){
        // With open-only-one set on the shared helper, swiping one user row open closes any row
        // that was already open.
        binderHelper.setOpenOnlyOne(true);
    }

    @Override
    protected CustomListItemView getCustomView(Context context, int viewType) {
        CustomListItemView viewForItem;
        // The view type here is the value returned by getItemViewType, which is the item's own
        // type, so footer items must carry the FOOTER type to get the footer view.
        if (viewType == Consts.ItemType.FOOTER.getT()) {
            viewForItem = new LoginAsUserFragment.Footer(context);
        } else {
            viewForItem = new AuthAsUserItemView(context, binderHelper, userDelListener);
        }
        return viewForItem;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }
    /**
     * The listener is handed to each row when the row is constructed, so rows built before this
     * call keep the old value (null at first); set it before the list is filled.
     */
    public void setUserDelListener(ICommand<MultiUser> listener){
        this.userDelListener = listener;
    }
}
