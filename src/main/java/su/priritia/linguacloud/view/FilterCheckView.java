/*
 * Shows a one-line summary of the active filters. It reads the filter list from the Controller
 * singleton, keeps the titles of checked entries and shows them comma-joined, or a no-filters
 * string when none is checked. The summary is computed once in build and afterwards only when
 * update is called, so callers must call update after changing filters.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.ListsFilters;

public class FilterCheckView extends CustomView {
    private static final String TAG = FilterCheckView.class.getSimpleName();

    private TextView title;

    public FilterCheckView(@NonNull Context context) {
        this(context, null);
    }

    public FilterCheckView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterCheckView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_filter_check;
    }

    @Override
    protected void build(FrameLayout layout) {
        title = (TextView) layout.findViewById(R.id.tvTitle);
        // Runs during the CustomView constructor, right after title is found, so the summary is
        // filled before the view is returned.
        checkFilters2();
    }

    public void update() {
        checkFilters2();
    }

    private void checkFilters2() {
        List<CheckableItem<ListsFilters>> filters = Controller.getInstance().getFilters();
        List<String> tempFilters = new ArrayList<>();
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).isChecked()) {
                tempFilters.add(filters.get(i).getItem().title);
            }
        }
        // The empty case is handled here because setFiltersName2 trims two characters, and
        // setLength with a negative value would throw on an empty builder.
        if (tempFilters.size() > 0) {
            setFiltersName2(tempFilters);
        } else {
            setTitle(getResources().getString(R.string.no_filters));
        }
    }

    /**
     * Appends each title followed by ", " and then cuts the last separator. For example, [Verbs,
     * Nouns] builds "Verbs, Nouns, " and ends as "Verbs, Nouns". The list needs at least one
     * entry.
     */
    private void setFiltersName2(List<String> filters) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < filters.size(); i++) {
            stringBuilder.append(filters.get(i));
            stringBuilder.append(", ");
        }
        stringBuilder.setLength(stringBuilder.length() - 2);
        setTitle(stringBuilder.toString());
    }

    private void setTitle(String string) {
        title.setText(string);
    }
}
