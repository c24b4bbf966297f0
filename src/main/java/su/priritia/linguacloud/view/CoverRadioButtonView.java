/*
 * Renders one selectable search result as a list row. It shows the cover image through
 * Utils.loadImage, uses the result's source text as the title, and sets a radio button from the
 * item's checked flag. CustomView inflates the layout and calls build before this class's
 * constructor body runs, so the child fields are already set when setMatchWrap or setData is
 * called.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.SearchResult;

public class CoverRadioButtonView extends CustomListItemView<CheckableItem<SearchResult>> {
    private static final String TAG = CoverRadioButtonView.class.getSimpleName();

    private RadioButton radioButton;
    private TextView title;
    private SelectableRoundedImageView image;

    public CoverRadioButtonView(@NonNull Context context) {
        this(context, null);
    }

    public CoverRadioButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors both chain here, so every instance gets match-parent
     * width and wrap-content height.
     */
    public CoverRadioButtonView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_cover_radio_view;
    }

    @Override
    protected void build(FrameLayout layout) {
        radioButton = (RadioButton) layout.findViewById(R.id.rbCoverChoose);
        title = (TextView) layout.findViewById(R.id.tvNameME);
        image = (SelectableRoundedImageView) layout.findViewById(R.id.ivCoverME);
    }

    @Override
    public void setData(CheckableItem<SearchResult> selectResult) {
        // Both the image and the title read from getItem(), so an item holding null throws here;
        // R.drawable.no_cover_default is handed to Utils.loadImage together with the image value.
        Utils.loadImage(getContext(), selectResult.getItem().image, image, R.drawable.no_cover_default);
        title.setText(selectResult.getItem().source);

        // The radio button is set in both branches, so reusing this view for another item always
        // overwrites the earlier checked state.
        if (selectResult.isChecked()) {
            radioButton.setChecked(true);
        } else {
            radioButton.setChecked(false);
        }
    }
}
