/*
 * Lists Champ items. In teacher mode it builds swipe-to-reveal rows that carry a delete callback,
 * and otherwise it builds plain rows.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;

import com.chauthai.swipereveallayout.ViewBinderHelper;

import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.Champ;
import su.priritia.linguacloud.view.ChampListItemView;

public class ChampionatListAdapter extends ItemsAdapter<Champ, ChampListItemView> {

	/**
	 * One helper is shared by all rows so that opening one swipe row closes any other, as set in
	 * the constructor.
	 */
	private ViewBinderHelper binderHelper = new ViewBinderHelper();
	private ICommand<Champ> delListener;
	private boolean teacherMode;

	public ChampionatListAdapter() {
		binderHelper.setOpenOnlyOne(true);
	}

	@Override
	protected ChampListItemView getCustomView(Context context, int viewType) {
		// The mode and the listener are read when a row view is created, so changing them affects
		// only rows built afterwards.
		if (teacherMode) {
			return new ChampListItemView(context, binderHelper, delListener);
		} else {
			return new ChampListItemView(context);
		}
	}

	public void setDelListener(ICommand<Champ> delListener) {
		this.delListener = delListener;
	}

	public void setTeacherMode(boolean teacherMode) {
		this.teacherMode = teacherMode;
	}
}
