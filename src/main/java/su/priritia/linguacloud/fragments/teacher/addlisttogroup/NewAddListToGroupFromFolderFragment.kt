/*
 * Ties the ADD_LIST_TO_GROUP_FOLDER fragment type to the fragment_add_list_to_group_folder layout
 * through the two NewBaseFragment overrides that supply a screen's identity and its layout.
 */
package su.priritia.linguacloud.fragments.teacher.addlisttogroup

import android.view.View

import su.priritia.linguacloud.R
import su.priritia.linguacloud.fragments.Fragments
import su.priritia.linguacloud.fragments.NewBaseFragment

@Suppress("unused")
@Deprecated("unused")
class NewAddListToGroupFromFolderFragment : NewBaseFragment() {
    override fun getFragmentType(): Fragments {
        return Fragments.ADD_LIST_TO_GROUP_FOLDER
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_add_list_to_group_folder
    }

    override fun onViewCreated(v: View) {
        TODO("not implemented")
    }

}
