/*
 * Wraps a Bundle so fragment arguments are written and read under three fixed keys, with the same
 * instance used both ways. Missing values read as the Bundle defaults: 0, null and false.
 */
package su.priritia.linguacloud.helper

import android.os.Bundle

/**
 * Fragment arguments with fixed keys: an id, a text and a flag. Read back through create(arguments).
 */
class ArgsBuilder private constructor(private val bundle: Bundle) {

    val id: Int get() = bundle.getInt(ID_KEY)

    fun getID(): Int = id

    fun ID(id: Int): ArgsBuilder = apply { bundle.putInt(ID_KEY, id) }

    fun text(text: String?): ArgsBuilder = apply { bundle.putString(TEXT_KEY, text) }

    fun text(): String? = bundle.getString(TEXT_KEY)

    fun bool(flag: Boolean): ArgsBuilder = apply { bundle.putBoolean(BOOL_KEY, flag) }

    fun bool(): Boolean = bundle.getBoolean(BOOL_KEY)

    fun bundle(): Bundle = bundle

    companion object {
        private const val ID_KEY = "ARGS_ID"
        private const val TEXT_KEY = "ARGS_TEXT"
        private const val BOOL_KEY = "ARGS_BOOL"

        fun create(): ArgsBuilder = ArgsBuilder(Bundle())

        /**
         * A null bundle, as a fragment without arguments gives, reads as empty instead of failing.
         */
        fun create(bundle: Bundle?): ArgsBuilder = ArgsBuilder(bundle ?: Bundle())
    }
}
