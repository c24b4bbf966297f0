/*
 * Builds the server upload for one word list from the local Realm data and sends it through the
 * sync API, either right away as Rx requests or partly as offline requests stored for later. Words
 * are loaded, optionally flagged new or old against a group, given their translations, converted
 * to UploadWord2 and serialized to JSON with Gson, while the list, its links and its queries go
 * out as separate requests. The entry points differ in how they read the database (a caller's
 * Realm, DBController or the NotMainRealm helpers), which client and scheduler they use, and how
 * they finish. Some zip four responses into a map keyed by LIST, WORDS, LINKS and QUERIES, some
 * send the list first and the rest after it, and some write requests through OfflineQueueManager.
 * The Word objects are changed in place by the flagging and translation steps, so these must run
 * before the words are converted or chunked; the static single-thread executor is shared across
 * calls.
 */
package su.priritia.linguacloud.helper;

import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.functions.Func4;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.OfflineRequest;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.database.model.Translate;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.Container2;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.model.Translation;
import su.priritia.linguacloud.model.UploadTranslation;
import su.priritia.linguacloud.model.UploadWord2;
import su.priritia.linguacloud.model.pseudo.PseudoLink;
import su.priritia.linguacloud.model.pseudo.PseudoQuery;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.network.SyncApi;

public class ListUploader {

    /**
     * The two values the is-new helpers pass to setIs_new. NEW_WORD means no matching word was
     * found in the group; OLD_WORD means a match was found.
     */
    public static final int OLD_WORD = 0;
    public static final int NEW_WORD = 1;

    /**
     * Keys of the map emitted by the zip-based uploads, one per request, so a caller reads, for
     * example, map.get(LINKS) for the link upload result. LIST shares the value 0 with OLD_WORD,
     * but the two sets are used separately.
     */
    public static final int LIST = 0;
    public static final int WORDS = 1;
    public static final int LINKS = 2;
    public static final int QUERIES = 3;

    private static final String TAG = "ListUploader";

    /**
     * One executor for the whole process, used by every call of getListFromDB2v9SingleExecutor and
     * never shut down here. It has one thread, so chunk responses observed on it are handled one
     * after another, even when chunks from several lists are in flight.
     */
    private static final ExecutorService SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();


    /**
     * Creates a new Gson on each call and serializes any object by its fields. Here it is used for
     * full word lists and for single chunks.
     */
    public static String toUpload(Object object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        return json;
    }

    /**
     * Fills each Word's translations in place through makeTranslationsToUpload; an empty list does
     * nothing. It must run before conversion or chunking so that the words already carry their
     * translations.
     */
    public static void addTranslates(List<Word> words) {//(from DB)
        for (int i = 0; i < words.size(); i++) {
            makeTranslationsToUpload(words.get(i));
        }
    }

    /**
     * Same in-place fill, but every lookup goes through the caller's Realm, so all reads for one
     * list share a single instance.
     */
    private static void addTranslates(List<Word> dbWords, Realm realm) {//(from DB)
        for (int i = 0; i < dbWords.size(); i++) {
            makeTranslationsToUpload(dbWords.get(i), realm);
        }
    }

    /**
     * In-place fill that reads through NotMainRealm.getTranslatesWithNewRealm2 instead of the
     * copy-based getter used by addTranslates(List).
     */
    private static void addTranslates2(List<Word> dbWords) {//(from DB)
        for (int i = 0; i < dbWords.size(); i++) {
            makeTranslationsToUpload2(dbWords.get(i));
        }
    }

    /**
     * Replaces the word's translations with a list built from the stored translates for its id. A
     * word with no stored translates ends up with an empty list, not null.
     */
    private static void makeTranslationsToUpload(Word word) {
        List<Translation> tt = makeTranslations(NotMainRealm.getTranslatesCopy(word.getId()));
        word.setTranslations(tt);
    }

    /**
     * Same as above, with the lookup done in the given Realm, which must still be open.
     */
    private static void makeTranslationsToUpload(Word word, Realm realm) {
        List<Translation> tt = makeTranslations(NotMainRealm.getTranslates(word.getId(), realm));
        word.setTranslations(tt);
    }

    private static void makeTranslationsToUpload2(Word word) {
        List<Translation> tt = makeTranslations(NotMainRealm.getTranslatesWithNewRealm2(word.getId()));
        word.setTranslations(tt);
    }

    /**
     * Converts each Translate to one Translation, keeping the order, so the output has as many
     * entries as the input; for example, 3 translates give 3 translations.
     */
    private static List<Translation> makeTranslations(List<Translate> translates) {
        List<Translation> tt = new ArrayList<>();
        for (int j = 0; j < translates.size(); j++) {
            tt.add(new Translation(translates.get(j)));
        }
        return tt;
    }


    /**
     * The Realm is owned by the caller and is not closed here. All four reads and every per-word
     * translation lookup use it, so it must stay open, and be used on the thread that opened it,
     * until wordsToUpload2 returns.
     */
    public static Observable<Map<Integer, SyncResponse>> getListFromDB2v4WithRealm(int listId, String lang, Realm realm) {
        WordList wl = NotMainRealm.getWordList(listId, realm);
        List<Link> links = NotMainRealm.getLinks(listId, realm);
        List<Query> queries = NotMainRealm.getQueries(listId, realm);
        List<Word> words = NotMainRealm.getWords(listId, realm);
        // Translations are set on the Words first. wordsToUpload2 then reads them again from the
        // realm, per word, to build each UploadWord2's translations.
        addTranslates(words, realm);
        List<UploadWord2> uploadWords = wordsToUpload2(words, realm);
        // All words of the list go into one JSON string, so a single words request carries the
        // whole list.
        String jsonWordsString = ListUploader.toUpload(uploadWords);
        Observable<SyncResponse> listResponse = ListUploader.saveWordList(wl, lang);
        Observable<SyncResponse> wordsResponse = ListUploader.saveWords(jsonWordsString, lang);
        Observable<SyncResponse> linksResponse = ListUploader.saveLinks3(links);
        Observable<SyncResponse> queriesResponse = ListUploader.saveQueries3(queries);

        // No subscription happens here; the caller subscribes to the zipped stream. zip emits only
        // after each of the four sources has emitted, and an error from any of them ends the
        // stream with no map. The link and query sources always emit once, even for empty lists,
        // so they never block the zip.
        return Observable.zip(listResponse, wordsResponse, linksResponse, queriesResponse, new Func4<SyncResponse, SyncResponse, SyncResponse, SyncResponse, Map<Integer, SyncResponse>>() {
            @Override
            public Map<Integer, SyncResponse> call(SyncResponse listResponse, SyncResponse wordsResponse, SyncResponse linksResponse, SyncResponse queriesResponse) {
                Map<Integer, SyncResponse> map = new HashMap<>();
                map.put(LIST, listResponse);
                map.put(WORDS, wordsResponse);
                map.put(LINKS, linksResponse);
                map.put(QUERIES, queriesResponse);
                return map;
            }
        });
    }

