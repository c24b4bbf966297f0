/*
 * Fragment of type COOR_TEST that only inflates the my-groups coordinator layout and returns it.
 * It sets up no views, listeners or data, and it keeps no state of its own.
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

public class CoordinatorTest extends BaseFragment {
    @Override
    protected Fragments getFragmentType() {
        return Fragments.COOR_TEST;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_groups_coordinator, container, false);
        return v;
    }
}
