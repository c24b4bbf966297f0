/*
 * Runs the post-login download for the current user. checkKeys fetches the server sync key and the
 * word lists for the user's stored list key together. syncStepOne then takes one of three paths:
 * it stores the lists and walks their words, links and queries; it goes straight to the shared
 * tail of folders, dictionaries, word scores and game scores; or it finishes at once. The static
 * latch is sized so that endOfSync proceeds only once every list's words and the game scores have
 * been stored. saveKeysToUser is a separate entry that sends a new sync key and records it
 * locally.
 */
package su.priritia.linguacloud.command;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.Folder;
import su.priritia.linguacloud.database.model.GameScore;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.MyDictionary;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.event.ProgressWithReasonEvent;
import su.priritia.linguacloud.helper.MultiUserHelper;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.CheckSync;
import su.priritia.linguacloud.model.SyncDict;
import su.priritia.linguacloud.model.SyncGames2;
import su.priritia.linguacloud.model.WordScore;
import su.priritia.linguacloud.network.Api;

/**
 * Runs the post-login sync as a chain of server requests. Each step starts the next one from its
 * own completion callback, so the steps run one after another. A sticky progress event is posted
 * at the start and cleared in endOfSync or when a step fails.
 */
public class LoginSync {
    private static final String TAG = "LoginSync";

    /**
     * Shared by all steps of one sync. syncStepOne creates it with one count per word list plus
     * one. getWords counts down once per list, and getGameScore or the no-work branch counts down
     * once more, so the await in endOfSync returns when the count reaches zero.
     */
    private static CountDownLatch cdl;

    /**
     * Keys of the map that checkKeys builds from the two zipped responses and syncStepOne reads
     * back.
     */
    private final static int KEY = 0;
    private final static int LISTS = 1;

    /**
     * Returns right after posting the sticky progress event and subscribing. The requests and
     * every later step run on background threads, so callers learn the outcome only through the
     * progress and error events.
     */
    public static void start(final Context ctx) {
        EventBus.getDefault().postSticky(new ProgressWithReasonEvent(true, "LoginSync"));

        if (savedApiMethods() == null) {
            checkKeys(ctx);
        } else {
            checkKeys(ctx);
        }
    }

