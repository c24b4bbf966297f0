/*
 * Lays out up to six answer cards for a translation choice and reports which CoupleTranslate the
 * user tapped. build caches the six cards and setData fills them in list order. Each card's click
 * handler forwards its own couple to the listener held in itemClickListener.
 */
package su.priritia.linguacloud.view.game;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.couple.CoupleTranslate;
import su.priritia.linguacloud.view.CustomView;

public class SelectTranslateView extends CustomView {


    private CoupleItemView card1, card2, card3, card4, card5, card6;
    private ICommand<CoupleTranslate> itemClickListener;

    public SelectTranslateView(@NonNull Context context) {
        this(context, null);
    }

    public SelectTranslateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectTranslateView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void build(FrameLayout root) {
        card1 = root.findViewById(R.id.card1);
        card2 = root.findViewById(R.id.card2);
        card3 = root.findViewById(R.id.card3);
        card4 = root.findViewById(R.id.card4);
        card5 = root.findViewById(R.id.card5);
        card6 = root.findViewById(R.id.card6);

    }

    /**
     * Items fill the cards by index through getCard. The loop stops at index 6, so extra couples
     * are ignored. With fewer than six couples, the remaining cards keep their earlier data and
     * handlers, and an empty list changes nothing.
     */
    public void setData(List<CoupleTranslate> aCouples) {
        for (int i = 0; i < aCouples.size(); i++) {
            CoupleItemView card = getCard(i);
            if (card == null)
                return;

            CoupleTranslate couple = aCouples.get(i);
            card.setData(couple);
            card.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so setItemClickListener may be called
                    // before or after setData; with no listener set, taps are ignored.
                    if (itemClickListener != null) {
                        itemClickListener.exec(couple);
                    }
                }
            });

        }
    }


    @Nullable
    private CoupleItemView getCard(int i) {
        switch (i) {
            case 0:
                return card1;
            case 1:
                return card2;
            case 2:
                return card3;
            case 3:
                return card4;
            case 4:
                return card5;
            case 5:
                return card6;
            default:
                return null;

        }
    }

    public void setItemClickListener(ICommand<CoupleTranslate> aItemClickListener) {
        itemClickListener = aItemClickListener;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_select_translate;
    }
}
