/*
 * Row view for one folder in a checkable list, showing a collage of four cover tiles, the folder
 * name, a progress bar and a word count with a plural form. build looks up the child views in the
 * inflated layout, and setData then fills them with the folder's lists and word counts read from
 * the database. setData and setOnClickListener both use the fields that build fills, so build must
 * run first. Clicks are attached to the inner background layout rather than to the row view
 * itself.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Folder;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.ProgressLinearView;

class FolderCheckableView extends CustomListItemView<CheckableItem<Folder>> {

	private static final String TAG = "FolderCheckableView";
	private ImageView ivCover1, ivCover2, ivCover3, ivCover4;
	private TextView tvName;
	private ProgressLinearView progressWords;
	private TextView tvWordsCount;
	private LinearLayout llBackground;

	public FolderCheckableView(@NonNull Context context) {
		this(context, null);
	}

	public FolderCheckableView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FolderCheckableView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setMatchWrap();
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.view_folder_checkable;
	}

	@Override
	protected void build(FrameLayout v) {
		ivCover1 = (ImageView) v.findViewById(R.id.ivCover1);
		ivCover2 = (ImageView) v.findViewById(R.id.ivCover2);
		ivCover3 = (ImageView) v.findViewById(R.id.ivCover3);
		ivCover4 = (ImageView) v.findViewById(R.id.ivCover4);
		tvName = (TextView) v.findViewById(R.id.tvName);
		progressWords = (ProgressLinearView) v.findViewById(R.id.progressWords);
		tvWordsCount = (TextView) v.findViewById(R.id.tvWordsCount);
		llBackground = (LinearLayout) v.findViewById(R.id.vgBackground);
	}

	@Override
	public void setOnClickListener(@Nullable OnClickListener l) {
		llBackground.setOnClickListener(l);
	}

	@Override
	public void setData(CheckableItem<Folder> folder) {
		// The first lists of the folder supply the cover images for the collage.
		List<WordList> wordLists = DBController.getInstance().getAllListsFromFolder(folder.getItem().getId());
		setCovers(wordLists);
		tvName.setText(folder.getItem().getName());

		// Three separate database counts feed the progress bar: all words, fully mastered words
		// and medium words.
		int allWordsCount = DBController.getInstance().getAllWordsCountFromFolder(folder.getItem().getId());
		int mastered = DBController.getInstance().getFullWordsCountFromFolder(folder.getItem().getId());
		int semiMastered = DBController.getInstance().getMediumWordsCountFromFolder(folder.getItem().getId());
		progressWords.setData(allWordsCount, mastered, semiMastered);
		// allWordsCount is passed twice, once to choose the plural form and once as the format
		// argument that fills in the number.
		tvWordsCount.setText(getResources().getQuantityString(R.plurals.words_plurals, allWordsCount, allWordsCount));
	}

	private void setCovers(List<WordList> wordLists) {
		// Every tile is reset to the default image first, so a reused row does not keep covers
		// from another folder.
		ivCover1.setImageDrawable(getResources().getDrawable(R.drawable.list_clap));
		ivCover2.setImageDrawable(getResources().getDrawable(R.drawable.list_clap));
		ivCover3.setImageDrawable(getResources().getDrawable(R.drawable.list_clap));
		ivCover4.setImageDrawable(getResources().getDrawable(R.drawable.list_clap));
		// Only the first four lists supply covers; with two lists, tiles 3 and 4 keep the default
		// image.
		if (wordLists.size() > 0)
			Utils.loadImage(getContext(), wordLists.get(0).getCover_image_url(), ivCover1, R.drawable.list_clap);
		if (wordLists.size() > 1)
			Utils.loadImage(getContext(), wordLists.get(1).getCover_image_url(), ivCover2, R.drawable.list_clap);

		if (wordLists.size() > 2)
			Utils.loadImage(getContext(), wordLists.get(2).getCover_image_url(), ivCover3, R.drawable.list_clap);

		if (wordLists.size() > 3)
			Utils.loadImage(getContext(), wordLists.get(3).getCover_image_url(), ivCover4, R.drawable.list_clap);
	}


}
