/*
 * Measures named wall-clock intervals and logs them. start stores the current time under a name,
 * stop closes only the most recently started name, and print logs end minus start for each entry
 * under the uniqName tag.
 */
package su.priritia.linguacloud.helper

import android.util.Log

class DebugTime(private val uniqName : String) {
    private val map = mutableMapOf<String,Pair<Long,Long>>()
    private var lastStart : String? = null

    fun start(name: String) {
        // Until stop closes this entry its end stays 0, so print would report 0 minus the start
        // time.
        map[name] = Pair(System.currentTimeMillis(),0L)
        lastStart = name
    }

    fun stop() {
        lastStart?.let {
            map[it]?.let { pair ->
                 map[it] = Pair(pair.first,System.currentTimeMillis())
            }
        }
    }

    fun print() {

        map.forEach { entry->
            Log.w(">>>> timer >> $uniqName >>", entry.key +" = ${entry.value.second-entry.value.first}" )

        }
    }

    companion object {

        @JvmStatic
        fun printThread(where: String) {
        }
    }
}
