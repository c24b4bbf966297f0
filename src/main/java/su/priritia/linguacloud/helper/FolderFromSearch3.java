/*
 * Copies a folder tree from the server into the local Realm database and then uploads it back as
 * the user's own data. go first walks the tree with recursive folder requests, counting the open
 * requests in lafCount and collecting each answer in laf. Once that count is zero, transform
 * starts one list-data request per list and waits on a CountDownLatch sized to the total number of
 * lists. Each list then fetches its links, queries and words together, and the results collect in
 * shared lists under a lock on this object. After the latch opens, writeToDB stores everything and
 * uploads the folders and the kept lists under one timestamp.
 */
package su.priritia.linguacloud.helper;

import android.support.annotation.Nullable;
import android.util.Log;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.Folder;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.Container2;
import su.priritia.linguacloud.model.LibWordlist;
import su.priritia.linguacloud.model.ListData;
import su.priritia.linguacloud.model.ListsAndFolders;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.model.WordsByListID;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.network.SyncApi;

public class FolderFromSearch3 {
    private final static String TAG = FolderFromSearch3.class.getSimpleName();
    /**
     * One entry per folder the server answered, with its name, local id and parent id set by getR;
     * transform walks these in order.
     */
    private List<ListsAndFolders> laf;
    private List<Folder> folderList;
    private List<WordList> wordlistsLists;
    private List<Query> queriesLists;
    private List<Link> linksLists;
    private List<Word> wordsLists;
    @Nullable
    private ICommand<List<Integer>> endListener;

    /**
     * Seeds passed to DBController.Incrementer whenever new local ids are made for links, queries,
     * folders and word lists; initIDs reads them once.
     */
    private int lID, qID, fID, wlID;
    /**
     * Number of folder requests started but not yet answered; go polls it until it returns to
     * zero.
     */
    private volatile int lafCount;

    /**
     * Local ids of the word lists kept for saving; writeToDB uploads exactly these ids.
     */
    private List<Integer> idList;

    private Realm realm;

    /**
     * Counts the lists still waiting for their data; transform sizes it before any list request
     * starts.
     */
    private CountDownLatch cdl;

    private int number;

    /**
     * Opens its own default Realm on the calling thread and reads the starting number and ids from
     * it.
     */
    public FolderFromSearch3(@Nullable ICommand<List<Integer>> endListener) {
        realm = Realm.getDefaultInstance();
        // New lists are numbered above the largest number currently stored on any WordList (none: 0).
        Number max = realm.where(WordList.class).findAll().max("number");
        number = max == null ? 0 : max.intValue();
        folderList = new ArrayList<>();
        wordlistsLists = new ArrayList<>();
        queriesLists = new ArrayList<>();
        linksLists = new ArrayList<>();
        wordsLists = new ArrayList<>();
        this.endListener = endListener;
        idList = new ArrayList<>();
        laf = new ArrayList<>();
        initIDs();
    }

    /**
     * Same as the other constructor, but reads the starting number and ids from the given Realm.
     */
    public FolderFromSearch3(@Nullable ICommand<List<Integer>> endListener, Realm realm) {
        this.realm = realm;
        Number max = realm.where(WordList.class).findAll().max("number");
        number = max == null ? 0 : max.intValue();
        folderList = new ArrayList<>();
        wordlistsLists = new ArrayList<>();
        queriesLists = new ArrayList<>();
        linksLists = new ArrayList<>();
        wordsLists = new ArrayList<>();
        this.endListener = endListener;
        idList = new ArrayList<>();
        laf = new ArrayList<>();
        initIDs();
    }

    /**
     * Takes one unique starting id per table from NotMainRealm, so the ids made during this import
     * can be derived from them.
     */
    private void initIDs() {
        fID = NotMainRealm.getUniqID(Folder.class, realm);
        wlID = NotMainRealm.getUniqID(WordList.class, realm);
        qID = NotMainRealm.getUniqID(Query.class, realm);
        lID = NotMainRealm.getUniqID(Link.class, realm);
    }

