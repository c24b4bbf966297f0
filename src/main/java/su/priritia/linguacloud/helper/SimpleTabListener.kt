/*
 * Adapts TabLayout's three tab callbacks to replaceable lambdas, so callers pass only the
 * selection handler and optionally the other two.
 */
package su.priritia.linguacloud.helper

import android.support.design.widget.TabLayout

open class SimpleTabListener @JvmOverloads constructor(
        var selected: (TabLayout.Tab?) -> Unit,
        var reselected: (TabLayout.Tab?) -> Unit = {},
        var unselected: (TabLayout.Tab?) -> Unit = {}
): TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: TabLayout.Tab?) = reselected(tab)
    override fun onTabUnselected(tab: TabLayout.Tab?) = unselected(tab)
    override fun onTabSelected(tab: TabLayout.Tab?) = selected(tab)
}

/**
 * SimpleTabListener for Java callers that override onTabSelected instead of passing a lambda.
 */
abstract class SimpleTabSelectedListener : SimpleTabListener({})
