/*
 * Copies a library word list into a user's group: the library metadata becomes a new local
 * WordList, and the library's links, queries and words are copied under the new id. Once the words
 * are inserted, two things happen. The list is uploaded to the group on a background thread. Its
 * words are also uploaded and its queries, links and list are queued as offline sync requests. A
 * sticky LockEvent is posted as true at the start and as false from the group callback. The list
 * must be committed before its links, queries and words are transformed, because those steps use
 * the new id.
 */
package su.priritia.linguacloud.helper.newlogic

import com.google.gson.Gson

import io.realm.Realm

import org.greenrobot.eventbus.EventBus

import su.priritia.linguacloud.database.DBController
import su.priritia.linguacloud.database.NotMainRealm
import su.priritia.linguacloud.database.model.OfflineRequest
import su.priritia.linguacloud.database.model.WordList
import su.priritia.linguacloud.event.LockEvent
import su.priritia.linguacloud.helper.ListUploader
import su.priritia.linguacloud.helper.Logg
import su.priritia.linguacloud.helper.OfflineQueueManager
import su.priritia.linguacloud.helper.RetrofitMultipart
import su.priritia.linguacloud.helper.Utils
import su.priritia.linguacloud.helper.WordSaver
import su.priritia.linguacloud.helper.WordlistFromSearch
import su.priritia.linguacloud.helper.icommand.ICommand
import su.priritia.linguacloud.helper.utils.tag
import su.priritia.linguacloud.model.ListData
import su.priritia.linguacloud.model.pseudo.PseudoLink
import su.priritia.linguacloud.model.pseudo.PseudoQuery
import su.priritia.linguacloud.network.Api
import su.priritia.linguacloud.network.LambdaObserver
import su.priritia.linguacloud.network.SyncApi

// todo order of arguments doesn't make any sense
class SaveLibWordListAsGroupWordList {

