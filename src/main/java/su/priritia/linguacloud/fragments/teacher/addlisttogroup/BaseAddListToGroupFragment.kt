/*
 * Declares an abstract NewBaseFragment subtype that adds no members of its own.
 */
package su.priritia.linguacloud.fragments.teacher.addlisttogroup

import su.priritia.linguacloud.fragments.NewBaseFragment

@Suppress("unused")
@Deprecated("unused")
abstract class BaseAddListToGroupFragment : NewBaseFragment() {
}
