/*
 * Linear variant of MyFolderView that overrides only the constructor and getLayoutRes, supplying
 * R.layout.view_my_folder_in_linear.
 */
package su.priritia.linguacloud.view.listsandfolders;

import android.content.Context;
import android.support.annotation.NonNull;

import su.priritia.linguacloud.R;

public class MyFolderInLinearView extends MyFolderView {
	public MyFolderInLinearView(@NonNull Context aContext) {
		super(aContext);
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.view_my_folder_in_linear;
	}
}
