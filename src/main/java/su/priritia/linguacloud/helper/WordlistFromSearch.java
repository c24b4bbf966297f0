/*
 * Fetches a library word list's queries, links, words and rating from the server through Api, and
 * turns them into local Realm models for a new local list. Each getter runs the request on the io
 * scheduler and delivers results on the Android main thread, or, with the Comp suffix, on the
 * computation scheduler. The transform methods build on those getters: they take each server item,
 * point it at the local list id and collect the items back into one list. testSaveToDBv4 ties
 * these together: it writes the WordList row first, then starts the three Comp downloads, whose
 * results are inserted through NotMainRealm.
 */
package su.priritia.linguacloud.helper;

import android.support.annotation.Nullable;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.LibWordlist;
import su.priritia.linguacloud.model.ListData;
import su.priritia.linguacloud.model.ListsRate;
import su.priritia.linguacloud.model.WordsByListID;
import su.priritia.linguacloud.network.Api;

/**
 * Holds only static helpers and keeps no state of its own.
 */
public class WordlistFromSearch {

    /**
     * Emits the server's queries for the given library list once; subscribeOn(io) keeps the
     * request off the main thread, and observeOn delivers onNext and onError on the Android main
     * thread.
     */
    public static Observable<List<Query>> getQueries(int wordlistFromSearchId) {
        return Api.getInstance().getListsQueries(Controller.getInstance().getSessionToken(), wordlistFromSearchId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    public static Observable<List<Link>> getLinks(int wordlistFromSearchId) {
        return Api.getInstance().getListsLinks(Controller.getInstance().getSessionToken(), wordlistFromSearchId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    public static Observable<List<WordsByListID>> getWords(int wordlistFromSearchId) {
        return Api.getInstance().getWordsByList(Controller.getInstance().getSessionToken(), wordlistFromSearchId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    /**
     * Makes the same request as getQueries, but results arrive on the computation scheduler, so
     * subscribers can do Realm work without holding the main thread; getLinksComp and getWordsComp
     * follow the same pattern.
     */
    public static Observable<List<Query>> getQueriesComp(int wordlistFromSearchId) {
        return Api.getInstance().getListsQueries(Controller.getInstance().getSessionToken(), wordlistFromSearchId).observeOn(Schedulers.computation()).subscribeOn(Schedulers.io());
    }

    public static Observable<List<Link>> getLinksComp(int wordlistFromSearchId) {
        return Api.getInstance().getListsLinks(Controller.getInstance().getSessionToken(), wordlistFromSearchId).observeOn(Schedulers.computation()).subscribeOn(Schedulers.io());
    }

    public static Observable<List<WordsByListID>> getWordsComp(int wordlistFromSearchId) {
        return Api.getInstance().getWordsByList(Controller.getInstance().getSessionToken(), wordlistFromSearchId).observeOn(Schedulers.computation()).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches the list's rating, with results delivered on the main thread.
     */
    public static Observable<ListsRate> getRate(int wordlistFromSearchId) {
        return Api.getInstance().getRate(Controller.getInstance().getSessionToken(), wordlistFromSearchId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    /**
     * Builds an unmanaged WordList from a search result, copying only the id, name, author and
     * cover image; the library id goes into loaded_from_library, and every other field keeps the
     * WordList default.
     */
    public static WordList transformFromSearch(LibWordlist listThroughIntent) {
        WordList wordList = new WordList();
        wordList.setLoaded_from_library(listThroughIntent.listId);
        wordList.setName(listThroughIntent.name);
        wordList.setList_author(listThroughIntent.listAuthor);
        wordList.setCover_image_url(listThroughIntent.coverImageUrl);
        return wordList;
    }

    /**
     * Builds an unmanaged WordList from full list data; the server listId is written both to
     * loaded_from_library and to copy_of, and folder_id comes from the data itself.
     */
    public static WordList transformFromData(ListData listThroughIntent) {
        WordList wordList = new WordList();
        wordList.setName(listThroughIntent.name);
        wordList.setFolder_id(listThroughIntent.folderId);
        wordList.setLoaded_from_library(listThroughIntent.listId);
        wordList.setTitle(listThroughIntent.title);
        wordList.setAlternative_title(listThroughIntent.alternativeTitle);
        wordList.setSubtitle(listThroughIntent.subtitle);
        wordList.setType(listThroughIntent.type);
        wordList.setList_author(listThroughIntent.listAuthor);
        wordList.setList_author_image_url(listThroughIntent.listAuthorImageUrl);
        wordList.setEpisode_name(listThroughIntent.episodeName);
        wordList.setYear_released(listThroughIntent.yearReleased);
        wordList.setSeason(listThroughIntent.season);
        wordList.setEpisode(listThroughIntent.episode);
        wordList.setAuthor(listThroughIntent.author);
        wordList.setCopy_of(listThroughIntent.listId);
        wordList.setGroup_title(listThroughIntent.groupTitle);
        wordList.setCover_image_url(listThroughIntent.coverImageUrl);
        wordList.setCover_media_url(listThroughIntent.coverMediaUrl);
        wordList.setCover_media_type(listThroughIntent.coverMediaType);
        return wordList;
    }

    /**
     * Uses the same mapping as the one-argument overload, except that folder_id is taken from the
     * folderId argument instead of from the data.
     */
    public static WordList transformFromData(ListData listThroughIntent, int folderId) {
        WordList wordList = new WordList();
        wordList.setName(listThroughIntent.name);
        wordList.setFolder_id(folderId);
        wordList.setLoaded_from_library(listThroughIntent.listId);
        wordList.setTitle(listThroughIntent.title);
        wordList.setAlternative_title(listThroughIntent.alternativeTitle);
        wordList.setSubtitle(listThroughIntent.subtitle);
        wordList.setType(listThroughIntent.type);
        wordList.setList_author(listThroughIntent.listAuthor);
        wordList.setList_author_image_url(listThroughIntent.listAuthorImageUrl);
        wordList.setEpisode_name(listThroughIntent.episodeName);
        wordList.setYear_released(listThroughIntent.yearReleased);
        wordList.setSeason(listThroughIntent.season);
        wordList.setEpisode(listThroughIntent.episode);
        wordList.setAuthor(listThroughIntent.author);
        wordList.setCopy_of(listThroughIntent.listId);
        wordList.setGroup_title(listThroughIntent.groupTitle);
        wordList.setCover_image_url(listThroughIntent.coverImageUrl);
        wordList.setCover_media_url(listThroughIntent.coverMediaUrl);
        wordList.setCover_media_type(listThroughIntent.coverMediaType);
        return wordList;
    }

    /**
     * Turns the server words into Word objects that keep the server's own word id, with number and
     * score set to zero. The first flatMap splits the list into single items and toList gathers
     * them back, so an empty server list yields one empty list, and an error reaches the
     * subscriber without any list being emitted.
     */
    public static Observable<List<Word>> transformWords(int wordlistFromSearchId, final int wordListId) {
        return getWords(wordlistFromSearchId)
                .flatMap(new Func1<List<WordsByListID>, Observable<WordsByListID>>() {
                    @Override
                    public Observable<WordsByListID> call(List<WordsByListID> wordsByListIDs) {
                        return Observable.from(wordsByListIDs);
                    }
                })
                .flatMap(new Func1<WordsByListID, Observable<Word>>() {
                    @Override
                    public Observable<Word> call(WordsByListID wordsByListID) {
                        Word word = new Word();
                        word.setId(wordsByListID.id);
                        word.setWord(wordsByListID.title);
                        word.setList_id(wordListId);
                        word.setNumber(0);
                        word.setScore(0);
                        word.translations = wordsByListID.translations;
                        return Observable.just(word);
                    }
                })
                .toList();
    }

    /**
     * Unlike transformWords, the ids come from fixWordsIds rather than from the server, and the
     * whole list is converted in a single map step.
     */
    public static Observable<List<Word>> transformWords2(int wordlistFromSearchId, final int wordListId) {
        return getWords(wordlistFromSearchId)
                .map(new Func1<List<WordsByListID>, List<Word>>() {
                    @Override
                    public List<Word> call(List<WordsByListID> wordsByListIDs) {
                        return fixWordsIds(wordsByListIDs, wordListId);
                    }
                });
    }

    /**
     * In this Comp variant, the conversion, including the Realm lookup in fixWordsIds, runs on the
     * computation scheduler.
     */
    public static Observable<List<Word>> transformWords2Comp(int wordlistFromSearchId, final int wordListId) {
        return getWordsComp(wordlistFromSearchId)
                .map(new Func1<List<WordsByListID>, List<Word>>() {
                    @Override
                    public List<Word> call(List<WordsByListID> wordsByListIDs) {
                        return fixWordsIds(wordsByListIDs, wordListId);
                    }
                });
    }

    /**
     * Opens its own default Realm because it runs on whichever scheduler thread delivers the list,
     * and a Realm instance is confined to the thread that opened it; the instance is closed before
     * returning.
     */
    private static List<Word> fixWordsIds(List<WordsByListID> wordsFromServer, int wordListId) {
        List<Word> currentList = new ArrayList<>();
        Class<Word> wordClass = Word.class;
        Realm realm = Realm.getDefaultInstance();
        // The base value is read once, before the loop, and passed to
        // DBController.Incrementer.getWordID for every word.
        int uniqId = NotMainRealm.getUniqID(wordClass, realm);
        for (int i = 0; i < wordsFromServer.size(); i++) {
            Word word = new Word();

            word.setId(DBController.Incrementer.getWordID(uniqId));
            word.setWord(wordsFromServer.get(i).title);
            word.setList_id(wordListId);
            word.setNumber(0);
            word.setScore(0);

            // Only the reference to the server object's translations is assigned, so both objects
            // share the same collection.
            word.translations = wordsFromServer.get(i).translations;

            currentList.add(word);
        }
        realm.close();
        return currentList;
    }

    /**
     * Sets list_id in place on each Query received from the server, so the emitted list holds the
     * same objects, now pointed at the local list id.
     */
    public static Observable<List<Query>> transformQueries(int wordlistFromSearchId, final int wordListId) {
        return getQueries(wordlistFromSearchId)
                .flatMap(new Func1<List<Query>, Observable<Query>>() {
                    @Override
                    public Observable<Query> call(List<Query> queries) {
                        return Observable.from(queries);
                    }
                })
                .flatMap(new Func1<Query, Observable<Query>>() {
                    @Override
                    public Observable<Query> call(Query query) {
                        query.setList_id(wordListId);
                        return Observable.just(query);
                    }
                })
                .toList();
    }

    /**
     * Works like transformQueries, but results are delivered on the computation scheduler.
     */
    public static Observable<List<Query>> transformQueriesComp(int wordlistFromSearchId, final int wordListId) {
        return getQueriesComp(wordlistFromSearchId)
                .flatMap(new Func1<List<Query>, Observable<Query>>() {
                    @Override
                    public Observable<Query> call(List<Query> queries) {
                        return Observable.from(queries);
                    }
                })
                .flatMap(new Func1<Query, Observable<Query>>() {
                    @Override
                    public Observable<Query> call(Query query) {
                        query.setList_id(wordListId);
                        return Observable.just(query);
                    }
                })
                .toList();
    }

    /**
     * Points every server Link at the local list; an empty server list gives an empty result.
     */
    public static Observable<List<Link>> transformLinks(int wordlistFromSearchId, final int wordListId) {
        return getLinks(wordlistFromSearchId)
                .flatMap(new Func1<List<Link>, Observable<Link>>() {
                    @Override
                    public Observable<Link> call(List<Link> links) {
                        return Observable.from(links);
                    }
                })
                .flatMap(new Func1<Link, Observable<Link>>() {
                    @Override
                    public Observable<Link> call(Link link) {
                        link.setList_id(wordListId);
                        return Observable.just(link);
                    }
                })
                .toList();
    }

    /**
     * This computation-scheduler version of transformLinks is the one testSaveToDBv4 subscribes
     * to.
     */
    public static Observable<List<Link>> transformLinksComp(int wordlistFromSearchId, final int wordListId) {
        return getLinksComp(wordlistFromSearchId)
                .flatMap(new Func1<List<Link>, Observable<Link>>() {
                    @Override
                    public Observable<Link> call(List<Link> links) {
                        return Observable.from(links);
                    }
                })
                .flatMap(new Func1<Link, Observable<Link>>() {
                    @Override
                    public Observable<Link> call(Link link) {
                        link.setList_id(wordListId);
                        return Observable.just(link);
                    }
                })
                .toList();
    }

    /**
     * Creates a local copy of the library list listId. The WordList row is written synchronously,
     * then links, queries and words are downloaded in parallel and inserted as each arrives, with
     * no order among the three. The realm passed in is closed here, so the caller must not use it
     * afterwards.
     */
    public static void testSaveToDBv4(Realm realm, @Nullable final ICommand<Integer> listCreatedCallBack, final int listId, WordList wordList, final ICommand<Void> wordsInsertedCallback, boolean inbackground) {
        Class<WordList> theClass = WordList.class;
        // The new local id is derived before the transaction, and it is captured both by the
        // callback below and by the three downloads.
        final int wordListId = DBController.Incrementer.getWordlistID(NotMainRealm.getUniqID(theClass, realm));

        // Handed to NotMainRealm.insertWordsCustomListener together with the downloaded words.
        // When run, it reports the new id to listCreatedCallBack, if one was given, then calls
        // ListUploader.getListFromDB2v9 with a fresh timestamp. It is not reached from here if the
        // words request fails.
        ICommand<Void> wordListInsertedCallback = new ICommand<Void>() {
            @Override
            public void exec(Void aVoid) {
                if(listCreatedCallBack != null) listCreatedCallBack.exec(wordListId);
                String timestampString = Utils.getTimeStampString();
                ListUploader.getListFromDB2v9(wordsInsertedCallback, wordListId, timestampString);
            }
        };
        
        realm.beginTransaction();

        // Copies made in the background are flagged as synchronizing before they are saved.
        if (inbackground) wordList.setSynchronizing(true);
        wordList.setId(wordListId);
        wordList.setCopy_of(wordList.getCopy_of());
        // The number and the update stamp are set inside the transaction, just before copyToRealm.
        wordList.setNumber(NotMainRealm.getNumberForWordList(realm));
        wordList.setUpdated(Utils.getTimeStampForWordList());
        // copyToRealm stores a managed copy while wordList itself stays unmanaged, which is why
        // getId() can still be read after the realm is closed.
        realm.copyToRealm(wordList);
        realm.commitTransaction();
        realm.close();

        // Each subscriber inserts through NotMainRealm rather than through the realm above, since
        // results are delivered on a computation thread and that realm is already closed.
        transformLinksComp(listId, wordList.getId()).subscribe(new Api.DataSubscriber<List<Link>>() {
            @Override
            public void onNext(List<Link> links) {
                NotMainRealm.insertLinksWithNewRealm(links);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // HTTP failures post the status message and code, while any other error posts only
                // its message; postSticky keeps the last event, so a dialog subscriber that
                // registers later still receives it.
                if (e instanceof HttpException) {
                    HttpException exception = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });

        transformQueriesComp(listId, wordList.getId()).subscribe(new Api.DataSubscriber<List<Query>>() {
            @Override
            public void onNext(List<Query> queries) {
                NotMainRealm.insertQueriesWithNewRealm(queries);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException) {
                    HttpException exception = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });

        // These words carry ids generated by fixWordsIds rather than the server's ids.
        transformWords2Comp(listId, wordList.getId()).subscribe(new Api.DataSubscriber<List<Word>>() {
            @Override
            public void onNext(List<Word> words) {
                NotMainRealm.insertWordsCustomListener(words, wordListInsertedCallback);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException) {
                    HttpException exception = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }
}
