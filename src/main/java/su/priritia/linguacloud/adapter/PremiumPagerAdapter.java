/*
 * Shows a three-page premium screen in a ViewPager, inflating each page from the layout held by
 * the matching PremiumEnum constant. Page 0 hosts a RecyclerView backed by one PremiumSubAdapter,
 * which the constructor creates and fills with a loading row until setSubData replaces it. Page 1
 * routes three icon clicks, and page 2 one button click, to the PremiumListener. Clicks on
 * subscription rows go to the separate sub listener. Both listeners are read at click time, so
 * they may be set before or after the pages are built.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.model.SubscribeModel;

public class PremiumPagerAdapter extends PagerAdapter {

    private Context context;
    private PremiumSubAdapter subAdapter;
    private RecyclerView rv;
    private ICommand<SubscribeModel> subListener;

    private View buttonFB;
    private ImageView ivVK, ivFB, ivTW;

    private PremiumListener premiumListener;

    public PremiumPagerAdapter(Context context) {
        this.context = context;

        // The sub adapter is created once and outlives page 0, so data passed to setSubData before
        // the page is inflated still appears once the RecyclerView attaches.
        subAdapter = new PremiumSubAdapter();
        // Until setSubData runs, the list holds only this loading row.
        subAdapter.addLoading();
    }

    @Override
    public int getCount() {
        // The page count follows the enum, so position i always maps to PremiumEnum.values()[i].
        return PremiumEnum.values().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The key returned by instantiateItem is the inflated layout itself, so identity
        // comparison is enough.
        return view == o;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PremiumEnum pe = PremiumEnum.values()[position];
        // Inflating with attachToRoot false and then calling addView gives the page layout params
        // from the container without attaching it twice.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(pe.getLayout(), container, false);
        container.addView(layout);

        // The lookups search the whole container rather than only the new layout, and the case
        // numbers must stay in step with the enum order.
        setViews(container, position);

        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the layout that instantiateItem returned, so the cast holds.
        container.removeView((View) object);
    }

    private void setViews(ViewGroup view, int position) {
        switch (position) {
            case 0:
                rv = view.findViewById(R.id.rvPremium);
                rv.setLayoutManager(new LinearLayoutManager(context));
                rv.setAdapter(subAdapter);

                setListeners0();
                break;

            case 1:
                ivVK = view.findViewById(R.id.ivIconVk);
                ivFB = view.findViewById(R.id.ivIconFB);
                ivTW = view.findViewById(R.id.ivIconTW);

                setListeners1();
                break;

            case 2:
                buttonFB = view.findViewById(R.id.viewButtonFB);

                setListeners2();
                break;
        }
    }

    public void setPremiumListener(PremiumListener premiumListener) {
        this.premiumListener = premiumListener;
    }

    private void setListeners0() {
        // Only PREMIUM_SUB rows are forwarded, and the cast relies on those rows being
        // SubscribeModel instances; loading and description rows ignore clicks.
        subAdapter.setItemClickListener(new ICommand<ListsAndFoldersItem>() {
            @Override
            public void exec(ListsAndFoldersItem i) {
                if (i.getItemType() == Consts.ItemType.PREMIUM_SUB.getT()) {
                    if (subListener != null) {
                        subListener.exec((SubscribeModel) i);
                    }
                }
            }
        });
    }

    private void setListeners1() {
        ivVK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (premiumListener != null) {
                    premiumListener.onVK();
                }
            }
        });

        ivFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (premiumListener != null) {
                    premiumListener.onFB();
                }
            }
        });

        ivTW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (premiumListener != null) {
                    premiumListener.onTW();
                }
            }
        });
    }

    private void setListeners2() {
        buttonFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (premiumListener != null) {
                    premiumListener.inviteFB();
                }
            }
        });
    }

    public void setSubListener(ICommand<SubscribeModel> subListener) {
        this.subListener = subListener;
    }

    /**
     * Clearing first also removes the loading row. An empty list therefore leaves the subscription
     * list blank.
     */
    public void setSubData(List<ListsAndFoldersItem> data) {
        subAdapter.clear();
        subAdapter.addDataWithNotify(data);
    }

    public interface PremiumListener {
        void onVK();
        void onFB();
        void onTW();

        void inviteFB();
    }

    /**
     * Declaration order sets page order: PREM_1 is page 0, PREM_2 is page 1 and PREM_3 is page 2.
     */
    private enum PremiumEnum {
        PREM_1(R.layout.premium_subscription_1),
        PREM_2(R.layout.premium_subscription_2),
        PREM_3(R.layout.premium_subscription_3);

        @LayoutRes private int layout;

        PremiumEnum(int layout) {
            this.layout = layout;
        }

        public int getLayout() {
            return layout;
        }
    }
}
