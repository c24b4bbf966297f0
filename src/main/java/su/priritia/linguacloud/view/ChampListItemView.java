/*
 * Renders one Champ row: a numbered title, the game name with a pluralised word count, a
 * finished/students count and a progress bar. setData binds these values to the views that build
 * looked up. When a ViewBinderHelper is supplied, the row can be swiped open to reveal a delete
 * frame whose click reports the bound Champ to delListener. Without a helper, dragging is locked,
 * so the row cannot be swiped open.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chauthai.swipereveallayout.ViewBinderHelper;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.Champ;

public class ChampListItemView extends CustomListItemView<Champ> {

    private static final String TAG = "ChampListItemView";

    private Champ champ;
    private TextView count;
    private FixedSwipeLayout2 swipeLayout;
    private ConstraintLayout clRoot;
    private ProgressLinearView progress;
    private ICommand<Champ> delListener;
    private FrameLayout delete;
    private TextView desc;
    private TextView name;
    private ViewBinderHelper vbh;

    public ChampListItemView(@NonNull Context context) {
        this(context, null);

    }

    /**
     * vbh and delListener are assigned only after the chained constructor returns, so they take
     * effect from the first setData call.
     */
    public ChampListItemView(@NonNull Context context, ViewBinderHelper vbh, ICommand<Champ> delListener) {
        this(context, null);
        this.vbh = vbh;
        this.delListener = delListener;
    }

    public ChampListItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChampListItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    }


    @Override
    public void setData(Champ item) {
        // Stored in a field because the delete click reads it when tapped, so it reports the
        // latest item bound.
        champ = item;
        // Swipe-to-delete only when a binder helper was supplied
        if (vbh != null) {
            // Binding with the champId string lets the helper track each item's open or closed
            // swipe state by that key.
            vbh.bind(swipeLayout, String.valueOf(champ.champId));
        } else {
            swipeLayout.setLockDrag(true);
        }
        // Replaced on every setData; the null check lets rows built without a delete callback
        // ignore taps.
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delListener != null) {
                    delListener.exec(champ);
                }
            }
        });
        setName(item);
        setDesc(item);
        setCount(item);
        setProgress(item);
    }

    private void setProgress(Champ item) {
        // Passes the total students and the finished count to the progress bar, the same two
        // values shown as text by setCount.
        progress.setData(item.students, item.finished, 0);
    }

    /**
     * For example, finished 3 and students 10 gives the text 3/10.
     */
    private void setCount(Champ item) {
        int finished = item.finished;
        int total = item.students;
        count.setText(finished + "/" + total);

    }

    /**
     * wordsCount is a string, and parseInt throws NumberFormatException if it is empty or not
     * numeric. The count is passed twice: once to choose the plural form and once as the format
     * argument, so "12" yields the game name, a space and the plural text for 12.
     */
    private void setDesc(Champ item) {
        int count = Integer.parseInt(item.wordsCount);
        String game = Utils.getGameName(item.gameType);
        String quantity = getResources().getQuantityString(R.plurals.words_plurals, count, count);
        desc.setText(game + " " + quantity);
    }

    /**
     * Shows the fixed prefix followed by pos, so pos 4 ends the title with 4.
     */
    private void setName(Champ ch) {
        int pos = ch.pos;

        name.setText("Чемпионат № " + pos);

    }

    @Override
    protected void build(FrameLayout view) {
        name = view.findViewById(R.id.tvChampName);
        desc = view.findViewById(R.id.tvChampDesc);
        count = view.findViewById(R.id.tvCount);
        progress = view.findViewById(R.id.progress);
        swipeLayout = view.findViewById(R.id.swipeLayout);
        delete = view.findViewById(R.id.frameDelete);
        clRoot = view.findViewById(R.id.clRoot);
    }

    /**
     * Sends clicks to clRoot instead of this view so that taps on the row content fire them. It
     * only works after build has set clRoot.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        clRoot.setOnClickListener(l);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_champ_list_item_swipe;
    }
}