    /**
     * Same four-request shape, reading through the NotMainRealm getters. The words are converted
     * by wordsToUpload3, which looks up translations with getTranslatesCopy.
     */
    public static Observable<Map<Integer, SyncResponse>> getListFromDB2v4v2(int listId, String lang) {
        WordList wl = NotMainRealm.getWordListCopyWithNewRealm2(listId);
        List<Link> links = NotMainRealm.getLinksCopy(listId);
        List<Query> queries = NotMainRealm.getQueriesCopy(listId);
        List<Word> words = NotMainRealm.getWordsCopy(listId);
        addTranslates2(words);
        List<UploadWord2> uploadWords = wordsToUpload3(words);

        String jsonWordsString = ListUploader.toUpload(uploadWords);

        Observable<SyncResponse> listResponse = ListUploader.saveWordList(wl, lang);
        Observable<SyncResponse> wordsResponse = ListUploader.saveWords(jsonWordsString, lang);
        Observable<SyncResponse> linksResponse = ListUploader.saveLinks3(links);
        Observable<SyncResponse> queriesResponse = ListUploader.saveQueries3(queries);

        return Observable.zip(listResponse, wordsResponse, linksResponse, queriesResponse, new Func4<SyncResponse, SyncResponse, SyncResponse, SyncResponse, Map<Integer, SyncResponse>>() {
            @Override
            public Map<Integer, SyncResponse> call(SyncResponse listResponse, SyncResponse wordsResponse, SyncResponse linksResponse, SyncResponse queriesResponse) {
                Map<Integer, SyncResponse> map = new HashMap<>();
                map.put(LIST, listResponse);
                map.put(WORDS, wordsResponse);
                map.put(LINKS, linksResponse);
                map.put(QUERIES, queriesResponse);
                return map;
            }
        });
    }

    /**
     * Reads the list, links, queries and words through DBController. groupId matters only when
     * needToSetIsNew is true; the short overload passes false and 0.
     */
    public static Observable<Map<Integer, SyncResponse>> getListFromDB2v4(int listId, String lang, boolean needToSetIsNew, int groupId) {
        WordList wl = DBController.getInstance().getWordList(listId);
        List<Link> links = DBController.getInstance().getLinks(listId);
        List<Query> queries = DBController.getInstance().getQueries(listId);
        List<Word> words = DBController.getInstance().getWords(listId);

        // Flagging must come before conversion, so the is_new values are already on the Word
        // objects when UploadWord2 is built from them.
        if (needToSetIsNew) {
            setIsNew(words, groupId);
        }

        addTranslates(words);
        List<UploadWord2> uploadWords = wordsToUpload2(words);

        String jsonWordsString = ListUploader.toUpload(uploadWords);
        // Logs the full words payload at info level, so the log line grows with the size of the
        // list.
        Log.i(TAG, "getListFromDB2v2: " + jsonWordsString);

        // saveWordList and saveWords observe on the Android main thread, so the zip function and
        // the caller's subscriber get their results there.
        Observable<SyncResponse> listResponse = ListUploader.saveWordList(wl, lang);
        Observable<SyncResponse> wordsResponse = ListUploader.saveWords(jsonWordsString, lang);
        Observable<SyncResponse> linksResponse = ListUploader.saveLinks3(links);
        Observable<SyncResponse> queriesResponse = ListUploader.saveQueries3(queries);

        return Observable.zip(listResponse, wordsResponse, linksResponse, queriesResponse, new Func4<SyncResponse, SyncResponse, SyncResponse, SyncResponse, Map<Integer, SyncResponse>>() {
            @Override
            public Map<Integer, SyncResponse> call(SyncResponse listResponse, SyncResponse wordsResponse, SyncResponse linksResponse, SyncResponse queriesResponse) {
                Map<Integer, SyncResponse> map = new HashMap<>();
                map.put(LIST, listResponse);
                map.put(WORDS, wordsResponse);
                map.put(LINKS, linksResponse);
                map.put(QUERIES, queriesResponse);
                return map;
            }
        });
    }

