/*
 * Linear-list variant of the like-app item: it inflates R.layout.clap, and both build and setData
 * leave the view unchanged for any LikeAppInList.
 */
package su.priritia.linguacloud.view.listsandfolders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.LikeAppInList;
import su.priritia.linguacloud.view.CustomListItemView;

public class LikeAppInLinearView extends CustomListItemView<LikeAppInList> {
	public LikeAppInLinearView(@NonNull Context aContext) {
		super(aContext);
	}

	@Override
	protected void build(FrameLayout aRootView) {

	}

	@Override
	protected int getLayoutRes() {
		return R.layout.clap;
	}

	@Override
	public void setData(LikeAppInList data) {

	}
}
