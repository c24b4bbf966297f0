/*
 * Shows an OldWordsData count plus a bracketed percentage and reports its item type as OLD_WORD
 * through ItemsAndHeaders. Each bind hands the model a callback, so the percentage can be
 * refreshed later without binding again.
 */
package su.priritia.linguacloud.view.words;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.ItemsAndHeaders;
import su.priritia.linguacloud.test.OldWordsData;
import su.priritia.linguacloud.view.CustomListItemView;

public class OldWordsView extends CustomListItemView<OldWordsData> implements ItemsAndHeaders {

    private static final String TAG = "OldWordsView";

    private TextView count;
    private TextView percent;

    public OldWordsView(@NonNull Context context) {
        this(context, null);
    }

    public OldWordsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OldWordsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setData(OldWordsData model) {
        count.setText(String.valueOf(model.count));
        // When needToShowPercent is false, nothing is written to the percent view on bind, so its
        // text stays whatever it held before.
        if (model.needToShowPercent)
            setPercent(model.percent);
        // Overwrites the model's previous listener, so the last view bound to this model is the
        // only one refreshed. The percent is read when exec runs, so an update shows the model's
        // current value regardless of needToShowPercent.
        model.updateListener = new ICommand<Void>() {
            @Override
            public void exec(Void aVoid) {
                setPercent(model.percent);
            }
        };
    }

    private void setPercent(int percent) {
        // Renders the value wrapped as "(n%)"; for example, 7 becomes "(7%)".
        this.percent.setText("(" + percent + "%)");
    }

    @Override
    protected void build(FrameLayout root) {
        count = root.findViewById(R.id.tvOldNewWordsCount);
        percent = root.findViewById(R.id.tvPercent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_old_words;
    }

    @Override
    public Consts.ItemType getItemType() {
        return Consts.ItemType.OLD_WORD;
    }
}
