/*
 * Compares the word lists attached to the given groups with the server account's lists and the
 * local database, and reports which ones need work. Construction starts the check at once. The
 * account's lists are fetched and grouped by group id, then one request per group is merged, and
 * findDiff sorts each response into two shared accumulators. When every group request completes,
 * the result listener gets the lists found neither on the account nor in the database, and the
 * second listener gets the lists found on the account but missing from the database; any failure
 * goes to the error listener instead.
 */
package su.priritia.linguacloud.helper.newlogic

import kotlin.Pair
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import su.priritia.linguacloud.database.DBController
import su.priritia.linguacloud.database.model.Group
import su.priritia.linguacloud.database.model.WordList
import su.priritia.linguacloud.helper.utils.asJson
import su.priritia.linguacloud.model.Container2
import su.priritia.linguacloud.model.GroupsLists
import su.priritia.linguacloud.network.Api
import su.priritia.linguacloud.network.LambdaObserver

@JvmSuppressWildcards
class CheckStudentsListLogic(private val groupLists: List<Group>) {

    /**
     * Per-group accumulator of list ids absent from both the account and the database; a
     * Container2 holds the group id in obj1 and its list ids in obj2.
     */
    private var toDownloadUpload = mutableListOf<Container2<Int, MutableList<Int>>>()
    private var result : (List<Container2<Int, MutableList<Int>>>) -> Unit = {}
    private var onlyDownload : (List<Container2<Int, MutableList<Int>>>) -> Unit = {}
    /**
     * Same shape, for list ids whose match is on the account but not in the database.
     */
    private var alreadyAtServer = mutableListOf<Container2<Int, MutableList<Int>>>()
    private var onError : (Throwable) -> Unit = {}


    /**
     * The check starts during construction, but the listeners are read only when the async
     * callbacks fire, so setters chained on the new instance are the ones used; the defaults do
     * nothing.
     */
    init {
        go()
    }

    private fun go() {
        log("===== go =====")
        val gwrD = makeObsCheckGroupLists(groupLists.map { it.groupId })
        // The per-group requests are subscribed only after the account lists arrive, so findDiff
        // always has the server sets; this callback runs once per emission of getLists.
        getGroupWithWordlistIdsFromServer { gwi ->
            log("get listGroupIdSetOfWordlistIds from server")

            // mergeDelayError lets every group finish before an error is passed on; if any group
            // fails, onError fires instead of onCompleted, so neither result listener is called.
            // Results are observed on the main thread, so findDiff and the accumulators are
            // touched from one thread.
            Observable.mergeDelayError(gwrD)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(LambdaObserver(
                            onNext = {
                                findDiff(it, gwi)
                            },
                            onError = {
                                log("go error")
                                it.printStackTrace()
                                onError.invoke(it)
                            },
                            onCompleted = {
                                log("go completed")
                                result.invoke(toDownloadUpload)
                                onlyDownload.invoke(alreadyAtServer)
                                log("go: du size = ${toDownloadUpload.size} : ${toDownloadUpload.asJson()}")
                                log("go: aas size = ${alreadyAtServer.size} : ${alreadyAtServer.asJson()}")
                                log("===== end =====")
                            }
                    ))
        }
    }

