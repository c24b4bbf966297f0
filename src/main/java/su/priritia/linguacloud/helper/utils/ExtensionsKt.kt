/*
 * Small extension helpers: class-name log tags, Gson JSON output and round-trips, random Latin or
 * Cyrillic letters, number formatting, integer percentages, and truncating Unix seconds to the
 * start of the day in the default time zone.
 */
@file:JvmName("ExtensionsKt")

package su.priritia.linguacloud.helper.utils

import android.util.Log
import com.google.gson.Gson
import su.priritia.linguacloud.helper.Utils
import java.util.Calendar
import java.util.Random

fun <T : Any> T.tag(): String {
    return this.javaClass.simpleName
}

fun <T : Any> T.tagFullName(): String {
    return this.javaClass.name
}

/**
 * Returns Log.w's int result rather than the JSON.
 */
fun <T : Any> T.print(): Int {
    return Log.w(tag(), Gson().toJson(this))
}

fun <T : Any> T.asJson(): String {
    return Gson().toJson(this)
}

/**
 * 'a' is 97, so 97 plus 0..25 gives a lowercase a to z, uppercased when randomUppercase holds and
 * a coin flip comes up true.
 */
fun Random.nextChar(randomUppercase: Boolean = true): Char {
    return if (randomUppercase && this.nextBoolean())
        (this.nextInt(26) + 'a'.toInt()).toChar().toUpperCase()
    else
        (this.nextInt(26) + 'a'.toInt()).toChar()

}

fun Random.nextCharRu(randomUppercase: Boolean = true): Char {

    val f = mutableListOf<Char>()
    // The list is rebuilt each call from the code points 'а' to 'я'; 'ё' lies outside that range.
    for (i in ('а'.toInt()..'я'.toInt())) {
        f.add(i.toChar())
    }

    // The letter comes from randomElement's own Random, so this receiver only decides the case.
    val c = f.randomElement()
    return if (randomUppercase && this.nextBoolean()) c.toUpperCase() else c

}

fun <T : Number> T.formatWithSpace(): String {
    return Utils.getDecimalFormatter().format(this)
}

fun <T : Number> T.percentageOf(total: Number): Int {
    // Integer division truncates, so 1 of 3 gives 33; a total of 0 returns 0 instead of dividing
    // by zero.
    return if (total.toInt() != 0) this.toInt() * 100 / total.toInt() else 0
}

fun Int.clearHoursAndMinutes(): Int {
    val c = Calendar.getInstance()
    //millis
    c.timeInMillis = this * 1000L
    //clear time
    c.clear(Calendar.AM_PM)
    c.clear(Calendar.HOUR)
    c.clear(Calendar.HOUR_OF_DAY)
    c.clear(Calendar.MINUTE)
    c.clear(Calendar.SECOND)
    // With all time-of-day fields cleared, the calendar resolves to midnight of that date in the
    // default time zone.
    c.clear(Calendar.MILLISECOND)
    //sec
    return (c.timeInMillis / 1000).toInt()
}

/**
 * Copies by serializing to JSON and parsing as clazz, so only fields Gson can map by name carry
 * over.
 */
fun <T, R> T.reDeserialize(clazz: Class<R>): R {
    val json = Gson().toJson(this)
    return Gson().fromJson(json,clazz)
}
