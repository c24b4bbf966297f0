/*
 * Checks which words of one list also occur, ignoring case, among the group words returned for
 * that group and list id, and logs each match plus a new/old verdict per word. test opens the
 * default Realm and a copy of the list's words and hands both to checkIsNew4. checkIsNew4 closes
 * the Realm when done, so a caller must not use that Realm afterwards.
 */
package su.priritia.linguacloud.helper.newlogic.test

import android.util.Log
import io.realm.Realm
import su.priritia.linguacloud.database.NotMainRealm
import su.priritia.linguacloud.database.model.Word
import su.priritia.linguacloud.helper.utils.tag

class NewWordTester {
    fun test(groupID: Int, listID: Int) {
        val realm = Realm.getDefaultInstance()
        val words = NotMainRealm.getWordsCopy(listID)
        checkIsNew4(realm, words, groupID, listID)
    }


    fun checkIsNew4(realm: Realm, words: List<Word>,
                    groupID: Int, listID: Int) {

        // Fetched once and then scanned in full for every word, so the work grows with list size
        // times group size.
        val wg = NotMainRealm.getWordsForGroupExcludeCurrentID(groupID, realm, listID)

        Log.w(tag(), "START CHECK gid:" + groupID + " | lid:" + listID)
        words.forEach { w ->
            Log.w(tag(), "---LOOK FOR " + w.word)
            var isNew = true
            // The scan does not stop at the first match, so eq counts every equal group word and
            // can exceed 1.
            var eq = 0
            wg.forEach { wordFromDB ->
                if (wordFromDB.word.toLowerCase()
                        == w.word.toLowerCase()) {
                    Log.w(tag(),
                            "+EQUAL> " + w.word + " - " + wordFromDB.word +
                                    " | wid:" + wordFromDB.id +
                                    " |wlid:" + wordFromDB.list_id + " ")
                    eq++
                    isNew = false
                }
            }

            if (isNew) Log.w(tag(),
                    "RESULT> word " + w.word +
                            " with id:" + w.id + " is new | eqc:" + eq)
            else Log.w(tag(),
                    "RESULT> word " + w.word +
                            " with id:" + w.id + " is old | eqc:" + eq)
        }


        Log.w(tag(), "END CHECK")
        // Closes the Realm it was given, including one passed in by an outside caller.
        realm.close()

    }
}
