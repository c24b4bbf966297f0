/*
 * Rating row whose five stars each report a fixed rating of 1 to 5 to a single listener when
 * tapped. The star views come from RatingView and must already exist when this constructor runs,
 * because setListeners is called right after super. Clicks made while no listener is set are
 * ignored.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.icommand.ICommand;

public class ListSetRatingView extends RatingView {
    private static final String TAG = "ListSetRatingView";
    private ICommand<Integer> listener;

    public ListSetRatingView(@NonNull Context context) {
        this(context, null);
    }

    public ListSetRatingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListSetRatingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setListeners();
    }

    /**
     * Each star passes its own number, so the listener receives the chosen rating directly rather
     * than an index.
     */
    private void setListeners() {
        star_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.exec(1);
                }
            }
        });

        star_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.exec(2);
                }
            }
        });

        star_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.exec(3);
                }
            }
        });

        star_4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.exec(4);
                }
            }
        });

        star_5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.exec(5);
                }
            }
        });
    }

    /**
     * Replaces any previous listener. Passing null silences the stars without removing their click
     * handlers.
     */
    public void setListener(ICommand<Integer> listener) {
        this.listener = listener;
    }

    /**
     * The layout and the two star drawables below are what make this variant of RatingView differ
     * from others.
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.list_rate;
    }

    @Override
    protected int getStarActive() {
        return R.drawable.ic_rate_star_active;
    }

    @Override
    protected int getStarDefault() {
        return R.drawable.star_default;
    }
}
