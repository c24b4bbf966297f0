/*
 * Pulls a user's lists, words, folders, dictionaries and scores from the server into the default
 * Realm, then optionally fetches groups and the lists they reference. checkKeys compares the
 * server sync key and the lists the server reports for the stored key, and syncStepOne picks a
 * full download (saveLists), a download by key "0", or a partial one (syncStepThree). Parallel
 * requests fill shared fields and count down a CountDownLatch that the calling thread waits on.
 * The data is then transformed and written, and endOfSync2 posts OnSyncEndEvent. Controller flags
 * mark a running sync, a running group update and a database write.
 */
package su.priritia.linguacloud.command;

import android.content.Context;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.Folder;
import su.priritia.linguacloud.database.model.GameScore;
import su.priritia.linguacloud.database.model.GameScoreDetail;
import su.priritia.linguacloud.database.model.Group;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.MyDictionary;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.event.OnSyncEndEvent;
import su.priritia.linguacloud.event.ProgressWithReasonEvent;
import su.priritia.linguacloud.event.RuntimeProgressEvent;
import su.priritia.linguacloud.event.TimeOutEvent;
import su.priritia.linguacloud.helper.ListUploader;
import su.priritia.linguacloud.helper.Logg;
import su.priritia.linguacloud.helper.MultiUserHelper;
import su.priritia.linguacloud.helper.Preferences;
import su.priritia.linguacloud.helper.Profiler;
import su.priritia.linguacloud.helper.Synchronizable;
import su.priritia.linguacloud.helper.TransformDataIDS2;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.newlogic.CheckStudentsListLogic;
import su.priritia.linguacloud.model.CheckSync;
import su.priritia.linguacloud.model.Container2;
import su.priritia.linguacloud.model.GroupsLists;
import su.priritia.linguacloud.model.Lists;
import su.priritia.linguacloud.model.Loadable;
import su.priritia.linguacloud.model.StudentGroupsResponse;
import su.priritia.linguacloud.model.SyncDict;
import su.priritia.linguacloud.model.SyncGames2;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.model.WordScore;
import su.priritia.linguacloud.model.ids.ListDataIDS;
import su.priritia.linguacloud.model.ids.WordIDS;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.network.SyncApi;

/**
 * Keeps its per-run state in fields: each run of saveLists or syncStepThree replaces the latch,
 * the failure flag and the result lists. A second run started on the same instance while one is
 * waiting would overwrite them.
 */
public class LoginSyncBatch {


    private static final String TAG = LoginSyncBatch.class.getSimpleName();
    /**
     * When non-null, syncStepOne posts RuntimeProgressEvent to show or hide the runtime indicator.
     */
    private Synchronizable sch;
    /**
     * Times each network subscriber and the database write under TAG.
     */
    private Profiler profiler = new Profiler(TAG);
    /**
     * Keys of the map that checkKeys builds from its two zipped responses; syncStepOne reads them
     * back with casts.
     */
    private static final int KEY = 0, LISTS = 1;
    /**
     * Every list in the server response, deleted ones included, is written from this copy, while
     * only a filtered subset gets its words, links and queries downloaded.
     */
    private List<WordList> wordListList;
    private List<MyDictionary> dictionaryList;
    private List<Folder> folderList;
    /**
     * Counts pending downloads: 7 in saveLists (3 for the zipped list content, 1 each for folders,
     * dictionaries, word scores and game scores) or 4 in syncStepThree; the waiting thread resumes
     * at zero.
     */
    private CountDownLatch cdl;
    private List<GameScore> gameScoreList;
    private List<GameScoreDetail> gameScoreDetailList;
    private List<SyncGames2> syncGames2List;
    private List<WordScore> wordScoreList;
    private List<Word> wordList;
    private List<Link> linkList;
    private List<Query> queryList;
    /**
     * Opened by endDownload or endOfStep3WithLock before transformData, which reads it for the
     * next detail id, and closed once the inserts are done.
     */
    private Realm realm;
    /**
     * Timer marks used by timerOn and timerOff; start is shared, so each timerOff measures from
     * the most recent timerOn or direct assignment.
     */
    private long start, stop;
    /**
     * Progress target for the login screen; when set, saveLists, writeToDB and endOfSync2 add work
     * and progress to it and ProgressWithReasonEvent is posted.
     */
    private Loadable loadable;
    /**
     * Milliseconds spent in download, transform and database insert, logged together by info().
     */
    private long download;
    private long transform;
    private long insert;
    private boolean showSync = false;
    /**
     * When true, endOfSync2 fetches groups and their lists before posting OnSyncEndEvent.
     */
    private boolean groupLists;
    /**
     * Volatile because subscriber threads set it in failSync while the thread blocked on the latch
     * reads it after await returns.
     */
    private volatile boolean syncFailed;

    public LoginSyncBatch(Synchronizable sch) {
        this.sch = sch;
    }

    public LoginSyncBatch(Synchronizable sch, boolean withGroupLists) {
        this.sch = sch;
        groupLists = withGroupLists;
    }

    /**
     * The Loadable constructors leave sch null, so RuntimeProgressEvent is never posted, and start
     * the Loadable's max at 1 before later steps raise it with increaseMax.
     */
    public LoginSyncBatch(Loadable loadable) {
        this.loadable = loadable;
        loadable.setMax(1);
    }

    public LoginSyncBatch(Loadable loadable, boolean withGroupLists) {
        this.loadable = loadable;
        loadable.setMax(1);
        groupLists = withGroupLists;
    }

    public void setWithGroupLists(boolean withGroupLists) {
        groupLists = withGroupLists;
    }

    /**
     * Clears the Controller's runtime-update flag set by lockMe; the end paths and the error
     * subscribers call it so the flag does not stay set after the sync stops.
     */
    private void unlockMe() {
        Controller.getInstance().setRuntimeUpdate(false);
    }

