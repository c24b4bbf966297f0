/*
 * Shows the Google query and link held in the shared MediaLinkHelper2 and lets the user open that
 * search outside the app. onCreate reads the link type from the arguments, and setViews then uses
 * it as the view's title. setFromDB fills in only the stored values that are not null, and the
 * check button opens a view intent for a Google query built from the helper's query title.
 */
package su.priritia.linguacloud.fragments.media_editor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.MediaLinkHelper2;
import su.priritia.linguacloud.view.LinkToGoogle;
import su.priritia.linguacloud.view.LinkToView;
import su.priritia.linguacloud.view.ToolbarView;

public class LinkToGoogleFragment extends BaseFragment {
    private static final String TAG = "LinkToGoogleFragment";

    /**
     * Taken from Controller when the fragment object is built, before onCreate runs.
     */
    private MediaLinkHelper2 meh = Controller.getInstance().getMeHelper();
    private LinkToGoogle ltg;
    private Consts.MELink type;
    private ToolbarView toolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set here, because setViews calls type.getN() and fails if the argument is
        // missing.
        type = (Consts.MELink) getArguments().getSerializable("LINK_TYPE");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.LINK_TO_GOOGLE;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_link_to_google, container, false);
        setViews(view);
        setToolbar();
        setFromDB();
        setListeners();
        return view;
    }

    private void setFromDB() {
        if (meh.getqGoogle() != null)
            ltg.setQuery(meh.getqGoogle());
        if (meh.getlGoogle() != null)
            ltg.setLink(meh.getlGoogle());
    }

    private void setListeners() {
        ltg.setCheckListener(new LinkToView.CheckListener() {
            @Override
            public void check() {
                // The helper is fetched from Controller again here, not through meh, and its query
                // title is read at tap time.
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MediaLinkHelper2.getQueryTo("Google", Controller.getInstance().getMeHelper().getQueryTitle()))));
            }
        });
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_links_to_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    private void setViews(View view) {
        ltg = (LinkToGoogle) view.findViewById(R.id.linkToGoogle);
        ltg.setTitle(type.getN());
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
    }
}