    private static void checkKeys(final Context ctx) {
        // Reads the list key saved for the logged-in user. The lists are requested with that key,
        // while the sync key is requested on its own.
        String curUserKey = MultiUserHelper.getUserByID(Controller.getInstance().getUser().userId, ctx).getListKey();
        Observable<CheckSync> checkSync = Api.Request.getSyncKey();
        Observable<List<WordList>> lists = Api.Request.getListsWithKey(curUserKey);
        // zip waits for both responses and emits one map holding them. If either request fails,
        // onError runs instead and no step starts.
        Observable<Map<Integer, Object>> mix = Observable.zip(checkSync, lists, new Func2<CheckSync, List<WordList>, Map<Integer, Object>>() {
            @Override
            public Map<Integer, Object> call(CheckSync checkSync, List<WordList> wordLists) {
                Map<Integer, Object> data = new HashMap<>();
                data.put(KEY, checkSync);
                data.put(LISTS, wordLists);
                return data;
            }
        });
        // Both requests and the onNext callback run on io threads, so syncStepOne, including its
        // direct endOfSync call, runs off the caller's thread.
        mix.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Api.DataSubscriber<Map<Integer, Object>>() {
                    @Override
                    public void onNext(Map<Integer, Object> data) {
                        syncStepOne(data, ctx);
                    }

                    // Every step's error handler follows this pattern. It clears the sticky
                    // progress, then posts an error dialog: the HTTP message and status code for
                    // an HttpException, or just the message otherwise. The chain stops there, so
                    // endOfSync is never reached.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        EventBus.getDefault().postSticky(new ProgressWithReasonEvent(false));
                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(httpException.message(), httpException.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
    }

    private static void syncStepOne(Map<Integer, Object> data, Context context) {
        CheckSync check = (CheckSync) data.get(KEY);
        // This is an unchecked cast back from the map. wordLists must be non-null, since its size
        // is read before checkLists runs.
        List<WordList> wordLists = (List<WordList>) data.get(LISTS);

        // Example: three lists give a count of 4, three word batches plus the game scores; no
        // lists give a count of 1.
        cdl = new CountDownLatch(wordLists.size() + 1);

        // The list chain reaches syncStepThree by itself after the queries are stored, so the key
        // condition starts it directly only when there are no lists.
        if (MultiUserHelper.needToUpdateCurKey2(check.key, context) ||
                checkLists(wordLists)) {
            // Lists take priority, whatever needToUpdateCurKey2 reports.
            if (checkLists(wordLists)) {
                saveLists(wordLists);
            } else if (MultiUserHelper.needToUpdateCurKey2(check.key, context)) {
                syncStepThree();
            }
        } else {
            // Nothing to fetch. The lists are empty here, so the count is 1, and this single
            // countDown lets endOfSync clear the progress at once.
            cdl.countDown();
            endOfSync();
        }
    }


    /**
     * Collects the list ids in server order. Words, links and queries are later fetched per id in
     * that same order.
     */
    private static void saveLists(List<WordList> wordLists) {
        final List<Integer> list = new ArrayList<>(wordLists.size() * 2);
        for (int i = 0; i < wordLists.size(); i++) {
            list.add(wordLists.get(i).getId());
        }

        // The lists themselves are handed to the database before any of their words are requested.
        NotMainRealm.insertWordLists(wordLists, Realm.getDefaultInstance());

        // Always true when reached from syncStepOne, which only calls this with a non-empty list.
        if (list.size() > 0) {
            getWords(list, 0);
        }
    }

    /**
     * Fetches the words of the list at pos and recurses from the insert callback, so only one
     * request is in flight at a time. Example with ids [7, 9]: pos 0 fetches 7, stores it and
     * counts down; pos 1 then fetches 9, stores it, counts down and hands over to getLinks at pos
     * 0.
     */
    private static void getWords(final List<Integer> list, final int pos) {
        Api.Request.getWords(list.get(pos)).subscribe(new Api.DataSubscriber<List<Word>>() {
            @Override
            public void onNext(List<Word> words) {
                NotMainRealm.insertWords(words, new Runnable() {
                    @Override
                    public void run() {
                        // Counting down only after the insert finishes ties the latch to stored
                        // words, not just received ones.
                        cdl.countDown();
                        if (pos < list.size() - 1) {
                            getWords(list, pos + 1);
                        } else {
                            getLinks(list, 0);
                        }
                    }
                });

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                EventBus.getDefault().postSticky(new ProgressWithReasonEvent(false));
                if (e instanceof HttpException) {
                    HttpException httpException = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(httpException.message(), httpException.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    /**
     * Same pos-by-pos walk as getWords over the same ids, moving on from the insert listener.
     * Links do not touch the latch.
     */
    private static void getLinks(final List<Integer> list, final int pos) {
        Api.Request.getLinks(list.get(pos))
                .subscribe(new Api.DataSubscriber<List<Link>>() {
                    @Override
                    public void onNext(List<Link> links) {
                        DBController.getInstance(23).insertLinks(links, new RealmChangeListener<Realm>() {
                            @Override
                            public void onChange(Realm element) {
                                if (pos < list.size() - 1) {
                                    getLinks(list, pos + 1);
                                } else {
                                    getQueries(list, 0);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        EventBus.getDefault().postSticky(new ProgressWithReasonEvent(false));
                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(httpException.message(), httpException.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
    }

    /**
     * Third walk over the ids. After the last list's queries are inserted, the chain joins the
     * shared tail through syncStepTwo.
     */
    private static void getQueries(final List<Integer> list, final int pos) {
        Api.Request.getQueries(list.get(pos))
                .subscribe(new Api.DataSubscriber<List<Query>>() {
                    @Override
                    public void onNext(List<Query> queries) {
                        DBController.getInstance(24).insertQueries(queries, new RealmChangeListener<Realm>() {
                            @Override
                            public void onChange(Realm element) {
                                if (pos < list.size() - 1) {
                                    getQueries(list, pos + 1);
                                } else {
                                    syncStepTwo();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        EventBus.getDefault().postSticky(new ProgressWithReasonEvent(false));
                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(httpException.message(), httpException.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
    }

    /**
     * Joins the lists path to the same tail that the key-only path enters through syncStepThree.
     */
    private static void syncStepTwo() {
        syncStepThree();
    }

    private static void syncStepThree() {
        getFolders();
    }

    /**
     * Start of the tail shared by both paths. Each following step starts the next from its
     * database or request callback: folders, dictionaries, word scores, then game scores.
     */
    private static void getFolders() {
        Api.Request.getFolders2().subscribe(new Api.DataSubscriber<List<Folder>>() {

            @Override
            public void onNext(List<Folder> folders) {
                NotMainRealm.insertFolders(folders, Realm.getDefaultInstance(), new ICommand<Void>() {
                    @Override
                    public void exec(Void arg) {
                        getSyncDict();
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                EventBus.getDefault().postSticky(new ProgressWithReasonEvent(false));
                if (e instanceof HttpException) {
                    HttpException httpException = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(httpException.message(), httpException.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    private static void getSyncDict() {
        // Converts each server SyncDict into a MyDictionary on the response thread, before any
        // database work.
        Api.Request.getSyncDict().map(new Func1<List<SyncDict>, List<MyDictionary>>() {
            @Override
            public List<MyDictionary> call(List<SyncDict> syncDicts) {
                final List<MyDictionary> list = new ArrayList<>(syncDicts.size() * 2);
                for (int i = 0; i < syncDicts.size(); i++) {
                    list.add(new MyDictionary(syncDicts.get(i)));
                }
                return list;
            }
        })
                .subscribe(new Api.DataSubscriber<List<MyDictionary>>() {
                    @Override
                    public void onNext(List<MyDictionary> list) {
                        NotMainRealm.insertMyDictionary(list, Realm.getDefaultInstance(), new ICommand<Void>() {
                            @Override
                            public void exec(Void arg) {
                                getWordScores();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        EventBus.getDefault().postSticky(new ProgressWithReasonEvent(false));
                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(httpException.message(), httpException.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
    }

    private static void getWordScores() {
        Api.Request.getScores().subscribe(new Api.DataSubscriber<List<WordScore>>() {
            @Override
            public void onNext(List<WordScore> wordScores) {
                getGameScore();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                EventBus.getDefault().postSticky(new ProgressWithReasonEvent(false));
                if (e instanceof HttpException) {
                    HttpException httpException = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(httpException.message(), httpException.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    private static void getGameScore() {
        Api.Request.getGamesScores().subscribe(new Api.DataSubscriber<List<SyncGames2>>() {
            @Override
            public void onNext(List<SyncGames2> syncGames2s) {
                // A transaction is opened on this thread's default Realm, and that instance is
                // handed to insertGameScores together with the callback that supplies the final
                // countDown.
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                NotMainRealm.insertGameScores(makeGameScores(syncGames2s), new ICommand<Void>() {
                    @Override
                    public void exec(Void arg) {
                        // This is the last count of the latch. On the lists path the words have
                        // already taken the other counts, so the await in endOfSync returns
                        // immediately.
                        cdl.countDown();
                        endOfSync();
                    }
                }, realm);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                EventBus.getDefault().postSticky(new ProgressWithReasonEvent(false));
                if (e instanceof HttpException) {
                    HttpException httpException = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(httpException.message(), httpException.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    /**
     * Builds GameScore rows from the server records and gives each an id from
     * DBController.Incrementer, seeded once by NotMainRealm.getUniqID before the loop.
     */
    private static List<GameScore> makeGameScores(List<SyncGames2> list) {
        List<GameScore> gameScores = new ArrayList<>(list.size() * 2);

        Class clazz = GameScore.class;
        // A separate default Realm instance, used only to read the id seed and closed before
        // returning.
        Realm r = Realm.getDefaultInstance();
        int mID = NotMainRealm.getUniqID(clazz, r);

        GameScore tmp;
        for (int i = 0; i < list.size(); i++) {
            tmp = new GameScore(list.get(i));
            tmp.setId(DBController.Incrementer.getGameScoreID(mID));
            gameScores.add(tmp);
        }
        r.close();

        return gameScores;
    }

    /**
     * Public entry separate from the login chain; it does not touch the latch or the progress
     * event.
     */
    public static void saveKeysToUser(final Context ctx, final String newSyncKey) {
        // The local keys are updated once this request completes. The same key is stored as
        // both the sync key and the list key.
        Api.Request.setSyncKey(newSyncKey).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                // On failure only the dialog is posted. onCompleted does not run after an error,
                // so neither local key changes.
                EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
            }
        }, new Action0() {
            @Override
            public void call() {
                MultiUserHelper.updateSyncKey(Controller.getInstance().getUser().userId, newSyncKey, ctx);
                MultiUserHelper.updateListKey(Controller.getInstance().getUser().userId, newSyncKey, ctx);
            }
        });
    }

    /**
     * Blocks the calling thread until the latch reaches zero, then clears the sticky progress. If
     * the wait is interrupted, the trace is printed and the progress is still cleared.
     */
    private static void endOfSync() {
        try {
            cdl.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().postSticky(new ProgressWithReasonEvent(false));
    }

    /**
     * True only for a non-null, non-empty list.
     */
    private static boolean checkLists(List<WordList> lists) {
        if (lists == null) return false;
        if (lists.size() == 0) return false;
        return true;
    }

    private static Object savedApiMethods() {
        return null;
    }
}
