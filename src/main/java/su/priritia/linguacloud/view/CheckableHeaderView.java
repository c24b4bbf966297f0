/*
 * Renders a header for a lists-and-folders section, showing a type label chosen from headerType
 * and the item count.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.ListsAndFoldersHeader;

public class CheckableHeaderView extends CustomListItemView<CheckableItem<ListsAndFoldersHeader>> {
    private TextView tvCount;
    private TextView tvType;

    /**
     * Only a Context constructor exists, and it makes the header span the full width with height
     * wrapping its content.
     */
    public CheckableHeaderView(@NonNull Context context) {
        super(context);
        this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    }

    @Override
    protected void build(FrameLayout view) {
        tvType = view.findViewById(R.id.tvType);
        tvCount = view.findViewById(R.id.tvCount);
    }

    @Override
    public void setData(CheckableItem<ListsAndFoldersHeader> item) {
        // headerType is compared against the ints of Consts.ItemType: FOLDER shows the folders
        // text and GROUPLIST shows the student group text. Any other value shows the lists text.
        if (item.getItem().headerType == Consts.ItemType.FOLDER.getT()) {
            tvType.setText(getResources().getString(R.string.folders));
        } else if (item.getItem().headerType == Consts.ItemType.GROUPLIST.getT()) {
            tvType.setText(R.string.student_group_footer);
        } else {
            tvType.setText(getResources().getString(R.string.lists));
        }
        // Converts count to a string first, because setText with a plain int would treat the
        // number as a resource id.
        tvCount.setText(Integer.toString(item.getItem().count));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_header_lists_and_folders;
    }
}
