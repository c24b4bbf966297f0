/*
 * Grid item that asks whether the user likes the app, forwarding the No and Yes buttons to clickNo
 * and clickYes on the bound LikeAppInList.
 */
package su.priritia.linguacloud.view.listsandfolders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.LikeAppInList;
import su.priritia.linguacloud.view.CustomListItemView;

public class LikeAppInGridView extends CustomListItemView<LikeAppInList> {
	private TextView btNo, btYes;

	public LikeAppInGridView(@NonNull Context aContext) {
		super(aContext);
	}

	@Override
	protected void build(FrameLayout aRootView) {
		btNo = aRootView.findViewById(R.id.btNo);
		btYes = aRootView.findViewById(R.id.btYes);
	}

	@Override
	public void setData(LikeAppInList data) {
		// Listeners are replaced on every setData call, so a reused view always calls the item
		// bound most recently.
		btNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				data.clickNo();
			}
		});
		btYes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				data.clickYes();
			}
		});
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.view_like_app;
	}
}
