/*
 * Deprecated achievement tab that only inflates the fragment_achievs_tab1 layout and returns it,
 * with no data, listeners or state of its own.
 */
package su.priritia.linguacloud.fragments.tabs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import su.priritia.linguacloud.R;

@Deprecated
public class AchievByListTabFragment extends Fragment {
    public AchievByListTabFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself; the
        // container still supplies layout params.
        final View view = inflater.inflate(R.layout.fragment_achievs_tab1,
                container, false);

        return view;
    }
}
