/*
 * Deprecated yearly achievement tab that inflates a layout with thirteen AchievementView widgets,
 * a total and one for each month. onCreateView binds them in setViews and then fills them in
 * setTestData. Every widget gets the same progress figures and count, all derived from one
 * constant, and only its title string differs. No state is kept beyond the view references.
 */
package su.priritia.linguacloud.fragments.tabs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.view.AchievementView;

@Deprecated
public class AchievsByYearTabFragment extends Fragment {
    /**
     * Base figure for every number setTestData shows: 12320 itself, 9856 and 6160.
     */
    private static final int TEST_COUNT = 12320;

    /**
     * Thirteen view references: the total plus one for each month. They are null until setViews
     * runs.
     */
    private AchievementView
            total,
            january,
            february,
            march,
            april,
            may,
            june,
            july,
            august,
            september,
            october,
            november,
            december;

    public AchievsByYearTabFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_achievs_tab3,
                container, false);

        // Order matters: setTestData dereferences the fields that setViews assigns, so swapping
        // these calls would throw a NullPointerException.
        setViews(view);
        setTestData();

        return view;
    }

    /**
     * Each field is looked up by its own ID in the inflated layout; an ID missing from the layout
     * would leave that field null.
     */
    private void setViews(View view) {
        total = (AchievementView) view.findViewById(R.id.avTotal);
        january = (AchievementView) view.findViewById(R.id.avJanuary);
        february = (AchievementView) view.findViewById(R.id.avFebruary);
        march = (AchievementView) view.findViewById(R.id.avMarch);
        april = (AchievementView) view.findViewById(R.id.avApril);
        may = (AchievementView) view.findViewById(R.id.avMay);
        june = (AchievementView) view.findViewById(R.id.avJune);
        july = (AchievementView) view.findViewById(R.id.avJuly);
        august = (AchievementView) view.findViewById(R.id.avAugust);
        september = (AchievementView) view.findViewById(R.id.avSeptember);
        october = (AchievementView) view.findViewById(R.id.avOctober);
        november = (AchievementView) view.findViewById(R.id.avNovember);
        december = (AchievementView) view.findViewById(R.id.avDecember);
    }

    private void setTestData() {
        // The integer math runs left to right: 12320/10 = 1232, times 8 = 9856, and 12320/2 =
        // 6160, so every view gets (12320, 9856, 6160). Dividing before multiplying truncates when
        // the base is not a multiple of 10; for example 12325 would give 9856, not 9860.
        total.setProgressTotal(TEST_COUNT,TEST_COUNT/10*8, TEST_COUNT/2);
        january.setProgressTotal(TEST_COUNT,TEST_COUNT/10*8, TEST_COUNT/2);
        february.setProgressTotal(TEST_COUNT,TEST_COUNT/10*8, TEST_COUNT/2);
        march.setProgressTotal(TEST_COUNT,TEST_COUNT/10*8, TEST_COUNT/2);
        april.setProgressTotal(TEST_COUNT,TEST_COUNT/10*8, TEST_COUNT/2);
        may.setProgressTotal(TEST_COUNT,TEST_COUNT/10*8, TEST_COUNT/2);
        june.setProgressTotal(TEST_COUNT,TEST_COUNT/10*8, TEST_COUNT/2);
        july.setProgressTotal(TEST_COUNT,TEST_COUNT/10*8, TEST_COUNT/2);
        august.setProgressTotal(TEST_COUNT,TEST_COUNT/10*8, TEST_COUNT/2);
        september.setProgressTotal(TEST_COUNT,TEST_COUNT/10*8, TEST_COUNT/2);
        october.setProgressTotal(TEST_COUNT,TEST_COUNT/10*8, TEST_COUNT/2);
        november.setProgressTotal(TEST_COUNT,TEST_COUNT/10*8, TEST_COUNT/2);
        december.setProgressTotal(TEST_COUNT,TEST_COUNT/10*8, TEST_COUNT/2);

        // Titles come from string resources, one for each widget, so they follow the device
        // locale.
        total.setTitleText(R.string.achievs_total);
        january.setTitleText(R.string.achievs_jan);
        february.setTitleText(R.string.achievs_feb);
        march.setTitleText(R.string.achievs_mar);
        april.setTitleText(R.string.achievs_apr);
        may.setTitleText(R.string.achievs_may);
        june.setTitleText(R.string.achievs_jun);
        july.setTitleText(R.string.achievs_jul);
        august.setTitleText(R.string.achievs_aug);
        september.setTitleText(R.string.achievs_sep);
        october.setTitleText(R.string.achievs_oct);
        november.setTitleText(R.string.achievs_nov);
        december.setTitleText(R.string.achievs_dec);

        // Every widget, the total included, shows the same count of 12320.
        total.setCountText(TEST_COUNT);
        january.setCountText(TEST_COUNT);
        february.setCountText(TEST_COUNT);
        march.setCountText(TEST_COUNT);
        april.setCountText(TEST_COUNT);
        may.setCountText(TEST_COUNT);
        june.setCountText(TEST_COUNT);
        july.setCountText(TEST_COUNT);
        august.setCountText(TEST_COUNT);
        september.setCountText(TEST_COUNT);
        october.setCountText(TEST_COUNT);
        november.setCountText(TEST_COUNT);
        december.setCountText(TEST_COUNT);
    }
}
