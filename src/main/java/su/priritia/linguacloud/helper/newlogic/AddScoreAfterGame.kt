/*
 * Applies score changes from a finished game to dictionary entries in one Realm transaction, then
 * reports the changed entries and the distinct words they belong to. The map's keys are Translate
 * ids and its values are score deltas. Entries are saved while the transaction is open. Both
 * listeners are called only after the commit, first with the entries and then with the words.
 */
package su.priritia.linguacloud.helper.newlogic

import io.realm.Realm
import su.priritia.linguacloud.database.DBController
import su.priritia.linguacloud.database.model.MyDictionary
import su.priritia.linguacloud.database.model.Translate
import su.priritia.linguacloud.database.model.Word

class AddScoreAfterGame {
    companion object{
        fun makeMyDictionaries(realm: Realm,
                               map: Map<Int,Int>,
                               mdListener:(List<MyDictionary>)->Unit,
                               wordListener:(List<Word>)->Unit){
            val mydics = mutableListOf<MyDictionary>()
            val words = mutableListOf<Word>()
            realm.beginTransaction()
            // A Translate id with no matching record is skipped, and so is a zero delta, so
            // neither list gets an entry for it.
            map.forEach { (tGiven, i) ->
                val t = realm.where(Translate::class.java).equalTo("id",tGiven).findFirst()
                if(t != null) {
                    val word = realm.where(Word::class.java).equalTo("id", t.word_id).findFirst()
                    val myDic = DBController.getInstance().getMyDictionary(word?.word, t.title)
                    if(i != 0) {
                        myDic.score += i
                        // Crossing 100 marks the entry known; for example, 95 + 10 = 105 sets
                        // known to 1. This code sets known but never clears it, even when the
                        // delta is negative.
                        if (myDic.score >= 100) myDic.known = 1
                        mydics.add(myDic)
                        word?.let { words.add(it) }
                        realm.insertOrUpdate(myDic)
                    }
                }
            }
            realm.commitTransaction()
            mdListener(mydics)
            updateWordsKnowledge(words, wordListener)
        }
        private fun updateWordsKnowledge(words:List<Word>,
                                         wordListener: (List<Word>) -> Unit){
            // Several translations can share one word, so the same Word can arrive more than once.
            // The set keeps the first occurrence of each id, so ids [5, 7, 5] give [5, 7].
            val f = words.filterNotNull()
            val mutSetID = mutableSetOf<Int>()
            val removeDuplicates = mutableListOf<Word>()
            f.forEach {
                if(mutSetID.add(it.id)){
                    removeDuplicates.add(it)
                }
            }
            wordListener(removeDuplicates)
        }
    }
}