    /**
     * Blocks the caller until the whole tree is fetched, saved and queued for upload; folderId is
     * the server folder to copy and folderName becomes its local name.
     */
    public void go(int folderId, String folderName) {
        // Counted before the first request, so the wait below cannot see zero while the root
        // request is still open.
        lafCount++;
        log(1);
        // The root folder gets parent 0 and a fresh local id.
        getR(folderId, folderName, 0, DBController.Incrementer.getFolderID(fID));
        log(2);

        // wait until every folder request of the tree has been answered
        while (true) {
            // Polls every 500 ms; an interrupt is only logged and the wait goes on.
            if (lafCount != 0) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }

        log(3);
        transform();
    }

    private void transform() {
        // Total lists across all folders; getR replaced any null lists with an empty list, so this
        // sum never reads null.
        int count = 0;
        for (int i = 0; i < laf.size(); i++) {
            count += laf.get(i).lists.size();
        }

        // One count per list: each list counts down once, whether its data arrives or one of its
        // requests fails. Example: folders holding 2 and 3 lists give a latch of 5.
        cdl = new CountDownLatch(count);

        cdlCount();

        log(4);

        for (int i = 0; i < laf.size(); i++) {
            makeFolder2(laf.get(i), cdl);
        }

        log(5);

        try {
            // If the wait is interrupted, the write goes ahead with whatever has arrived so far.
            cdl.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        log(6);

        writeToDB();
    }

    /**
     * Runs only after the latch opens, and every callback adds its data before counting down, so
     * the collected lists are complete when they are read here.
     */
    private void writeToDB() {
        // A separate default Realm for these writes, closed once they are done.
        Realm realm = Realm.getDefaultInstance();
        NotMainRealm.insertFolders(folderList, realm);
        NotMainRealm.insertWordsWithID(wordsLists, null);
        NotMainRealm.insertWordLists(wordlistsLists, realm);
        NotMainRealm.insertLinks(linksLists, realm);
        NotMainRealm.insertQueries(queriesLists, realm);
        realm.close();

        log(7);

        // One timestamp shared by the folder uploads and every list upload.
        final String timestamp = Utils.getTimeStampString();
        // The replies to the folder uploads are not inspected.
        uploadFolders(folderList, timestamp).subscribe(new Api.DataSubscriber<SyncResponse>() {
            @Override
            public void onNext(SyncResponse syncResponse) {
            }
        });
        // Only ids still in idList are uploaded, so a list dropped after a failed fetch is skipped
        // here as well.
        uploadDownloadedLists2(idList, timestamp);

        log(8);
    }

    /**
     * @param listsAndFolders - json response for each requested folder
     * @param cdl             - count down latch var
     */
    private void makeFolder(ListsAndFolders listsAndFolders, final CountDownLatch cdl) {
        // Adds the folder as given and prepares each library list directly, without first fetching
        // its list data; lists must be non-null here, because the loop reads it directly.
        final Folder f = new Folder();
        f.setName(listsAndFolders.name);
        f.setId(listsAndFolders.id);
        f.setFolder_id(listsAndFolders.parentFolderID);
        folderList.add(f);
        // Capacity is twice the list count, or 10 when lists is null.
        final List<LibWordlist> wls = new ArrayList<>(listsAndFolders.lists == null ? 10 : listsAndFolders.lists.size() * 2);
        if (listsAndFolders.lists != null) {
            wls.addAll(listsAndFolders.lists);
        }
        for (int i = 0; i < listsAndFolders.lists.size(); i++) {
            prepareForWritingWordList(listsAndFolders.lists.get(i), f.getId(), cdl);
        }
    }

    /**
     * Like makeFolder2, but fetches all of the folder's list data as one merged stream and
     * prepares the lists only after every request has finished.
     */
    private void makeFolder3(ListsAndFolders listsAndFolders, final CountDownLatch cdl) {
        final Folder f = new Folder();
        f.setName(listsAndFolders.name);
        f.setId(listsAndFolders.id);
        f.setFolder_id(listsAndFolders.parentFolderID);
        folderList.add(f);
        final List<LibWordlist> wls = new ArrayList<>(listsAndFolders.lists == null ? 10 : listsAndFolders.lists.size() * 2);
        if (listsAndFolders.lists != null) {
            wls.addAll(listsAndFolders.lists);
        }
        List<Observable<Container2<WordList, Integer>>> obsList = new ArrayList<>(wls.size() * 2);
        for (int i = 0; i < wls.size(); i++) {
            // Captured so that each fetched WordList stays paired with the library id used to
            // request its links, queries and words.
            final int lwlID = wls.get(i).listId;
            obsList.add(
                    getListDataO(lwlID).map(new Func1<WordList, Container2<WordList, Integer>>() {
                        @Override
                        public Container2<WordList, Integer> call(WordList wordList) {
                            return new Container2<WordList, Integer>(wordList, lwlID);
                        }
                    })
            );
        }
        final List<Container2<WordList, Integer>> cList = new ArrayList<>(wls.size() * 2);
        // mergeDelayError lets the other requests finish before reporting a failure; after any
        // failure onError runs instead of onCompleted, so none of this folder's lists is prepared.
        Observable.mergeDelayError(obsList).subscribe(new Api.DataSubscriber<Container2<WordList, Integer>>() {
            @Override
            public void onNext(Container2<WordList, Integer> c2) {
                // merge delivers items one at a time, so this plain list needs no lock.
                cList.add(c2);
            }

            @Override
            public void onCompleted() {
                onCompleteMerged(cList, f.getId(), cdl);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException) {
                    HttpException exp = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(exp.message(), exp.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    /**
     * Passes each fetched list, with its library id, to prepareForWritingWordList under the given
     * folder.
     */
    private void onCompleteMerged(List<Container2<WordList, Integer>> data, int folderID, final CountDownLatch cdl) {
        for (int i = 0; i < data.size(); i++) {
            Container2<WordList, Integer> c2 = data.get(i);
            prepareForWritingWordList(c2.obj1, c2.obj2, folderID, cdl);
        }
    }

    //number magic as offset
    private <T> int numberOffset(List<T> lst, int i) {
        // List i gets the offset size + 1 - i, so earlier lists get higher numbers: with 3 lists
        // and a stored maximum of 10, lists 0, 1 and 2 get 14, 13 and 12.
        return lst.size() + 1 - i;
    }

    /**
     * Records the folder and requests every one of its lists; transform calls this for each
     * folder. Each answer goes on to prepareForWritingWordList2, and a failed request counts the
     * latch down itself so that await still returns.
     */
    private void makeFolder2(ListsAndFolders listsAndFolders, final CountDownLatch cdl) {
        final Folder f = new Folder();
        f.setName(listsAndFolders.name);
        f.setId(listsAndFolders.id);
        f.setFolder_id(listsAndFolders.parentFolderID);
        folderList.add(f);
        final List<LibWordlist> wls = new ArrayList<>(listsAndFolders.lists == null ? 10 : listsAndFolders.lists.size() * 2);
        if (listsAndFolders.lists != null) {
            wls.addAll(listsAndFolders.lists);
        }
        for (int i = 0; i < listsAndFolders.lists.size(); i++) {
            // Computed before the asynchronous reply, so a list's number depends on its position
            // and not on the order in which replies arrive.
            final int offset = numberOffset(listsAndFolders.lists, i);
            // The library id, kept for the links, queries and words requests.
            final int lwlID = listsAndFolders.lists.get(i).listId;
            getListDataO(lwlID).subscribe(new Api.DataSubscriber<WordList>() {
                @Override
                public void onNext(WordList wordList) {
                    prepareForWritingWordList2(wordList, offset, lwlID, f.getId(), cdl);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    cdl.countDown();
                    if (e instanceof HttpException) {
                        HttpException exp = (HttpException) e;
                        EventBus.getDefault().postSticky(new ErrorDialogEvent(exp.message(), exp.code()));
                    } else {
                        EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                    }
                }
            });
        }
    }

    /**
     * Gives the fetched list a new local id and a number, records it, then fetches its links,
     * queries and words in parallel; this runs on an io thread, so the shared lists change only
     * under the lock.
     */
    private void prepareForWritingWordList2(final WordList w, final int numberIncr, int listID, final int fid, final CountDownLatch cdl) {
        w.setId(DBController.Incrementer.getWordlistID(wlID));
        synchronized (this) {
            idList.add(w.getId());
            w.setFolder_id(fid);
            wordlistsLists.add(w);
        }
        // The stored maximum plus the position offset from makeFolder2.
        w.setNumber(number + numberIncr);
        // zip waits for all three requests and emits once; an error in any of them goes to onError
        // instead.
        Observable.zip(
                transformLinks(listID, w.getId()),
                transformQueries(listID, w.getId()),
                transformWords2(listID, w.getId()), new Func3<List<Link>, List<Query>, List<Word>, ListData2>() {
                    @Override
                    public ListData2 call(List<Link> links, List<Query> querys, List<Word> words) {
                        return new ListData2(querys, links, words);
                    }

                }
        ).subscribe(new Api.DataSubscriber<ListData2>() {
            @Override
            public void onNext(ListData2 listData) {
                synchronized (FolderFromSearch3.this) {
                    linksLists.addAll(listData.links);
                    queriesLists.addAll(listData.queries);
                    wordsLists.addAll(listData.words);
                }
                // Counted down only after the data is added, so once await returns the collected
                // lists are complete.
                cdl.countDown();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The list got no words, links or queries, so it is neither saved nor uploaded.
                synchronized (FolderFromSearch3.this) {
                    idList.remove(Integer.valueOf(w.getId()));
                    wordlistsLists.remove(w);
                }
                cdl.countDown();
                if (e instanceof HttpException) {
                    HttpException exp = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(exp.message(), exp.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    /**
     * @param w        wordlist
     * @param listId   for queries/links requests
     * @param folderID folder id
     * @param cdl      latch
     */
    private void prepareForWritingWordList(final WordList w, int listId, final int folderID, final CountDownLatch cdl) {
        // Variant of prepareForWritingWordList2 without the lock; it numbers lists in reply order
        // by incrementing number, so a stored maximum of 7 gives 8, 9 and 10 as the replies come
        // in.
        w.setId(DBController.Incrementer.getWordlistID(wlID));
        idList.add(w.getId());

        w.setFolder_id(folderID);

        wordlistsLists.add(w);

        w.setNumber(++number);

        Observable.zip(
                transformLinks(listId, w.getId()),
                transformQueries(listId, w.getId()),
                transformWords2(listId, w.getId()), new Func3<List<Link>, List<Query>, List<Word>, ListData2>() {
                    @Override
                    public ListData2 call(List<Link> links, List<Query> querys, List<Word> words) {
                        return new ListData2(querys, links, words);
                    }

                }
        ).subscribe(new Api.DataSubscriber<ListData2>() {
            @Override
            public void onNext(ListData2 listData) {
                linksLists.addAll(listData.links);
                queriesLists.addAll(listData.queries);
                wordsLists.addAll(listData.words);
                cdl.countDown();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException) {
                    HttpException exp = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(exp.message(), exp.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    /**
     * Builds the WordList from the library entry itself, with no list-data request and no number
     * set, then fetches its links, queries and words by the library id.
     */
    private void prepareForWritingWordList(final LibWordlist wl, int folder_id, final CountDownLatch cdl) {
        final WordList w = new WordList(wl);
        w.setId(DBController.Incrementer.getWordlistID(wlID));
        idList.add(w.getId());

        w.setFolder_id(folder_id);

        wordlistsLists.add(w);

        Observable.zip(
                transformLinks(wl.listId, w.getId()),
                transformQueries(wl.listId, w.getId()),
                transformWords2(wl.listId, w.getId()), new Func3<List<Link>, List<Query>, List<Word>, ListData2>() {
                    @Override
                    public ListData2 call(List<Link> links, List<Query> querys, List<Word> words) {
                        return new ListData2(querys, links, words);
                    }

                }
        ).subscribe(new Api.DataSubscriber<ListData2>() {
            @Override
            public void onNext(ListData2 listData) {
                linksLists.addAll(listData.links);
                queriesLists.addAll(listData.queries);
                wordsLists.addAll(listData.words);
                cdl.countDown();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException) {
                    HttpException exp = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(exp.message(), exp.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    /**
     * Requests one folder and records it with the given name, local id idOffset and parent; it
     * then starts one request per subfolder, and each child uses this folder's local id as its
     * parent.
     */
    private void getR(final int folderId, final String folderName, final int parent, final int idOffset) {
        get(folderId).subscribe(new Api.DataSubscriber<ListsAndFolders>() {

            @Override
            public void onNext(ListsAndFolders laf1) {
                // The name and ids in the server reply are replaced by the values the caller
                // chose.
                laf1.name = folderName;
                laf1.id = idOffset;
                laf1.parentFolderID = parent;
                // An empty list keeps transform and makeFolder2 from reading null.
                if (laf1.lists == null) laf1.lists = new ArrayList<>();
                // Callbacks run on io threads, so laf and lafCount change under the lock.
                synchronized (FolderFromSearch3.this) {
                    laf.add(laf1);

                    if (laf1.folders != null) {
                        for (int i = 0; i < laf1.folders.size(); i++) {
                            // Each child is counted before its request starts, and this folder is
                            // uncounted only afterwards, so lafCount stays above zero while any
                            // part of the tree is pending. Example: a root with 2 subfolders goes
                            // 1, 3, 2, then 1 and 0 as the children answer.
                            lafCount++;
                            getR(laf1.folders.get(i).id, laf1.folders.get(i).name, laf1.id, DBController.Incrementer.getFolderID(fID));
                        }
                    }
                    lafCount--;
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                synchronized (FolderFromSearch3.this) {
                    // A failed folder is uncounted too, so go stops waiting for it; its subfolders
                    // are never requested.
                    lafCount--;
                }
                if (e instanceof HttpException) {
                    HttpException exp = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(exp.message(), exp.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    /**
     * Fetches one folder's lists and subfolders; the request and its callbacks both run on io
     * threads.
     */
    private Observable<ListsAndFolders> get(int fId) {
        return Api.getInstance().getFolderData(fId)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Fetches the queries of library list id, gives each one the local list id list_id and a new
     * local id, and gathers them back into one list; an empty reply gives an empty list.
     */
    private Observable<List<Query>> transformQueries(final int id, final int list_id) {
        return getQueries(id)
                .flatMap(new Func1<List<Query>, Observable<Query>>() {
                    @Override
                    public Observable<Query> call(List<Query> q) {
                        return Observable.from(q);
                    }
                })
                .flatMap(new Func1<Query, Observable<Query>>() {
                    @Override
                    public Observable<Query> call(Query q) {
                        q.setList_id(list_id);
                        q.setId(DBController.Incrementer.getQueryID(qID));
                        return Observable.just(q);
                    }
                })
                .toList();
    }

    /**
     * Same steps as transformQueries, applied to links.
     */
    private Observable<List<Link>> transformLinks(final int id, final int list_id) {
        return getLinks(id)
                .flatMap(new Func1<List<Link>, Observable<Link>>() {
                    @Override
                    public Observable<Link> call(List<Link> l) {
                        return Observable.from(l);
                    }
                })
                .flatMap(new Func1<Link, Observable<Link>>() {
                    @Override
                    public Observable<Link> call(Link l) {
                        l.setList_id(list_id);
                        l.setId(DBController.Incrementer.getLinkID(lID));
                        return Observable.just(l);
                    }
                })
                .toList();
    }

    /**
     * Fetches the words of library list id and converts them with fixWordsIds into Word objects
     * tied to the local list list_id.
     */
    private Observable<List<Word>> transformWords2(final int id, final int list_id) {
        return getWords(id).map(new Func1<List<WordsByListID>, List<Word>>() {
            @Override
            public List<Word> call(List<WordsByListID> wlbii) {
                return fixWordsIds(wlbii, list_id);
            }
        });
    }

    /**
     * This request, like the links and words requests, carries the session token from Controller.
     */
    private Observable<List<Query>> getQueries(int list_id) {
        return Api.getInstance().getListsQueries(Controller.getInstance().getSessionToken(), list_id)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io());
    }


    private Observable<List<Link>> getLinks(int list_id) {
        return Api.getInstance().getListsLinks(Controller.getInstance().getSessionToken(), list_id)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io());
    }

    private static Observable<List<WordsByListID>> getWords(int id) {
        return Api.getInstance().getWordsByList(Controller.getInstance().getSessionToken(), id)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io());
    }

    /**
     * fix word list to pass it to the DB . this will fix word's lists_ids
     *
     * @param wlbi    words response
     * @param list_id global id for word's list
     */
    private static List<Word> fixWordsIds(List<WordsByListID> wlbi, int list_id) {
        // Makes a new Word for each entry, with number and score 0 and the entry's translations;
        // empty input gives an empty list.
        List<Word> w = new ArrayList<>();
        for (int i = 0; i < wlbi.size(); i++) {
            Word w1 = new Word();
            w1.setWord(wlbi.get(i).title);
            w1.setList_id(list_id);
            w1.setNumber(0);
            w1.setScore(0);
            w1.translations = wlbi.get(i).translations;
            w.add(w1);
        }
        return w;
    }

    /**
     * Logs how many lists the latch is waiting for.
     */
    private void cdlCount() {
        Log.i(TAG, "cdlCount: " + cdl.getCount());
    }

    /**
     * Prints idList with a step marker, tracing progress through go.
     */
    private void log(int position) {
        Utils.printItems(idList, "pos " + position);
    }

    /**
     * Builds one upload per list id against the given Realm and merges them, holding back any
     * error until all of them finish.
     */
    private Observable<Map<Integer, SyncResponse>> uploadDownloadedLists(List<Integer> idList, String date, Realm existingRealm) {
        List<Observable<Map<Integer, SyncResponse>>> obsList = new ArrayList<>(idList.size() * 2);
        for (int i = 0; i < idList.size(); i++) {
            obsList.add(ListUploader.getListFromDB2v4WithRealm(idList.get(i), date, existingRealm));
        }
        return Observable.mergeDelayError(obsList);
    }

    /**
     * Fetches a library list's data and converts it to a WordList with
     * WordlistFromSearch.transformFromData.
     */
    private static Observable<WordList> getListDataO(int lwlID) {
        return Api.getInstance().getListData(lwlID).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .map(new Func1<ListData, WordList>() {
                    @Override
                    public WordList call(ListData listData) {
                        return WordlistFromSearch.transformFromData(listData);
                    }
                });
    }

    /**
     * Starts the upload of each kept list through ListUploader, using the shared timestamp.
     */
    private void uploadDownloadedLists2(List<Integer> idList, String date) {
        for (int i = 0; i < idList.size(); i++) {
            ListUploader.getListFromDB2v9(null, idList.get(i), date);
        }
    }

    /**
     * One upload per folder through Api, merged so that any error is reported only after all of
     * them finish.
     */
    public static Observable<SyncResponse> uploadFolders(List<Folder> globalData, String date) {
        List<Observable<SyncResponse>> obsList = new ArrayList<>(globalData.size() * 2);
        for (int i = 0; i < globalData.size(); i++) {
            obsList.add(Api.Request.uploadFolder(globalData.get(i), date));
        }
        return Observable.mergeDelayError(obsList);
    }

    /**
     * Same as uploadFolders, but sent through SyncApi.
     */
    public static Observable<SyncResponse> uploadFoldersSync(List<Folder> globalData, String date) {
        List<Observable<SyncResponse>> obsList = new ArrayList<>(globalData.size() * 2);
        for (int i = 0; i < globalData.size(); i++) {
            obsList.add(SyncApi.Request.uploadFolder(globalData.get(i), date));
        }
        return Observable.mergeDelayError(obsList);
    }

    /**
     * Holds the links, queries and words fetched for one list, so that zip can pass them on
     * together.
     */
    private static class ListData2 {
        List<Query> queries;
        List<Link> links;
        List<Word> words;

        public ListData2(List<Query> queries, List<Link> links, List<Word> words) {
            this.queries = queries;
            this.links = links;
            this.words = words;
        }
    }

}