    /**
     * The list request is built from listId alone, with no WordList read. Links and queries are
     * read only after the list and words observables are built; because nothing is subscribed in
     * this method, that order does not change when the requests go out.
     */
    public static Observable<Map<Integer, SyncResponse>> getListFromDB2v6(int listId, String lang, boolean needToSetIsNew, int groupId) {
        List<Word> words = NotMainRealm.getWordsWithNewRealm(listId);

        if (needToSetIsNew) {
            // setIsNew4 compares only against group words outside this list, so a word is not
            // counted as old because of its own entry.
            setIsNew4(words, groupId, listId);
        }

        addTranslates(words);
        List<UploadWord2> uploadWords = wordsToUpload2(words);

        String jsonWordsString = ListUploader.toUpload(uploadWords);
        Log.i(TAG, "getListFromDB2v6: " + jsonWordsString);

        // These Comp helpers observe on the computation scheduler, so the zip function runs off
        // the main thread.
        Observable<SyncResponse> listResponse = ListUploader.saveWordListComp2Map(listId, lang);
        Observable<SyncResponse> wordsResponse = ListUploader.saveWordsComp(jsonWordsString, lang);

        List<Link> links = NotMainRealm.getLinksWithNewRealm(listId);
        List<Query> queries = NotMainRealm.getQueriesWithNewRealm(listId);

        Observable<SyncResponse> linksResponse = ListUploader.saveLinks3Comp(links);
        Observable<SyncResponse> queriesResponse = ListUploader.saveQueries3Comp(queries);


        return Observable.zip(listResponse, wordsResponse, linksResponse, queriesResponse, new Func4<SyncResponse, SyncResponse, SyncResponse, SyncResponse, Map<Integer, SyncResponse>>() {
            @Override
            public Map<Integer, SyncResponse> call(SyncResponse listResponse, SyncResponse wordsResponse, SyncResponse linksResponse, SyncResponse queriesResponse) {
                Map<Integer, SyncResponse> map = new HashMap<>();
                map.put(LIST, listResponse);
                map.put(WORDS, wordsResponse);
                map.put(LINKS, linksResponse);
                map.put(QUERIES, queriesResponse);

                return map;
            }
        });
    }

    /**
     * Runs in stages: the list request first; after a status of 1, the links and queries together;
     * after both of those, the words in chunks. finishCallback runs once the chunk requests have
     * been subscribed, not when they complete. The locals are final because the anonymous
     * subscribers read them.
     */
    public static void getListFromDB2v6ToBigData(int listId, String lang,
                                                 boolean needToSetIsNew, int groupId,
                                                 ICommand<Void> finishCallback) {
        final List<Word> words = NotMainRealm.getWordsCopy(listId);

        if (needToSetIsNew) {
            setIsNew4(words, groupId, listId);
        }

        // Translations are set before WordSaver.saveWords50ByWords chunks the words, so the chunks
        // are built from words that already hold them.
        addTranslates2(words);


        final List<Link> links = NotMainRealm.getLinksCopy(listId);
        final List<Query> queries = NotMainRealm.getQueriesCopy(listId);

        // Subscribing below starts the chain; everything after it runs in the subscriber
        // callbacks.
        Observable<SyncResponse> listResponse = ListUploader.saveWordListComp2Map(listId, lang);

        listResponse.subscribe(new Api.DataSubscriber<SyncResponse>() {
            @Override
            public void onNext(final SyncResponse response) {
                // A status other than 1 ends the chain with the server's reason. It is posted as a
                // sticky event, so a dialog subscriber that registers later still receives it.
                if (response.status == 1) {
                    Observable<SyncResponse> linksResponse = ListUploader.saveLinks3Comp(links);
                    Observable<SyncResponse> queriesResponse = ListUploader.saveQueries3Comp(queries);

                    // Each upload source emits once, so zip waits for both. The inner subscriber
                    // overrides only onNext, so a failure here goes to Api.DataSubscriber's own
                    // onError, without the ErrorDialogEvent posting of the outer subscriber.
                    Observable
                            .zip(linksResponse, queriesResponse,
                                    new Func2<SyncResponse, SyncResponse, Container2<SyncResponse, SyncResponse>>() {
                                        @Override
                                        public Container2<SyncResponse, SyncResponse> call(SyncResponse linksResponse, SyncResponse queriesResponse) {
                                            return new Container2<>(linksResponse, queriesResponse);
                                        }
                                    }).subscribe(new Api.DataSubscriber<Container2<SyncResponse, SyncResponse>>() {
                                            @Override
                                            public void onNext(Container2<SyncResponse, SyncResponse> linksAndQueriesUploadResponse) {
                                                // Each chunk becomes its own request, and every
                                                // chunk is subscribed without waiting for the
                                                // previous one to finish.
                                                final List<List<UploadWord2>> wordsChunks = WordSaver.saveWords50ByWords(words);

                                                for (int i = 0; i < wordsChunks.size(); i++) {
                                                    String jsonWordsString50 = ListUploader.toUpload(wordsChunks.get(i));

                                                    Observable<SyncResponse> wordsResponse = SyncApi.Request.saveWords(jsonWordsString50, lang);

                                                    // onNext is left empty; results and errors are
                                                    // handled only by what SyncApi.OfflineSubscriber
                                                    // does itself.
                                                    wordsResponse.subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                                                        @Override
                                                        public void onNext(SyncResponse response) {

                                                        }
                                                    });
                                                }

                                                // A null callback is allowed. When present, it runs
                                                // right after the loop, possibly before any chunk
                                                // response has arrived.
                                                if (finishCallback != null) {
                                                    finishCallback.exec(null);
                                                }
                                            }
                                        }
                                    );
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(response.reason));
                }
            }

