/*
 * Turns TextWatcher into Kotlin lambdas. afterTextChanged passes the Editable to after, and the
 * other two callbacks pass only the text to before and onText, dropping the position arguments.
 * The one-argument constructor leaves those two as no-ops.
 */
package su.priritia.linguacloud.helper

import android.text.Editable
import android.text.TextWatcher

/**
 * after is a public var, so it can be replaced after the watcher is registered; each change calls
 * whatever lambda is assigned at that moment.
 */
open class LambdaTextWatcher(var after: (Editable) -> Unit) : TextWatcher {
    private var before: (CharSequence) -> Unit = { _ -> }
    private var onText: (CharSequence) -> Unit = { _ -> }

    constructor(after: (Editable) -> Unit, before: (CharSequence) -> Unit, onText: (CharSequence) -> Unit)
        : this(after) {
        this.before = before
        this.onText = onText
    }

    override fun afterTextChanged(s: Editable) {
        after.invoke(s)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        before.invoke(s)
    }

    override fun onTextChanged(s: CharSequence, start: Int, i: Int, count: Int) {
        onText.invoke(s)
    }
}

/**
 * LambdaTextWatcher for Java callers that override afterTextChanged instead of passing a lambda.
 */
abstract class SimpleTextWatcher : LambdaTextWatcher({})
