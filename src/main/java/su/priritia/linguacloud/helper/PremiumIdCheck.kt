/*
 * Maps the list and folder maps to a pair: whether id is a key of the list map, and its purchased
 * flag (false when missing).
 */
package su.priritia.linguacloud.helper

import rx.functions.Func1

internal class PremiumIdCheck(
    private val id: Int
): Func1<Pair<Map<Int, Boolean>, Map<Int, Boolean>>, Pair<Boolean,Boolean>> {
    override fun call(t: Pair<Map<Int, Boolean>, Map<Int, Boolean>>): Pair<Boolean, Boolean> {
        return t.first.containsKey(id) to (t.first[id] ?: false)
    }
}