    companion object {

        /**
         * Builds an unsaved WordList from the library metadata; loaded_from_library and copy_of
         * both take ld.listId, so the copy keeps a pointer to its library source, while id, number
         * and updated are filled in testSaveToDB.
         */
        private fun transformFromData(ld: ListData, groupId: Int): WordList {
            return WordList().apply {
                this.group_id = groupId
                this.name = ld.name // название списка
                this.loaded_from_library = ld.listId
                this.title = ld.title
                this.alternative_title = ld.alternativeTitle
                this.subtitle = ld.subtitle
                this.type = ld.type
                this.list_author = ld.listAuthor
                this.list_author_image_url = ld.listAuthorImageUrl
                this.episode_name = ld.episodeName
                this.year_released = ld.yearReleased
                this.season = ld.season
                this.episode = ld.episode
                this.author = ld.author
                this.copy_of = ld.listId
                this.group_title = ld.groupTitle
                this.cover_image_url = ld.coverImageUrl
                this.cover_media_url = ld.coverMediaUrl
                this.cover_media_type = ld.coverMediaType
            }
        }

        /**
         * Posted as sticky, so a subscriber that registers later still receives the latest lock
         * state.
         */
        private fun lock(toLock: Boolean) {
           EventBus.getDefault().postSticky(LockEvent(toLock))
        }

        /**
         * l1 runs right after addToGroup starts its thread, so it does not wait for the group
         * upload; wordsAdded receives the empty flag passed back by AddListToGroupLogic, and l2
         * runs once words are uploaded and requests are queued.
         */
        fun trySave(ld: ListData, groupId: Int, wordsAdded: (Boolean) -> Unit, l1: () -> Unit = {}, l2: () -> Unit = {}, sync: Boolean = true) {
            lock(true)
            val list = transformFromData(ld, groupId)
            // This instance is closed inside testSaveToDB after the commit, so it must not be used
            // afterwards here.
            val realm = Realm.getDefaultInstance()

            // Receives the new local wordlist id once the copied words are inserted.
            val done: (Int) -> Unit = {
                Logg.w(tag(), ">>>>>>>> DONE 1")
                addToGroup(it, groupId) { empty ->
                  lock(false)
                    wordsAdded(empty)
                }
                l1()
            }
            val done2: () -> Unit = {
                Logg.w(tag(), ">>>>>>>> DONE 2")
                l2()
            }
            // Argument order differs from the parameter names: done is the listener and done2 the
            // end listener.
            testSaveToDB(realm, done, ld.listId, list, done2, sync)
        }

        private fun addToGroup(groupListId: Int, groupId: Int, wordsAdded: (Boolean) -> Unit) {
            // Work runs on a new thread so trySave returns at once; every callback below therefore
            // runs off the caller's thread.
            Thread(Runnable {
                val ts = Utils.getTimeStampString()
                ListUploader.getListFromDB2v7ToBigData(
                    groupListId,
                    ts,
                    true,
                    groupId,
                    object : ICommand<Void> {
                        override fun exec(a: Void?) {
                            // Runs after the list upload command fires; asks the server for the id
                            // matching the local list id, then the group's reference is rewritten
                            // with that server id.
                            Api.Request.getServerListIDComp(groupListId)
                                .subscribe(LambdaObserver({
                                    NotMainRealm.updateWordListIDAtGroupWithNewRealm(
                                        groupListId,
                                        it.id
                                    )
                                    // Counted after the id update, from the words already copied
                                    // under the local id.
                                    val wordsCount = NotMainRealm.getWordsCount(groupListId)
                                    AddListToGroupLogic.getWordsAndAddToGroup(
                                        groupId,
                                        groupListId,
                                        wordsCount,
                                        it.id,
                                        wordsAdded
                                    )
                                }, {
                                    // On failure the error is reported and the local list made for
                                    // the group is deleted.
                                    AddListToGroupLogic.handleError(it)
                                    NotMainRealm.deleteWordListWithNewRealm(groupListId)
                                })
                                )
                        }
                    }
                )

            }).start()
        }

        private fun testSaveToDB(
            realm: Realm,
            listener: (Int) -> Unit,
            listId: Int,
            wordList: WordList,
            pListener: () -> Unit,
            sync: Boolean
        ) {
            // The local wordlist id is derived from a unique Realm id through
            // DBController.Incrementer.
            val newId = NotMainRealm.getUniqID(WordList::class.java, realm)
            val wordlistID =
                DBController.Incrementer.getWordlistID(newId)
            // Chain run after the words insert: first the group step via listener, then the upload
            // and queuing step with a fresh timestamp key.
            val l2: () -> Unit = {
                listener(wordlistID)
                val ts = Utils.getTimeStampString()
                getListFromDB2v9(pListener, wordlistID, ts)
            }
            realm.beginTransaction()
            // synchronizing is set only when sync is true; otherwise the field keeps its default.
            if (sync) {
                wordList.synchronizing = true
            }
            wordList.id = wordlistID
            wordList.copy_of = wordList.copy_of
            wordList.number = NotMainRealm.getNumberForWordList(realm)
            wordList.updated = Utils.getTimeStampForWordList()
            realm.copyToRealm(wordList)
            realm.commitTransaction()
            // The passed Realm is closed here; the inserts that follow open their own instances.
            realm.close()
            // The three copies are subscribed to separately; only the words insert is wired to l2,
            // so l2 does not wait on the links or queries inserts.
            WordlistFromSearch.transformLinksComp(listId, wordList.id)
                .subscribe(LambdaObserver(
                    {
                        NotMainRealm.insertLinksWithNewRealm(it)
                    },
                    {
                        AddListToGroupLogic.handleError(it)
                    }
                ))
            WordlistFromSearch.transformQueriesComp(listId, wordList.id)
                .subscribe(LambdaObserver(
                    {
                        NotMainRealm.insertQueriesWithNewRealm(it)
                    },
                    {
                        AddListToGroupLogic.handleError(it)
                    }
                ))
            WordlistFromSearch.transformWords2Comp(listId, wordList.id)
                .subscribe(LambdaObserver(
                    {
                        // l2 is handed to the insert, which drives the rest of the chain from
                        // there.
                        NotMainRealm.insertWordsCustomListener(it, l2)
                    },
                    {
                        AddListToGroupLogic.handleError(it)
                    }
                ))
        }

        /**
         * Shorthand that passes asTeacher false and groupID 0.
         */
        private fun getListFromDB2v9(pListener: () -> Unit, listID: Int, key: String) {
            getListFromDB2v9(pListener, listID, key, false, 0)
        }

        // Uploads the words and queues the list, its queries and links as offline requests
        private fun getListFromDB2v9(
            pseudoEndListener: () -> Unit,
            listID: Int,
            key: String,
            asTeacher: Boolean,
            groupID: Int
        ) {
            // Each read returns copies, so they can be used after the Realm instances behind them
            // are gone.
            val originalWordList =
                NotMainRealm.getWordListCopyWithNewRealm2(listID)
            val words = NotMainRealm.getWordsCopy(listID)
            // Translations are attached to the words before batching, so each batch is uploaded
            // with them.
            ListUploader.addTranslates(words)
            val links = NotMainRealm.getLinksCopy(listID)
            val queries = NotMainRealm.getQueriesCopy(listID)
            // Splits the words into batches; each batch is uploaded separately below, all with the
            // same key.
            val p50Words =
                WordSaver.saveWords50ByWords(words)
            for (i in p50Words.indices) {
                ListUploader.saveWordsComp2(ListUploader.toUpload(p50Words[i]), key)
                    .subscribe(SyncApi.LambdaOfflineSubscriber())
            }
            // The capacity is only a starting size: with 3 links and 2 queries it reserves 10
            // slots, while 6 requests are added (2 queries, 3 links, 1 list).
            val offlineRequests = ArrayList<OfflineRequest>((links.size + queries.size) * 2)

            // Queries are queued first, then links, then the list itself, all with the same
            // timestamp key.
            for (i in queries.indices) {
                val offlineRequest = OfflineRequest()
                offlineRequest.params =
                    Gson().toJson(PseudoQuery(queries[i], key))
                offlineRequest.url =
                    "api/v1/sync/save_query"
                offlineRequests.add(offlineRequest)
            }
            for (i in links.indices) {
                val offlineRequest = OfflineRequest()
                offlineRequest.params =
                    Gson().toJson(PseudoLink(links[i], key))
                offlineRequest.url =
                    "api/v1/sync/save_link"
                offlineRequests.add(offlineRequest)
            }
            // The list request is appended last, after all of its queries and links.
            val offlineRequest = OfflineRequest()
            offlineRequest.url =
                "api/v1/sync/save_list"
            val paramsString =
                RetrofitMultipart.getListMP2(originalWordList, key)
            offlineRequest.params = paramsString
            offlineRequests.add(offlineRequest)
            // All requests are stored in one call; pseudoEndListener then runs without waiting for
            // any server reply.
            OfflineQueueManager.getInstance().saveToDB(offlineRequests)
            pseudoEndListener()
        }
    }
}
