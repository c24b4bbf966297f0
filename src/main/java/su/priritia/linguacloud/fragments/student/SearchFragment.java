/*
 * Inflates the student search layout and runs the same setup sequence as the other student
 * screens: views, toolbar, listeners, then list. Each of those steps has an empty body, so the
 * screen shows only what the layout itself defines.
 */
package su.priritia.linguacloud.fragments.student;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;

public class SearchFragment extends BaseFragment {

    @Override
    protected Fragments getFragmentType() {
        return Fragments.STUDENT_SEARCH;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_search, container, false);
        setViews(view);
        setToolbar();
        setListeners();
        initList();
        return view;
    }

    private void initList() {

    }

    private void setListeners() {

    }

    private void setToolbar() {

    }

    private void setViews(View view) {

    }
}
