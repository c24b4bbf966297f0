/*
 * List row for one subscription option. setData picks a background and the profit label's
 * visibility from isProfit, then builds a title from the per-month price and the plan's period
 * text, and a payment line from the one-time payment and the plan's payment-time text.
 * SUBSCRIPTION_30 is treated differently in both: its title puts the period before the price, and
 * its payment line shows only the payment-time text. Listeners given to setOnClickListener go to
 * an inner clickable frame, not to the row itself.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.SubscribeModel;

public class PremiumSubscriptionView extends CustomListItemView<SubscribeModel> {

    private static final String TAG = "PremiumSubscriptionView";

    private TextView title;
    private TextView oneTimePayment;
    private TextView profit;
    private FrameLayout frameClickable;
    private LinearLayout backg;

    /**
     * Pairs each profit state with the background drawable the row uses in that state.
     */
    private enum ProfitState {
        PROFIT(R.drawable.shape_premium_sub_profit_backg),
        NON(R.drawable.shape_premium_sub_backg);

        @DrawableRes
        private int backgShape;

        ProfitState(int backgShape) {
            this.backgShape = backgShape;
        }
    }

    public PremiumSubscriptionView(@NonNull Context context) {
        this(context, null);
    }

    public PremiumSubscriptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PremiumSubscriptionView(
            @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();
    }

    private void updateState(ProfitState profitState) {
        backg.setBackground(getResources().getDrawable(profitState.backgShape));
        // The profit label is shown only in the PROFIT state; NON removes it from layout with
        // GONE.
        profit.setVisibility(profitState == ProfitState.PROFIT ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setData(SubscribeModel subscribe) {

        updateState(subscribe.isProfit() ? ProfitState.PROFIT : ProfitState.NON);

        // The flag is true for every plan except SUBSCRIPTION_30, so those plans show the price
        // first and SUBSCRIPTION_30 shows the period first.
        setTitleText(
                subscribe.getPerMonth(),
                subscribe.getSubscription()
                        .getPerMonth(),
                subscribe.getSubscription() != Consts.Subscription.SUBSCRIPTION_30
        );

        // This flag is the reverse of the title's: true only for SUBSCRIPTION_30, whose payment
        // line then shows the payment-time text with no amount.
        setOneTimePayment(
                subscribe.getOneTimePayment(),
                subscribe.getSubscription()
                        .getPaymentTime(),
                subscribe.getSubscription() ==
                        Consts.Subscription.SUBSCRIPTION_30
        );
    }

    private void setOneTimePayment(int oneTimePayment, String paymentTime,
            boolean formString) {
        if (formString) {
            this.oneTimePayment.setText(paymentTime);
        } else {
            String rub = Utils.withRUB(getContext());
            // The amount and the currency suffix from Utils.withRUB are joined with no space
            // between them, and a single space separates them from paymentTime.
            this.oneTimePayment.setText(oneTimePayment + rub + " " + paymentTime);
        }
    }

    private void setTitleText(Number price, String period, boolean reversPriceAndPeriod) {
        StringBuilder sb = new StringBuilder();
        StringBuilder priceBuilder = new StringBuilder();
        StringBuilder periodBuilder = new StringBuilder();

        // The price goes through doubleValue, so Integer and Double prices share one format, the
        // one returned by Utils.getDecimalFormatWithDot; a space then separates it from the
        // currency suffix.
        priceBuilder.append(Utils.getDecimalFormatWithDot().format(price.doubleValue()));
        priceBuilder.append(" ");
        priceBuilder.append(Utils.withRUB(getContext()));

        periodBuilder.append(period);

        // With the flag true the result is price, space, period; with it false it is period,
        // space, price.
        if (reversPriceAndPeriod) {
            sb.append(priceBuilder.toString());
            sb.append(" ");
            sb.append(periodBuilder.toString());
        } else {
            sb.append(periodBuilder.toString());
            sb.append(" ");
            sb.append(priceBuilder.toString());
        }

        title.setText(sb.toString());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_premium_subscription;
    }

    @Override
    protected void build(FrameLayout v) {
        backg = v.findViewById(R.id.vBackg);
        profit = v.findViewById(R.id.tvPremProfit);
        title = v.findViewById(R.id.tvPremTitle);
        oneTimePayment = v.findViewById(R.id.tvPremOneTimePayment);
        frameClickable = v.findViewById(R.id.frameClickable);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        frameClickable.setOnClickListener(l);
    }
}
