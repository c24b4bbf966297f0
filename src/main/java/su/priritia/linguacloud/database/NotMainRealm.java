/*
 * Static helpers over Realm for the app's local store: folders, word lists, words, translations,
 * links, queries, personal dictionary entries, game scores and queued offline requests. There are
 * two calling styles. Methods that take a Realm work on the caller's instance, and often inside
 * the caller's transaction, and return managed live objects. Methods that call
 * Realm.getDefaultInstance() themselves mostly detach results with copyFromRealm and close the
 * instance before returning. New primary keys start from getUniqID_1M, which finds the highest id
 * inside a range beginning at a seed read from Preferences, and are then passed through
 * Incrementer. Copying a list into a group runs as two transactions, first the list row and then
 * its queries, links, words and translations, with a callback between them.
 */
package su.priritia.linguacloud.database;

import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.LinguaCloudApp;
import su.priritia.linguacloud.database.DBController.Incrementer;
import su.priritia.linguacloud.database.model.Folder;
import su.priritia.linguacloud.database.model.GameScore;
import su.priritia.linguacloud.database.model.GameScoreDetail;
import su.priritia.linguacloud.database.model.Group;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.MyDictionary;
import su.priritia.linguacloud.database.model.OfflineRequest;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.database.model.Translate;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.helper.OfflineQueueManager;
import su.priritia.linguacloud.helper.Preferences;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.model.Translation;
import su.priritia.linguacloud.model.WordScore;
import su.priritia.linguacloud.model.pseudo.PseudoDict;
import su.priritia.linguacloud.network.SyncApi;

public class NotMainRealm {
    /**
     * Log tag used when setScores cannot find a translation to update.
     */
    private static final String TAG="NotMainRealm";

    /**
     * Returns managed WordList objects of folderId and, recursively, of every folder whose
     * folder_id points at it. Each level appends its subfolders' results after its own lists and
     * then reverses the whole list. Example: folder 1 holds lists A and B and subfolder 2 holds C.
     * The call for folder 2 returns [C], the combined list is [A, B, C], and the returned list is
     * [C, B, A].
     */
    public static List<WordList> getAllListsFromFolder(int folderId, Realm realm) {
        List<WordList> result = getListsFromFolder(folderId,realm);
        RealmResults<Folder> folders = realm.where(Folder.class).equalTo("folder_id",folderId).findAll();
        for (Folder folder:folders) {
            result.addAll(getAllListsFromFolder(folder.getId(),realm));
        }
        Collections.reverse(result);
        return result;
    }
    /**
     * Collects the managed lists directly inside folderId and returns them in the query's order;
     * lists in subfolders are not included.
     */
    public static List<WordList> getListsFromFolder(int folderId, Realm realm) {
        List<WordList> result = new ArrayList<>();
        RealmResults<WordList> wordLists = realm.where(WordList.class).equalTo("folder_id",folderId).findAll();
        for (WordList w:wordLists) {
            result.add(w);
        }
        Collections.reverse(realm.copyFromRealm(result));
        return result;
    }

    /**
     * Depth-first collection of all descendant folders: the direct children come first, then each
     * child's subtree is appended in turn. Example: children 2 and 3, where 2 has child 4, gives
     * [2, 3, 4].
     */
    private static List<Folder> getAllFoldersFromFolder(int folderId, Realm realm) {
        List<Folder> result = new ArrayList<>();
        RealmResults<Folder> folders = realm.where(Folder.class).equalTo("folder_id",folderId).findAll();
        result.addAll(folders);
        for (Folder folder:folders) {
            result.addAll(getAllFoldersFromFolder(folder.getId(),realm));
        }
        return result;
    }

    /**
     * Получить список всех неудалённых листов папки
     */
    public static List<WordList> getNonDeletedLists2(int folderID) {
        // Refreshing makes commits from other threads visible before the query. The instance stays
        // open because the returned objects are managed and stay tied to it.
        Realm realm = Realm.getDefaultInstance();
        realm.refresh();
        // Keeps personal lists only: not soft-deleted (deleted != 1) and not belonging to a group
        // (group_id 0).
        RealmQuery<WordList> query = realm.where(WordList.class)
                .equalTo("folder_id", folderID)
                .notEqualTo("deleted", 1)
                .equalTo("group_id", 0);
        RealmResults<WordList> results2 = query.findAll();
        Utils.fixNullWordslist(results2);
        List<WordList> tmpResult = new ArrayList<>(results2.size() * 2);
        tmpResult.addAll(results2);
        // Final order comes from WordList.NumberReverseComparator rather than from the query.
        Collections.sort(tmpResult, new WordList.NumberReverseComparator());
        return tmpResult;
    }