    /**
     * Set only in syncStepOne, once it has decided that data must be downloaded.
     */
    private void lockMe() {
        Controller.getInstance().setRuntimeUpdate(true);
    }

    /**
     * Marks the run failed and drains the latch to zero so the thread in cdl.await() wakes up.
     * syncFailed is written first so that thread sees it and returns instead of transforming null
     * result lists. Several failing requests may call this; draining an already-zero latch does
     * nothing.
     */
    private void failSync() {
        syncFailed = true;
        while (cdl.getCount() > 0) {
            cdl.countDown();
        }
    }

    /**
     * Zips two group requests. The first response's groups are stored only when its status is 1,
     * while the second response's groups are always stored. Those second groups then go to
     * checkGroupListsAsyncFixed, which ends by calling the listener through downloadLists2.
     */
    public void getTeacherAndStudentGroups2(final Context context, final ICommand<Boolean> listener) {
        // The runtime-student-update flag is released in downloadLists2 on success or failure, in
        // checkGroupListsAsyncFixed's error path and in this method's error path.
        if (!Controller.getInstance().isRuntimeStudentUpdate()) {
            Controller.getInstance().setRuntimeStudentUpdate(true);
            Observable.zip(Api.Request.getTeacherGroups2(), Api.Request.getStudentsGroup2(), new Func2<StudentGroupsResponse, List<Group>, Container2<StudentGroupsResponse, List<Group>>>() {
                @Override
                public Container2<StudentGroupsResponse, List<Group>> call(StudentGroupsResponse studentGroupsResponse, List<Group> groups) {
                    Container2<StudentGroupsResponse, List<Group>> container2 = new Container2<>();
                    container2.obj1 = studentGroupsResponse;
                    container2.obj2 = groups;
                    return container2;
                }
            }).subscribe(new Api.DataSubscriber<Container2<StudentGroupsResponse, List<Group>>>() {
                @Override
                public void onNext(Container2<StudentGroupsResponse, List<Group>> groupsResponseListContainer2) {
                    if (groupsResponseListContainer2.obj1.status == 1) {
                        NotMainRealm.insertStudentGroupsWithNewRealm(groupsResponseListContainer2.obj1.groups);
                    }
                    NotMainRealm.insertGroupsWithNewRealm(groupsResponseListContainer2.obj2);
                    checkGroupListsAsyncFixed(groupsResponseListContainer2.obj2, listener);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    unlockMe();
                    if (e instanceof retrofit2.HttpException) {
                        HttpException ex = (HttpException) e;
                        EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                    } else {
                        EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                    }
                    Controller.getInstance().setRuntimeStudentUpdate(false);
                    // After a failure the whole key check runs again from the start.
                    checkKeys(context);
                }
            });
        } else {
            // A group update is already running; null tells the caller nothing finished here, and
            // endOfSync2 then posts no end event.
            listener.exec(null);
        }
    }

    public void getTeacherAndStudentGroups3(final Context context, final ICommand<Boolean> listener) {
        if (!Controller.getInstance().isRuntimeStudentUpdate()) {
            Controller.getInstance().setRuntimeStudentUpdate(true);
            // Same flow as getTeacherAndStudentGroups2, except results are delivered on the
            // computation scheduler, so the Realm inserts in onNext run there.
            Observable.zip(Api.Request.getTeacherGroups3(), Api.Request.getStudentsGroup3(), new Func2<StudentGroupsResponse, List<Group>, Container2<StudentGroupsResponse, List<Group>>>() {
                @Override
                public Container2<StudentGroupsResponse, List<Group>> call(StudentGroupsResponse studentGroupsResponse, List<Group> groups) {
                    Container2<StudentGroupsResponse, List<Group>> container2 = new Container2<>();
                    container2.obj1 = studentGroupsResponse;
                    container2.obj2 = groups;
                    return container2;
                }
            }).observeOn(Schedulers.computation())
                    .subscribe(new Api.DataSubscriber<Container2<StudentGroupsResponse, List<Group>>>() {
                @Override
                public void onNext(Container2<StudentGroupsResponse, List<Group>> groupsResponseListContainer2) {
                    if (groupsResponseListContainer2.obj1.status == 1) {
                        NotMainRealm.insertStudentGroupsWithNewRealm(groupsResponseListContainer2.obj1.groups);
                    }
                    NotMainRealm.insertGroupsWithNewRealm(groupsResponseListContainer2.obj2);
                    checkGroupListsAsyncFixed(groupsResponseListContainer2.obj2, listener);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    unlockMe();
                    if (e instanceof retrofit2.HttpException) {
                        HttpException ex = (HttpException) e;
                        EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                    } else {
                        EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                    }
                    checkKeys(context);
                }
            });
        } else {
            listener.exec(null);
        }
    }

