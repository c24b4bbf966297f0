/*
 * Shows student requests, choosing the row view from the edit mode instead of the item type. In
 * edit mode, rows are checkable StudentRequestView instances. Otherwise, rows are swipeable views
 * that share one ViewBinderHelper and report through the invitation listener.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;

import com.chauthai.swipereveallayout.ViewBinderHelper;

import su.priritia.linguacloud.helper.icommand.ICommand2;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.UserProfile;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.StudentRequestSwipeView;
import su.priritia.linguacloud.view.StudentRequestView;

public class StudentsRequestAdapter extends ItemsAdapter<CheckableItem<UserProfile>, CustomListItemView> {

    private boolean editMode = false;
    private ICommand2<UserProfile, Boolean> invlistner;

    /**
     * A single helper is shared by all swipe rows so their open and closed state is tracked
     * together.
     */
    private ViewBinderHelper vbh = new ViewBinderHelper();

    @Override
    protected CustomListItemView<CheckableItem<UserProfile>> getCustomView(Context ctx, int type) {
        CustomListItemView<CheckableItem<UserProfile>> view;
        // Edit mode is read only when a view is created. setEditMode triggers no refresh, so rows
        // that already exist keep their kind until they are recreated.
        if (editMode) {
            view = new StudentRequestView(ctx);
            if (editMode) {
                ((StudentRequestView) view).setState(StudentRequestView.CheckState.CHECKABLE);
            }
        } else {
            // The listener is passed in at creation, so setInvListener must come before rows are
            // built for them to receive it.
            view = new StudentRequestSwipeView(ctx, vbh, invlistner);
        }

        return view;
    }

    public void setInvListener(ICommand2<UserProfile, Boolean> invListener) {
        invlistner = invListener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isInEditMode() {
        return editMode;
    }
}