    /**
     * Same filter and ordering as getNonDeletedLists2, but without a refresh. The lists are
     * detached before the instance closes, so the caller gets plain objects that do not depend on
     * an open Realm.
     */
    public static List<WordList> getNonDeletedLists4(int folderID) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<WordList> query = realm.where(WordList.class)
                .equalTo("folder_id", folderID)
                .notEqualTo("deleted", 1)
                .equalTo("group_id", 0);
        RealmResults<WordList> results2 = query.findAll();
        Utils.fixNullWordslist(results2);
        List<WordList> tmpResult = new ArrayList<>(results2.size() * 2);
        tmpResult.addAll(realm.copyFromRealm(results2));
        Collections.sort(tmpResult, new WordList.NumberReverseComparator());
        realm.close();
        return tmpResult;
    }

    /**
     * Получить список всех неудалённых листов папки
     */
    public static List<WordList> getNonDeletedLists(int folderID, Realm realm) {
        RealmQuery<WordList> query = realm.where(WordList.class)
                .equalTo("folder_id", folderID)
                .notEqualTo("deleted", 1)
                .equalTo("group_id", 0);
        RealmResults<WordList> results2 = query.findAll();
        Utils.fixNullWordslist(results2);
        List<WordList> tmpResult = new ArrayList<>(results2.size() * 2);
        tmpResult.addAll(results2);
        Collections.reverse(tmpResult);
        return tmpResult;
    }

    /**
     * Direct subfolders of folderID only, managed by the caller's Realm, in reversed query order.
     */
    public static List<Folder> getFoldersFromFolder(Realm realm, int folderID) {
        List<Folder> result = new ArrayList<>();
        RealmResults<Folder> folders = realm.where(Folder.class).equalTo("folder_id", folderID).findAll();
        for (Folder f : folders) {
            result.add(f);
        }
        Collections.reverse(result);
        return result;
    }

    /**
     * The primary key comes from Incrementer.getFolderID applied to the id read by getUniqID
     * before the transaction opens. The method returns that read value (maxId), not the key given
     * to createObject.
     */
    public static int createFolder(int folderID, String folderName, Realm realm) {
        int maxId = getUniqID(Folder.class, realm);
        realm.beginTransaction();
        Folder folder = realm.createObject(Folder.class, Incrementer.getFolderID(maxId));

        folder.setName(folderName);
        folder.setFolder_id(folderID);
        realm.commitTransaction();

        return maxId;
    }

    /**
     * Same as the other createFolder but with the caller supplying maxId, so no id lookup happens
     * here.
     */
    public static int createFolder(int folderID, int maxId, String folderName, Realm realm) {
        realm.beginTransaction();
        Folder folder = realm.createObject(Folder.class, Incrementer.getFolderID(maxId));
        folder.setName(folderName);
        folder.setFolder_id(folderID);
        realm.commitTransaction();
        return maxId;
    }

    /**
     * Id 0 is answered with a fresh unmanaged Folder(true) and is never looked up. For any other
     * id, a missing folder gives null.
     */
    public static Folder getFolder(int id, Realm realm) {
        // id 0 - корневая папка
        if (id == 0) {
            return new Folder(true);
        } else {
            RealmQuery<Folder> folderRealmQuery = realm.where(Folder.class).equalTo("id", id);
            return folderRealmQuery.findFirst();
        }
    }

    @Nullable
    public static Folder getFolderCopy(int id) {
        if (id == 0) {
            return new Folder(true);
        } else {
            Realm realm = Realm.getDefaultInstance();
            RealmQuery<Folder> folderRealmQuery = realm.where(Folder.class).equalTo("id", id);
            final Folder folderProm = folderRealmQuery.findFirst();
            if (folderProm != null) {
                final Folder folder = realm.copyFromRealm(folderProm);
                realm.close();
                return folder;
            }
            realm.close();
        }
        return null;
    }

    /**
     * Adds up the per-list word counts over every list returned by getAllListsFromFolder, so lists
     * in nested folders are included.
     */
    public static int getAllWordsCountFromFolder(int folderId, Realm realm) {
        int count = 0;
        List<WordList> wordLists = getAllListsFromFolder(folderId,realm);
        for (WordList w:wordLists) {
            count+= getAllWordsCountFromWordList(w.getId(),realm);
        }
        return count;
    }
    /**
     * Uses a count query, so no Word objects are materialised.
     */
    public static int getAllWordsCountFromWordList(int listId, Realm realm) {
        long count = realm.where(Word.class).equalTo("list_id", listId).count();
        return (int) count;
    }
    /*
    Считает выученные слова во всех списках папки и её подпапок.
     */
    public static int getFullWordsCountFromFolder(int folderID, Realm realm) {
        int count = 0;
        List<WordList> wordLists = getAllListsFromFolder(folderID,realm);
        for (WordList w:wordLists) {
            count += getFullWordsCountFromWordList(w.getId(),realm);
        }
        return count;
    }

    /*
    Считает почти выученные слова во всех списках папки и её подпапок.
      */
    public static int getMediumWordsCountFromFolder(int folderId, Realm realm) {
        int count = 0;
        List<WordList> wordLists = getAllListsFromFolder(folderId,realm);
        for (WordList w:wordLists) {
            count += getMediumWordsCountFromWordList(w.getId(),realm);
        }
        return count;
    }
    /*
    Слово считается почти выученным, если known_date>0 или known>0.
      */
    public static int getMediumWordsCountFromWordList(int listId, Realm realm) {
        int count = 0;
        RealmQuery<Word> WordRealmResults = realm.where(Word.class).equalTo("list_id", listId);
        final RealmResults<Word> all = WordRealmResults.findAll().sort("id");
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getKnown_date() > 0 || all.get(i).getKnown() > 0) {
                count++;
            }
        }
        return count;
    }

    /*
   Слово считается выученным, если known_date>0 и score + mydict_score >= 100.
     */
    public static int getFullWordsCountFromWordList(int listId, Realm realm) {
        int count = 0;
        RealmQuery<Word> WordRealmResults = realm.where(Word.class).equalTo("list_id", listId);
        final RealmResults<Word> all = WordRealmResults.findAll();
        for (int i = 0; i < all.size(); i++) {
            if ((all.get(i).getKnown_date() > 0) && ((all.get(i).getScore() + all.get(i).getMydict_score()) >= 100)) {
                count++;
            }
        }
        return count;
    }


    /**
     * Managed word or null when the id is absent.
     */
    public static Word getWord(int wordId, Realm realm) {
        return realm.where(Word.class).equalTo("id", wordId).findFirst();
    }

    /**
     * Detached copy of the word, so the word with this id must exist.
     */
    public static Word getWordCopy(int wordId, Realm realm) {
        return realm.copyFromRealm(realm.where(Word.class).equalTo("id", wordId).findFirst());
    }

    /**
     * Detached copy of the list by local id, or null when absent. The instance is closed before
     * returning.
     */
    public static WordList getWordListWithNewRealm(int listId) {
        Realm realm = Realm.getDefaultInstance();
        final WordList WordListResult = realm.where(WordList.class).equalTo("id", listId).findFirst();
        final WordList result = WordListResult != null ? realm.copyFromRealm(WordListResult) : null;
        realm.close();
        return result;
    }

    /**
     * Soft delete: the row stays and gets deleted = 1, which the getNonDeletedLists variants
     * filter out. Returns a detached copy that already carries the flag, or null when no list has
     * the id.
     */
    public static WordList deleteWordListWithNewRealm(int listId) {
        Realm realm = Realm.getDefaultInstance();
        final WordList WordListResult = realm.where(WordList.class).equalTo("id", listId).findFirst();
        if (WordListResult != null) {
            realm.beginTransaction();
            WordListResult.setDeleted(1);
            realm.commitTransaction();
        }
        final WordList result = WordListResult != null ? realm.copyFromRealm(WordListResult) : null;
        realm.close();
        return result;
    }

    /**
     * Clears the synchronizing flag of the list with this local id inside one transaction. The
     * list must exist.
     */
    public static void wordlistSyncOff(int listId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        final WordList WordListResult = realm.where(WordList.class).equalTo("id", listId).findFirst();
        WordListResult.setSynchronizing(false);
        realm.commitTransaction();
        realm.close();
    }

    public static WordList getWordList(int listId, Realm realm) {
        return realm.where(WordList.class).equalTo("id", listId).findFirst();
    }

    /**
     * Detached copy by local id. The list must exist, because there is no null check before
     * copyFromRealm.
     */
    public static WordList getWordListCopyWithNewRealm(int listId) {
        Realm realm = Realm.getDefaultInstance();
        final WordList WordListResult = realm.copyFromRealm(realm.where(WordList.class).equalTo("id", listId).findFirst());
        realm.close();
        return WordListResult;
    }

    /**
     * Refreshes first so the copy reflects the latest commits from other threads, and returns null
     * when the list is missing.
     */
    public static WordList getWordListCopyWithNewRealm2(int listId) {
        Realm realm = Realm.getDefaultInstance();
        realm.refresh();
        final WordList WordListResult = realm.where(WordList.class).equalTo("id", listId).findFirst();
        WordList words = null;
        if (WordListResult != null) {
            words = realm.copyFromRealm(WordListResult);
        }
        realm.close();
        return words;
    }

    /**
     * Builds detached copies in the order of ids via getWordCopy, one query per id, so every id
     * must exist. getWordsByIds2Copy below does the same.
     */
    public static List<Word> getWordsByIds2(List<Integer> ids, Realm realm) {
        List<Word> result = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            result.add(getWordCopy(ids.get(i), realm));
        }
        return result;
    }
    public static List<Word> getWordsByIds2Copy(List<Integer> ids, Realm realm) {
        List<Word> result = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            result.add(getWordCopy(ids.get(i), realm));
        }
        return result;
    }



    /**
     * Returns managed words of the list sorted by id. The instance is not closed here, so the
     * objects stay readable on this thread.
     */
    public static List<Word> getWordsWithNewRealm(int listId) {
        Realm realm = Realm.getDefaultInstance();
        final RealmResults<Word> all = realm.where(Word.class).equalTo("list_id", listId).findAll().sort("id");
        List<Word> result = new ArrayList<>();
        result.addAll(all);
        return result;
    }

    /**
     * Refreshes, then returns detached copies of the list's words sorted by id, so they remain
     * usable after the instance closes.
     */
    public static List<Word> getWordsCopy(int listId) {
        Realm realm = Realm.getDefaultInstance();
        realm.refresh();
        final RealmResults<Word> all = realm.where(Word.class).equalTo("list_id", listId).findAll().sort("id");
        List<Word> result = new ArrayList<>();
        result.addAll(realm.copyFromRealm(all));
        realm.close();
        return result;
    }

    /**
     * Refreshes so the count includes recent commits from other threads; the sort has no effect on
     * the size.
     */
    public static int getWordsCount(int listId) {
        Realm realm = Realm.getDefaultInstance();
        realm.refresh();
        final RealmResults<Word> all = realm.where(Word.class).equalTo("list_id", listId).findAll().sort("id");
        int size = all.size();
        realm.close();
        return size;
    }

    /**
     * Looks up each id together with listId, so an id that belongs to another list finds nothing.
     * The result follows the order of ids, not id order.
     */
    public static List<Word> getWordsCopyByIds(int listId, List<Integer> ids) {
        Realm realm = Realm.getDefaultInstance();
        realm.refresh();
        List<Word> all = new ArrayList<>(ids.size() * 2);
        for (int i = 0; i < ids.size(); i++) {
            all.add(realm.where(Word.class).equalTo("list_id", listId).equalTo("id", ids.get(i)).findFirst());
        }
        List<Word> result = new ArrayList<>();
        result.addAll(realm.copyFromRealm(all));
        realm.close();
        return result;
    }
    /**
     * Managed words of the list sorted by id, from the caller's Realm.
     */
    public static List<Word> getWords(int listId, Realm realm) {
        final RealmResults<Word> all = realm.where(Word.class).equalTo("list_id", listId).findAll().sort("id");
        List<Word> result = new ArrayList<>();
        result.addAll(all);
        return result;
    }

    /**
     * Matches on the "_id" field instead of the local "id" used by getWordList.
     */
    public static WordList getWordListByServerID(int serverId, Realm realm) {
        return realm.where(WordList.class).equalTo("_id", serverId).findFirst();
    }

    /**
     * Clears synchronizing on the list matched by "_id". A list with that value must exist.
     */
    public static void getWordListByServerIDSyncOffWithNewRealm(int serverId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        final WordList WordListResult = realm.where(WordList.class).equalTo("_id", serverId).findFirst();
        WordListResult.setSynchronizing(false);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Detached links of the list; getLinksCopy below is the same query.
     */
    public static List<Link> getLinksWithNewRealm(int listId) {
        Realm realm = Realm.getDefaultInstance();
        final RealmResults<Link> all = realm.where(Link.class).equalTo("list_id", listId).findAll();
        List<Link> result = new ArrayList<>();
        result.addAll(realm.copyFromRealm(all));
        realm.close();
        return result;
    }
    public static List<Link> getLinksCopy(int listId) {
        Realm realm = Realm.getDefaultInstance();
        final RealmResults<Link> all = realm.where(Link.class).equalTo("list_id", listId).findAll();
        List<Link> result = new ArrayList<>();
        result.addAll(realm.copyFromRealm(all));
        realm.close();
        return result;
    }
    /**
     * Managed links on the caller's Realm, unsorted.
     */
    public static List<Link> getLinks(int listId,Realm realm) {
        final RealmResults<Link> all = realm.where(Link.class).equalTo("list_id", listId).findAll();
        List<Link> result = new ArrayList<>();
        result.addAll(all);
        return result;
    }

    /**
     * Detached queries of the list; getQueriesCopy below is identical.
     */
    public static List<Query> getQueriesWithNewRealm(int listId) {
        Realm realm = Realm.getDefaultInstance();
        final RealmResults<Query> all = realm.where(Query.class).equalTo("list_id", listId).findAll();
        List<Query> result = new ArrayList<>();
        result.addAll(realm.copyFromRealm(all));
        realm.close();
        return result;
    }
    public static List<Query> getQueriesCopy(int listId) {
        Realm realm = Realm.getDefaultInstance();
        final RealmResults<Query> all = realm.where(Query.class).equalTo("list_id", listId).findAll();
        List<Query> result = new ArrayList<>();
        result.addAll(realm.copyFromRealm(all));
        realm.close();
        return result;
    }
    /**
     * Managed queries on the caller's Realm.
     */
    public static List<Query> getQueries(int listId,Realm realm) {
        List<Query> result = new ArrayList<>();
        final RealmResults<Query> all = realm.where(Query.class).equalTo("list_id", listId).findAll();
        result.addAll(all);
        return result;
    }

    /**
     * Detached translations of one word. getTranslatesCopy and getTranslatesWithNewRealm2 run the
     * same query.
     */
    public static List<Translate> getTranslatesWithNewRealm(int wordId) {
        Realm realm = Realm.getDefaultInstance();
        final RealmResults<Translate> all = realm.where(Translate.class).equalTo("word_id", wordId).findAll();
        List<Translate> result = new ArrayList<>();
        result.addAll(realm.copyFromRealm(all));
        realm.close();
        return result;
    }
    public static List<Translate> getTranslatesCopy(int wordId) {
        Realm realm = Realm.getDefaultInstance();
        final RealmResults<Translate> all = realm.where(Translate.class).equalTo("word_id", wordId).findAll();
        List<Translate> result = new ArrayList<>();
        result.addAll(realm.copyFromRealm(all));
        realm.close();
        return result;
    }
    public static List<Translate> getTranslatesWithNewRealm2(int wordId) {
        Realm realm = Realm.getDefaultInstance();
        final RealmResults<Translate> all = realm.where(Translate.class).equalTo("word_id", wordId).findAll();
        List<Translate> result = new ArrayList<>();
        result.addAll(realm.copyFromRealm(all));
        realm.close();
        return result;
    }
    /**
     * Managed translations of the word on the caller's Realm. myDictionarySetIKnow and the related
     * methods call it inside their own transactions.
     */
    public static List<Translate> getTranslates(int wordId,Realm realm) {
        final RealmResults<Translate> all = realm.where(Translate.class).equalTo("word_id", wordId).findAll();
        List<Translate> result = new ArrayList<>();
        result.addAll(all);
        return result;
    }
    /**
     * Looks up a translation by its own id, not by word_id.
     */
    public static Translate getTranslateById(int id,Realm realm) {
        return realm.where(Translate.class).equalTo("id", id).findFirst();
    }

    /**
     * @param portionSize размер портции
     * @param listId      id вордлиста
     */
    public static void setPortions(int portionSize, int listId) {
        // Assigns portion_id in chunks of portionSize, taking the words in "number" order after an
        // earlier sort by id. portionSize must be positive; with 0 the outer loop never advances.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        final RealmResults<Word> all = realm.where(Word.class).equalTo("list_id", listId).findAll().sort("id").sort("number");
        // Example: portionSize 3 and 7 words give portions 0,0,0,1,1,1,2. The inner bound j <
        // all.size() stops the last, partial chunk.
        for (int offset = 0; offset < all.size(); offset = offset + portionSize) {
            int limit = offset + portionSize;
            for (int j = offset; j < limit && j < all.size(); j++) {

                // Integer division maps position j to its chunk; the offset and limit loops only
                // walk the positions in order.
                int key = j / portionSize;

                all.get(j).setPortion_id(key);

            }
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Upserts each word with its own id and adds the word's in-memory translations as Translate
     * rows, all in one transaction. The command runs afterwards with null.
     */
    public static void insertWordsCustomListener(List<Word> words, ICommand<Void> command) {
        final Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The Translate id read happens once, inside the transaction, before any translation in
        // this batch is created.
        int maxId = getUniqID(Translate.class, realm);
        for (final Word word : words) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    realm.insertOrUpdate(word);
                }

            };
            // The Runnable runs at once on this thread, so the upsert happens inside the open
            // transaction before that word's translations are checked.
            runnable.run();

            // Words whose translations list is null or empty add no Translate rows.
            if (word.translations != null && word.translations.size() != 0) {
                for (Translation t : word.translations) {
                    // уже существующий перевод не добавляем
                    if (realm.where(Translate.class).equalTo("word_id", word.getId()).equalTo("title", t.translation).findFirst() != null) continue;
                    // Each key comes from Incrementer.getTranslateID with the same maxId.
                    // createObject throws on a primary key that already exists, which would abort
                    // the batch inside the open transaction.
                    Translate translate = realm.createObject(Translate.class, Incrementer.getTranslateID(maxId));
                    translate.setTitle(t.translation);
                    translate.setWord_id(word.getId());
                    translate.setScore(t.score);
                }
            }
        }
        realm.commitTransaction();
        realm.close();
        // The callback runs on the calling thread only after commit and close, so what it reads
        // sees the new rows.
        command.exec(null);
    }
    /**
     * Same steps as the ICommand overload; the Kotlin function is invoked after the commit and
     * close.
     */
    public static void insertWordsCustomListener(List<Word> words, Function0<Unit> function) {
        final Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        int maxId = getUniqID(Translate.class, realm);
        for (final Word word : words) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    realm.insertOrUpdate(word);
                }

            };
            runnable.run();

            if (word.translations != null && word.translations.size() != 0) {
                for (Translation t : word.translations) {
                    // уже существующий перевод не добавляем
                    if (realm.where(Translate.class).equalTo("word_id", word.getId()).equalTo("title", t.translation).findFirst() != null) continue;
                    Translate translate = realm.createObject(Translate.class, Incrementer.getTranslateID(maxId));
                    translate.setTitle(t.translation);
                    translate.setWord_id(word.getId());
                    translate.setScore(t.score);
                }
            }
        }
        realm.commitTransaction();
        realm.close();
        function.invoke();
    }

    /**
     * Keeps each word's own id, unlike insertWordsWithID, and otherwise follows
     * insertWordsCustomListener.
     */
    public static void insertWordsWithIDCustomListener(List<Word> words, ICommand<Void> command) {
        final Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        int maxId = getUniqID(Translate.class, realm);
        for (final Word word : words) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    realm.insertOrUpdate(word);
                }

            };
            runnable.run();

            if (word.translations != null && word.translations.size() != 0) {
                for (Translation t : word.translations) {
                    if (realm.where(Translate.class).equalTo("word_id", word.getId()).equalTo("title", t.translation).findFirst() != null)
                        continue;
                    Translate translate = realm.createObject(Translate.class, Incrementer.getTranslateID(maxId));
                    translate.setTitle(t.translation);
                    translate.setWord_id(word.getId());
                    translate.setScore(t.score);
                }
            }
        }
        realm.commitTransaction();
        realm.close();
        command.exec(null);
    }

    /**
     * Before the upsert, mydict_score is derived as getTotalScore() minus getScore(). Example:
     * total 120 and score 80 store 40. The runnable is optional and runs after close only when it
     * is not null.
     */
    public static void insertWords(List<Word> words, final Runnable runnable) {
        final Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        int maxId = getUniqID(Translate.class, realm);

        for (final Word word : words) {

            // Runs before insertOrUpdate, so the stored row already carries the derived value.
            word.setMydict_score(word.getTotalScore() - word.getScore());
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    realm.insertOrUpdate(word);
                }
            };
            r.run();

            if (word.translations != null && word.translations.size() != 0) {
                for (Translation t : word.translations) {
                    if (realm.where(Translate.class).equalTo("word_id", word.getId()).equalTo("title", t.translation).findFirst() != null)
                        continue;
                    Translate translate = realm.createObject(Translate.class, Incrementer.getTranslateID(maxId));
                    translate.setTitle(t.translation);
                    translate.setWord_id(word.getId());
                    translate.setScore(t.score);
                }
            }
        }
        realm.commitTransaction();
        realm.close();
        if (runnable != null) runnable.run();
    }

    /**
     * Same as the Runnable overload, including the mydict_score derivation, but with no completion
     * callback.
     */
    public static void insertWords(List<Word> words) {
        final Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        int maxId = getUniqID(Translate.class, realm);

        for (final Word word : words) {

            word.setMydict_score(word.getTotalScore() - word.getScore());
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    realm.insertOrUpdate(word);
                }
            };
            r.run();

            if (word.translations != null && word.translations.size() != 0) {
                for (Translation t : word.translations) {

                    if (realm.where(Translate.class).equalTo("word_id", word.getId()).equalTo("title", t.translation).findFirst() != null) {

                        continue;
                    }

                    Translate translate = realm.createObject(Translate.class, Incrementer.getTranslateID(maxId));
                    translate.setTitle(t.translation);
                    translate.setWord_id(word.getId());
                    translate.setScore(t.score);
                }
            }
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Вставляет слова, выдавая им новые id
     */
    public static void insertWordsWithID(List<Word> words, RealmChangeListener<Realm> listener) {
        // Registers the listener before the transaction begins.
        final Realm realm = Realm.getDefaultInstance();
        if (listener != null) {
            realm.addChangeListener(listener);
        }
        realm.beginTransaction();
        int maxId = getUniqID(Translate.class, realm);
        // Both id reads happen once, inside the transaction and before any write.
        int maxwordID = getUniqID(Word.class, realm);
        for (final Word word : words) {
            // The new id is set before the upsert, so both the stored word and the word_id of its
            // Translate rows use the generated id.
            word.setId(Incrementer.getWordID(maxwordID));
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    realm.insertOrUpdate(word);
                }

            };
            runnable.run();
            if (word.translations != null && word.translations.size() != 0) {
                for (Translation t : word.translations) {
                    // уже существующий перевод не добавляем
                    if (realm.where(Translate.class).equalTo("word_id", word.getId()).equalTo("title", t.translation).findFirst() != null) continue;
                    Translate translate = realm.createObject(Translate.class, Incrementer.getTranslateID(maxId));
                    translate.setTitle(t.translation);
                    translate.setWord_id(word.getId());
                    translate.setScore(t.score);
                }
            }
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Closes the Realm it was given, so the caller must not use that instance afterwards. The
     * command runs after the close.
     */
    public static void insertFolders(List<Folder> folders, Realm realm, ICommand<Void> command) {
        realm.beginTransaction();
        realm.insertOrUpdate(folders);
        realm.commitTransaction();
        realm.close();
        command.exec(null);
    }
    /**
     * Upserts the folders in their own transaction and leaves the caller's Realm open.
     */
    public static void insertFolders(List<Folder> folders, Realm realm) {
        realm.beginTransaction();
        realm.insertOrUpdate(folders);
        realm.commitTransaction();
    }

    /**
     * Detached requests whose isWords field is false.
     */
    public static List<OfflineRequest> getOfflineNotWords() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<OfflineRequest> all = realm.where(OfflineRequest.class).equalTo("isWords", false).findAll();
        List<OfflineRequest> result = new ArrayList<>(all.size() * 2);
        result.addAll(realm.copyFromRealm(all));
        realm.close();
        return result;
    }

    /**
     * Detached requests whose isDict field is false.
     */
    public static List<OfflineRequest> getOfflineNotDict() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<OfflineRequest> all = realm.where(OfflineRequest.class).equalTo("isDict", false).findAll();
        List<OfflineRequest> result = new ArrayList<>(all.size() * 2);
        result.addAll(realm.copyFromRealm(all));
        realm.close();
        return result;
    }

    /**
     * Detached requests with both isDict and isWords false.
     */
    public static List<OfflineRequest> getOfflineNotDictNotWords() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<OfflineRequest> all = realm.where(OfflineRequest.class).equalTo("isDict", false).equalTo("isWords", false).findAll();
        List<OfflineRequest> result = new ArrayList<>(all.size() * 2);
        result.addAll(realm.copyFromRealm(all));
        realm.close();
        return result;
    }

    /**
     * Every queued request detached, ordered by id.
     */
    public static List<OfflineRequest> getOffline() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<OfflineRequest> all = realm.where(OfflineRequest.class).findAll().sort("id");
        List<OfflineRequest> result = new ArrayList<>(all.size() * 2);
        result.addAll(realm.copyFromRealm(all));
        realm.close();
        return result;
    }

    @Nullable
    public static OfflineRequest getOfflineWords() {

        Realm realm = Realm.getDefaultInstance();
        OfflineRequest request = realm.where(OfflineRequest.class).equalTo("isWords", true).findFirst();
        OfflineRequest result = null;
        if (request != null) {
            result = realm.copyFromRealm(request);
        }
        realm.close();
        return result;
    }

    /**
     * Detaches at most 10 requests with isWords true; the loop also stops when the results run
     * out.
     */
    public static List<OfflineRequest> getOfflineWordsWithLimit() {
        Realm realm = Realm.getDefaultInstance();
        List<OfflineRequest> prom = realm.where(OfflineRequest.class).equalTo("isWords", true).findAll();
        List<OfflineRequest> offlineRequests = new ArrayList<>();
        for (int i = 0; i < prom.size() && offlineRequests.size() < 10; i++) {
            if (prom.get(i) != null) {
                offlineRequests.add(realm.copyFromRealm(prom.get(i)));
            }
        }
        realm.close();
        return offlineRequests;
    }

    /**
     * Detaches at most 500 requests with isDict true, in query order.
     */
    public static List<OfflineRequest> getOfflineDict() {
        Realm realm = Realm.getDefaultInstance();
        List<OfflineRequest> prom = realm.where(OfflineRequest.class).equalTo("isDict", true).findAll();
        List<OfflineRequest> offlineRequests = new ArrayList<>();
        for (int i = 0; i < prom.size() && offlineRequests.size() < 500; i++) {
            if (prom.get(i) != null) {
                offlineRequests.add(realm.copyFromRealm(prom.get(i)));
            }
        }
        realm.close();
        return offlineRequests;
    }

    /**
     * Copies a stored synchronizing = true onto the matching incoming list, by local id. A stored
     * false never clears an incoming true, and lists not yet stored are left as they are.
     */
    public static void checkSyncField(List<WordList> wordLists) {
        Realm realm = Realm.getDefaultInstance();
        realm.refresh();
        for (int k = 0; k < wordLists.size(); k++) {
            final WordList list = realm.where(WordList.class).equalTo("id", wordLists.get(k).getId()).findFirst();
            if (list != null) {
                if (list.getSynchronizing()) {
                    wordLists.get(k).setSynchronizing(true);
                }
            }
        }
        realm.close();
    }

    /**
     * Runs checkSyncField before the write so the upsert cannot reset a flag that is set in the
     * database. A score_limit_for_word of 0 is replaced by 100 before storing.
     */
    public static void insertWordListsWithSyncCheck(List<WordList> wordLists, Realm realm) {
        checkSyncField(wordLists);
        for (WordList wordList : wordLists) {
            if (wordList.getScore_limit_for_word() == 0) {
                wordList.setScore_limit_for_word(100);
            }
        }
        realm.beginTransaction();
        Utils.printItems(wordLists,"WSC>");
        realm.insertOrUpdate(wordLists);
        realm.commitTransaction();
    }
    /**
     * Upserts as given, without the score_limit default applied by insertWordLists.
     */
    public static void updateWordLists(List<? extends WordList> wordLists, Realm realm) {
        realm.beginTransaction();
        realm.insertOrUpdate(wordLists);
        realm.commitTransaction();
    }

    /**
     * Example: an incoming list with score_limit_for_word 0 is stored with 100; any other value is
     * kept. insertWordLists2 below behaves the same.
     */
    public static void insertWordLists(List<WordList> wordLists, Realm realm) {

        for (WordList wordList : wordLists) {
            if (wordList.getScore_limit_for_word() == 0) {
                wordList.setScore_limit_for_word(100);
            }
        }
        realm.beginTransaction();
        realm.insertOrUpdate(wordLists);
        realm.commitTransaction();
    }
    public static void insertWordLists2(List<WordList> wordLists, Realm realm) {

        for (WordList wordList : wordLists) {
            if (wordList.getScore_limit_for_word() == 0) {
                wordList.setScore_limit_for_word(100);
            }

        }
        realm.beginTransaction();
        realm.insertOrUpdate(wordLists);
        realm.commitTransaction();
    }

    /**
     * Opens no transaction, so the caller must already hold a write transaction on realm.
     */
    public static void insertTranslates(List<Translate> translates, Realm realm) {
        realm.insertOrUpdate(translates);
    }

    /**
     * Upserts by primary key, replacing stored links that have the same id.
     */
    public static void insertLinks(List<Link> links, Realm realm) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(links);
        realm.commitTransaction();
    }
    public static void insertLinksWithNewRealm(List<Link> links) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(links);
        realm.commitTransaction();
        realm.close();
    }

    public static void insertQueries(List<Query> queries, Realm realm) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(queries);
        realm.commitTransaction();
    }
    public static void insertQueriesWithNewRealm(List<Query> queries) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(queries);
        realm.commitTransaction();
        realm.close();
    }
    public static void insertMyDictionary(List<MyDictionary> myDictionary, Realm realm) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(myDictionary);
        realm.commitTransaction();
    }
    /**
     * Удаляет весь старый словарь и вставляет новый
     */
    public static void insertMyDictionaryWithDeletOld(List<MyDictionary> myDictionary, Realm realm) {
        // Deleting every MyDictionary row, for all user_id values, and inserting the new ones
        // happen in one transaction, so other readers never see the table empty in between.
        realm.beginTransaction();
        realm.where(MyDictionary.class).findAll().deleteAllFromRealm();
        realm.copyToRealmOrUpdate(myDictionary);
        realm.commitTransaction();
    }
    /**
     * Uses copyToRealm, which fails on an id that is already stored rather than updating it.
     * Closes the caller's Realm before running the command.
     */
    public static void insertMyDictionary(List<MyDictionary> myDictionary, Realm realm, ICommand<Void> command) {
        realm.beginTransaction();
        realm.copyToRealm(myDictionary);
        realm.commitTransaction();
        realm.close();
        command.exec(null);
    }

    public static void insertGameScores(List<GameScore> gameScores, Realm realm) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(gameScores);
        realm.commitTransaction();
    }

    /**
     * Only commits, so the caller must have begun a write transaction on realm. This overload also
     * closes realm before the command runs.
     */
    public static void insertGameScores(List<GameScore> gameScores, ICommand<Void> command, Realm realm) {
        realm.copyToRealm(gameScores);
        for (int i = 0; i < gameScores.size(); i++) {
            realm.copyToRealm(GameScore.makeDetails(gameScores.get(i), realm));
        }
        realm.commitTransaction();
        realm.close();
        command.exec(null);
    }

    /**
     * Upserts score details in their own transaction on the caller's Realm.
     */
    public static void insertGameScoreDetails(List<GameScoreDetail> gameScoreDetails, Realm realm) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(gameScoreDetails);
        realm.commitTransaction();
    }

    /**
     * Upserts groups through a fresh default instance with copyToRealmOrUpdate.
     */
    public static void insertGroupsWithNewRealm(List<Group> myDictionary) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(myDictionary);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * First list whose copy_of equals the given value, or null.
     */
    public static WordList getWordListByCopyOf(int copyOf, Realm realm) {
        return realm.where(WordList.class).equalTo("copy_of", copyOf).findFirst();
    }

    /**
     * Удаляет лист группы вместе со всем его содержимым
     */
    public static void delStudentsToGroupsList(int group_id, int listId, Realm realm) {
        // Matches on group_id together with "_id". It opens no transaction, so the caller must
        // hold one for the deletions.
        RealmResults<WordList> results = realm.where(WordList.class).equalTo("group_id", group_id).equalTo("_id", listId).findAll();
        for (int i = 0; i < results.size(); i++) {
            // A list's contents are removed first, while its local id can still be read from the
            // managed result.
            deleteAllWordListContent(results.get(i).getId(),realm);
        }

        results.deleteAllFromRealm();
    }


    /**
     * Removes only the Word row; its Translate rows are not touched. The word must exist.
     */
    public static void deleteWordWithNewRealm(int wordId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Word word = realm.where(Word.class).equalTo("id", wordId).findFirst();
        word.deleteFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Same as insertGroupsWithNewRealm but with insertOrUpdate, which returns no managed objects.
     */
    public static void insertStudentGroupsWithNewRealm(List<Group> myDictionary) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate(myDictionary);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Detached link by id; the link must exist.
     */
    public static Link getLinkCopy(int id) {
        Realm realm = Realm.getDefaultInstance();
        Link result = realm.copyFromRealm(realm.where(Link.class).equalTo("id", id).findFirst());
        realm.close();
        return result;
    }

    /**
     * Detached query by id; the query must exist.
     */
    public static Query getQueryCopy(int id) {
        Realm realm = Realm.getDefaultInstance();
        Query result = realm.copyFromRealm(realm.where(Query.class).equalTo("id", id).findFirst());
        realm.close();
        return result;
    }

    /**
     * Runs inside the caller's transaction. Translations are found through the word ids, so they
     * are deleted before the words.
     */
    private static void deleteAllWordListContent(int id, Realm realm) {
        final RealmResults<Query> all = realm.where(Query.class).equalTo("list_id", id).findAll();
        all.deleteAllFromRealm();

        final RealmResults<Link> results = realm.where(Link.class).equalTo("list_id", id).findAll();
        results.deleteAllFromRealm();

        RealmResults<Word> results2 = realm.where(Word.class).equalTo("list_id", id).findAll();

        for (int i = 0; i < results2.size(); i++) {
            RealmResults<Translate> results3 = realm.where(Translate.class).equalTo("word_id", results2.get(i).getId()).findAll();
            results3.deleteAllFromRealm();
        }

        // Queries the list's words again and deletes them.
        results2 = realm.where(Word.class).equalTo("list_id", id).findAll();
        results2.deleteAllFromRealm();
    }



    /**
     * Managed group matched on "groupId", or null.
     */
    public static Group getGroup(int groupId, Realm realm) {
        return realm.where(Group.class).equalTo("groupId", groupId).findFirst();
    }


    /**
     * Phase one creates every list row, each in its own transaction, and reports the new ids
     * through progr. Phase two copies contents. newListIds.get(i) lines up with listsIds.get(i).
     * Both callbacks run on this thread before the instance closes.
     */
    public static void makeCopyOfListsToGroups3(final List<Integer> listsIds, int group_id, final ICommand<List<Integer>> progr, final ICommand<List<Integer>> succ) {
        List<Integer> newListIds = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        for (int i = 0; i < listsIds.size(); i++) {
            newListIds.add(makeCopyOfListToGroupOnlyList(listsIds.get(i), group_id, realm));
        }
        progr.exec(newListIds);
        for (int i = 0; i < listsIds.size(); i++) {
            makeCopyOfListToGroupOnlyListOther(listsIds.get(i), newListIds.get(i), realm);
        }

        succ.exec(newListIds);
        realm.close();
    }

    /**
     * Single-list form of the same two phases. progr receives the new local id before the contents
     * are copied, and succ receives it afterwards.
     */
    public static void makeCopyOfListsToGroups3(final int listId, int group_id, final ICommand<Integer> progr, final ICommand<Integer> succ) {
        Realm realm = Realm.getDefaultInstance();
        int newListId = makeCopyOfListToGroupOnlyList(listId, group_id, realm);
        progr.exec(newListId);
        makeCopyOfListToGroupOnlyListOther(listId, newListId, realm);

        succ.exec(newListId);

        realm.close();
    }

    /**
     * Same as the ICommand single-list overload, with Kotlin callbacks.
     */
    public static void makeCopyOfListsToGroups4(final int listId, int group_id, final Function1<Integer, Unit> progr, final Function1<Integer,Unit> succ) {
        Realm realm = Realm.getDefaultInstance();
        int newListId = makeCopyOfListToGroupOnlyList(listId, group_id, realm);
        progr.invoke(newListId);
        makeCopyOfListToGroupOnlyListOther(listId, newListId, realm);

        succ.invoke(newListId);

        realm.close();
    }


    /**
     * The id is computed before the transaction, so getUniqID sees only committed WordList rows.
     * Returns the new local id.
     */
    private static int makeCopyOfListToGroupOnlyList(final int listId, int group_id, Realm realm) {
        int maxId = getUniqID(WordList.class, realm);
        int result = Incrementer.getWordlistID(maxId);
        realm.beginTransaction();
        makeCopyOfList(listId, result, group_id, realm);
        realm.commitTransaction();
        return result;

    }

    /**
     * Queries, links and words, with their translations, are copied in one transaction and commit
     * together.
     */
    private static void makeCopyOfListToGroupOnlyListOther(final int listId, int newListId, Realm realm) {
        realm.beginTransaction();
        makeCopyOfQueries(listId, newListId, realm);
        makeCopyOfLinks(listId, newListId, realm);
        makeCopyOfWords(listId, newListId, realm);
        realm.commitTransaction();
    }

    private static void makeCopyOfList(int listId, int newListId, int groupId, Realm realm) {
        // The source must be a personal list (group_id 0) with this local id.
        WordList list = realm.copyFromRealm(realm.where(WordList.class).equalTo("id", listId).equalTo("group_id", 0).findFirst());
        int maxId = 0;
        try {
            // The next number is one past the highest number in the target group. When the group
            // has no lists, max yields nothing and the exception path leaves maxId at 0. Example:
            // highest number 4 gives 5; an empty group gives 1.
            maxId = realm.where(WordList.class).equalTo("group_id", groupId).findAll().max("number").intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The copy starts fresh: _id, score, uploaded_to_cloud, copy_of and folder_id are zeroed
        // and synchronizing is set, under the new local id and group.
        list.set_id(0);
        list.setId(newListId);
        list.setGroup_id(groupId);
        list.setScore(0);
        list.setUploaded_to_cloud(0);
        list.setCopy_of(0);
        list.setFolder_id(0);
        list.setNumber(maxId + 1);
        list.setSynchronizing(true);
        realm.copyToRealm(list);
    }

    private static void makeCopyOfQueries(final int listId, int newListId, Realm realm) {
        // The source rows are detached first, so changing list_id and id below edits copies while
        // the originals stay in place.
        List<Query> queries = realm.copyFromRealm(realm.where(Query.class).equalTo("list_id", listId).findAll());
        // maxId is read once for all queries; each new key comes from Incrementer.getQueryID.
        int maxId = getUniqID(Query.class, realm);
        for (int i = 0; i < queries.size(); i++) {
            queries.get(i).setList_id(newListId);
            queries.get(i).setId(Incrementer.getQueryID(maxId));
        }
        realm.copyToRealm(queries);
    }

    private static void makeCopyOfLinks(final int listId, final int newListId, Realm realm) {
        // Same detach-and-rekey steps as makeCopyOfQueries, applied to links.
        List<Link> links = realm.copyFromRealm(realm.where(Link.class).equalTo("list_id", listId).findAll());
        int maxId = getUniqID(Link.class, realm);
        for (int i = 0; i < links.size(); i++) {
            links.get(i).setList_id(newListId);
            links.get(i).setId(Incrementer.getLinkID(maxId));
        }
        realm.copyToRealm(links);
    }

    private static void makeCopyOfWords(final int listId, final int newListId, Realm realm) {
        // Words are detached in id order, then each gets a new id and list_id before all are
        // inserted.
        List<Word> words = realm.copyFromRealm(realm.where(Word.class).equalTo("list_id", listId).findAll().sort("id"));
        int maxId = getUniqID(Word.class, realm);
        for (int i = 0; i < words.size(); i++) {
            final int generatenewWordId = Incrementer.getWordID(maxId);
            // Translations are copied while the word still carries its old id, because the lookup
            // inside uses that id and the new id is assigned only after.
            makeCopyOfTranslates(words.get(i).getId(), generatenewWordId, realm);
            words.get(i).setList_id(newListId);
            words.get(i).setId(generatenewWordId);
        }
        realm.copyToRealm(words);
    }

    private static void makeCopyOfTranslates(final int wordId, final int newWordId, Realm realm) {
        // Runs inside the open transaction of makeCopyOfListToGroupOnlyListOther, so the id read
        // sees translations copied for earlier words.
        List<Translate> translates = realm.copyFromRealm(realm.where(Translate.class).equalTo("word_id", wordId).findAll());
        int maxId = getUniqID(Translate.class, realm);
        for (int i = 0; i < translates.size(); i++) {
            translates.get(i).setWord_id(newWordId);
            translates.get(i).setId(Incrementer.getTranslateID(maxId));
        }
        realm.copyToRealm(translates);
    }

    /**
     * Writes "_id" on the list with the given local id. The list must exist.
     */
    public static void updateWordListIDAtGroup(int listId, int new_id, Realm realm) {
        realm.beginTransaction();
        WordList wordList = realm.where(WordList.class).equalTo("id", listId).findFirst();
        wordList.set_id(new_id);
        realm.commitTransaction();
    }

    /**
     * Same write as updateWordListIDAtGroup through its own default instance.
     */
    public static void updateWordListIDAtGroupWithNewRealm(int listId, int new_id) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        WordList wordList = realm.where(WordList.class).equalTo("id", listId).findFirst();
        wordList.set_id(new_id);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Clears synchronizing on every personal, not soft-deleted list. The refresh makes flags set
     * on other threads visible before the query.
     */
    public static void setSyncOffToMyWordlistsWithNewRealm() {
        Realm realm = Realm.getDefaultInstance();
        realm.refresh();
        RealmResults<WordList> results = realm.where(WordList.class)
                .notEqualTo("deleted", 1)
                .equalTo("group_id", 0)
                .equalTo("synchronizing", true)
                .findAll();

        realm.beginTransaction();

        for (int i = 0; i < results.size(); i++) {
            results.get(i).setSynchronizing(false);
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Same as setSyncOffToMyWordlistsWithNewRealm, but for group lists (group_id != 0).
     */
    public static void setSyncOffToStudentWordlistsWithNewRealm() {
        Realm realm = Realm.getDefaultInstance();
        realm.refresh();

        RealmResults<WordList> results = realm.where(WordList.class)
                .notEqualTo("deleted", 1)
                .notEqualTo("group_id", 0)
                .equalTo("synchronizing", true).findAll();
        realm.beginTransaction();

        for (int i = 0; i < results.size(); i++) {
            results.get(i).setSynchronizing(false);
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Every list of the group, deleted ones included, managed by the caller's Realm.
     */
    public static List<WordList> getWordListsForGroup(int groupId, Realm realm) {

        RealmResults<WordList> results = realm.where(WordList.class).equalTo("group_id", groupId).findAll();
        List<WordList> wordLists = new ArrayList<>(results.size() * 2);
        wordLists.addAll(results);

        return wordLists;
    }
    /**
     * Same as getWordListsForGroup but leaves out the list whose local id is listId.
     */
    public static List<WordList> getWordListsForGroupExcludeCurrentListID(int groupId, Realm realm,int listId) {
        RealmResults<WordList> results = realm.where(WordList.class)
                .equalTo("group_id", groupId)
                .notEqualTo("id",listId)
                .findAll();
        List<WordList> wordLists = new ArrayList<>(results.size() * 2);
        wordLists.addAll(results);

        return wordLists;
    }


    /**
     * Gathers managed words list by list, each list's words sorted by id, in the order
     * getWordListsForGroup returns the lists.
     */
    public static List<Word> getWordsForGroup(int groupID, Realm realm) {
        List<Word> result = new ArrayList<>();
        List<Integer> listIds = new ArrayList<>();
        List<WordList> wordLists = getWordListsForGroup(groupID, realm);
        for (int i = 0; i < wordLists.size(); i++) {
            listIds.add(wordLists.get(i).getId());
        }
        for (int i = 0; i < listIds.size(); i++) {
            result.addAll(getWords(listIds.get(i), realm));
        }
        return result;
    }
    /**
     * Same gathering, leaving out the words of currentListId.
     */
    public static List<Word> getWordsForGroupExcludeCurrentID(int groupID, Realm realm, int currentListId) {
        List<Word> result = new ArrayList<>();
        List<Integer> listIds = new ArrayList<>();
        List<WordList> wordLists = getWordListsForGroupExcludeCurrentListID(groupID, realm,currentListId);
        for (int i = 0; i < wordLists.size(); i++) {
            listIds.add(wordLists.get(i).getId());
        }
        for (int i = 0; i < listIds.size(); i++) {
            result.addAll(getWords(listIds.get(i), realm));
        }
        return result;
    }

    /**
     * Same gathering as getWordsForGroup, but each list's words are detached before the instance
     * closes.
     */
    public static List<Word> getWordsForGroupWithNewRealm(int groupID) {
        Realm realm = Realm.getDefaultInstance();
        List<Word> result = new ArrayList<>();
        List<Integer> listIds = new ArrayList<>();
        List<WordList> wordLists = getWordListsForGroup(groupID, realm);
        for (int i = 0; i < wordLists.size(); i++) {
            listIds.add(wordLists.get(i).getId());
        }
        for (int i = 0; i < listIds.size(); i++) {
            result.addAll(realm.copyFromRealm(getWords(listIds.get(i), realm)));
        }
        realm.close();
        return result;
    }

    /**
     * Ids are read before deleteAllFromRealm, since the rows are invalid afterwards. The returned
     * ids are those of the deleted queries with this list and type.
     */
    public static List<Integer> deleteQueriesFromList(int listId, String type) {
        List<Integer> ids = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmResults<Query> wordListRealmResults = realm.where(Query.class)
                .equalTo("list_id", listId)
                .equalTo("type", type)
                .findAll();
        for (int i = 0; i < wordListRealmResults.size(); i++) {
            ids.add(wordListRealmResults.get(i).getId());
        }
        wordListRealmResults.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
        return ids;
    }

    /**
     * Returns true only when a query with this id existed and was deleted; the transaction commits
     * either way.
     */
    public static boolean removeQueryFromList(int Id) {
        boolean result = false;
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Query QueryToRemove = realm.where(Query.class).equalTo("id", Id).findFirst();
        if (QueryToRemove != null) {
            QueryToRemove.deleteFromRealm();
            result = true;
        }
        realm.commitTransaction();
        realm.close();
        return result;
    }

    /**
     * Returns true only when a link with this id was found and deleted.
     */
    public static boolean removeLinkFromList(int Id) {
        boolean result = false;
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Link LinkToRemove = realm.where(Link.class).equalTo("id", Id).findFirst();
        if (LinkToRemove != null) {
            LinkToRemove.deleteFromRealm();
            result = true;
        }
        realm.commitTransaction();
        realm.close();
        return result;
    }

    /**
     * Same pattern as deleteQueriesFromList, applied to links.
     */
    public static List<Integer> deleteLinksAtList(int listId, String type) {
        List<Integer> ids = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmResults<Link> wordListRealmResults = realm.where(Link.class)
                .equalTo("list_id", listId)
                .equalTo("type", type)
                .findAll();
        for (int i = 0; i < wordListRealmResults.size(); i++) {
            ids.add(wordListRealmResults.get(i).getId());
        }
        wordListRealmResults.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
        return ids;
    }

    /**
     * Each score is matched to a Translate by word_id and title. Unmatched entries are logged and
     * skipped, and all updates commit together.
     */
    public static void setScores(List<WordScore> list) {
        Realm realm2 = Realm.getDefaultInstance();
        realm2.beginTransaction();
        for (int i = 0; i < list.size(); i++) {

            final Translate translate = realm2.where(Translate.class)
                    .equalTo("word_id", list.get(i).word_id).equalTo("title", list.get(i).translate).findFirst();
            if (translate != null) {
                translate.setScore(list.get(i).score);
            } else {
                Log.v(TAG,"не найден перевод, wordScore.word_id = "+list.get(i).word_id+" , wordScore.translate = "+list.get(i).translate);
            }

        }
        realm2.commitTransaction();
        realm2.close();
    }

    /**
     * Same as the other setScores, but on the caller's Realm, which stays open.
     */
    public static void setScores(List<WordScore> list,Realm realm) {
        realm.beginTransaction();
        for (int i = 0; i < list.size(); i++) {

            final Translate translate = realm.where(Translate.class)
                    .equalTo("word_id", list.get(i).word_id).equalTo("title", list.get(i).translate).findFirst();
            if (translate != null) {
                translate.setScore(list.get(i).score);
            } else {
                Log.v(TAG,"не найден перевод, wordScore.word_id = "+list.get(i).word_id+" , wordScore.translate = "+list.get(i).translate);
            }

        }
        realm.commitTransaction();
    }

    /**
     * The word must exist. Dictionary entries that are missing are created inside this transaction
     * by getMyDictionary. Each translation is marked known with score 0 and sent through
     * SyncApi.Request.saveDict with a subscriber that ignores the response.
     */
    public static void myDictionarySetIKnow(final int word_id) {
        Realm realm2 = Realm.getDefaultInstance();
        Word word = getWord(word_id,realm2);
        List<Translate> translateList = new ArrayList<>();
        translateList.addAll(getTranslates(word.getId(),realm2));

        realm2.beginTransaction();
        // One timestamp is shared by every request sent for this word.
        final String timeStampString = Utils.getTimeStampString();
        for (int i = 0; i < translateList.size(); i++) {
            MyDictionary myDictionary = getMyDictionary(word.getWord(), translateList.get(i).getTitle(), realm2);
            myDictionary.setKnown(1);
            myDictionary.setScore(0);
            SyncApi.Request.saveDict(myDictionary, timeStampString)
                    .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                        @Override
                        public void onNext(SyncResponse syncResponse) {
                        }
                    });
        }
        realm2.commitTransaction();
        realm2.close();
    }

    /**
     * Repeats myDictionarySetIKnow for each id inside one transaction, with a fresh timestamp per
     * word. Each id must name an existing word.
     */
    public static void myDictionarySetIKnowIds(List<Integer> ids) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (int j = 0; j < ids.size(); j++) {
            Word word = getWord(ids.get(j),realm);
            List<Translate> translateList = new ArrayList<>();
            translateList.addAll(getTranslates(word.getId(),realm));

            String timeStampString = Utils.getTimeStampString();
            for (int i = 0; i < translateList.size(); i++) {
                MyDictionary myDictionary = getMyDictionary(word.getWord(), translateList.get(i).getTitle(), realm);
                myDictionary.setKnown(1);
                myDictionary.setScore(0);
                SyncApi.Request.saveDict(myDictionary, timeStampString)
                        .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                            @Override
                            public void onNext(SyncResponse syncResponse) {
                            }
                        });
            }
        }
        realm.commitTransaction();
        realm.close();
    }
    /**
     * Everything is gathered from detached copies, so no transaction is open while reading. New
     * entries built by getMyDictionaryCopy are not yet stored. The changes go to the offline queue
     * first and are then upserted locally in one transaction.
     */
    public static void myDictionarySetIDontKnowIDsCopy(List<Integer> ids) {
        Realm realm = Realm.getDefaultInstance();

        String timeStampString;
        List<MyDictionary> myDictionaries = new ArrayList<>(ids.size() * 3);

        for (int j = 0; j < ids.size(); j++) {
            Word word = getWordCopy(ids.get(j),realm);

            List<Translate> translateList = new ArrayList<>();
            // getTranslatesCopy opens and closes its own default instance rather than using realm.
            translateList.addAll(getTranslatesCopy(word.getId()));
            timeStampString = Utils.getTimeStampString();
            for (int i = 0; i < translateList.size(); i++) {
                MyDictionary myDictionary = getMyDictionaryCopy(word.getWord(), translateList.get(i).getTitle(), realm);
                myDictionary.setKnown(0);
                myDictionary.setScore(0);
                myDictionaries.add(myDictionary);
            }
        }
        saveMyDictToQueue(myDictionaries);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(myDictionaries);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Each entry becomes an OfflineRequest whose params are the Gson JSON of a PseudoDict. All
     * entries carry one timestamp and the save_dict path, and are marked with setDict(true). The
     * batch is handed to OfflineQueueManager in one call.
     */
    public static void saveMyDictToQueue(List<MyDictionary> myDictionaries) {
        List<OfflineRequest> requests = new ArrayList<>();
        String timeStampString = Utils.getTimeStampString();
        for (int i = 0; i < myDictionaries.size(); i++) {
            OfflineRequest request = new OfflineRequest();
            request.setParams(new Gson().toJson(new PseudoDict(myDictionaries.get(i),timeStampString)));
            request.setUrl("api/v1/sync/save_dict");
            request.setDict(true);
            requests.add(request);
        }

        OfflineQueueManager.getInstance().saveToDB(requests);
    }

    /**
     * Same path as myDictionarySetIDontKnowIDsCopy, but entries are marked known = 1.
     */
    public static void myDictionarySetIKnowIdsCopy(List<Integer> ids) {
        Realm realm = Realm.getDefaultInstance();
        String timeStampString;

        List<MyDictionary> myDictionaries = new ArrayList<>(ids.size() * 3);
        for (int j = 0; j < ids.size(); j++) {
            Word word = getWordCopy(ids.get(j),realm);

            List<Translate> translateList = new ArrayList<>();
            translateList.addAll(getTranslatesCopy(word.getId()));
            timeStampString = Utils.getTimeStampString();
            for (int i = 0; i < translateList.size(); i++) {
                MyDictionary myDictionary = getMyDictionaryCopy(word.getWord(), translateList.get(i).getTitle(), realm);
                myDictionary.setKnown(1);
                myDictionary.setScore(0);
                myDictionaries.add(myDictionary);
            }
        }
        saveMyDictToQueue(myDictionaries);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(myDictionaries);
        realm.commitTransaction();
        realm.close();
    }


    /**
     * Same steps as myDictionarySetIKnowIds but sets known to 0; each id must name an existing
     * word.
     */
    public static void myDictionarySetIDontKnowIds(List<Integer> ids) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (int j = 0; j < ids.size(); j++) {
            Word word = getWord(ids.get(j),realm);

            List<Translate> translateList = new ArrayList<>();
            translateList.addAll(getTranslates(word.getId(),realm));
            String timeStampString = Utils.getTimeStampString();
            for (int i = 0; i < translateList.size(); i++) {
                MyDictionary myDictionary = getMyDictionary(word.getWord(), translateList.get(i).getTitle(), realm);
                myDictionary.setKnown(0);
                myDictionary.setScore(0);

                SyncApi.Request.saveDict(myDictionary, timeStampString)
                        .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                            @Override
                            public void onNext(SyncResponse syncResponse) {
                            }
                        });
            }
        }
        realm.commitTransaction();
        realm.close();
    }


    /**
     * Takes Word objects directly; only getId() and getWord() are read, so detached words work as
     * well.
     */
    public static void myDictionarySetIKnow(List<Word> words) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (int j = 0; j < words.size(); j++) {
            Word word = words.get(j);
            List<Translate> translateList = new ArrayList<>();
            translateList.addAll(getTranslates(word.getId(),realm));
            String timeStampString = Utils.getTimeStampString();
            for (int i = 0; i < translateList.size(); i++) {
                MyDictionary myDictionary = getMyDictionary(word.getWord(), translateList.get(i).getTitle(), realm);
                myDictionary.setKnown(1);
                myDictionary.setScore(0);

                SyncApi.Request.saveDict(myDictionary, timeStampString)
                        .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                            @Override
                            public void onNext(SyncResponse syncResponse) {
                            }
                        });
            }
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Mirror of myDictionarySetIKnow(List) that stores known = 0 before sending.
     */
    public static void myDictionarySetIDontKnow(List<Word> words) {

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (int j = 0; j < words.size(); j++) {
            Word word = words.get(j);

            List<Translate> translateList = new ArrayList<>();
            translateList.addAll(getTranslates(word.getId(),realm));
            String timeStampString = Utils.getTimeStampString();
            for (int i = 0; i < translateList.size(); i++) {
                MyDictionary myDictionary = getMyDictionary(word.getWord(), translateList.get(i).getTitle(), realm);
                myDictionary.setKnown(0);
                myDictionary.setScore(0);

                SyncApi.Request.saveDict(myDictionary, timeStampString)
                        .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                            @Override
                            public void onNext(SyncResponse syncResponse) {
                            }
                        });
            }
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Looks up the current user's entry for this word and translation. When none exists, a new one
     * is built with an id from getUniqID_1M and copyToRealm, so a write transaction must be open.
     * Returns a managed entry in both cases.
     */
    public static MyDictionary getMyDictionary(String word, String translate, Realm realm) {
        MyDictionary myDictionary = realm.where(MyDictionary.class)
                .equalTo("user_id", Controller.getInstance().getUser().userId)
                .equalTo("word", word)
                .equalTo("translate", translate)
                .findFirst();
        if (myDictionary == null) {

            myDictionary = new MyDictionary();
            int maxId = getUniqID_1M(myDictionary, realm);

            myDictionary.setCreation_date(Utils.getTimeMyDictionary());
            myDictionary.setId(Incrementer.getMyDictionaryID(maxId));
            myDictionary.setWord(word);
            myDictionary.setUser_id(Controller.getInstance().getUser().userId);
            myDictionary.setTranslate(translate);
            myDictionary = realm.copyToRealm(myDictionary);
        }
        return myDictionary;
    }
    /**
     * Same lookup but writes nothing. A new entry is returned unmanaged with its id and fields
     * set; an existing one is returned as a detached copy.
     */
    public static MyDictionary getMyDictionaryCopy(String word, String translate, Realm realm) {
        MyDictionary myDictionary = realm.where(MyDictionary.class)
                .equalTo("user_id", Controller.getInstance().getUser().userId)
                .equalTo("word", word)
                .equalTo("translate", translate)
                .findFirst();
        if (myDictionary == null) {

            myDictionary = new MyDictionary();
            int maxId = getUniqID_1M(myDictionary, realm);
            myDictionary.setCreation_date(Utils.getTimeMyDictionary());
            myDictionary.setId(Incrementer.getMyDictionaryID(maxId));
            myDictionary.setWord(word);
            myDictionary.setUser_id(Controller.getInstance().getUser().userId);
            myDictionary.setTranslate(translate);
            return myDictionary;
        } else {
            return realm.copyFromRealm(myDictionary);
        }
    }

    /**
     * Deletes every object of every model class in the default Realm in one transaction.
     */
    public static void wipe() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Возвращает следующий номер для вордлиста
     *
     * @return максимальный номер среди вордлистов + 1
     */
    public static int getNumberForWordList(Realm realm) {
        int i = 0;
        try {
            i = realm.where(WordList.class).findAll().max("number").intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        i++;
        return i;
    }

    /**
     * Live, managed results for the current user, returned as a List. They stay valid only while
     * realm is open.
     */
    public static List<MyDictionary> getMyDictionary(Realm realm) {
        final RealmResults<MyDictionary> all = realm.where(MyDictionary.class)
                .equalTo("user_id",Controller.getInstance().getUser().userId)
                .findAll();
        return all;
    }
    /**
     * Detached copy of the current user's dictionary entries.
     */
    public static List<MyDictionary> getMyDictionaryCopy() {
        Realm realm = Realm.getDefaultInstance();
        final RealmResults<MyDictionary> all = realm.where(MyDictionary.class)
                .equalTo("user_id",Controller.getInstance().getUser().userId)
                .findAll();
        List<MyDictionary> result = new ArrayList<>(all.size() * 2);
        result.addAll(realm.copyFromRealm(all));
        realm.close();
        return result;
    }

    /**
     * Forwards to getUniqID_1M with the model class.
     */
    @Deprecated
    public static <C extends RealmObject> int getUniqID(Class<C> clazz, Realm realm) {
        return getUniqID_1M(clazz,realm);
    }

    /**
     * Forwards with an instance; getUniqID_1M then queries that instance's runtime class.
     */
    @Deprecated
    public static <C extends RealmObject> int getUniqID(C clazz, Realm realm) {
        return getUniqID_1M(clazz,realm);
    }

    /**
     * Uses the runtime class of the given object, so a new, unsaved instance is enough to name the
     * model, as getMyDictionary does.
     */
    public static <C extends RealmObject> int getUniqID_1M(C clazz, Realm realm) {
        int seed =Preferences.getUniqNumber(LinguaCloudApp.context);
        // Only ids in [seed, seed + 1000000) are considered. Example: seed 5000000 with stored ids
        // 42, 5000003 and 5000009 returns 5000009; id 42 is ignored.
        Number num = realm.where(clazz.getClass()).greaterThanOrEqualTo("id", seed).lessThan("id",1000000+seed).findAll().max("id");
        if (num == null) {
            // An empty range returns the seed itself.
            return seed;
        }
        return num.intValue();
    }

    /**
     * Same range rule as the instance overload, with the model class given directly.
     */
    public static <C extends RealmObject> int getUniqID_1M(Class<C> clazz, Realm realm) {
        int seed =Preferences.getUniqNumber(LinguaCloudApp.context);
        Number num = realm.where(clazz).greaterThanOrEqualTo("id", seed).lessThan("id",1000000+seed).findAll().max("id");
        if (num == null) {
            return seed;
        }
        return num.intValue();
    }
}