            // For an HttpException, the dialog event gets both the HTTP status message and the
            // code. Any other error passes only getMessage(), which can be null.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException) {
                    EventBus.getDefault().postSticky(
                            new ErrorDialogEvent(((HttpException) e).message(), ((HttpException) e).code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    /**
     * Same list-first staging as getListFromDB2v6ToBigData, but links and queries are not sent
     * here. They are stored as offline requests, and the words go out in chunks right after.
     */
    public static void getListFromDB2v7ToBigData(int listId, String lang,
                                                 boolean needToSetIsNew, int groupId,
                                                 ICommand<Void> finishCallback) {
        final List<Word> words = NotMainRealm.getWordsCopy(listId);

        if (needToSetIsNew) {
            setIsNew4(words, groupId, listId);
        }

        addTranslates2(words);


        final List<Link> links = NotMainRealm.getLinksCopy(listId);
        final List<Query> queries = NotMainRealm.getQueriesCopy(listId);

        Observable<SyncResponse> listResponse = ListUploader.saveWordListComp2Map(listId, lang);

        listResponse.subscribe(new Api.DataSubscriber<SyncResponse>() {
            @Override
            public void onNext(final SyncResponse response) {
                if (response.status == 1) {
                    // (links + queries) * 2 is only the starting capacity. For example, 4 links
                    // and 6 queries reserve 20 slots while the batch holds 10 requests.
                    List<OfflineRequest> batch = new ArrayList<>((links.size() + queries.size()) * 2);

                    // Queries are added before links, so they come first in the batch. Each
                    // entry's params is the JSON of a PseudoQuery built with lang, under the
                    // save_query path.
                    for (int i = 0; i < queries.size(); i++) {
                        OfflineRequest request = new OfflineRequest();
                        String params = new Gson().toJson(new PseudoQuery(queries.get(i), lang));
                        request.setParams(params);
                        request.setUrl("api/v1/sync/save_query");
                        batch.add(request);
                    }

                    for (int i = 0; i < links.size(); i++) {
                        OfflineRequest request = new OfflineRequest();
                        String params = new Gson().toJson(new PseudoLink(links.get(i), lang));
                        request.setParams(params);
                        request.setUrl("api/v1/sync/save_link");

                        batch.add(request);
                    }

                    // The whole batch is handed to OfflineQueueManager.saveToDB in one call; this
                    // method sends none of it.
                    OfflineQueueManager.getInstance().saveToDB(batch);

                    // Word chunks are sent only after the batch has been stored, and only when the
                    // list request reported status 1.
                    final List<List<UploadWord2>> wordsChunks = WordSaver.saveWords50ByWords(words);

                    for (int i = 0; i < wordsChunks.size(); i++) {
                        String jsonWordsString50 = ListUploader.toUpload(wordsChunks.get(i));

                        Observable<SyncResponse> wordsResponse = SyncApi.Request.saveWords(jsonWordsString50, lang);

                        wordsResponse.subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                            @Override
                            public void onNext(SyncResponse response) {

                            }
                        });
                    }

                    if (finishCallback != null) {
                        finishCallback.exec(null);
                    }
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(response.reason));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException) {
                    EventBus.getDefault().postSticky(
                            new ErrorDialogEvent(((HttpException) e).message(), ((HttpException) e).code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    /**
     * Reads through the NotMainRealm WithNewRealm getters and flags with setIsNew, which compares
     * against the whole group. The list goes through saveWordListComp3 on the SyncApi client,
     * while the other three use Api.
     */
    public static Observable<Map<Integer, SyncResponse>> getListFromDB2v5(int listId, String lang, boolean needToSetIsNew, int groupId) {
        WordList wl = NotMainRealm.getWordListWithNewRealm(listId);
        List<Word> words = NotMainRealm.getWordsWithNewRealm(listId);
        if (needToSetIsNew) {
            setIsNew(words, groupId);
        }
        addTranslates(words);
        List<UploadWord2> uploadWords = wordsToUpload2(words);

        List<Link> links = NotMainRealm.getLinksWithNewRealm(listId);
        List<Query> queries = NotMainRealm.getQueriesWithNewRealm(listId);

        String jsonWordsString = ListUploader.toUpload(uploadWords);
        Log.i(TAG, "getListFromDB2v2: " + jsonWordsString);

        Observable<SyncResponse> listResponse = ListUploader.saveWordListComp3(wl, lang);
        Observable<SyncResponse> wordsResponse = ListUploader.saveWordsComp(jsonWordsString, lang);
        Observable<SyncResponse> linksResponse = ListUploader.saveLinks3Comp(links);
        Observable<SyncResponse> queriesResponse = ListUploader.saveQueries3Comp(queries);


        return Observable.zip(listResponse, wordsResponse, linksResponse, queriesResponse, new Func4<SyncResponse, SyncResponse, SyncResponse, SyncResponse, Map<Integer, SyncResponse>>() {
            @Override
            public Map<Integer, SyncResponse> call(SyncResponse listResponse, SyncResponse wordsResponse, SyncResponse linksResponse, SyncResponse queriesResponse) {
                Map<Integer, SyncResponse> map = new HashMap<>();
                map.put(LIST, listResponse);
                map.put(WORDS, wordsResponse);
                map.put(LINKS, linksResponse);
                map.put(QUERIES, queriesResponse);
                return map;
            }
        });
    }

    /**
     * Sends the words at once and stores queries, links and the list as one offline batch. The
     * callback runs after the batch is saved, without waiting for the words response.
     */
    public static void getListFromDB2v7(final ICommand<Void> callback, final int listId, final String lang, boolean needToSetIsNew, int groupId) {
        WordList wl = NotMainRealm.getWordListWithNewRealm(listId);
        List<Word> words = NotMainRealm.getWordsWithNewRealm(listId);
        if (needToSetIsNew) {
            setIsNew(words, groupId);
        }
        addTranslates(words);
        List<UploadWord2> uploadWords = wordsToUpload2(words);

        List<Link> links = NotMainRealm.getLinksWithNewRealm(listId);
        List<Query> queries = NotMainRealm.getQueriesWithNewRealm(listId);

        String jsonWordsString = ListUploader.toUpload(uploadWords);
        Log.i(TAG, "getListFromDB2v7: " + jsonWordsString);

        // Subscribing starts the words upload on the io scheduler and returns at once; the result
        // is not awaited.
        saveWordsComp2(jsonWordsString, lang).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
            @Override
            public void onNext(SyncResponse response) {

            }
        });

        // Starting capacity only: for 2 queries and 3 links it reserves 10 slots, and the batch
        // ends with 6 entries, including the list request added below.
        List<OfflineRequest> batch = new ArrayList<>((links.size() + queries.size()) * 2);

        for (int i = 0; i < queries.size(); i++) {
            OfflineRequest request = new OfflineRequest();
            String params = new Gson().toJson(new PseudoQuery(queries.get(i), lang));
            request.setParams(params);
            request.setUrl("api/v1/sync/save_query");
            batch.add(request);
        }

        for (int i = 0; i < links.size(); i++) {
            OfflineRequest request = new OfflineRequest();
            String params = new Gson().toJson(new PseudoLink(links.get(i), lang));
            request.setParams(params);
            request.setUrl("api/v1/sync/save_link");

            batch.add(request);
        }


        // The list request is added last, after all queries and links, with params built by
        // RetrofitMultipart.getListMP2 from the WordList read at the start.
        OfflineRequest request = new OfflineRequest();
        String url = "api/v1/sync/save_list";
        request.setUrl(url);
        request.setParams(RetrofitMultipart.getListMP2(wl, lang));
        batch.add(request);

        OfflineQueueManager.getInstance().saveToDB(batch);

        // A null callback is skipped.
        if (callback != null) {
            callback.exec(null);
        }
    }

    /**
     * The JSON of the words is only written to the log. The upload itself is left to
     * WordSaver.saveWords50ByListID, which gets only the list id, not the Word objects prepared
     * above.
     */
    public static void getListFromDBTest50(int listId, boolean b, int groupId) {
        NotMainRealm.getWordListCopyWithNewRealm(listId);
        List<Word> words = NotMainRealm.getWordsCopy(listId);
        if (b) {
            setIsNew(words, groupId);
        }
        addTranslates(words);
        NotMainRealm.getLinksCopy(listId);
        NotMainRealm.getQueriesCopy(listId);

        List<UploadWord2> uploadWords = wordsToUpload2(words);

        String jsonWordsString = ListUploader.toUpload(uploadWords);
        Log.i(TAG, "getListFromDB2v8: " + jsonWordsString);

        WordSaver.saveWords50ByListID(listId);
    }

    /**
     * Same flow as getListFromDB2v7, with the list, words, links and queries read through the
     * copy-based NotMainRealm getters.
     */
    public static void getListFromDB2v8(final ICommand<Void> callback, final int listId, final String lang, boolean needToSetIsNew, int groupId) {
        WordList wl = NotMainRealm.getWordListCopyWithNewRealm(listId);
        List<Word> words = NotMainRealm.getWordsCopy(listId);
        if (needToSetIsNew) {
            setIsNew(words, groupId);
        }
        addTranslates(words);
        List<Link> links = NotMainRealm.getLinksCopy(listId);
        List<Query> queries = NotMainRealm.getQueriesCopy(listId);

        List<UploadWord2> uploadWords = wordsToUpload2(words);

        String jsonWordsString = ListUploader.toUpload(uploadWords);
        Log.i(TAG, "getListFromDB2v8: " + jsonWordsString);

        saveWordsComp2(jsonWordsString, lang).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
            @Override
            public void onNext(SyncResponse response) {

            }
        });

        List<OfflineRequest> batch = new ArrayList<>((links.size() + queries.size()) * 2);

        for (int i = 0; i < queries.size(); i++) {
            OfflineRequest request = new OfflineRequest();
            String params = new Gson().toJson(new PseudoQuery(queries.get(i), lang));
            request.setParams(params);
            request.setUrl("api/v1/sync/save_query");
            batch.add(request);
        }

        for (int i = 0; i < links.size(); i++) {
            OfflineRequest request = new OfflineRequest();
            String params = new Gson().toJson(new PseudoLink(links.get(i), lang));
            request.setParams(params);
            request.setUrl("api/v1/sync/save_link");

            batch.add(request);
        }


        OfflineRequest request = new OfflineRequest();
        String url = "api/v1/sync/save_list";
        request.setUrl(url);
        request.setParams(RetrofitMultipart.getListMP2(wl, lang));
        batch.add(request);

        OfflineQueueManager.getInstance().saveToDB(batch);

        if (callback != null) {
            callback.exec(null);
        }
    }

    /**
     * Like getListFromDB2v8, but the words are split into chunks, each sent as its own
     * saveWordsComp2 request. Queries, links and the list are then stored as one offline batch.
     */
    public static void getListFromDB2v9(@Nullable final ICommand<Void> callback, final int listId, final String lang, boolean needToSetIsNew, int groupId) {
        WordList wl = NotMainRealm.getWordListCopyWithNewRealm2(listId);
        List<Word> words = NotMainRealm.getWordsCopy(listId);
        if (needToSetIsNew) {
            setIsNew(words, groupId);
        }
        addTranslates(words);
        List<Link> links = NotMainRealm.getLinksCopy(listId);
        List<Query> queries = NotMainRealm.getQueriesCopy(listId);

        // Translations were added above, so each chunk is built from words that already carry
        // them.
        final List<List<UploadWord2>> chunks = WordSaver.saveWords50ByWords(words);

        for (int i = 0; i < chunks.size(); i++) {
            String jsonWordsString50 = ListUploader.toUpload(chunks.get(i));

            // Each chunk is subscribed as soon as it is serialized, so the chunk requests run
            // independently of one another.
            saveWordsComp2(jsonWordsString50, lang).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                @Override
                public void onNext(SyncResponse response) {

                }
            });
        }

        List<OfflineRequest> batch = new ArrayList<>((links.size() + queries.size()) * 2);

        for (int i = 0; i < queries.size(); i++) {
            OfflineRequest request = new OfflineRequest();
            String params = new Gson().toJson(new PseudoQuery(queries.get(i), lang));
            request.setParams(params);
            request.setUrl("api/v1/sync/save_query");
            batch.add(request);
        }

        for (int i = 0; i < links.size(); i++) {
            OfflineRequest request = new OfflineRequest();
            String params = new Gson().toJson(new PseudoLink(links.get(i), lang));
            request.setParams(params);
            request.setUrl("api/v1/sync/save_link");

            batch.add(request);
        }


        OfflineRequest request = new OfflineRequest();
        String url = "api/v1/sync/save_list";
        request.setUrl(url);
        request.setParams(RetrofitMultipart.getListMP2(wl, lang));
        batch.add(request);

        OfflineQueueManager.getInstance().saveToDB(batch);

        if (callback != null) {
            callback.exec(null);
        }
    }