    /**
     * Hands the groups to CheckStudentsListLogic. Its result, a list of group id and list-id
     * pairs, goes to downloadLists2 with the end listener. Its error path releases both Controller
     * flags and posts an error dialog.
     */
    private void checkGroupListsAsyncFixed(List<Group> groupList, final ICommand<Boolean> endListener) {
        new CheckStudentsListLogic(groupList).setResultListener(new Function1<List<Container2<Integer, List<Integer>>>, Unit>() {
            @Override
            public Unit invoke(List<Container2<Integer, List<Integer>>> container2s) {
                downloadLists2(container2s, endListener);
                return Unit.INSTANCE;
            }
        }).setAlreadyAtServerButNoInDbListener(new Function1<List<Container2<Integer, List<Integer>>>, Unit>() {
            @Override
            public Unit invoke(List<Container2<Integer, List<Integer>>> container2s) {
                return Unit.INSTANCE;
            }
        }).setOnErrorListener(new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                unlockMe();
                Controller.getInstance().setRuntimeStudentUpdate(false);
                if (throwable instanceof retrofit2.HttpException) {
                    HttpException ex = (HttpException) throwable;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(throwable.getMessage()));
                }
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Collects the group ids, sends one group-lists request per group and tags each response with
     * its group id by index. For each response, the list ids on the server but absent locally for
     * that group are kept. When all responses have arrived, the pairs go to downloadLists2. merge
     * serialises onNext, and observing on the main thread keeps the ArrayList and the DBController
     * reads on one thread.
     */
    private void checkGroupListsAsync(List<Group> groupList, final ICommand<Boolean> endListener) {
        final List<Integer> groupIds = new ArrayList<>();
        final List<Container2<Integer, List<Integer>>> listsForDownloads = new ArrayList<>();
        for (int i = 0; i < groupList.size(); i++) {
            groupIds.add(groupList.get(i).getGroupId());
        }
        List<Observable<Container2<Integer, GroupsLists>>> observables = new ArrayList<>();
        for (int i = 0; i < groupIds.size(); i++) {
            // Java needs an effectively final copy of the loop index for the anonymous mapper,
            // which pairs each response with the group id it was requested for.
            final int finalI = i;
            observables.add(Api.Request.getGroupListsAsync(groupIds.get(i)).map(new Func1<GroupsLists, Container2<Integer, GroupsLists>>() {
                @Override
                public Container2<Integer, GroupsLists> call(GroupsLists groupsLists) {
                    Container2<Integer, GroupsLists> container2 = new Container2<>();
                    container2.obj2 = groupsLists;
                    container2.obj1 = groupIds.get(finalI);
                    return container2;
                }
            }));
        }
        Observable.merge(observables).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Api.DataSubscriber<Container2<Integer, GroupsLists>>() {
            @Override
            public void onNext(Container2<Integer, GroupsLists> container2) {
                List<Integer> localLists = DBController.getInstance().getGroupListsIds(container2.obj1);
                List<Integer> serverListIds = getIDsList(container2.obj2.lists);
                List<Integer> diff = getDiff(localLists, serverListIds);
                if (diff.size() > 0) {
                    Container2<Integer, List<Integer>> container = new Container2<>();
                    container.obj1 = container2.obj1;
                    container.obj2 = diff;
                    listsForDownloads.add(container);
                }
            }

            // Runs once after every group's response, even when none had missing lists;
            // downloadLists2 then finishes through its empty branch.
            @Override
            public void onCompleted() {
                super.onCompleted();
                downloadLists2(listsForDownloads, endListener);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                unlockMe();
                if (e instanceof retrofit2.HttpException) {
                    HttpException ex = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    /**
     * Same comparison as checkGroupListsAsync but with no scheduler changes, so the callbacks run
     * on whatever thread the requests deliver on.
     */
    private void checkGroupLists(List<Group> groupList, final ICommand<Boolean> endListener) {
        final List<Integer> groupIds = new ArrayList<>();
        final List<Container2<Integer, List<Integer>>> listsForDownloads = new ArrayList<>();
        for (int i = 0; i < groupList.size(); i++) {
            groupIds.add(groupList.get(i).getGroupId());
        }
        List<Observable<Container2<Integer, GroupsLists>>> observables = new ArrayList<>();
        for (int i = 0; i < groupIds.size(); i++) {
            final int finalI = i;
            observables.add(Api.Request.getGroupLists(groupIds.get(i)).map(new Func1<GroupsLists, Container2<Integer, GroupsLists>>() {
                @Override
                public Container2<Integer, GroupsLists> call(GroupsLists groupsLists) {
                    Container2<Integer, GroupsLists> container2 = new Container2<>();
                    container2.obj2 = groupsLists;
                    container2.obj1 = groupIds.get(finalI);
                    return container2;
                }
            }));
        }
        Observable.merge(observables).subscribe(new Api.DataSubscriber<Container2<Integer, GroupsLists>>() {
            @Override
            public void onNext(Container2<Integer, GroupsLists> container2) {
                List<Integer> localLists = DBController.getInstance().getGroupListsIds(container2.obj1);
                List<Integer> serverListIds = getIDsList(container2.obj2.lists);
                List<Integer> diff = getDiff(localLists, serverListIds);
                if (diff.size() > 0) {
                    Container2<Integer, List<Integer>> container = new Container2<>();
                    container.obj1 = container2.obj1;
                    container.obj2 = diff;
                    listsForDownloads.add(container);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                downloadLists2(listsForDownloads, endListener);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                unlockMe();
                if (e instanceof retrofit2.HttpException) {
                    HttpException ex = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    /**
     * Takes the ids present in listServer and absent from localList, then deletes each one locally
     * and sends a removal for it, with one timestamp shared by all removals. Example: listServer
     * [1,2,3] and localList [2] delete and remove 1 and 3. The removal responses are ignored.
     */
    private void checkDeleted(List<Integer> listServer, List<Integer> localList) {
        List<Integer> deletable = new ArrayList<>(listServer);
        deletable.removeAll(localList);
        String timeStamp = Utils.getTimeStampStringWODelay();
        for (int i = 0; i < deletable.size(); i++) {
            /*
             *   Delete local copy and mark it as deleted at server
             * */
            NotMainRealm.deleteWordListWithNewRealm(deletable.get(i));
            SyncApi.Request.removeList(deletable.get(i), timeStamp).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                @Override
                public void onNext(SyncResponse syncResponse) {

                }
            });
        }
    }

    /**
     * For each (group id, list ids) pair, downloads the lists' word-id data, sorts every list's
     * words by id and tags the result with the group id. When all have arrived, non-empty results
     * go to TransformDataIDS2 on a newly opened default Realm, which this method does not close.
     * The list ids it reports are uploaded, then the flag is released and the listener gets true.
     * Empty input also ends with true, and any failed download ends with false and an error
     * dialog.
     */
    private void downloadLists2(final List<Container2<Integer, List<Integer>>> listsForDownloads, final ICommand<Boolean> listener) {
        List<Observable<Container2<Integer, List<ListDataIDS>>>> observables = new ArrayList<>();
        final List<Container2<Integer, List<ListDataIDS>>> dataIDSList = new ArrayList<>();
        for (int i = 0; i < listsForDownloads.size(); i++) {
            final int finalI = i;
            observables.add(downloadLists(getListsIdsFromInts(listsForDownloads.get(i).obj2), listsForDownloads.get(i).obj1)
                    .map(new Func1<List<ListDataIDS>, Container2<Integer, List<ListDataIDS>>>() {
                @Override
                public Container2<Integer, List<ListDataIDS>> call(List<ListDataIDS> listDataIDSList) {
                    for (int j = 0; j < listDataIDSList.size(); j++) {
                        Collections.sort(listDataIDSList.get(j).getWords(), new WordIDS.IdComparator());
                    }
                    Container2<Integer, List<ListDataIDS>> container2 = new Container2<>();
                    container2.obj2 = listDataIDSList;
                    container2.obj1 = listsForDownloads.get(finalI).obj1;
                    return container2;
                }
            }));
        }
        Observable.merge(observables).subscribe(new Api.DataSubscriber<Container2<Integer, List<ListDataIDS>>>() {
            @Override
            public void onNext(Container2<Integer, List<ListDataIDS>> container2) {
                dataIDSList.add(container2);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                if (dataIDSList.size() > 0) {
                    final Realm realm = Realm.getDefaultInstance();
                    new TransformDataIDS2(dataIDSList, realm, new ICommand<List<Integer>>() {
                        @Override
                        public void exec(List<Integer> listIds2) {
                            upload2(listIds2, new ICommand<Void>() {
                                @Override
                                public void exec(Void param) {
                                    Controller.getInstance().setRuntimeStudentUpdate(false);
                                    if (listener != null) {
                                        listener.exec(true);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Nothing to download, for example when every group already had all its lists
                    // locally; this branch calls the listener without a null check.
                    Controller.getInstance().setRuntimeStudentUpdate(false);
                    listener.exec(true);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                unlockMe();
                Controller.getInstance().setRuntimeStudentUpdate(false);
                listener.exec(false);
                if (e instanceof retrofit2.HttpException) {
                    HttpException ex = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    /**
     * Hands the same command to each per-list upload, with one timestamp for all of them.
     */
    private void upload(List<Integer> list2, final ICommand<Void> command) {
        String timeStamp = Utils.getTimeStampString();
        for (int i = 0; i < list2.size(); i++) {
            ListUploader.getListFromDB2v9(command, list2.get(i), timeStamp);
        }
    }

    /**
     * Starts one upload per list id with no callback and a shared timestamp, then runs the command
     * once after the loop, whatever the number of ids, zero included.
     */
    private void upload2(List<Integer> list2, final ICommand<Void> command) {
        String timeStamp = Utils.getTimeStampString();
        for (int i = 0; i < list2.size(); i++) {
            ListUploader.getListFromDB2v9(null, list2.get(i), timeStamp);
        }
        if (command != null) {
            command.exec(null);
        }
    }

    /**
     * Joins ids with commas for the request: [3, 7, 9] builds "3,7,9," and the last character is
     * cut to give "3,7,9"; an empty list gives an empty string.
     */
    private String getListsIdsFromInts(List<Integer> ids) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            stringBuilder.append(ids.get(i));
            stringBuilder.append(",");
        }
        return ids.size() > 0 ? stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1) : "";
    }

    /**
     * Requests run on the io scheduler and results return on the main thread, so downloadLists2's
     * callbacks, including the TransformDataIDS2 call, start on the main thread.
     */
    private Observable<List<ListDataIDS>> downloadLists(String idsForDownload, int groupId) {
        /*
        * Download ListDataIDS with words ids
        *
        * */
        return Api.getInstance().
                getListsIds(Controller.getInstance().getSessionToken(), idsForDownload)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Extracts listId from each server list in order, keeping duplicates.
     */
    private List<Integer> getIDsList(List<Lists> lists) {
        List<Integer> listIds = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            listIds.add(lists.get(i).listId);
        }
        return listIds;
    }

    /**
     * Keeps server ids that are absent locally, in server order: local [2, 5] and server [1, 2, 3]
     * give [1, 3]. A repeated server id is kept each time. The cost is the product of both sizes,
     * since search scans linearly.
     */
    private List<Integer> getDiff(List<Integer> local, List<Integer> serverIds) {
        List<Integer> diff = new ArrayList<>();
        for (int i = 0; i < serverIds.size(); i++) {
            if (!search(serverIds.get(i), local)) {
                diff.add(serverIds.get(i));
            }
        }
        return diff;
    }

    /**
     * Compares with equals, so boxed Integers match by value even outside the small-value cache,
     * where == would compare references.
     */
    private boolean search(Integer key, List<Integer> collection) {
        for (int i = 0; i < collection.size(); i++) {
            if (key.equals(collection.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Switches the instance to runtime reporting: clearing loadable stops Loadable progress and
     * login-screen events, and setting sch enables RuntimeProgressEvent.
     */
    public void checkKeys(Synchronizable sch, final Context context) {
        this.sch = sch;
        loadable = null;
        checkKeys(context);
    }

    /**
     * Entry point of the key check. It first wipes the default Realm if a different user logged in
     * last, then reads the current user's stored list key. It then zips the server sync key with
     * the lists the server reports for that key and hands the pair to syncStepOne on an io thread,
     * which may block there on the latch.
     */
    public void checkKeys(final Context context) {
        wipeOrNo(context);
        final String curSyncKey = MultiUserHelper.getUserByID(Controller.getInstance().getUser().userId, context).getListKey();
        // Taken before the requests, so OnSyncEndEvent can carry the time the check started. It
        // reaches that event only on the no-update path and on the path where lists came back for
        // the stored key; the other paths pass null.
        final String wordST = Utils.getTimeStampStringWODelay();
        // Both requests must succeed: an error in either skips syncStepOne, releases the
        // runtime-update flag and posts an error dialog.
        Observable.zip(Api.Request.getSyncKey(),
                Api.Request.getListsWithKey(curSyncKey),
                new Func2<CheckSync, List<WordList>, Map<Integer, Object>>() {
                    @Override
                    public Map<Integer, Object> call(CheckSync checkSync, List<WordList> keyWithLists) {
                        Map<Integer, Object> map = new HashMap<>();
                        map.put(KEY, checkSync);
                        map.put(LISTS, keyWithLists);
                        return map;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Api.ProfiledDataSubscriber<Map<Integer, Object>>(profiler, "checkKeys") {
                    @Override
                    public void onNext(Map<Integer, Object> integerObjectMap) {
                        syncStepOne(integerObjectMap, context, wordST);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        unlockMe();
                        if (e instanceof retrofit2.HttpException) {
                            HttpException ex = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
    }

    /**
     * If the stored key is outdated or lists came back, the runtime-update flag is set and a
     * progress event is posted. With lists present, saveLists downloads their content with wordST.
     * With no lists but a new key, lists are fetched again with key "0" and saved without wordST.
     * If no update is needed, nothing is downloaded and endOfSync2 runs with the server key and
     * wordST.
     */
    private void syncStepOne(Map<Integer, Object> objectsMap, final Context context, final String wordST) {
        CheckSync checkSync = (CheckSync) objectsMap.get(KEY);
        List<WordList> wordListFootballerScores = (List<WordList>) objectsMap.get(LISTS);
        final boolean isNeedUpdate = MultiUserHelper.needToUpdateCurKey2(checkSync.key, context) || checkLists(wordListFootballerScores);
        if (isNeedUpdate) {
            lockMe();
            if (loadable != null) {
                EventBus.getDefault().postSticky(new ProgressWithReasonEvent(true, "check keys"));
            }
            if (sch != null) {
                EventBus.getDefault().postSticky(new RuntimeProgressEvent(true));
            }
            if (checkLists(wordListFootballerScores)) {
                /*
                * Second step - is need to update curSyncKey and need to download and insert lists
                *
                * */
                saveLists(wordListFootballerScores, context, checkSync.key, wordST, true);
            } else {
                // The request repeats getListsWithKey with "0" in place of the stored key; its
                // lists are saved with no timestamp and isFromCheckKey false.
                if (MultiUserHelper.needToUpdateCurKey2(checkSync.key, context)) {
                    /*
                    * Second step - is need to update curSyncKey and need to download and insert lists
                    *
                    * */
                    Api.Request.getListsWithKey("0").subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Api.DataSubscriber<List<WordList>>() {
                        @Override
                        public void onNext(List<WordList> wordListFootballerScores) {
                            saveLists(wordListFootballerScores, context, checkSync.key, null, false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            unlockMe();
                            if (e instanceof retrofit2.HttpException) {
                                HttpException ex = (HttpException) e;
                                EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                            } else {
                                EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                            }
                        }
                    });
                } else {
                    // Partial sync: folders, dictionaries and scores only, with no lists or words.
                    syncStepThree(context, checkSync.key, null);
                }
            }
        } else {
            if (sch != null) {
                EventBus.getDefault().postSticky(new RuntimeProgressEvent(false));
            }
            endOfSync2(context, checkSync.key, wordST);
        }
    }

    /**
     * Runs on the calling io thread and blocks until all seven latch counts arrive or a request
     * fails. Deleted lists get their score set to 0 in place, so that zeroed score is what gets
     * written. Only non-deleted lists whose updated stamp is not later than Utils.getTimeStamp()
     * have their content fetched, one request per list per kind. Example: with 5 lists, 1 deleted
     * and 1 stamped in the future, all 5 are written and content is fetched for 3.
     */
    private void saveLists(List<WordList> wordListFootballerScores, final Context context, final String synKey, final String wordST, boolean isFromCheckKey) {
        wordListList = new ArrayList<>(wordListFootballerScores.size() * 2);
        wordListList.addAll(wordListFootballerScores);
        timerOn();
        // Reset before any request starts, so a failure left from a previous run does not end this
        // one.
        syncFailed = false;
        // Created before the requests below are subscribed, since their callbacks count it down.
        cdl = new CountDownLatch(7);
        wordList = new ArrayList<>();
        linkList = new ArrayList<>();
        queryList = new ArrayList<>();
        start = System.currentTimeMillis();
        if (loadable != null) {
            loadable.increaseProgress(wordListFootballerScores.size() * 3 * 2);
        }
        Observable.from(wordListFootballerScores)
                .doOnNext(new Action1<WordList>() {
                    @Override
                    public void call(WordList wordList) {
                        // Mutates the same WordList objects that wordListList holds.
                        if (wordList.getDeleted() == 1) {
                            wordList.setScore(0);
                        }
                    }
                })
                .filter(new Func1<WordList, Boolean>() {
                    @Override
                    public Boolean call(WordList wordList) {
                        if (wordList.getDeleted() == 0) {
                            return true;
                        }
                        return false;
                    }
                })
                .filter(new Func1<WordList, Boolean>() {
                    @Override
                    public Boolean call(WordList wordList) {
                        if (wordList.getUpdated() <= Utils.getTimeStamp()) {
                            return true;
                        }
                        return false;
                    }
                })
                .toList()
                .flatMap(new Func1<List<WordList>, Observable<ListData>>() {
                    @Override
                    public Observable<ListData> call(List<WordList> wordListFootballerScores) {
                        // Each of the three downloads ends in toList, so zip emits exactly one
                        // ListData even for an empty filtered list, which keeps the three
                        // countdowns below reachable.
                        return Observable.zip(getLinks(wordListFootballerScores), getQueries(wordListFootballerScores), getWords(wordListFootballerScores), new Func3<List<Link>, List<Query>, List<Word>, ListData>() {
                            @Override
                            public ListData call(List<Link> links, List<Query> queries, List<Word> words) {
                                return new ListData(queries, links, words);
                            }
                        });
                    }
                })
                .subscribe(new Api.ProfiledDataSubscriber<ListData>(profiler, "wordLists") {
                    @Override
                    public void onNext(ListData listData) {
                        linkList.addAll(listData.links);
                        queryList.addAll(listData.queries);
                        wordList.addAll(listData.words);
                        // Three counts, one each for links, queries and words, matching the
                        // seven-count latch.
                        cdl.countDown();
                        cdl.countDown();
                        cdl.countDown();
                        if (loadable != null) {
                            loadable.increaseProgress(3);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        unlockMe();
                        // failSync drains the latch so the waiting thread returns; TimeOutEvent is
                        // posted only from this failure path.
                        failSync();
                        EventBus.getDefault().postSticky(new TimeOutEvent());
                        if (e instanceof retrofit2.HttpException) {
                            HttpException ex = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
        if (loadable != null) {
            // Eight more units on the Loadable for the steps that follow.
            loadable.increaseMax(1 + 1 + 1 + 2 + 3);
        }
        // Subscribed after the list pipeline; each request stores its result in a field and counts
        // the latch down once.
        getFolders();
        getSyncDict();
        getWordScores();
        getGameScore();

        try {
            // An interrupt is printed, and the method goes on to the syncFailed check.
            cdl.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // On failure the error subscriber has already released the lock and posted the dialog, so
        // nothing more is done here.
        if (syncFailed) {
            return;
        }
        endDownload(context, synKey, wordST, isFromCheckKey);
    }

    /**
     * Ends the download timer, opens the shared realm before transformData needs it for the detail
     * id, and goes on to writeToDB, which closes that realm.
     */
    private void endDownload(final Context context, final String synKey, final String wordST, boolean isFromCheckKey) {
        download = timerOff("download");
        realm = Realm.getDefaultInstance();
        timerOn();
        transformData();
        transform = timerOff("transform");

        if (loadable != null) {
            EventBus.getDefault().postSticky(new ProgressWithReasonEvent(true, "write to db"));
        }
        writeToDB(context, synKey, wordST);
    }

    /**
     * Writes everything in a fixed order while the Controller's write-to-DB flag is set, advancing
     * the Loadable once per step. Words go through insertWords with null in place of the shared
     * realm. The realm is closed afterwards, and the sync continues in endOfSync2.
     */
    private void writeToDB(Context context, final String synKey, final String wordST) {
        Controller.getInstance().setWriteToDB(true);
        timerOn();
        profiler.m("writeToDB");
        if (loadable != null)
            loadable.increaseProgress();

        NotMainRealm.insertWords(wordList, null);

        if (loadable != null) {
            loadable.increaseProgress();
        }

        NotMainRealm.insertWordLists(wordListList, realm);

        if (loadable != null)
            loadable.increaseProgress();
        NotMainRealm.insertLinks(linkList, realm);

        if (loadable != null)
            loadable.increaseProgress();
        NotMainRealm.insertQueries(queryList, realm);

        if (loadable != null)
            loadable.increaseProgress();
        NotMainRealm.insertFolders(folderList, realm);

        if (loadable != null)
            loadable.increaseProgress();
        NotMainRealm.insertMyDictionaryWithDeletOld(dictionaryList, realm);


        if (loadable != null)
            loadable.increaseProgress();
        NotMainRealm.setScores(wordScoreList, realm);

        if (loadable != null)
            loadable.increaseProgress();
        NotMainRealm.insertGameScores(gameScoreList, realm);

        if (loadable != null)
            loadable.increaseProgress();
        NotMainRealm.insertGameScoreDetails(gameScoreDetailList, realm);

        if (loadable != null)
            loadable.increaseProgress();
        profiler.m("writeToDB", true);
        Controller.getInstance().setWriteToDB(false);
        realm.close();

        insert = timerOff("DB");
        info();

        endOfSync2(context, synKey, wordST);
    }


    /**
     * Compares the last login saved in preferences with the current user id. On a mismatch, every
     * object in the default Realm is deleted in one transaction before the sync downloads the new
     * user's data.
     */
    private void wipeOrNo(final Context context) {
        //LAST LOGIN NEQUAL CURRENT LOGIN FROM SHARED PREFES?
        if (Preferences.getLastLogin(context) != Controller.getInstance().getUser().userId) {
            /*
               DELETE OLD DATA
            * */
            Realm tempRealm = Realm.getDefaultInstance();
            tempRealm.beginTransaction();
            tempRealm.deleteAll();
            tempRealm.commitTransaction();
            tempRealm.close();
        }
    }

    /**
     * Turns each downloaded SyncGames2 into a GameScore, then splits each score into
     * GameScoreDetail rows. offset starts at NotMainRealm.getUniqID for GameScoreDetail in the
     * shared realm and grows by one per game score. The realm field must therefore be open, and
     * syncGames2List filled, before this runs.
     */
    private void transformData() {
        gameScoreList = new ArrayList<>(syncGames2List.size() * 2);
        for (int i = 0; i < syncGames2List.size(); i++) {
            gameScoreList.add(new GameScore(syncGames2List.get(i)));
        }
        int offset = NotMainRealm.getUniqID(GameScoreDetail.class, realm);
        gameScoreDetailList = new ArrayList<>(syncGames2List.size() * 6);
        // gameScoreList was built from syncGames2List in the same order, so index i pairs each
        // GameScore with its own offset.
        for (int i = 0; i < syncGames2List.size(); i++, offset++) {
            gameScoreDetailList.addAll(makeDetails(gameScoreList.get(i), offset));
        }
    }

    /**
     * Fetches words for each list id in parallel via flatMap, gathers the per-list results with
     * toList and flattens them with a fresh FlatMe; the order follows response arrival, not list
     * order.
     */
    private Observable<List<Word>> getWords(List<WordList> wordListFootballerScores) {
        return Observable.from(wordListFootballerScores).map(new Func1<WordList, Integer>() {
            @Override
            public Integer call(WordList wordList) {
                return wordList.getId();
            }
        }).flatMap(new Func1<Integer, Observable<List<Word>>>() {
            @Override
            public Observable<List<Word>> call(Integer id) {
                return Api.Request.getWords(id);
            }
        }).doOnNext(new DoNothing<List<Word>>()).toList().map(new FlatMe<Word>(new ArrayList<Word>()));
    }

    /**
     * Same pattern as getWords, for links.
     */
    private Observable<List<Link>> getLinks(List<WordList> wordListFootballerScores) {
        return Observable.from(wordListFootballerScores).map(new Func1<WordList, Integer>() {
            @Override
            public Integer call(WordList wordList) {
                return wordList.getId();
            }
        }).flatMap(new Func1<Integer, Observable<List<Link>>>() {
            @Override
            public Observable<List<Link>> call(Integer id) {
                return Api.Request.getLinks(id);
            }
        }).doOnNext(new DoNothing<List<Link>>()).toList().map(new FlatMe<Link>(new ArrayList<Link>()));
    }

    /**
     * Same pattern as getWords, for queries.
     */
    private Observable<List<Query>> getQueries(List<WordList> wordListFootballerScores) {
        return Observable.from(wordListFootballerScores).map(new Func1<WordList, Integer>() {
            @Override
            public Integer call(WordList wordList) {
                return wordList.getId();
            }
        }).flatMap(new Func1<Integer, Observable<List<Query>>>() {
            @Override
            public Observable<List<Query>> call(Integer id) {
                return Api.Request.getQueries(id);
            }
        }).doOnNext(new DoNothing<List<Query>>()).toList().map(new FlatMe<Query>(new ArrayList<Query>()));
    }

    /**
     * True only for a non-null, non-empty list; this decides whether lists came back for the
     * stored key.
     */
    private boolean checkLists(List<WordList> wordListFootballerScores) {
        if (wordListFootballerScores == null) {
            return false;
        }
        if (wordListFootballerScores.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Partial sync with a four-count latch, one count per request; it blocks the calling thread as
     * saveLists does and stops on failure.
     */
    private void syncStepThree(final Context context, final String synKey, final String wordST) {
        syncFailed = false;
        cdl = new CountDownLatch(4);
        getFolders();
        getSyncDict();
        getWordScores();
        getGameScore();
        try {
            cdl.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (syncFailed) {
            return;
        }
        endOfStep3WithLock(context, synKey, wordST);
    }

    /**
     * Runs only while the Controller's runtime lock is off. When the lock is on, nothing is
     * written and endOfSync2 is not reached, so no OnSyncEndEvent is posted from here. Writes
     * folders, dictionaries, word scores, game scores and details in its own realm session,
     * without lists or words.
     */
    private void endOfStep3WithLock(Context context, final String synKey, final String wordST) {
        if (!Controller.getInstance().isRuntimeLock()) {
            Controller.getInstance().setWriteToDB(true);
            realm = Realm.getDefaultInstance();
            transformData();
            NotMainRealm.insertFolders(folderList, realm);
            NotMainRealm.insertMyDictionaryWithDeletOld(dictionaryList, realm);
            NotMainRealm.setScores(wordScoreList, realm);
            NotMainRealm.insertGameScores(gameScoreList, realm);
            NotMainRealm.insertGameScoreDetails(gameScoreDetailList, realm);
            realm.close();
            Controller.getInstance().setWriteToDB(false);
            info();
            endOfSync2(context, synKey, wordST);
        }
    }

    /**
     * Shared by saveLists and syncStepThree: the result is stored and the latch counted down once,
     * and a failure drains the latch through failSync.
     */
    private void getFolders() {
        Api.Request.getFolders2().subscribe(new Api.ProfiledDataSubscriber<List<Folder>>(profiler, "getFolders") {
            @Override
            public void onNext(List<Folder> folderList1) {
                folderList = folderList1;
                cdl.countDown();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                unlockMe();
                failSync();
                if (e instanceof retrofit2.HttpException) {
                    HttpException ex = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    /**
     * Converts each SyncDict into a MyDictionary before storing it, with the same latch and
     * failure rules as getFolders.
     */
    private void getSyncDict() {
        Api.Request.getSyncDict().map(new Func1<List<SyncDict>, List<MyDictionary>>() {
            @Override
            public List<MyDictionary> call(List<SyncDict> syncDictList) {
                List<MyDictionary> myDictionaries = new ArrayList<>(syncDictList.size() * 2);
                for (int i = 0; i < syncDictList.size(); i++) {
                    myDictionaries.add(new MyDictionary(syncDictList.get(i)));
                }
                return myDictionaries;
            }
        }).subscribe(new Api.ProfiledDataSubscriber<List<MyDictionary>>(profiler, "getSyncDict") {
            @Override
            public void onNext(List<MyDictionary> myDictionaries) {
                dictionaryList = myDictionaries;
                cdl.countDown();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                unlockMe();
                failSync();
                if (e instanceof retrofit2.HttpException) {
                    HttpException ex = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    /**
     * Stores word scores, with the same latch and failure rules as getFolders.
     */
    private void getWordScores() {
        Api.Request.getScores().subscribe(new Api.ProfiledDataSubscriber<List<WordScore>>(profiler, "getWordScores") {
            @Override
            public void onNext(List<WordScore> scoresList) {
                wordScoreList = scoresList;
                cdl.countDown();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                unlockMe();
                failSync();
                if (e instanceof retrofit2.HttpException) {
                    HttpException ex = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    /**
     * Stores raw game scores; transformData converts them after the latch opens.
     */
    private void getGameScore() {
        Api.Request.getGamesScores().subscribe(new Api.ProfiledDataSubscriber<List<SyncGames2>>(profiler, "getGameScore") {
            @Override
            public void onNext(List<SyncGames2> syncGamesList) {
                syncGames2List = syncGamesList;
                cdl.countDown();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                unlockMe();
                failSync();
                if (e instanceof retrofit2.HttpException) {
                    HttpException ex = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    /**
     * Final step. With groupLists set and a user present, groups and their lists are fetched
     * first. OnSyncEndEvent and unlock follow only when that fetch reports true; null or false
     * posts neither, and so does a missing user. Without groupLists, the event is posted and the
     * lock released at once. The progress-hiding event uses post rather than postSticky, so only
     * subscribers registered at that moment get it.
     */
    private void endOfSync2(final Context context, final String synKey, final String wordST) {
        /*
        * Fifth step - download student groups
        */
        if (loadable != null)
            EventBus.getDefault().post(new ProgressWithReasonEvent(false));
        if (loadable != null)
            loadable.increaseProgress();

        if (groupLists) {
            if (Controller.getInstance().getUser() != null) {
                getTeacherAndStudentGroups2(context, new ICommand<Boolean>() {
                    @Override
                    public void exec(Boolean param) {
                        if (param != null && param) {
                            EventBus.getDefault().postSticky(new OnSyncEndEvent(synKey, wordST));
                            unlockMe();
                        }
                    }
                });
            }
        } else {
            EventBus.getDefault().postSticky(new OnSyncEndEvent(synKey, wordST));
            unlockMe();
        }
    }

    /**
     * No-op step for doOnNext in the content pipelines.
     */
    private static class DoNothing<T> implements Action1<T> {
        @Override
        public void call(T t) {

        }
    }

    /**
     * Flattens a list of lists into the list given to the constructor. Each call appends to that
     * same list, so one instance serves one pipeline; getWords, getLinks and getQueries each
     * create a new one per call.
     */
    private static class FlatMe<T> implements Func1<List<List<T>>, List<T>> {

        private List<T> list;

        public FlatMe(List<T> list) {
            this.list = list;
        }

        @Override
        public List<T> call(List<List<T>> listOfList) {
            for (List<T> ls : listOfList) {
                this.list.addAll(ls);
            }
            return list;
        }
    }

    /**
     * Carries the three zipped content lists from saveLists' pipeline to its subscriber.
     */
    private static class ListData {
        List<Query> queries;
        List<Link> links;
        List<Word> words;

        public ListData(List<Query> queries, List<Link> links, List<Word> words) {
            this.queries = queries;
            this.links = links;
            this.words = words;
        }
    }

    /**
     * Always stores the sync key for the current user, but stores the list key only when it is not
     * null, so a null leaves the stored list key unchanged.
     */
    public static void saveKeysToUser(Context context, String syncKey, String listKey) {
        MultiUserHelper.updateSyncKey(Controller.getInstance().getUser().userId, syncKey, context);
        if (listKey != null) {
            MultiUserHelper.updateListKey(Controller.getInstance().getUser().userId, listKey, context);
        }
    }

    /**
     * Splits the comma-separated scores and word ids of one game score and pairs them by index,
     * stopping at the shorter array. Example: scores "3,0,5" and ids "10,11" give two details,
     * word 10 with score 3 and word 11 with score 0. Each detail's id comes from
     * getGameScoreDetailID called with the same uniqId. An empty or non-numeric token makes
     * Integer.parseInt throw NumberFormatException.
     */
    public List<GameScoreDetail> makeDetails(GameScore gameScore, int uniqId) {
        String[] scores = gameScore.getScores().split(",");
        String[] ids = gameScore.getWords_ids().split(",");
        List<GameScoreDetail> gameScoreDetails = new ArrayList<>(scores.length * 2);
        for (int i = 0; i < scores.length && i < ids.length; i++) {
            GameScoreDetail gameScoreDetail = new GameScoreDetail();
            gameScoreDetail.setGame_score_id(gameScore.getId());
            gameScoreDetail.setId(DBController.Incrementer.getGameScoreDetailID(uniqId));
            gameScoreDetail.setScore(Integer.parseInt(scores[i]));
            gameScoreDetail.setWord_id(Integer.parseInt(ids[i]));
            gameScoreDetails.add(gameScoreDetail);
        }
        return gameScoreDetails;
    }

    private void timerOn() {
        start = System.currentTimeMillis();
    }

    /**
     * Returns the milliseconds since the last timerOn and logs them with msg: a timerOn at 1000
     * and a timerOff at 1450 give 450.
     */
    private long timerOff(String msg) {
        stop = System.currentTimeMillis();
        long delay = stop - start;
        Logg.d(TAG, "timerOff: " + msg + " " + delay);
        return delay;
    }

    /**
     * Logs the three phase durations; the partial sync path does not update them, so there they
     * show values from an earlier run, or zero.
     */
    private void info() {
        Logg.d(TAG, "info: download " + download);
        Logg.d(TAG, "info: transform " + transform);
        Logg.d(TAG, "info: insert " + insert);
    }

    private void test(int msg) {
    }

    private void test(String msg) {
    }

}
