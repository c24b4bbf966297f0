/*
 * Shows a word list row with the view_my_list_in_grid layout; all binding comes from
 * MyWordListView, so that layout needs every id looked up there.
 */
package su.priritia.linguacloud.view.listsandfolders;

import android.content.Context;
import android.support.annotation.NonNull;

import su.priritia.linguacloud.R;

public class MyWordListInGridView extends MyWordListView {

    public MyWordListInGridView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_my_list_in_grid;
    }
}
