/*
 * Renders a Champ row showing its numbered title and either its formatted expiry date or a
 * calendar placeholder when no date is set.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.Champ;

public class ChampsDatesItemView extends CustomListItemView<Champ> {

    private static final String TAG = "ChampsDatesItemView";
    private TextView name;
    private TextView date;
    private FrameLayout calendar;
    private LinearLayout llDate;


    public ChampsDatesItemView(@NonNull Context context) {
        this(context, null);
    }

    public ChampsDatesItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChampsDatesItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();
    }

    @Override
    public void setData(Champ item) {
        setName(item);
        setDate(item);
    }

    private void setDate(Champ item) {
        // expDate is in seconds; no date set shows the calendar icon instead
        if (item.expDate != 0) {
            // The 1000L literal makes the multiplication long, so a seconds value of 90 becomes
            // 90000 milliseconds with no int overflow for large timestamps.
            long millis = item.expDate * 1000L;
            date.setText(Utils.convertToCreateChamp(millis));
            // Each branch shows one view and hides the other.
            date.setVisibility(VISIBLE);
            calendar.setVisibility(GONE);
        } else {
            calendar.setVisibility(VISIBLE);
            date.setVisibility(GONE);
        }
    }

    /**
     * Builds the same fixed-prefix title as ChampListItemView, so pos 2 ends the text with 2.
     */
    private void setName(Champ item) {
        int pos = item.pos;
        name.setText("Чемпионат № " + pos);
    }

    /**
     * Binds the views that setData writes to; it must run before any setData call.
     */
    @Override
    protected void build(FrameLayout view) {
        name = view.findViewById(R.id.tvChampName);
        date = view.findViewById(R.id.tvChampDate);
        calendar = view.findViewById(R.id.frameCalendar);
        llDate = view.findViewById(R.id.llDate);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_champs_date;
    }
}
