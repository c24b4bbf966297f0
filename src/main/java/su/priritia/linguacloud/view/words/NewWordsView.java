/*
 * Shows a NewWordsData count and an optional percentage in brackets, and tags itself as a NEW_WORD
 * item through ItemsAndHeaders. Binding installs a callback on the model, so the model can later
 * push a fresh percentage into this view without a full rebind.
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
import su.priritia.linguacloud.test.NewWordsData;
import su.priritia.linguacloud.view.CustomListItemView;

public class NewWordsView extends CustomListItemView<NewWordsData> implements ItemsAndHeaders {

    private static final String TAG = "NewWordsView";

    private TextView count;
    private TextView percent;

    public NewWordsView(@NonNull Context context) {
        this(context, null);
    }

    public NewWordsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewWordsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setData(NewWordsData model) {
        count.setText(String.valueOf(model.count));
        // The percentage is written at bind time only when the model asks for it; otherwise the
        // text view keeps what the layout or an earlier bind left there.
        if (model.needToShowPercent)
            setPercent(model.percent);
        // Replaces any earlier listener on the model, so only the most recently bound view gets
        // updates. The callback reads model.percent when it runs, not when it is created, so it
        // always shows the latest value. It does this even if needToShowPercent is false.
        model.updateListener = new ICommand<Void>() {
            @Override
            public void exec(Void aVoid) {
                setPercent(model.percent);
            }
        };
    }

    private void setPercent(int percent) {
        // Formats as brackets around the number and a percent sign; for example, 42 becomes
        // "(42%)".
        this.percent.setText("(" + percent + "%)");
    }

    @Override
    protected void build(FrameLayout root) {
        count = root.findViewById(R.id.tvOldNewWordsCount);
        percent = root.findViewById(R.id.tvPercent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_new_word;
    }

    @Override
    public Consts.ItemType getItemType() {
        return Consts.ItemType.NEW_WORD;
    }
}
