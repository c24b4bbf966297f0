/*
 * Shows one participant of a group championship as a list row. build binds the views from
 * view_group_champ_item. setData then fills in the name, avatar, a VIP badge, the progress bar, a
 * rights-over-total label, the score and a medal for the top three places. The progress bar
 * receives defCount and rightsCount followed by two zeros. setData relies on the fields set in
 * build.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.ChampRes;
import su.priritia.linguacloud.model.UserProfile;

public class GroupsChampItemView extends CustomListItemView<ChampRes> {

    private static final String TAG = GroupsChampItemView.class.getSimpleName();

    private SelectableRoundedImageView avatar;
    private TextView name, count, target;
    private ImageView vipStatus, place;

    /**
     * Medal drawables for places 1, 2 and 3; setMedal hides the image for any other place.
     */
    private static final int FIRST_PLACE = R.drawable.medal_gold;
    private static final int SECOND_PLACE = R.drawable.medal_silver;
    private static final int THIRD_PLACE = R.drawable.medal_bronze;
    private QuadProgressView progress;

    public GroupsChampItemView(@NonNull Context context) {
        this(context, null);
    }

    public GroupsChampItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupsChampItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void build(FrameLayout layout) {
        avatar = layout.findViewById(R.id.photo);
        place = layout.findViewById(R.id.ivPlace);
        progress = layout.findViewById(R.id.progress2);
        name = layout.findViewById(R.id.tvName);
        target = layout.findViewById(R.id.tvTarget);
        count = layout.findViewById(R.id.tvCount);
        vipStatus = layout.findViewById(R.id.ivVipStatus);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_group_champ_item;
    }

    @Override
    public void setData(ChampRes data) {
        name.setText(data.user.name);
        setVipStatus(data.user);
        Utils.loadImage(getContext(), data.user.userpic, avatar, R.drawable.no_avatar_small);
        progress.setData(data.defCount, data.rightsCount, 0, 0);
        setTarget(data.rightsCount, data.defCount);
        count.setText(String.valueOf(data.score));
        setPlaces(data);
    }

    private void setPlaces(ChampRes res) {
        setMedal(res.champPlace);
    }

    /**
     * expDate is multiplied by 1000 to compare it with the millisecond clock, so it is read as
     * seconds; expDate 1000 becomes 1,000,000 ms. The badge shows only while that moment is still
     * ahead, and the 1000L keeps the product in long range.
     */
    private void setVipStatus(UserProfile user) {
        vipStatus.setVisibility(user.expDate * 1000L > System.currentTimeMillis() ? VISIBLE : GONE);
    }

    /**
     * Visibility is reset to VISIBLE first because an earlier call with a place outside 1..3 may
     * have hidden this image view; places 0, negative or above 3 end hidden.
     */
    private void setMedal(int champPlace) {
        place.setVisibility(VISIBLE);
        switch (champPlace) {
            case 1:
                place.setImageResource(FIRST_PLACE);
                break;
            case 2:
                place.setImageResource(SECOND_PLACE);
                break;
            case 3:
                place.setImageResource(THIRD_PLACE);
                break;
            default:
                place.setVisibility(GONE);
                break;
        }
    }

    /**
     * Formats rights over total, so 7 and 10 give 7/10.
     */
    private void setTarget(int rightsCount, int defCount) {
        target.setText(rightsCount + "/" + defCount);
    }
}
