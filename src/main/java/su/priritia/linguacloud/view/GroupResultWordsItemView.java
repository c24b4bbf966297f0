/*
 * Renders one member's word-study result as a list row. build binds the avatar, progress bar and
 * three text views from view_group_result_item, and setData then fills them from a Result. calc
 * chooses between a complete and an incomplete state through isComplete3. That method calls a row
 * complete when current plus old known words reach wordsCount, or when the score percentage
 * reaches purpose. Each state feeds the progress bar different values and gives the percentage
 * text a different colour. setData reads the fields set in build, so build must have run first.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.Result;

public class GroupResultWordsItemView extends CustomListItemView<Result> {

    private final static String TAG = GroupResultWordsItemView.class.getSimpleName();

    private SelectableRoundedImageView photo;
    private QuadProgressView progress;
    private TextView name, count1, percent;
    private static final int MINUTE = 60;

    public GroupResultWordsItemView(@NonNull Context context) {
        this(context, null);
    }

    public GroupResultWordsItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupResultWordsItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setData(Result data) {
        // The avatar falls back to no_avatar_small when loading has nothing to show; calc fills
        // every other view.
        Utils.loadImage(getContext(), data.user.userpic, photo, R.drawable.no_avatar_small);
        calc(data);
    }

    private void calc(Result r) {
        name.setText(r.user.name);
        // Current and old known words count together; rightsCount and known both add studiedWords
        // on top, so 10 + 5 known and 7 studied give 15 and 22.
        int knownWords = r.knownWords + r.oldKnownWords;
        int rightsCount = knownWords + r.studiedWords;
        int known = knownWords + r.studiedWords;
        count1.setText(String.valueOf(r.studiedWords));
        Utils.printItem(r);
        Log.i(TAG, "test2: " + isComplete3(r));
        if (isComplete3(r)) {
            progress.setData(r.wordsCount, rightsCount, knownWords, r.knownWords);
            try {
                // Known words reaching wordsCount show 100% outright; otherwise calcPercentage
                // runs only while known words are below wordsCount, so its divisor stays positive.
                int percentage = knownWords >= r.wordsCount ? 100 : calcPercentage(r);
                percent.setText(percentage + "%");
            } catch (ArithmeticException ex) {
                ex.printStackTrace();
                percent.setText("0%");
            }
            percent.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color_6));
        } else {
            // The incomplete state passes 0 where the complete state passes rightsCount, and adds
            // known as a fifth value.
            progress.setData(r.wordsCount, 0, knownWords, r.knownWords, known);
            // With no studied words the row shows 0% without computing anything; isComplete3 being
            // false here already means known words are below wordsCount.
            if (r.studiedWords != 0) {
                try {
                    int percentage = calcPercentage(r);
                    percent.setText(percentage + "%");
                } catch (ArithmeticException ex) {
                    ex.printStackTrace();
                    percent.setText("0%");
                }
            } else {
                percent.setText("0%");
            }
            percent.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color_8));
        }
    }

    /**
     * Equals points divided by the words not yet known, truncated toward zero: points 150 with
     * wordsCount 100, knownWords 30 and oldKnownWords 20 give 150 / (50 * 100) * 100 = 3.
     */
    private int calcPercentage(Result r) {
        return Double
                .valueOf(((double) r.points) / (((double) (r.wordsCount - r.knownWords - r.oldKnownWords)) * 100.0) * 100.0)
                .intValue();
    }

    /**
     * Returns before calcPercentage when known words cover wordsCount, so the percentage is
     * computed only with a positive number of remaining words and then compared with purpose.
     */
    private boolean isComplete3(Result r) {
        int val = r.knownWords + r.oldKnownWords;
        if (val >= r.wordsCount) {
            return true;
        }
        else {
            return calcPercentage(r) >= r.purpose;
        }
    }

    @Override
    protected void build(FrameLayout layout) {
        photo = layout.findViewById(R.id.photo);
        progress = layout.findViewById(R.id.progress);
        name = layout.findViewById(R.id.tvName);
        count1 = layout.findViewById(R.id.tvCount);
        percent = layout.findViewById(R.id.tvPercent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_group_result_item;
    }
}
