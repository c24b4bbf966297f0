/*
 * Draws a small fanned stack of covers, one per ListsAndFoldersItem. Folders become
 * MovingFolderView and word lists become MovingWordListView. Every cover is a square of coverSize,
 * pinned to the right. Each one is offset down and left by a margin that grows from 0 for the
 * first item to maxMargin for the last. Because FrameLayout draws later children over earlier
 * ones, the last item ends up on top and most offset.
 */
package su.priritia.linguacloud.view.moving;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.model.Folder;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.view.CustomView;

public class MovingCoversView extends CustomView {

    private int coverSize;
    private int maxMargin;

    public MovingCoversView(@NonNull Context context) {
        super(context);
    }

    public MovingCoversView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MovingCoversView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void build(FrameLayout root) {
        // Dimensions come back as float pixels and are rounded to whole pixels for use as layout
        // sizes.
        coverSize = Math.round(getResources().getDimension(R.dimen.app_size_90));
        maxMargin = Math.round(getResources().getDimension(R.dimen.app_size_10));
    }

    public void setData(List<ListsAndFoldersItem> items) {
        // Clears the old covers first, so each call replaces the stack instead of adding to it.
        this.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            addCover(items.get(i), getMargin(i, items.size()));
        }
    }

    private void addCover(ListsAndFoldersItem item, int margin) {
        View view = getView(item);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(coverSize, coverSize);
        lp.gravity = Gravity.RIGHT;
        lp.topMargin = margin;
        lp.rightMargin = margin;
        view.setLayoutParams(lp);
        addView(view);
    }

    private View getView(ListsAndFoldersItem item) {
        // Only the FOLDER type takes the Folder branch; every other item type is cast to WordList.
        if (item.getItemType() == Consts.ItemType.FOLDER.getT()) {
            return getFolder((Folder) item);
        } else {
            return getWordList((WordList) item);
        }
    }

    private MovingFolderView getFolder(Folder folder) {
        MovingFolderView folderView = new MovingFolderView(getContext());
        folderView.setData(folder);
        return folderView;
    }

    private MovingWordListView getWordList(WordList wordList) {
        MovingWordListView wordListView = new MovingWordListView(getContext());
        wordListView.setData(wordList);
        return wordListView;
    }

    /**
     * Spreads offsets evenly from 0 to maxMargin. With count 3 and maxMargin 10, the results are
     * i=0 → 0, i=1 → 10/2·1 = 5 and i=2 → 10. Checking i == 0 first means a single item never
     * reaches the division by count - 1 = 0. Middle values are truncated toward zero.
     */
    private int getMargin(int i, int count) {
        if (i == 0) {
            return 0;
        }
        if (i == count - 1) {
            return maxMargin;
        }
        float step = (float) maxMargin / (count - 1);
        float margin = step * i;
        return (int) margin;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_moving_covers;
    }
}
