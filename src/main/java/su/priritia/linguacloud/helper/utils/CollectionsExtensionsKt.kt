/*
 * Picks one element of a list or array with a fresh Random each call.
 */
package su.priritia.linguacloud.helper.utils

import java.util.Random

/**
 * An empty list throws, since nextInt(0) rejects a zero bound.
 */
fun <T> List<T>.randomElement(): T {
    return this[Random().nextInt(this.size)]
}

fun <T> Array<T>.randomElement(): T {
    return this[Random().nextInt(this.size)]
}
