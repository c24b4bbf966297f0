/*
 * Keeps the reading position for each wordlist as a JSON list in preferences, converted with Gson.
 * savePosition reads the whole list, updates or appends the entry for the given id, and writes the
 * full list back. findPosition reads the same list and falls back to 0. The two fields are
 * serialized under the keys "1" and "2".
 */
package su.priritia.linguacloud.model

import android.content.Context
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import su.priritia.linguacloud.helper.Preferences

class TextPosition {

    @SerializedName("1")
    var wordlistId: Int? = null

    @SerializedName("2")
    var textPosition: Int? = null

    companion object {

        @JvmStatic
        fun findPosition(context: Context?, worListId: Int): Int {
            // A null context gives position 0 without reading preferences.
            context ?: return 0
            // Takes the first entry with a matching id; a missing entry or a null position gives
            // 0.
            return getPositions(context).find { it.wordlistId == worListId }?.textPosition ?: 0
        }

        @JvmStatic
        fun savePosition(context: Context?, worListId: Int, position: Int) {
            context ?: return
            val positions = getPositions(context)
            var textPosition = positions.find { it.wordlistId == worListId }
            // A new entry is appended only when no entry has this id, so repeated saves for one id
            // update one entry.
            if (textPosition == null) {
                textPosition = TextPosition()
                positions.add(textPosition)
            }
            textPosition.wordlistId = worListId
            textPosition.textPosition = position
            save(context, positions)
        }

        @JvmStatic
        private fun getPositions(context: Context): MutableList<TextPosition> =
            Gson().fromJson<List<TextPosition>>(Preferences.getTextPosition(context), getTypeToken()).toMutableList()

        @JvmStatic
        private fun save(context: Context, textPosition: List<TextPosition>) {
            Preferences.saveTextPosition(context, textPosition)
        }

        @JvmStatic
        fun getTypeToken(): Type {
            // The anonymous subclass keeps the generic list type, so Gson builds TextPosition
            // elements.
            return object : TypeToken<MutableList<TextPosition>>() {
            }.type
        }
    }
}
