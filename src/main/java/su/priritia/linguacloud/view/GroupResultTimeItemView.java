/*
 * Binds one Result to a list row: the user's picture, loaded with a fallback avatar drawable; the
 * user's name; a QuadProgressView fed the result's time against its maxTime; and a formatted time
 * text. Fields are found in build during construction, so setData can be called as soon as the
 * view exists, and it can be called again to rebind the row.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.Result;

public class GroupResultTimeItemView extends CustomListItemView<Result> {
    private SelectableRoundedImageView photo;
    private QuadProgressView progress;
    private TextView name;
    private TextView count1;

    public GroupResultTimeItemView(@NonNull Context context) {
        this(context, null);
    }

    public GroupResultTimeItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupResultTimeItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_group_result_item_time;
    }

    @Override
    protected void build(FrameLayout layout) {
        photo = (SelectableRoundedImageView) layout.findViewById(R.id.photo);
        progress = (QuadProgressView) layout.findViewById(R.id.progress);
        name = (TextView) layout.findViewById(R.id.tvName);
        count1 = (TextView) layout.findViewById(R.id.tvCount);
    }

    @Override
    public void setData(Result result) {
        // result.user is read without a check for both the picture and the name, so it must be
        // non-null.
        Utils.loadImage(getContext(), result.user.userpic, photo, R.drawable.no_avatar_small);
        // Passes maxTime and time as the first two values and 0 for the remaining two.
        progress.setData(result.maxTime, result.time, 0, 0);
        name.setText(result.user.name);
        setTime(result);
    }

    private void setTime(Result result) {
        // Multiplying by 1000L makes the product a long, so large times do not overflow int: 90
        // becomes 90000 before Utils.convertToTimeExt formats it.
        count1.setText(Utils.convertToTimeExt(result.time * 1000L));
    }
}
