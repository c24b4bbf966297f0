/*
 * Section header for a lists-and-folders screen, showing the section's kind and item count from a
 * ListsAndFoldersHeader.
 */
package su.priritia.linguacloud.view.listsandfolders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.ListsAndFoldersHeader;
import su.priritia.linguacloud.view.CustomListItemView;

public class ListsAndFoldersHeaderView extends CustomListItemView<ListsAndFoldersHeader> {

	private TextView tvCount;
	private TextView tvType;

	public ListsAndFoldersHeaderView(@NonNull Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		));
	}

	@Override
	protected void build(FrameLayout aRootView) {
		tvType = aRootView.findViewById(R.id.tvType);
		tvCount = aRootView.findViewById(R.id.tvCount);
	}

	@Override
	public void setData(ListsAndFoldersHeader data) {
		// headerType is matched against the numeric codes of Consts.ItemType. FOLDER gives the
		// folders title, GROUPLIST gives the student-group title, and any other value gives the
		// lists title.
		if (data.headerType == Consts.ItemType.FOLDER.getT())
			tvType.setText(getResources().getString(R.string.folders));
		else {
			if(data.headerType == Consts.ItemType.GROUPLIST.getT()){
				tvType.setText(R.string.student_group_footer);
			}else {
				tvType.setText(getResources().getString(R.string.lists));
			}
		}

		// Integer.toString keeps setText from reading the count as a string resource id.
		tvCount.setText(Integer.toString(data.count));
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.view_header_lists_and_folders;
	}
}
