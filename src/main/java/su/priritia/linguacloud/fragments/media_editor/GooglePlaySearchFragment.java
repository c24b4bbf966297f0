/*
 * Fragment that adds nothing to BaseFragment except returning GPLAY_SEARCH as its fragment type.
 */
package su.priritia.linguacloud.fragments.media_editor;

import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;

public class GooglePlaySearchFragment extends BaseFragment {

    @Override
    protected Fragments getFragmentType() {
        return Fragments.GPLAY_SEARCH;
    }


}
