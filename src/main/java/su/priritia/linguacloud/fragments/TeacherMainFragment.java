/*
 * Shows a teacher main screen whose view is only the clap layout, with no data or listeners.
 */
package su.priritia.linguacloud.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import su.priritia.linguacloud.R;

public class TeacherMainFragment extends BaseFragment {
    @Override
    protected Fragments getFragmentType() {
        return Fragments.TEACHER_MAIN;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the same layout as the student main screen; only the fragment type differs.
        return inflater.inflate(R.layout.clap, container, false);
    }
}
