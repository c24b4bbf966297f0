/*
 * Builds an on-screen keyboard of letter tiles, wrapping them into centred horizontal rows.
 * setData rebuilds the rows on the container's message queue. Each tile forwards taps to the
 * letter click listener only while the keyboard is set clickable. Row capacity is the smaller of
 * seven and the count GridLayoutHelper reports for tiles of width 47 in the container.
 */
package su.priritia.linguacloud.view.game;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.GridLayoutHelper;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.collect.Letter;
import su.priritia.linguacloud.view.CustomView;

public class GameKeyboardView extends CustomView {

    private static final int MAX_LETTER_PER_ROW = 7;
    private static final int LETTER_VIEW_WIDTH = 47;


    private LinearLayout container;
    /**
     * Starts false, so tiles ignore taps until setClickable(true) is called.
     */
    private boolean isClickable = false;
    private ICommand<Letter> letterClickListener;
    private List<GameLetterView> lettersViewList;

    public GameKeyboardView(@NonNull Context context) {
        super(context);
    }

    public GameKeyboardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GameKeyboardView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void build(FrameLayout root) {
        container = (LinearLayout) root.findViewById(R.id.container);
    }

    public void setData(final List<Letter> lettersList) {
        // Posting defers the rebuild until the container's queue runs it, so the row capacity is
        // computed after any pending layout; the list is read at that point, not when setData is
        // called.
        container.post(new Runnable() {
            @Override
            public void run() {
                clearData();

                for (int i = 0; i < lettersList.size(); i++) {
                    Letter item = lettersList.get(i);

                    // Example: if 9 tiles fit, the capacity is 7, so ten letters fill a row of 7
                    // and then a row of 3.
                    if (isLastRowFull()) {
                        addRow();
                    }

                    addLetter(item);
                }
            }
        });

    }

    private void clearData() {
        container.removeAllViews();

        if (lettersViewList != null) {
            lettersViewList.clear();
        } else {
            lettersViewList = new ArrayList<>();
        }
    }

    private boolean isLastRowFull() {
        int maxItemPerWidth = GridLayoutHelper.getMaxItemPerWidth(container, LETTER_VIEW_WIDTH);

        // If the capacity comes out as zero or less, every letter starts a new row.
        maxItemPerWidth = Math.min(MAX_LETTER_PER_ROW, maxItemPerWidth);

        // An empty container counts as full, so the first letter always gets a row.
        if (container.getChildCount() == 0) return true;

        return ((LinearLayout) container.getChildAt(container.getChildCount() - 1)).getChildCount() >= maxItemPerWidth;
    }

    private void addRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        row.setLayoutParams(params);
        container.addView(row);
    }


    private void addLetter(final Letter item) {
        // A row always exists here, because isLastRowFull reports full for an empty container.
        LinearLayout lastRow = (LinearLayout) container.getChildAt(container.getChildCount() - 1);

        final GameLetterView letterView = new GameLetterView(getContext());
        letterView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        letterView.setData(item);
        letterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, so changing clickability also affects tiles that are
                // already built.
                if (!isClickable) return;

                if (letterClickListener != null) {
                    letterClickListener.exec(item);
                }
            }
        });

        lastRow.addView(letterView);
        lettersViewList.add(letterView);
    }


    public void setLetterClickListener(ICommand<Letter> letterClickListener) {
        this.letterClickListener = letterClickListener;
    }

    @Override
    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_game_keyboard;
    }
}