    fun findDiff(pairGroupIdGroupLists: Pair<Int, GroupsLists>, listGroupIdSetOfWordlistIds: List<Pair<Int, Set<Int>>>) {
        log("ff pgigl id=${pairGroupIdGroupLists.first} size = ${pairGroupIdGroupLists.second.lists?.size}")
        pairGroupIdGroupLists.second.lists?.forEach { l ->
            log("ff l  gid=${l.groupId} | lid=${l.listId}")

            // wordlist ids of the group stored in db
            val fromDb = getGroupWordlistIdsFromDb(l.groupId)
            // wordlist ids of the group on the server account
            val fromServerAcc = listGroupIdSetOfWordlistIds.firstOrNull { it.first == l.groupId }

            log("ff fromDb size =${fromDb.size} | allDb ids=${fromDb}")
            log("ff fromServerAcc size =${fromServerAcc?.second?.size} | allServer gid=${fromServerAcc?.first} ids=${fromServerAcc?.second}")

            if(fromServerAcc?.second?.any {
                        it == l.listId
                    } == true) {
                log("ff any serverAcc")
                if (!fromDb.any { it == l.listId }) {
                    // need download !!!!!
                    log("ff in from db")
                    if(alreadyAtServer.any { it.obj1 == l.groupId }) {
                        alreadyAtServer.firstOrNull { it.obj1 == l.groupId }?.obj2?.add(l.listId)
                    } else {
                        alreadyAtServer.add(Container2(l.groupId, mutableListOf(l.listId)))
                    }
                }
            } else {
                log("ff not in server acc")
                if (!fromDb.any { it == l.listId }) {
                    log("ff not in server and not in db")
                    if(toDownloadUpload.any { it.obj1 == l.groupId }) {
                        toDownloadUpload.firstOrNull { it.obj1 == l.groupId }?.obj2?.add(l.listId)
                    } else {
                        toDownloadUpload.add(Container2(l.groupId, mutableListOf(l.listId)))
                    }
                } else {
                    log("ff not in server in db!!!!!!")
                }
            }

            log("ff end")
        }
    }

    // @return observables emitting Pair(groupId, group lists)
    private fun makeObsCheckGroupLists(groupIds: List<Int>): List<Observable<Pair<Int, GroupsLists>>> {
        val libs = mutableListOf<Observable<Pair<Int, GroupsLists>>>()
        // Each observable is cold, so no request is made until go subscribes through the merge;
        // the id is attached so responses arriving in any order can be matched to their group.
        groupIds.forEach { id ->
            val obs = Api.Request.getGroupListsAsync(id)
                    .map {
                        Pair(id, it)
                    }
            libs.add(obs)
        }

        return libs
    }

    // passes Pair(groupId, set of wordlist ids) to l
    private fun getGroupWithWordlistIdsFromServer(l: (List<Pair<Int, Set<Int>>>) -> Unit) {
        Api.Request.getLists()
                .subscribe(LambdaObserver(
                        onNext = {
                            log("get lists from server")
                            makeGroupWithWordlistIds(it, l)
                        },
                        onError = {
                            log(" error : get lists from server")
                            onError.invoke(it)
                        }
                ))
    }

    private fun getGroupWordlistIdsFromDb(groupId: Int): List<Int> {
        return DBController.getInstance().getGroupListsIds(groupId)
    }

    private fun makeGroupWithWordlistIds(data: List<WordList>, l: (List<Pair<Int, Set<Int>>>) -> Unit) {
        val makeResult = mutableListOf<Pair<Int, MutableSet<Int>>>()

        log("make gwifi size = ${data.size}")

        // Drops lists with group_id 0 or a nonzero deleted flag, then groups copy_of ids by
        // group_id: entries (5,10), (5,11), (7,10) give [(5, {10, 11}), (7, {10})].
        data
                .filter { it.group_id != 0 }
                .filter { it.deleted == 0 }
                .map { Pair(it.group_id, it.copy_of) }
                .forEach {
                    val find = makeResult.firstOrNull { mr -> mr.first == it.first }
                    // add on an existing set returns a Boolean, never null, so the elvis branch
                    // runs only when no pair exists for the group yet.
                    find?.second?.add(it.second) ?: makeResult.add(Pair(it.first, mutableSetOf(it.second)))
                }
        log("make after transform size=${makeResult.size}")
        l.invoke(makeResult)
    }

    /**
     * Each setter replaces the previous listener and returns this for chaining.
     */
    fun setResultListener(l: (List<Container2<Int, MutableList<Int>>>) -> Unit): CheckStudentsListLogic {
        this.result = l
        return this
    }

    fun setAlreadyAtServerButNoInDbListener(l: (List<Container2<Int, MutableList<Int>>>) -> Unit): CheckStudentsListLogic {
        this.onlyDownload = l
        return this
    }

    fun setOnErrorListener(l: (Throwable) -> Unit): CheckStudentsListLogic {
        this.onError = l
        return this
    }

    /**
     * Discards its argument, so every log call has no effect.
     */
    private fun log(w: String) {}

}