    /**
     * Same as getListFromDB2v9, except that chunk responses are observed on the shared
     * single-thread executor rather than the computation scheduler.
     */
    public static void getListFromDB2v9SingleExecutor(final ICommand<Void> callback, final int listId, final String lang, boolean needToSetIsNew, int groupId) {
        WordList wl = NotMainRealm.getWordListCopyWithNewRealm2(listId);
        List<Word> words = NotMainRealm.getWordsCopy(listId);
        if (needToSetIsNew) {
            setIsNew(words, groupId);
        }
        addTranslates(words);
        List<Link> links = NotMainRealm.getLinksCopy(listId);
        List<Query> queries = NotMainRealm.getQueriesCopy(listId);

        final List<List<UploadWord2>> chunks = WordSaver.saveWords50ByWords(words);
        // A local reference to the static executor; all calls share the same one thread.
        ExecutorService singleThreadExecutor = SINGLE_THREAD_EXECUTOR;

        for (int i = 0; i < chunks.size(); i++) {
            String jsonWordsString50 = ListUploader.toUpload(chunks.get(i));

            // subscribeOn(io) still runs the requests on io threads; only the delivery of results
            // is kept on the single executor thread.
            saveWordsSingleThread(jsonWordsString50, lang, singleThreadExecutor).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                @Override
                public void onNext(SyncResponse response) {

                }
            });
        }

        List<OfflineRequest> batch = new ArrayList<>((links.size() + queries.size()) * 2);

        for (int i = 0; i < queries.size(); i++) {
            OfflineRequest request = new OfflineRequest();
            String params = new Gson().toJson(new PseudoQuery(queries.get(i), lang));
            request.setParams(params);
            request.setUrl("api/v1/sync/save_query");
            batch.add(request);
        }

        for (int i = 0; i < links.size(); i++) {
            OfflineRequest request = new OfflineRequest();
            String params = new Gson().toJson(new PseudoLink(links.get(i), lang));
            request.setParams(params);
            request.setUrl("api/v1/sync/save_link");

            batch.add(request);
        }


        OfflineRequest request = new OfflineRequest();
        String url = "api/v1/sync/save_list";
        request.setUrl(url);
        request.setParams(RetrofitMultipart.getListMP2(wl, lang));
        batch.add(request);

        OfflineQueueManager.getInstance().saveToDB(batch);

        if (callback != null) {
            callback.exec(null);
        }
    }


    /**
     * Opens the default Realm, runs the group query and the setIs_new writes inside one
     * transaction, then commits and closes it.
     */
    private static void setIsNew4(List<Word> words, int groupId, int listId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        List<Word> groups = NotMainRealm.getWordsForGroupExcludeCurrentID(groupId, realm, listId);
        // A word is new unless the group already has the same word (case-insensitive) in another list
        for (int i = 0; i < words.size(); i++) {
            // The flag starts true and is cleared by any match; true leads to NEW_WORD. The inner
            // loop keeps going after a match, but later matches only clear the flag again, so the
            // result is the same.
            boolean old = true;
            for (int j = 0; j < groups.size(); j++) {
                // toLowerCase() without a locale uses the device's default locale. With group
                // words "Apple" and "pear", the word "apple" matches and is marked OLD_WORD.
                if (groups.get(j).getWord().toLowerCase()
                        .equals(words.get(i).getWord().toLowerCase())) {
                    old = false;
                }
            }

            if (old) {
                words.get(i).setIs_new(NEW_WORD);//new
            } else {
                words.get(i).setIs_new(OLD_WORD);//old
            }
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * No starting value is set: every group word overwrites every list word's flag. A word
     * therefore keeps the value from the last group word compared. With group ["cat", "dog"] and
     * word "cat", the first pass sets NEW_WORD and the second sets OLD_WORD. An empty group list
     * leaves all words unchanged.
     */
    private static void setIsNew3(List<Word> words, int groupId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        List<Word> groups = NotMainRealm.getWordsForGroup(groupId, realm);
        for (int i = 0; i < groups.size(); i++) {
            for (int j = 0; j < words.size(); j++) {
                if (groups.get(i).getWord().toLowerCase().equals(words.get(j).getWord().toLowerCase())) {
                    words.get(j).setIs_new(NEW_WORD);//new
                } else {
                    words.get(j).setIs_new(OLD_WORD);//old
                }
            }
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Every word is first set to NEW_WORD, then changed to OLD_WORD when a group word has the same
     * lowercased text and a different id. A word matching only its own entry stays new. For
     * example, word id 7 "Dog" with group entries id 7 "dog" and id 12 "DOG" becomes OLD_WORD
     * because of id 12.
     */
    private static void setIsNew(List<Word> words, int groupId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        for (int i = 0; i < words.size(); i++) {
            words.get(i).setIs_new(NEW_WORD);
        }

        // The group words come from DBController, not from the Realm opened above; that Realm only
        // frames the writes in a transaction.
        List<Word> groups = DBController.getInstance().getWordsForGroup(groupId);
        for (int i = 0; i < groups.size(); i++) {
            for (int j = 0; j < words.size(); j++) {
                if (groups.get(i).getWord().toLowerCase().equals(words.get(j).getWord().toLowerCase())
                        && words.get(j).getId() != groups.get(i).getId()) {
                    words.get(j).setIs_new(OLD_WORD);//old
                }
            }
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Shorthand with no is-new flagging; groupId 0 is never read because the flag is false.
     */
    public static Observable<Map<Integer, SyncResponse>> getListFromDB2v4(int listId, String lang) {
        return getListFromDB2v4(listId, lang, false, 0);
    }

    public static Observable<Map<Integer, SyncResponse>> getListFromDB2v5(int listId, String lang) {
        return getListFromDB2v5(listId, lang, false, 0);
    }

    /**
     * Shorthand for getListFromDB2v7 without flagging.
     */
    public static void getListFromDB2v7(final ICommand<Void> callback, int listId, String lang) {
        getListFromDB2v7(callback, listId, lang, false, 0);
    }

    public static void getListFromDB2v8(final ICommand<Void> callback, int listId, String lang) {
        getListFromDB2v8(callback, listId, lang, false, 0);
    }

    public static void getListFromDB2v9(@Nullable final ICommand<Void> callback, int listId, String lang) {
        getListFromDB2v9(callback, listId, lang, false, 0);
    }

    /**
     * Forwards to getListFromDB2v9SingleExecutor without flagging.
     */
    public static void getListFromDB2v9SingleThread(final ICommand<Void> callback, int listId, String lang) {
        getListFromDB2v9SingleExecutor(callback, listId, lang, false, 0);
    }

    /**
     * Only list.getId() is used to build the multipart map, so the list needs an id but no other
     * fields. Results are observed on the Android main thread.
     */
    private static Observable<SyncResponse> saveWordList(WordList list, String lang) {
        return Api.getInstance()
                .saveList2(Controller.getInstance().getSessionToken(),
                        RetrofitMultipart.getListMP2Map(list.getId(), lang))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

    }

    /**
     * Same request through the SyncApi client instead of Api, observed on the computation
     * scheduler.
     */
    private static Observable<SyncResponse> saveWordListComp3(WordList list, String lang) {
        return SyncApi.getInstance()
                .saveList2(Controller.getInstance().getSessionToken(),
                        RetrofitMultipart.getListMP2Map(list.getId(), lang))
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.io());

    }

    /**
     * Takes the id directly, so callers need no WordList object; it uses the Api client and the
     * computation scheduler.
     */
    private static Observable<SyncResponse> saveWordListComp2Map(int listId, String lang) {
        return Api.getInstance()
                .saveList2(Controller.getInstance().getSessionToken(),
                        RetrofitMultipart.getListMP2Map(listId, lang))
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.io());

    }

    /**
     * One request for the whole JSON string, sent with the current session token and observed on
     * the main thread.
     */
    private static Observable<SyncResponse> saveWords(String wordsToUpload, String lang) {
        return Api.getInstance().saveWords(Controller.getInstance().getSessionToken(), wordsToUpload, lang)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

    }

    private static Observable<SyncResponse> saveWordsComp(String wordsToUpload, String lang) {
        return Api.getInstance().saveWords(Controller.getInstance().getSessionToken(), wordsToUpload, lang)
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.io());

    }

    /**
     * Public, because the chunked and offline paths send through it; it uses the SyncApi client
     * and the computation scheduler.
     */
    public static Observable<SyncResponse> saveWordsComp2(String wordsToUpload, String lang) {
        return SyncApi.getInstance().saveWords(Controller.getInstance().getSessionToken(), wordsToUpload, lang)
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.io());

    }

    /**
     * Results are delivered on the given executor. With the single-thread executor, the onNext
     * calls of several chunks never run at the same time.
     */
    private static Observable<SyncResponse> saveWordsSingleThread(String wordsToUpload, String lang, Executor executor) {
        return SyncApi.getInstance().saveWords(Controller.getInstance().getSessionToken(), wordsToUpload, lang)
                .observeOn(Schedulers.from(executor))
                .subscribeOn(Schedulers.io());

    }

    /**
     * One timestamp string is taken once and shared by every query in the call. Each query becomes
     * its own request, and merge subscribes to all of them at once.
     */
    private static Observable<SyncResponse> saveQueries3(List<Query> queries) {
        List<Observable<SyncResponse>> queriesUploads = new ArrayList<>();
        String date = Utils.getTimeStampString();
        for (int i = 0; i < queries.size(); i++) {
            Observable<SyncResponse> singleQueryUpload =
                    Api.Request.saveQuery(Utils.makeRequestBody(RetrofitMultipart.getQueryMP2(queries.get(i), date)));
            queriesUploads.add(singleQueryUpload);
        }

        // zip emits nothing if a source completes without emitting, so an empty query list returns
        // a stub with status 1 to keep the zipped upload going.
        if (queriesUploads.size() == 0) {
            SyncResponse dummyResponse = new SyncResponse();
            dummyResponse.status = 1;
            Observable<SyncResponse> dummyObservable = Observable.just(dummyResponse);
            return dummyObservable;
        } else {
            // takeLast(1) passes on only the response that arrives last; earlier statuses are
            // dropped. If any single request fails, merge fails as a whole. For 3 queries, 3
            // responses arrive and only the last reaches the zip.
            return Observable.merge(queriesUploads).takeLast(1);
        }
    }

    /**
     * Same merging and empty-list stub, with each query sent through Api.Request.saveQueryComp.
     */
    private static Observable<SyncResponse> saveQueries3Comp(List<Query> queries) {
        List<Observable<SyncResponse>> queriesUploads = new ArrayList<>();
        String date = Utils.getTimeStampString();
        for (int i = 0; i < queries.size(); i++) {
            Observable<SyncResponse> singleQueryUpload =
                    Api.Request.saveQueryComp(Utils.makeRequestBody(RetrofitMultipart.getQueryMP2(queries.get(i), date)));
            queriesUploads.add(singleQueryUpload);
        }

        if (queriesUploads.size() == 0) {
            SyncResponse dummyResponse = new SyncResponse();
            dummyResponse.status = 1;
            Observable<SyncResponse> dummyObservable = Observable.just(dummyResponse);
            return dummyObservable;
        } else {
            return Observable.merge(queriesUploads).takeLast(1);
        }
    }

    /**
     * Same pattern for links: one shared timestamp, one request per link, only the last response
     * kept, and a status-1 stub when there are no links.
     */
    private static Observable<SyncResponse> saveLinks3(List<Link> links) {
        List<Observable<SyncResponse>> linksUploads = new ArrayList<>();
        String date = Utils.getTimeStampString();
        for (int i = 0; i < links.size(); i++) {
            Observable<SyncResponse> singleLinkUpload =
                    Api.Request.saveLink(Utils.makeRequestBody(RetrofitMultipart.getLinkMP2(links.get(i), date)));
            linksUploads.add(singleLinkUpload);
        }

        if (linksUploads.size() == 0) {
            SyncResponse dummyResponse = new SyncResponse();
            dummyResponse.status = 1;
            Observable<SyncResponse> dummyObservable = Observable.just(dummyResponse);
            return dummyObservable;
        } else {
            return Observable.merge(linksUploads).takeLast(1);
        }
    }

    /**
     * Same as saveLinks3, with each link sent through Api.Request.saveLinkComp.
     */
    private static Observable<SyncResponse> saveLinks3Comp(List<Link> links) {

        List<Observable<SyncResponse>> linksUploads = new ArrayList<>();
        String date = Utils.getTimeStampString();
        for (int i = 0; i < links.size(); i++) {
            Observable<SyncResponse> singleLinkUpload =
                    Api.Request.saveLinkComp(Utils.makeRequestBody(RetrofitMultipart.getLinkMP2(links.get(i), date)));
            linksUploads.add(singleLinkUpload);
        }

        if (linksUploads.size() == 0) {
            SyncResponse dummyResponse = new SyncResponse();
            dummyResponse.status = 1;

            Observable<SyncResponse> dummyObservable = Observable.just(dummyResponse);

            return dummyObservable;
        } else {
            return Observable.merge(linksUploads).takeLast(1);
        }
    }

    /**
     * Twice the word count is only the starting capacity. Each word's translations are read again
     * by id through NotMainRealm.getTranslatesWithNewRealm2, one lookup per word, and set on the
     * UploadWord2, not on the Word.
     */
    public static List<UploadWord2> wordsToUpload2(List<Word> dbWords) {
        List<UploadWord2> uploadWords = new ArrayList<>(dbWords.size() * 2);

        for (int i = 0; i < dbWords.size(); i++) {
            Word dbWord = dbWords.get(i);
            UploadWord2 word = new UploadWord2(dbWord);
            List<UploadTranslation> translations = makeUploadTranslations(dbWord);
            word.translations = translations;
            uploadWords.add(word);
        }

        return uploadWords;
    }

    /**
     * Same conversion, with every translation lookup done in the caller's open Realm.
     */
    public static List<UploadWord2> wordsToUpload2(List<Word> dbWords, Realm realm) {
        List<UploadWord2> uploadWords = new ArrayList<>(dbWords.size() * 2);
        for (int i = 0; i < dbWords.size(); i++) {
            Word dbWord = dbWords.get(i);
            UploadWord2 word = new UploadWord2(dbWord);
            List<UploadTranslation> translations = makeUploadTranslations(dbWord, realm);
            word.translations = translations;
            uploadWords.add(word);
        }

        return uploadWords;
    }

    /**
     * Same conversion, with translations looked up through NotMainRealm.getTranslatesCopy.
     */
    public static List<UploadWord2> wordsToUpload3(List<Word> dbWords) {
        List<UploadWord2> uploadWords = new ArrayList<>(dbWords.size() * 2);

        for (int i = 0; i < dbWords.size(); i++) {
            Word dbWord = dbWords.get(i);
            UploadWord2 word = new UploadWord2(dbWord);
            List<UploadTranslation> translations = makeUploadTranslations2(dbWord);
            word.translations = translations;
            uploadWords.add(word);
        }

        return uploadWords;
    }

    /**
     * Resolves the played word ids stored on the game score into Word objects through
     * DBController.
     */
    public static List<Word> getPlayedWordsToUpload(int gameScoreId) {
        List<Integer> playedWordsIds = DBController.getInstance().getGameScore(gameScoreId).getPlayedWordsIds();
        List<Word> playedWords = DBController.getInstance().getWordsByIds(playedWordsIds);
        return playedWords;
    }

    /**
     * One lookup per word by id; the translates are mapped one-to-one to UploadTranslation in the
     * order returned.
     */
    private static List<UploadTranslation> makeUploadTranslations(Word dbWord) {
        List<UploadTranslation> uploadTranslations = new ArrayList<>();
        List<Translate> dbTranslations = NotMainRealm.getTranslatesWithNewRealm2(dbWord.getId());

        for (int i = 0; i < dbTranslations.size(); i++) {
            Translate dbTranslation = dbTranslations.get(i);
            UploadTranslation translation = new UploadTranslation(dbTranslation);
            uploadTranslations.add(translation);
        }

        return uploadTranslations;
    }

    /**
     * Like the above, but the lookup uses the given Realm, so it must still be open.
     */
    private static List<UploadTranslation> makeUploadTranslations(Word dbWord, Realm realm) {
        List<UploadTranslation> uploadTranslations = new ArrayList<>();
        List<Translate> dbTranslations = NotMainRealm.getTranslates(dbWord.getId(), realm);

        for (int i = 0; i < dbTranslations.size(); i++) {
            Translate dbTranslation = dbTranslations.get(i);
            UploadTranslation translation = new UploadTranslation(dbTranslation);
            uploadTranslations.add(translation);
        }

        return uploadTranslations;
    }

    /**
     * Like the above, using the copy-based translation getter.
     */
    private static List<UploadTranslation> makeUploadTranslations2(Word dbWord) {
        List<UploadTranslation> uploadTranslations = new ArrayList<>();
        List<Translate> dbTranslations = NotMainRealm.getTranslatesCopy(dbWord.getId());

        for (int i = 0; i < dbTranslations.size(); i++) {
            Translate dbTranslation = dbTranslations.get(i);
            UploadTranslation translation = new UploadTranslation(dbTranslation);
            uploadTranslations.add(translation);
        }

        return uploadTranslations;
    }
}
