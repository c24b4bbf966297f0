/*
 * Shows when a subscription expires as a single line of text built from a localized prefix and a
 * formatted date.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.SubscriptionExpire;

public class SubscriptionExpireView extends CustomListItemView<SubscriptionExpire> {

    private static final String TAG = SubscriptionExpireView.class.getSimpleName();
    private TextView expDate;

    public SubscriptionExpireView(@NonNull Context context) {
        this(context, null);
    }

    public SubscriptionExpireView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubscriptionExpireView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_subscription_expire;
    }

    /**
     * Uses only the expiry time from the record.
     */
    @Override
    public void setData(SubscriptionExpire expire) {
        setExpTime(expire.getExpDate());
    }

    /**
     * Joins the expires string and the output of Utils.convertToCreateChamp with one space, so the
     * text reads as prefix, space, then date. The long value is passed to the formatter unchanged.
     */
    private void setExpTime(long expTime) {
        String ss = getResources().getString(R.string.expires);
        String stringExpDate = Utils.convertToCreateChamp(expTime);
        expDate.setText(ss + " " + stringExpDate);
    }

    @Override
    protected void build(FrameLayout layout) {
        expDate = (TextView) layout.findViewById(R.id.tvSubExpDate);
    }
}
