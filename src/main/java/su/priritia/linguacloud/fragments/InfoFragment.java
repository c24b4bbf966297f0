/*
 * Backs the info screen: it reports Fragments.INFO as its type and inflates the fragment_info
 * layout. The inflated root is passed to setViews before onCreateView returns it.
 */
package su.priritia.linguacloud.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.view.ToolbarView;

public class InfoFragment extends BaseFragment {

    private final static String TAG = "InfoFragment";

    private TextView tvGamesModes;
    private TextView tvParentControl;
    private TextView tvLists;
    private TextView tvListCreate;
    private TextView tvListMang;
    private TextView tvMediaLinks;
    private TextView tvAbout;
    private ToolbarView toolbar;

    @Override
    protected Fragments getFragmentType() {
        // The type BaseFragment receives for this screen, INFO, which is paired with
        // ChildWithoutButtonBar.
        return Fragments.INFO;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself. Attaching it here as well would add it twice.
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        setViews(view);

        return view;
    }

    private void setViews(View view) {

    }
}
