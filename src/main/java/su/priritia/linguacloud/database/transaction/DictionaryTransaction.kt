/*
 * Marks dictionary entries as known for a user and queues them for server sync, and fetches or
 * creates single entries in the realm. myDictionarySetIKnowIds walks word ids to their
 * translations, builds one MyDictionary per word and translation pair through
 * getMyDictionaryOrCreate, upserts them all in one call and then hands the same list to
 * saveMyDictToQueue. An entry is identified by the triple user_id, word and translate; new entries
 * get an id derived from NotMainRealm.getUniqID_1M and a creation date. Entries returned here are
 * detached copies, so changes to them reach the database only when they are written back.
 */
package su.priritia.linguacloud.database.transaction

import com.google.gson.Gson
import io.realm.Realm
import io.realm.kotlin.where
import rx.Observable
import su.priritia.linguacloud.database.DBController
import su.priritia.linguacloud.database.NotMainRealm
import su.priritia.linguacloud.database.model.MyDictionary
import su.priritia.linguacloud.database.model.OfflineRequest
import su.priritia.linguacloud.database.model.Translate
import su.priritia.linguacloud.database.model.Word
import su.priritia.linguacloud.helper.OfflineQueueManager
import su.priritia.linguacloud.helper.Utils
import su.priritia.linguacloud.model.pseudo.PseudoDict

class DictionaryTransaction : Transaction() {

    companion object {

        @JvmStatic
        fun myDictionarySetIKnowIds(ids: List<Int>, userId: Int): Observable<Unit> {
            return workUnitAsync { realm ->
                val sorted = ArrayList<MyDictionary>(ids.size * 3)
                // Ids with no matching Word, or words with no Translate rows, add nothing, so an
                // empty or unmatched id list stores and queues nothing. A duplicate id adds the
                // same pairs twice.
                ids.forEach {
                    val word = it.toInt()
                    val dbWord = realm.where<Word>().equalTo("id", word).findFirst()
                    val dbTrs = ArrayList<Translate>()
                    if (dbWord != null) {
                        dbTrs.addAll(realm.where<Translate>().equalTo("word_id", dbWord.id).findAll())
                        // Every translation gets its own entry; for example, one word with two
                        // translations gives two entries, both set known with the score reset to
                        // 0.
                        dbTrs.forEach { wtr ->
                            val myDict = getMyDictionaryOrCreate(dbWord.word, wtr.title, userId, realm)
                            myDict.known = 1
                            myDict.score = 0
                            sorted.add(myDict)
                        }
                    }
                }
                // Writing happens once, after the loop, and the queue is filled afterwards with
                // the same realm, so requests are only made for entries that were just stored.
                realm.copyToRealmOrUpdate(sorted)
                saveMyDictToQueue(sorted, realm)
            }
        }

        @JvmStatic
        private fun saveMyDictToQueue(mdList: List<MyDictionary>, realm: Realm) {
            val queueList = ArrayList<OfflineRequest>()
            // One timestamp is taken for the whole batch, so every queued request carries the same
            // time.
            val time = Utils.getTimeStampString()
            mdList.forEach {
                val offRequest = OfflineRequest()
                // Each request's params are the JSON of a PseudoDict built from the entry and that
                // shared time, marked as a dictionary request for the save_dict endpoint.
                offRequest.setParams(Gson().toJson(PseudoDict(it, time)))
                offRequest.setUrl("api/v1/sync/save_dict")
                offRequest.setDict(true)
                queueList += offRequest
            }
            OfflineQueueManager.getInstance().saveToDB(queueList, realm)
        }

        @JvmStatic
        fun getMyDictionary(word: String, translate: String, userId: Int): Observable<MyDictionary> {
            return workReturnAsync { realm ->
                val myDict = realm.where<MyDictionary>()
                        .equalTo("user_id", userId)
                        .equalTo("word", word)
                        .equalTo("translate", translate).findFirst()
                if (myDict == null) {
                    val dictionary = MyDictionary()
                    val uniqId = NotMainRealm.getUniqID_1M(dictionary, realm)
                    dictionary.creation_date = Utils.getTimeMyDictionary()
                    dictionary.id = DBController.Incrementer.getMyDictionaryID(uniqId)
                    dictionary.word = word
                    dictionary.user_id = userId
                    dictionary.translate = translate
                    // Only a newly created entry is stored; the unmanaged object is returned
                    realm.copyToRealmOrUpdate(dictionary)
                    return@workReturnAsync dictionary
                }
                // An existing entry is returned as a detached copy, so edits made by the caller do
                // not change the stored row.
                return@workReturnAsync realm.copyFromRealm(myDict)
            }
        }

        @JvmStatic
        private fun getMyDictionaryOrCreate(word: String, translate: String, userId: Int, realm: Realm): MyDictionary {
            val myDict = realm.where<MyDictionary>()
                    .equalTo("user_id", userId)
                    .equalTo("word", word)
                    .equalTo("translate", translate).findFirst()
            if (myDict == null) {
                val dictionary = MyDictionary()
                val uniqId = NotMainRealm.getUniqID_1M(dictionary, realm)
                dictionary.creation_date = Utils.getTimeMyDictionary()
                dictionary.id = DBController.Incrementer.getMyDictionaryID(uniqId)
                dictionary.word = word
                dictionary.user_id = userId
                dictionary.translate = translate
                return dictionary
            }
            val copy = realm.copyFromRealm(myDict)
            return copy
        }
    }
}
