/*
 * Wraps one Realm database as a process-wide singleton and serves reads and writes on folders,
 * word lists, words, translates, links, queries, groups, game scores and dictionary entries. Reads
 * return either live Realm objects or, where copyFromRealm is called, detached copies that can be
 * changed without a transaction. Public writes open and commit their own transaction. The private
 * copy, delete and scoring helpers and checkWordlistAfterGames instead write inside the
 * transaction their caller has already begun. New primary keys come from getUniqID, which finds
 * the highest id inside a million-wide window above a base number from Preferences, then pass
 * through Incrementer to add one. Game results flow from addScoresFromGame7 into translate and
 * word scores, then into GameScore rows written in batches of at most 20 words.
 */
package su.priritia.linguacloud.database;

import android.support.annotation.Nullable;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.LinguaCloudApp;
import su.priritia.linguacloud.database.model.Folder;
import su.priritia.linguacloud.database.model.GameScore;
import su.priritia.linguacloud.database.model.GameScoreDetail;
import su.priritia.linguacloud.database.model.Group;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.MyDictionary;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.database.model.Translate;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.helper.DebugTime;
import su.priritia.linguacloud.helper.Preferences;
import su.priritia.linguacloud.helper.Profiler;
import su.priritia.linguacloud.helper.RetrofitMultipart;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.newlogic.AddScoreAfterGame;
import su.priritia.linguacloud.model.Container2;
import su.priritia.linguacloud.model.PseudoMainLink;
import su.priritia.linguacloud.model.SearchResult;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.network.SyncApi;

public class DBController {
    private static final String TAG = DBController.class.toString();
    /**
     * The one Realm every method here queries and writes through; it is opened once in the
     * constructor and, like any Realm instance, may only be used on the thread that opened it.
     */
    private Realm realm;
    /**
     * Created eagerly when the class loads, so getInstance normally just returns it; the null
     * checks there only build a new controller if this field is ever null.
     */
    private static DBController instance = new DBController();
    /**
     * Returned by getFolder for id 0; it is built with new and is never looked up in the database.
     */
    private Folder rootFolder = new Folder(true);
    /**
     * Times insertWords under a label built from this class's simple name.
     */
    private Profiler profiler = new Profiler(DBController.class.getSimpleName() + "PP");


    private DBController() {
        DebugTime.printThread("private constructor");
        // Takes the default Realm configuration; every query in this class depends on this
        // instance staying open until wipe closes it.
        this.realm = Realm.getDefaultInstance();
    }


    //===================================================================================
    //=========================================Folders===================================


    public List<WordList> getAllListsFromFolder(int folderId) {
        // Collects the lists of this folder and, recursively, of every subfolder, with no filter
        // on the deleted or group fields, and reverses the combined list at each level. For a
        // folder whose own lists come from the query as A, B and which has one subfolder holding
        // C, the own lists arrive as B, A, the subfolder adds C, and the final reverse yields C,
        // A, B.
        List<WordList> allLists = new ArrayList<>();
        List<WordList> listWordLists = getListsFromFolder(folderId);
        allLists.addAll(listWordLists);
        for (Folder f : realm.where(Folder.class).equalTo("folder_id", folderId)
                .findAll()) {
            List<WordList> list = getAllListsFromFolder(f.getId());
            allLists.addAll(list);
        }
        Collections.reverse(allLists);
        return allLists;
    }

    public List<WordList> getListsFromFolder(int folderId) {
        // Returns the lists in the reverse of the order the query yields them; deleted and group
        // lists are included.
        List<WordList> list = new ArrayList<>();
        for (WordList wl : realm.where(WordList.class).equalTo("folder_id", folderId)
                .findAll()) {
            list.add(wl);
        }
        Collections.reverse(list);
        return list;
    }

    public List<WordList> getNonDeletedLists(int folder_id) {
        // Keeps lists of the folder whose deleted flag is not 1 and whose group_id is 0, so lists
        // copied into a group never show up in a folder view.
        RealmResults<WordList> wordlist = realm.where(WordList.class).equalTo("folder_id", folder_id).notEqualTo("deleted", 1).
                equalTo("group_id", 0).findAll();
        // Runs on the live results before they are copied into the ArrayList, so whatever it
        // changes is seen by the list built next.
        Utils.fixNullWordslist(wordlist);
        List<WordList> wordListnew = new ArrayList<>(wordlist.size() * 2);
        wordListnew.addAll(wordlist);
        Collections.sort(wordListnew, new WordList.NumberReverseComparator());//sort descending
        return wordListnew;
    }

    public List<WordList> getNonDeletedListsAllFolders() {
        // Same filters as getNonDeletedLists, but across every folder.
        RealmResults<WordList> wordlist = realm.where(WordList.class).notEqualTo("deleted", 1).
                equalTo("group_id", 0).findAll();
        Utils.fixNullWordslist(wordlist);
        List<WordList> wordListnew = new ArrayList<>(wordlist.size() * 2);
        wordListnew.addAll(wordlist);
        Collections.sort(wordListnew, new WordList.NumberReverseComparator());//sort descending
        return wordListnew;
    }

    public List<WordList> getNonDeletedListsInFolder(int folderId) {
        // Gives the same result as getNonDeletedLists for the same folder id; only the order of
        // the query filters differs.
        RealmResults<WordList> wordlist = realm.where(WordList.class).notEqualTo("deleted", 1).
                equalTo("group_id", 0).equalTo("folder_id", folderId).findAll();
        Utils.fixNullWordslist(wordlist);
        List<WordList> wordListnew = new ArrayList<>(wordlist.size() * 2);
        wordListnew.addAll(wordlist);
        Collections.sort(wordListnew, new WordList.NumberReverseComparator());//sort descending
        return wordListnew;
    }

    public List<WordList> getNonDeletedLists3() {
        // Unlike the other non-deleted queries it keeps group lists. The id sort runs first, and
        // because Collections.sort is stable, lists the comparator treats as equal stay in
        // ascending id order.
        RealmResults<WordList> wordlist = realm.where(WordList.class).notEqualTo("deleted", 1).findAll().sort("id");
        Utils.fixNullWordslist(wordlist);
        List<WordList> wordListnew = new ArrayList<>(wordlist.size() * 2);
        wordListnew.addAll(wordlist);
        Collections.sort(wordListnew, new WordList.NumberReverseComparator());//sort descending
        return wordListnew;
    }

    public List<WordList> getAllNonDeletedLists() {
        // Same filter as getNonDeletedListsAllFolders, but ordered by reversing the query order
        // instead of sorting by number.
        List<WordList> wordlist = realm.where(WordList.class).notEqualTo("deleted", 1).equalTo("group_id", 0).
                findAll();
        Utils.fixNullWordslist(wordlist);
        List<WordList> wordListnew = new ArrayList<>(wordlist.size() * 2);
        for (WordList wl : wordlist) {
            wordListnew.add(wl);
        }
        Collections.reverse(wordListnew);
        return wordListnew;
    }

    public List<Folder> getFoldersFromFolder(int folderId) {
        // Reverses the list NotMainRealm returns in place before handing it on.
        List<Folder> list = NotMainRealm.getFoldersFromFolder(this.realm, folderId);
        Collections.reverse(list);
        return list;
    }

    public int createFolder(int folderId, String name) {
        // Reads the highest folder id before the transaction starts; Incrementer then adds one, so
        // the new key is above both that id and any folder id already issued in this process.
        int uniqID = getUniqID(Folder.class);
        realm.beginTransaction();
        // createObject needs the primary key at creation time, which is why the id is worked out
        // before the object exists.
        Folder folder = realm.createObject(Folder.class, Incrementer.getFolderID(uniqID));
        folder.setName(name);
        folder.setFolder_id(folderId);
        realm.commitTransaction();
        // The object stays managed after commit, so its id is read straight from the stored row.
        return folder.getId();
    }

    public int createList(int folder_id, String name ) {
        return createList(folder_id, name, null);
    }

    public int createList(int folder_id, String name, RealmChangeListener<Realm> realmChangeListener) {
        // The listener is registered only for the commit below and is removed right after it.
        if (realmChangeListener != null) {
            realm.addChangeListener(realmChangeListener);
        }

        realm.beginTransaction();

        // Runs inside the open transaction, so the max-id query sees the same state the new row is
        // written into.
        int uniqID = getUniqID(WordList.class);
        WordList wl = realm.createObject(WordList.class, Incrementer.getWordlistID(uniqID));
        wl.setFolder_id(folder_id);
        wl.setName(name);
        // Author name and picture come from the logged-in user held by Controller.
        wl.setList_author(Controller.getInstance().getUser().name);
        wl.setList_author_image_url(Controller.getInstance().getUser().userpic);
        // Gives the new list a number one higher than any existing list, or 1 if there are none.
        wl.setNumber(getNumberForWordList());

        realm.commitTransaction();

        // Removes every listener registered on this Realm, not only the one passed in.
        realm.removeAllChangeListeners();

        return wl.getId();
    }

    public void moveLists(List<WordList> wordLists, int newFolderId) {
        realm.beginTransaction();
        for (WordList wl : wordLists) {
            // Looks each list up by id instead of writing to the passed object, so the argument
            // may hold detached copies. An id with no row makes findFirst return null and the call
            // throw NullPointerException.
            realm.where(WordList.class).equalTo("id", wl.getId()).findFirst().setFolder_id(newFolderId);
        }
        realm.commitTransaction();
    }

    public void moveFolders(List<Folder> folders, int newFolderId) {
        realm.beginTransaction();
        for (Folder f : folders) {
            // Same lookup by id as moveLists, applied to folders; a moved folder's own lists and
            // subfolders follow it because they still point at its id.
            realm.where(Folder.class).equalTo("id", f.getId()).findFirst().setFolder_id(newFolderId);
        }
        realm.commitTransaction();
    }

    public Folder getFolder(int id) {
        // Id 0 is the top level, which has no row in the database.
        if (id == 0) {
            return this.rootFolder;
        } else {
            return realm.where(Folder.class).equalTo("id", id).findFirst();

        }
    }

    public int getAllWordsCountFromFolder(int folderId) {
        // Includes lists in every nested subfolder, because getAllListsFromFolder recurses.
        List<WordList> wordLists = getAllListsFromFolder(folderId);
        int words = 0;
        for (WordList list : wordLists) {
            words += getAllWordsCountFromWordList(list.getId());
        }
        return words;
    }

    public int getFullWordsCountFromFolder(int folderId) {
        // Sums, list by list, the words counted as fully learned by getFullWordsCountFromWordList.
        List<WordList> wordLists = getAllListsFromFolder(folderId);
        int words = 0;
        for (WordList list : wordLists) {
            words += getFullWordsCountFromWordList(list.getId());
        }
        return words;
    }

    public int getMediumWordsCountFromFolder(int folderId) {
        // Sums, list by list, the words counted by getMediumWordsCountFromWordList.
        List<WordList> wordLists = getAllListsFromFolder(folderId);
        int words = 0;
        for (WordList list : wordLists) {
            words += getMediumWordsCountFromWordList(list.getId());
        }
        return words;
    }

    //===================================================================================
    //=========================================Word===================================

    public Word getWord(int wordId) {
        // Returns the live row, or null when no word has this id.
        return realm.where(Word.class).equalTo("id", wordId).findFirst();
    }


    public Word getWordRandom() {
        // Picks a uniform index into all words sorted by id; with no words at all, nextInt(0)
        // throws IllegalArgumentException.
        List<Word> wd = realm.where(Word.class).findAll().sort("id");
        Word word = wd.get(new Random().nextInt(wd.size()));
        return word;
    }

    //===================================================================================
    //=========================================WordList===================================

    public WordList getWordList(int listId) {
        // Live row, or null when the id is unknown.
        return realm.where(WordList.class).equalTo("id", listId).findFirst();
    }

    @Nullable
    public WordList getWordListCopy(int listId) {
        // The copy is detached, so callers can change it outside a transaction and it will not
        // follow later database changes.
        WordList wordList = realm.where(WordList.class).equalTo("id", listId).findFirst();
        return wordList == null ? null : realm.copyFromRealm(wordList);
    }

    public void updateWordlistCloudState(int listId, int uploaded0or1) {

        // The list is fetched before the transaction; an unknown id makes the setter throw
        // NullPointerException.
        WordList list = getWordList(listId);
        realm.beginTransaction();
        list.setUploaded_to_cloud(uploaded0or1);
        realm.commitTransaction();
    }

    public int getAllWordsCountFromWordList(int wordListId) {
        // Uses count(), so no word objects are loaded.
        return (int) realm.where(Word.class).equalTo("list_id", wordListId).count();
    }

    public int getFullWordsCountFromWordList(int wordListId) {
        // A word counts only when it has a known_date and its own score plus its dictionary score
        // reach 100; for example 60 and 40 counts, 60 and 39 does not.
        int count = 0;
        for (Word word : realm.where(Word.class).equalTo("list_id", wordListId).findAll()) {
            if (word.getKnown_date() > 0 && word.getScore() + word.getMydict_score() >= 100) {
                count++;
            }
        }
        return count;
    }

    /******************************************** Parser from myDictionary ********************************************************/

    public void createNewWordsFrommyDictionary(int listId, Map<Word, Translate> list) {
        // Pairs are merged by word text ignoring case, so each distinct word becomes one Word
        // holding all its translates in translatesIfCopy; the map's key objects are changed in
        // place.
        List<Word> list1 = new ArrayList<>(list.size() * 2);
        Word word = null;
        for (Map.Entry<Word, Translate> w : list.entrySet()) {
            // Linear search over the words already merged, so a word repeated in a different case
            // joins the first one kept.
            word = containsWord(list1, w.getKey());
            if (word == null) {
                w.getKey().translatesIfCopy = new ArrayList<>();
                w.getKey().translatesIfCopy.add(w.getValue());
                list1.add(w.getKey());
            } else {
                word.translatesIfCopy.add(w.getValue());
            }
        }
        // Both base ids are read once; Incrementer keeps raising its own counter, so a base of 500
        // gives words 501, 502 and so on.
        int uniqIdWord = getUniqID(Word.class);
        int uniqIdTranslate = getUniqID(Translate.class);
        for (int i = 0; i < list1.size(); i++) {
            Word w = list1.get(i);
            // Ids are set before the translates are handled because each translate copies its
            // word's new id.
            w.setId(Incrementer.getWordID(uniqIdWord));
            w.setList_id(listId);
            for (int j = 0; j < w.translatesIfCopy.size(); j++) {
                Translate t = w.translatesIfCopy.get(j);
                t.setWord_id(w.getId());
                t.setId(Incrementer.getTranslateID(uniqIdTranslate));
            }
        }
        // Every word and translate is written in one transaction, after all keys are assigned.
        realm.beginTransaction();
        for (int i = 0; i < list1.size(); i++) {
            realm.copyToRealm(list1.get(i));
            for (int j = 0; j < list1.get(i).translatesIfCopy.size(); j++) {
                realm.copyToRealm(list1.get(i).translatesIfCopy.get(j));
            }
        }
        realm.commitTransaction();
    }

    private Word containsWord(List<Word> list1, Word w) {
        // Compares lowercased text, the same rule createNewWordsFrommyDictionary uses to merge
        // words.
        for (int k = 0; k < list1.size(); k++) {
            if (list1.get(k).getWord().toLowerCase().equals(w.getWord().toLowerCase())) {
                return list1.get(k);
            }
        }
        return null;
    }
    /******************************************** Parser from myDictionary (end)****************************************************/

    public Word getWordByWord(String wordStr) {
        // Exact, case-sensitive match on the text across all lists; the first hit comes back as a
        // detached copy, or null.
        Word word = realm.where(Word.class).equalTo("word", wordStr).findFirst();
        return word == null ? null : realm.copyFromRealm(word);
    }

    //find word in word list with list_id
    public Word getWordByWordInWordist(String wordStr, int listId) {
        // Returns the live row, or null when the list holds no word with exactly this text.
        Word word = realm.where(Word.class).equalTo("word", wordStr).equalTo("list_id", listId).findFirst();
        return word;
    }

    //find word in word list with list_id, skipping the word with the given id
    public Word getWordByWordInWordistExclID(String wordStr, int listId, int wordId) {
        // Excluding wordId means a word never matches itself; the result is a live row or null.
        Word word = realm.where(Word.class).equalTo("word", wordStr).notEqualTo("id", wordId).equalTo("list_id", listId).findFirst();
        return word;
    }

    public Translate getTranslateByTranslate(String translateStr) {
        // Matches the translate title exactly across all words and returns a detached copy or
        // null.
        Translate translate = realm.where(Translate.class).equalTo("title", translateStr).findFirst();
        return translate == null ? null : realm.copyFromRealm(translate);
    }

    public List<Word> getWordByWordAndTranslate(WordWithTranslate wt) {
        return getWordByWordAndTranslate(wt.word, wt.translate);
    }

    public List<Word> getWordByWordAndTranslate(String wordStr, String translateStr) {
        // First finds every word with exactly this text, then every translate of those words with
        // exactly this title.
        List<Word> wordList = realm.where(Word.class).equalTo("word", wordStr).findAll().sort("id");
        List<Translate> list = new ArrayList<>();
        for (int i = 0; i < wordList.size(); i++) {
            list.addAll(realm.where(Translate.class).equalTo("word_id", wordList.get(i).getId()).equalTo("title", translateStr).findAll());
        }

        // One id per matching translate, so a word with two translates of the same title appears
        // twice in the result.
        List<Integer> wordIds = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            wordIds.add(list.get(i).getWord_id());
        }
        // The ids come from words just found, so each lookup returns a live word.
        List<Word> returnList = getWordsByIds(wordIds);

        return returnList;
    }

    public List<Word> getAllFullWords() {
        List<Word> wordList = new ArrayList<>();
        // The known_date filter runs in the query; the score test sums two fields, so it is done
        // in Java.
        RealmResults<Word> realmResultsRaw = realm.where(Word.class).greaterThan("known_date", 0).findAll().sort("id");
        for (int i = 0; i < realmResultsRaw.size(); i++) {
            if (realmResultsRaw.get(i).getScore() + realmResultsRaw.get(i).getMydict_score() >= 100) {
                wordList.add(realmResultsRaw.get(i));
            }
        }
        return wordList;
    }

    public int getMediumWordsCountFromWordList(int wordListId) {
        int count = 0;
        // Counts words with either a known_date or a known flag, so fully learned words are
        // counted here too.
        for (Word word : realm.where(Word.class).equalTo("list_id", wordListId).findAll().sort("id")) {
            if (word.getKnown_date() > 0 || word.getKnown() > 0) {
                count++;
            }
        }
        return count;
    }

    public int getAllScoresCountFromWordList(int wordListId) {
        // The maximum a list can score is its word count times the per-word limit; 12 words at a
        // limit of 100 give 1200.
        int scoreCount = (int) realm.where(Word.class).equalTo("list_id", wordListId).count();
        WordList wl = realm.where(WordList.class).equalTo("id", wordListId).findFirst();
        int score = 0;
        // If the list row is missing, the NullPointerException is caught and 0 is returned.
        try {
            score = scoreCount * wl.getScore_limit_for_word();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return score;
    }

    public int getAllScoresCountFromWordList2(int wordListId) {
        List<Word> realmWordList = getWords(wordListId);
        List<WordWithTranslate> wordList = new ArrayList<>(realmWordList.size());
        // Each word is wrapped so that its state and totalScore are worked out by
        // WordWithTranslate.
        for (int i = 0; i < realmWordList.size(); i++) {
            wordList.add(new WordWithTranslate(realmWordList.get(i)));
        }
        int count = 0;
        for (int i = 0; i < wordList.size(); i++) {
            // Only words in these two states add their totalScore.
            if (wordList.get(i).state == 3012 || wordList.get(i).state == 3010) {
                count += wordList.get(i).totalScore;
            }
        }
        return count;
    }

    public int getAllSpentTime() {
        // Adds up spent_time over every game score of every list.
        List<GameScore> gameScoreList = getAllGameScores();
        int spentTime = 0;
        for (int i = 0; i < gameScoreList.size(); i++) {
            spentTime += gameScoreList.get(i).getSpent_time();
        }
        return spentTime;
    }

    public int getSpentTimeFromWordList(int listId) {
        int spent_time = 0;

        // Same sum as getAllSpentTime, limited to one list.
        List<GameScore> list = realm.where(GameScore.class).equalTo("list_id", listId).findAll();
        for (int i = 0; i < list.size(); i++) {
            spent_time += list.get(i).getSpent_time();
        }
        return spent_time;
    }

    public List<GameScore> getAllGameScores() {
        List<GameScore> gameScores = new ArrayList<>();

        List<GameScore> list = realm.where(GameScore.class).findAll();
        // Copies the live results into a plain ArrayList; the elements are still managed objects.
        gameScores.addAll(list);

        return gameScores;
    }

    public int getGamePointsByGame(int gameType, int listId) {
        int score = 0;
        // Each row's scores are read through parseAndGetScores and added up.
        List<GameScore> list = realm.where(GameScore.class).equalTo("list_id", listId).equalTo("game", gameType).findAll();
        for (int i = 0; i < list.size(); i++) {
            score += list.get(i).parseAndGetScores();
        }
        return score;
    }

    public List<Word> getWords(int wordListId) {
        List<Word> wordList = new ArrayList<>();
        // Words come back in ascending id order as managed objects.
        List<Word> wordListRaw = realm.where(Word.class).equalTo("list_id", wordListId).findAll().sort("id");
        wordList.addAll(wordListRaw);
        return wordList;
    }

    public List<Word> getWordsRefresh(int wordListId) {
        // Brings this Realm up to the newest version first, so writes committed through other
        // Realm instances are visible to the query.
        realm.refresh();
        List<Word> wordList = new ArrayList<>();
        List<Word> wordListRaw = realm.where(Word.class).equalTo("list_id", wordListId).findAll().sort("id");
        wordList.addAll(wordListRaw);
        return wordList;
    }


    public List<Word> getWordsByIds(List<Integer> wordIds) {
        // Keeps the order of wordIds; an id with no word puts a null into the result.
        List<Word> words = new ArrayList<>();
        for (int i = 0; i < wordIds.size(); i++) {
            words.add(getWord(wordIds.get(i)));
        }
        return words;
    }

    public List<Word> getWordsCanToLearnInList(int wordListId) {
        List<Word> wordList = new ArrayList<>();
        // Words whose known flag is 0, in id order.
        List<Word> wordListRaw = realm.where(Word.class).equalTo("list_id", wordListId)
                .equalTo("known", 0).findAll().sort("id");
        wordList.addAll(wordListRaw);
        return wordList;
    }

    public List<Word> getWordsToMakePortionEnabledToStudy(int wordListId) {
        List<Word> wordList = new ArrayList<>();
        WordList wl = realm.where(WordList.class).equalTo("id", wordListId).findFirst();
        // Returns the same words as getWordsCanToLearnInList.
        List<Word> wordListRaw = realm.where(Word.class).equalTo("list_id", wordListId)
                .equalTo("known", 0).findAll().sort("id");

        wordList.addAll(wordListRaw);

        return wordList;
    }

    public List<Word> getWordsToMakePortionToRepeat(int wordListId) {
        List<Word> wordList = new ArrayList<>();
        WordList wl = realm.where(WordList.class).equalTo("id", wordListId).findFirst();
        // Reads the list's current repeat threshold; an unknown list id makes this throw
        // NullPointerException.
        int repeat_score_limit = wl.getRepeat_score_limit();
        // Selects learned words with a known_date whose score is still below that threshold; with
        // a limit of 80, a learned word at 75 is selected and one at 80 is not.
        List<Word> wordListRaw = realm.where(Word.class).equalTo("list_id", wordListId)
                .lessThan("score", repeat_score_limit).equalTo("known", 1)
                .notEqualTo("known_date", 0).findAll().sort("id");
        wordList.addAll(wordListRaw);
        return wordList;
    }




    public List<Word> getWordsCanToLearnInListCopy(int wordListId) {
        List<Word> wordList = new ArrayList<>();
        // Same words as getWordsCanToLearnInList, returned detached.
        List<Word> wordListRaw = realm.where(Word.class).equalTo("list_id", wordListId).equalTo("known", 0).findAll().sort("id");
        wordList.addAll(wordListRaw);
        return realm.copyFromRealm(wordList);
    }

    public List<Word> getWordsAlreadyLearnedInList(int wordListId) {
        List<Word> wordList = new ArrayList<>();
        // Words whose known flag is 1, in id order.
        List<Word> wordListRaw = realm.where(Word.class).equalTo("list_id", wordListId).equalTo("known", 1).findAll().sort("id");
        wordList.addAll(wordListRaw);
        return wordList;
    }

    public List<Word> getWordsAlreadyLearnedInListCopy(int wordListId) {
        List<Word> wordList = new ArrayList<>();
        // Same words as getWordsAlreadyLearnedInList, returned detached.
        List<Word> wordListRaw = realm.where(Word.class).equalTo("list_id", wordListId).equalTo("known", 1).findAll().sort("id");
        wordList.addAll(wordListRaw);
        return realm.copyFromRealm(wordList);
    }

    public List<Word> getWordsCanToLearn() {
        List<Word> wordList = new ArrayList<>();
        // Same known == 0 filter, across all lists.
        List<Word> wordListRaw = realm.where(Word.class).equalTo("known", 0).findAll().sort("id");
        wordList.addAll(wordListRaw);
        return wordList;
    }

    public List<Word> getWordsCanToLearnCopy() {
        List<Word> wordList = new ArrayList<>();
        // Same words as getWordsCanToLearn, returned detached.
        List<Word> wordListRaw = realm.where(Word.class).equalTo("known", 0).findAll().sort("id");
        wordList.addAll(wordListRaw);
        return realm.copyFromRealm(wordList);
    }

    public List<Word> getWordsAlreadyLearned() {
        List<Word> wordList = new ArrayList<>();
        // Same known == 1 filter, across all lists.
        List<Word> wordListRaw = realm.where(Word.class).equalTo("known", 1).findAll().sort("id");
        wordList.addAll(wordListRaw);
        return wordList;
    }

    public List<Word> getWordsAlreadyLearnedCopy() {
        List<Word> wordList = new ArrayList<>();
        // Same words as getWordsAlreadyLearned, returned detached.
        List<Word> wordListRaw = realm.where(Word.class).equalTo("known", 1).findAll().sort("id");
        wordList.addAll(wordListRaw);
        return realm.copyFromRealm(wordList);
    }

    public List<Word> getWordsWithServerID(int listId_on_server) {
        // Looks the list up by its _id field, then reads words by the list's local id; an _id with
        // no list throws NullPointerException.
        WordList wl = realm.where(WordList.class).equalTo("_id", listId_on_server).findFirst();
        List<Word> wordList = new ArrayList<>();
        List<Word> wordListRaw = realm.where(Word.class).equalTo("list_id", wl.getId()).findAll().sort("id");
        wordList.addAll(wordListRaw);
        return wordList;
    }

    public WordList getWordListByServerID(int listId_on_server) {
        // Live row, or null when no list has this _id.
        WordList wl = realm.where(WordList.class).equalTo("_id", listId_on_server).findFirst();
        return wl;
    }

    public int getAllWordsCount() {
        List<Word> wordList = new ArrayList<>();
        // Returns the number of words in all lists.
        List<Word> wordListRaw = realm.where(Word.class).findAll().sort("id");
        wordList.addAll(wordListRaw);
        return wordList.size();
    }

    //===================================================================================
    //=========================================Links===================================

    public List<Link> getLinks(int listId) {
        List<Link> linkList = new ArrayList<>();
        // Every link of the list, as managed objects.
        List<Link> linkListRaw = realm.where(Link.class).equalTo("list_id", listId).findAll();
        linkList.addAll(linkListRaw);
        return linkList;
    }

    //===================================================================================
    //=========================================Querys===================================

    public List<Query> getQueries(int listId) {
        List<Query> queryList = new ArrayList<>();
        // Every query of the list, as managed objects.
        List<Query> queryListRaw = realm.where(Query.class).equalTo("list_id", listId).findAll();
        queryList.addAll(queryListRaw);
        return queryList;
    }

    //===================================================================================
    //=========================================Translate===================================

    public Query getQuery(int wordListId, String queryType) {
        // First query of the given type in the list, or null.
        return realm.where(Query.class).equalTo("list_id", wordListId).equalTo("type", queryType).findFirst();
    }

    public Link getLink(int wordListId, String linkType) {
        // First link of the given type in the list, or null.
        return realm.where(Link.class).equalTo("list_id", wordListId).equalTo("type", linkType).findFirst();
    }

    public List<Link> getLinks(int wordListId, String linkType) {
        // Returned as live RealmResults, which reflect later changes to the database.
        return realm.where(Link.class).equalTo("list_id", wordListId).equalTo("type", linkType).findAll();
    }

    public List<Link> getYTLinks(int wordListId) {
        // Same as getLinks with the type YouTube.
        return realm.where(Link.class).equalTo("list_id", wordListId).equalTo("type", "YouTube").findAll();
    }

    public List<Translate> getTranslates(int wordId) {
        List<Translate> translateList = new ArrayList<>();
        // All translates of the word, as managed objects.
        List<Translate> translateListRaw = realm.where(Translate.class).equalTo("word_id", wordId).findAll();
        translateList.addAll(translateListRaw);
        return translateList;
    }

    public Translate getTranslate(int wordId) {
        List<Translate> translateList = new ArrayList<>();
        List<Translate> translateListRaw = realm.where(Translate.class).equalTo("word_id", wordId).findAll();
        translateList.addAll(translateListRaw);
        // The sign is flipped and the value reduced modulo the count to pick an index: with 3
        // translates, a draw of -7 becomes 7 and then index 1. A word with no translates makes the
        // modulo divide by zero and throw ArithmeticException.
        int random = new Random().nextInt();
        if (random < 0) {
            random *= -1;
        }
        random %= translateList.size();
        return translateList.get(random);
    }

    public Translate getTranslateById(int translateId) {
        // Live row, or null.
        Translate translate = realm.where(Translate.class).equalTo("id", translateId).findFirst();
        return translate;
    }

    //===================================================================================
    //=========================================Game===================================

    public List<Word> getWordsForGame(int listId) {
        // A portion_id of 0 means the word is in no portion; the rest come back as detached
        // copies, so a game can change them without a transaction.
        RealmResults<Word> words = realm.where(Word.class).equalTo("list_id", listId).notEqualTo("portion_id", 0).findAll().sort("id");
        return realm.copyFromRealm(words);
    }

    public List<Word> getWordsForGameByGameType(int listId) {
        WordList wordList = realm.where(WordList.class).equalTo("id", listId).findFirst();
        // Game type 3 picks portioned words still below the repeat threshold; any other type picks
        // portioned words not yet known.
        int repeat_score_limit = wordList.getRepeat_score_limit();
        RealmResults<Word> words = wordList.getGame_type() == 3
                ? realm.where(Word.class).equalTo("list_id", listId).lessThan("score", repeat_score_limit).notEqualTo("portion_id", 0).findAll().sort("id")
                : realm.where(Word.class).equalTo("list_id", listId).notEqualTo("portion_id", 0).notEqualTo("known", 1).findAll().sort("id");
        return realm.copyFromRealm(words);
    }

    public List<Word> getWordsForGameClose(int listId) {
        WordList wordList = realm.where(WordList.class).equalTo("id", listId).findFirst();
        int repeat_score_limit = wordList.getRepeat_score_limit();
        // Same as getWordsForGameByGameType, except that for types other than 3 known words are
        // kept too.
        RealmResults<Word> words = wordList.getGame_type() == 3
                ? realm.where(Word.class).equalTo("list_id", listId).lessThan("score", repeat_score_limit).notEqualTo("portion_id", 0).findAll().sort("id")
                : realm.where(Word.class).equalTo("list_id", listId).notEqualTo("portion_id", 0).findAll().sort("id");
        return realm.copyFromRealm(words);
    }
    public int getCurrentPortionInfo(int wordListId){
        // The current portion of a list is marked by a portion_id equal to the list's own id; this
        // returns how many words carry that mark.
        RealmResults<Word> w = realm.where(Word.class).equalTo("list_id", wordListId).equalTo("portion_id", wordListId).findAll().sort("id");
        return w.size();
    }
    public List<Word> getCurrentPortion(int wordListId) {
        // Returns the live RealmResults, which change as the database changes and can only be read
        // on the Realm's thread.
        RealmResults<Word> w = realm.where(Word.class).equalTo("list_id", wordListId).equalTo("portion_id", wordListId).findAll().sort("id");
        return w;
    }
    public List<Word> getCurrentPortion2(int wordListId) {
        RealmResults<Word> w = realm.where(Word.class).equalTo("list_id", wordListId).equalTo("portion_id", wordListId).findAll().sort("id");
        // Same words copied into a plain ArrayList, whose size stays fixed even if the database
        // changes.
        List<Word> words = new ArrayList<>(w.size()*2);
        words.addAll(w);
        return words;
    }
    public List<Word> getCurrentPortion2Copy(int wordListId) {
        // Same words again, detached from the database.
        RealmResults<Word> w = realm.where(Word.class).equalTo("list_id", wordListId).equalTo("portion_id", wordListId).findAll().sort("id");
        List<Word> words = new ArrayList<>(w.size()*2);
        words.addAll(w);
        return realm.copyFromRealm(words);
    }
    //===================================================================================
    //=========================================Insertions===================================
    //===================================================================================
    public void insertWords(final List<Word> words) {
        // The insert itself is done by NotMainRealm, not through this controller's Realm; the
        // profiler times it under the name insertWords.
        profiler.measure(new Runnable() {
            @Override
            public void run() {
                NotMainRealm.insertWords(words, null);
            }
        }, "insertWords", true);
    }

    public void insertFolders(List<Folder> folders) {
        // insertOrUpdate replaces rows whose primary key already exists and adds the rest.
        realm.beginTransaction();
        realm.insertOrUpdate(folders);
        realm.commitTransaction();
    }

    public void insertWordLists(List<WordList> wordLists) {
        for (WordList wl : wordLists) {
            // A limit of 0 is replaced by 100 before saving; this changes the caller's objects.
            if (wl.getScore_limit_for_word() == 0) {
                wl.setScore_limit_for_word(100); //HARDCODE
            }
        }
        realm.beginTransaction();
        realm.insertOrUpdate(wordLists);
        realm.commitTransaction();
    }

    public void insertTranslates(List<Translate> translates) {
        realm.beginTransaction();
        realm.insertOrUpdate(translates);
        realm.commitTransaction();
    }

    public void insertLinks(List<Link> links) {
        realm.beginTransaction();
        // copyToRealmOrUpdate returns managed copies, but the result is not kept here.
        realm.copyToRealmOrUpdate(links);
        realm.commitTransaction();
    }


    public void insertLink(Link link){
        realm.beginTransaction();
        // Inserts or overwrites one link by its primary key.
        realm.insertOrUpdate(link);
        realm.commitTransaction();
    }

    public void insertLinks(List<Link> links, RealmChangeListener<Realm> realmChangeListener) {
        // A null listener is skipped; all listeners are removed after the commit either way.
        if (realmChangeListener != null){
            realm.addChangeListener(realmChangeListener);
        }
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(links);
        realm.commitTransaction();
        realm.removeAllChangeListeners();
    }


    public void insertQueries(List<Query> queries) {
        realm.beginTransaction();
        // Inserts or overwrites each query by its primary key.
        realm.copyToRealmOrUpdate(queries);
        realm.commitTransaction();
    }

    public void insertQuery(Query query) {
        realm.beginTransaction();
        // Inserts or overwrites one query by its primary key.
        realm.copyToRealmOrUpdate(query);
        realm.commitTransaction();
    }

    public void insertQueries(List<Query> queries, RealmChangeListener<Realm> realmChangeListener) {
        // Same listener handling as the insertLinks overload with a listener.
        if (realmChangeListener != null){
            realm.addChangeListener(realmChangeListener);
        }

        realm.beginTransaction();
        realm.copyToRealmOrUpdate(queries);
        realm.commitTransaction();
        realm.removeAllChangeListeners();
    }

    public void insertGroups(List<Group> groups) {
        realm.beginTransaction();
        // Inserts or overwrites each group by its primary key.
        realm.copyToRealmOrUpdate(groups);
        realm.commitTransaction();
    }

    public List<Group> getStudentsGroup() {
        // Groups whose ownerId differs from the current user's id.
        List<Group> groupList = realm.where(Group.class)
                .notEqualTo("ownerId", Controller.getInstance().getUser().userId).findAll();
        return groupList;
    }

    public List<Group> getStudentsGroupCopy() {
        List<Group> groupList = realm.where(Group.class)
                .notEqualTo("ownerId", Controller.getInstance().getUser().userId).findAll();

        // Same groups as getStudentsGroup, returned detached.
        return realm.copyFromRealm(groupList);
    }

    public List<Integer> getGroupListsIds(int groupId) {
        List<Integer> listIds = new ArrayList<>();
        RealmResults<WordList> wordLists = realm.where(WordList.class).equalTo("group_id", groupId).findAll();
        for (int i = 0; i < wordLists.size(); i++) {
            // Adds each list's copy_of value, the id of the list it was copied from, not the group
            // list's own id.
            listIds.add(wordLists.get(i).getCopy_of());
        }
        return listIds;
    }

    public WordList getWordListByCopyOf(int listId) {
        // First list whose copy_of equals listId, or null.
        WordList wordList = realm.where(WordList.class).equalTo("copy_of", listId).findFirst();
        return wordList;
    }

    public void deleteWord(int wordID) {
        realm.beginTransaction();
        // The word must exist, or findFirst returns null and the call throws.
        Word word = realm.where(Word.class).equalTo("id", wordID).findFirst();
        word.deleteFromRealm();
        realm.commitTransaction();
    }


    public void insertStudentGroups(List<Group> groups) {
        realm.beginTransaction();
        // Inserts or overwrites each group by its primary key.
        realm.insertOrUpdate(groups);
        realm.commitTransaction();
    }
    //===================================================================================
    //=========================================Get children===================================
    //===================================================================================

    public Link getLink(Link link) {
        // Re-reads the link by its id, which gives the managed row for a detached copy.
        return realm.where(Link.class).equalTo("id", link.getId()).findFirst();
    }

    public Query getQuery(Query query) {
        // Re-reads the query by its id, which gives the managed row for a detached copy.
        return realm.where(Query.class).equalTo("id", query.getId()).findFirst();
    }


    // ===================================================================================
    // =========================================Deletions===================================
    // ===================================================================================
    public <O extends RealmObject> void delete(O object, RealmChangeListener<Realm> realmChangeListener){
        // The object must be managed by this Realm; the listener is attached only around this one
        // commit.
        realm.addChangeListener(realmChangeListener);
        realm.beginTransaction();
        object.deleteFromRealm();
        realm.commitTransaction();
        realm.removeAllChangeListeners();
    }

    public <O extends RealmObject> void delete(List<O> os, RealmChangeListener<Realm> realmChangeListener){
        // All objects are removed in one transaction, so listeners see a single commit.
        realm.addChangeListener(realmChangeListener);
        realm.beginTransaction();
        for (int i = 0; i < os.size(); i++) {
            os.get(i).deleteFromRealm();
        }
        realm.commitTransaction();
        realm.removeAllChangeListeners();
    }

    public <O extends RealmObject> void delete(O object){
        // The object must be managed by this Realm.
        realm.beginTransaction();
        object.deleteFromRealm();
        realm.commitTransaction();
    }

    public <O extends RealmObject> void delete(List<O> os){
        realm.beginTransaction();
        for (int i = 0; i < os.size(); i++) {
            os.get(i).deleteFromRealm();
        }
        realm.commitTransaction();
    }

    public void delWordListsAtGroup(List<Integer> wordListsIDs) {
        // The ids here are _id values. Each is turned into the local id to clear the list's
        // contents, and the list row itself is kept but flagged deleted, all in one transaction.
        realm.beginTransaction();
        for (int i = 0; i < wordListsIDs.size(); i++) {
            // Has to run inside this transaction, because deleteAllWordListContent writes without
            // opening one.
            deleteAllWordListContent(getWordListIdBy_ID(wordListsIDs.get(i)));
            WordList wl = realm.where(WordList.class).equalTo("_id", wordListsIDs.get(i)).findFirst();
            wl.setDeleted(1);
        }
        realm.commitTransaction();
    }

    private void deleteAllWordListContent(int listId) {
        // Called only while a transaction is open; queries and links go first.
        RealmResults<Query> qs = realm.where(Query.class).equalTo("list_id", listId).findAll();
        qs.deleteAllFromRealm();

        RealmResults<Link> links = realm.where(Link.class).equalTo("list_id", listId).findAll();
        links.deleteAllFromRealm();

        RealmResults<Word> words = realm.where(Word.class).equalTo("list_id", listId).findAll();
        for (int i = 0; i < words.size(); i++) {
            // Translates are found through their word ids, so they must be deleted while the words
            // still exist.
            RealmResults<Translate> translates = realm.where(Translate.class).equalTo("word_id", words.get(i).getId()).findAll();
            translates.deleteAllFromRealm();
        }
        // The words are queried again and removed last.
        RealmResults<Word> words1 = realm.where(Word.class).equalTo("list_id", listId).findAll();
        words1.deleteAllFromRealm();
    }

    private int getWordListIdBy_ID(int listId_on_server) {
        // An _id with no list makes this throw NullPointerException.
        return realm.where(WordList.class).equalTo("_id", listId_on_server).findFirst().getId();
    }

    public List<Group> getTeacherGroups() {
        // Groups whose ownerId equals the current user's id.
        List<Group> groupList = realm.where(Group.class)
                .equalTo("ownerId", Controller.getInstance().getUser().userId).findAll();
        return groupList;
    }

    public List<WordList> getTeacherGroupsListsCopy(int groupId) {
        // Refreshes first so lists written through other Realm instances are seen; the detached
        // result is reversed into descending _id order.
        realm.refresh();
        List<WordList> wls = realm.where(WordList.class).equalTo("group_id", groupId)
                .equalTo("deleted", 0).sort("_id").findAll();
        List<WordList> out = realm.copyFromRealm(wls);
        Collections.reverse(out);
        return out;
    }

    public List<Group> getTeacherGroupsWithRefresh() {
        // Same as getTeacherGroups after bringing the Realm to its newest version.
        realm.refresh();
        List<Group> groupList = realm.where(Group.class)
                .equalTo("ownerId", Controller.getInstance().getUser().userId).findAll();
        return groupList;
    }

    public Group getGroup(int groupId) {
        // Matches on the groupId field; live row or null.
        Group group = realm.where(Group.class)
                .equalTo("groupId", groupId).findFirst();
        return group;
    }

    @Deprecated
    public Link getMainLink(int listId) {
        // Returns the list's first link of type iTunes.
        return realm.where(Link.class).equalTo("list_id", listId).equalTo("type", "iTunes").findFirst();
    }

    public PseudoMainLink getMainLink2(int list_id) {
        // Wraps the list row itself; PseudoMainLink takes whatever it needs from it.
        WordList wordList = realm.where(WordList.class).equalTo("id", list_id).findFirst();
        return new PseudoMainLink(wordList);
    }

    public void makeSimpleCopyOfFolder(int folderId, int copyFolderId) {
        // Copies the folder row under a new id into copyFolderId, commits, then copies each list
        // sitting directly in the old folder into the new one. Subfolders are not copied.
        int uniqID = getUniqID(Folder.class);
        realm.beginTransaction();
        Folder folderQueried = realm.where(Folder.class).equalTo("id", folderId).findFirst();
        // The copy keeps every field of the original, including its name; only the id and parent
        // change.
        Folder folder_Copy = realm.copyFromRealm(folderQueried);
        folder_Copy.setId(Incrementer.getFolderID(uniqID));
        folder_Copy.setFolder_id(copyFolderId);
        realm.copyToRealm(folder_Copy);
        realm.commitTransaction();
        //Work with child
        List<WordList> wordListsResult = realm.where(WordList.class).equalTo("folder_id", folderId).findAll();
        // Each list copy opens and commits its own transaction, which is why the folder
        // transaction is committed first; Realm rejects a nested beginTransaction.
        for (int i = 0; i < wordListsResult.size(); i++) {
            makeSimpleCopyOfWordlist(
                    wordListsResult.get(i).getId(),
                    folder_Copy.getId()
            );
        }
    }

    private int makeCopyOfListToGroup(int listId, int groupId) {
        // getUniqID returns the highest stored list id, which makeCopyOfList turns into the new id
        // through Incrementer; the four helpers write inside the transaction begun here.
        int uniqID = getUniqID(WordList.class);
        realm.beginTransaction();
        makeCopyOfList(listId, uniqID, groupId);
        makeCopyOfQueries(listId, uniqID);
        makeCopyOfLinks(listId, uniqID);
        makeCopyOfWords(listId, uniqID);
        realm.commitTransaction();
        return uniqID;
    }

    public void makeSimpleCopyOfWordlist(int listId, int folderId, ICommand<Integer> callbackEx) {
        int wordList_id;
        // The new list id is worked out before the transaction so that the same value goes to
        // every helper and to the callback.
        int _uniqID = getUniqID(WordList.class);
        wordList_id = Incrementer.getWordlistID(_uniqID);
        realm.beginTransaction();
        makeCopyOfListToFolder(listId, wordList_id, folderId);
        makeCopyOfQueries(listId, wordList_id);
        makeCopyOfLinks(listId, wordList_id);
        makeCopyOfWords(listId, wordList_id);
        realm.commitTransaction();
        // The callback gets the new list's id only after the commit, so the list is readable when
        // it runs.
        if (callbackEx != null) {
            callbackEx.exec(wordList_id);
        }
    }

    public void makeSimpleCopyOfWordlist(
            int listId,
            int folderId) {
        int wordList_id;
        // Same as the overload with a callback, without one.
        int _uniqID = getUniqID(WordList.class);
        wordList_id = Incrementer.getWordlistID(_uniqID);

        realm.beginTransaction();
        makeCopyOfListToFolder(listId,
                wordList_id, folderId);
        makeCopyOfQueries(listId,
                wordList_id);
        makeCopyOfLinks(listId,
                wordList_id);
        makeCopyOfWords(listId,
                wordList_id);
        realm.commitTransaction();


    }

    private void makeCopyOfListToFolder(
            int listId,
            int wordList_id, int folderId) {
        // Only lists with group_id 0 are found; an id belonging to a group list yields null and
        // the copy cannot proceed.
        WordList wordListOriginal = realm.where(WordList.class).equalTo("id", listId).equalTo("group_id", 0).findFirst();
        // The detached copy keeps all fields; changing its id and then calling copyToRealm writes
        // a second row instead of altering the original.
        WordList wordListCopy = realm.copyFromRealm(wordListOriginal);
        wordListCopy.setId(wordList_id);
        wordListCopy.setFolder_id(folderId);
        realm.copyToRealm(wordListCopy);

    }

    private void makeCopyOfList(int listId,
                                int wordList_id, int groupId) {
        // Same lookup as makeCopyOfListToFolder, limited to lists with group_id 0.
        WordList wordListOriginal = realm.where(WordList.class).equalTo("id", listId).equalTo("group_id", 0).findFirst();
        WordList wordListCopy = realm.copyFromRealm(wordListOriginal);
        // Here wordList_id is a base value and Incrementer adds one to it, unlike
        // makeCopyOfListToFolder, which takes the final id.
        wordListCopy.setId(Incrementer.getWordlistID(wordList_id));
        wordListCopy.setGroup_id(groupId);
        // The group copy starts with score 0, is marked not uploaded, records its source in
        // copy_of and sits in no folder.
        wordListCopy.setScore(0);
        wordListCopy.setUploaded_to_cloud(0);
        wordListCopy.setCopy_of(listId);
        wordListCopy.setFolder_id(0);
        realm.copyToRealm(wordListCopy);
    }

    private void makeCopyOfQueries(int listId,
                                   int wordList_id) {
        RealmResults<Query> original_queryList = realm.where(Query.class).equalTo("list_id", listId).findAll();
        // Each query copy is moved to the new list and given a fresh id; one base id serves the
        // whole loop because Incrementer raises its counter on each call.
        List<Query> copy_queryList = realm.copyFromRealm(original_queryList);
        int _uniqID = getUniqID(Query.class);
        for (int i = 0; i < copy_queryList.size(); i++) {
            copy_queryList.get(i).setList_id(wordList_id);
            copy_queryList.get(i).setId(Incrementer.getQueryID(_uniqID));
        }
        realm.copyToRealm(copy_queryList);
    }

    private void makeCopyOfLinks(int listId,
                                 int wordList_id) {
        RealmResults<Link> original_linkList = realm.where(Link.class).equalTo("list_id", listId).findAll();
        // Same pattern as makeCopyOfQueries, applied to links.
        List<Link> copy_linkList = realm.copyFromRealm(original_linkList);
        int _uniqID = getUniqID(Link.class);
        for (int i = 0; i < copy_linkList.size(); i++) {
            copy_linkList.get(i).setList_id(wordList_id);
            copy_linkList.get(i).setId(Incrementer.getLinkID(_uniqID));
        }
        realm.copyToRealm(copy_linkList);
    }

    public void makeCopyOfWordsToNewList(final int toListId, List<Integer> wordsId) {
        // Words are gathered by id and detached before the transaction, so the originals are not
        // changed.
        List<Word> wordList = new ArrayList<>();
        for (int i = 0; i < wordsId.size(); i++) {
            wordList.add(getWord(wordsId.get(i)));
        }
        List<Word> copy_wordList = realm.copyFromRealm(wordList);
        realm.beginTransaction();
        // The base id is read inside the transaction; Incrementer keeps later ids rising during
        // the loop.
        int _uniqID = getUniqID(Word.class);
        for (int i = 0; i < copy_wordList.size(); i++) {
            // the copied translates must point to the new word's id
            int wordId = Incrementer.getWordID(_uniqID);
            // Called while the copy still carries the old id, which is how the original translates
            // are found; the id is replaced only afterwards.
            makeCopyOfTranslates(copy_wordList.get(i).getId(), wordId);
            copy_wordList.get(i).setList_id(toListId);
            copy_wordList.get(i).setId(wordId);
            // Copied words start again at score 0; other progress fields are kept.
            copy_wordList.get(i).setScore(0);
        }
        realm.copyToRealm(copy_wordList);
        realm.commitTransaction();
    }


    private void makeCopyOfWords(int listId,
                                 int wordList_id) {
        // Words are copied in ascending id order.
        RealmResults<Word> original_wordList = realm.where(Word.class).equalTo("list_id", listId).findAll().sort("id");
        List<Word> copy_wordList = realm.copyFromRealm(original_wordList);
        for (int i = 0; i < copy_wordList.size(); i++) {
            // getUniqID is asked again for each word, but the copies are written only after the
            // loop, so the stored maximum does not move; the distinct ids come from the
            // Incrementer counter.
            int wordId = Incrementer.getWordID(getUniqID(Word.class));
            // Runs before setId for the same reason as in makeCopyOfWordsToNewList.
            makeCopyOfTranslates(copy_wordList.get(i).getId(), wordId);
            copy_wordList.get(i).setList_id(wordList_id);
            copy_wordList.get(i).setId(wordId);
        }
        realm.copyToRealm(copy_wordList);
    }

    private void makeCopyOfTranslates(int wordId,
                                      int wordItemId) {
        // Every translate of the old word is copied, pointed at the new word and given a new id,
        // inside the caller's transaction.
        RealmResults<Translate> original_translateList = realm.where(Translate.class).equalTo("word_id", wordId).findAll();
        List<Translate> copy_translateList = realm.copyFromRealm(original_translateList);
        int _uniqID = getUniqID(Translate.class);
        for (int i = 0; i < copy_translateList.size(); i++) {
            copy_translateList.get(i).setWord_id(wordItemId);
            copy_translateList.get(i).setId(Incrementer.getTranslateID(_uniqID));
        }
        realm.copyToRealm(copy_translateList);
    }

    public WordList getWordListForGroup(int groupId) {
        // Matches the list whose _id equals the value passed.
        return realm.where(WordList.class).equalTo("_id", groupId).findFirst();
    }

    public WordList getWordListSyncForGroup(int groupId, int listIdNumberFromSync) {
        // Requires group_id, a number of 0 and the local id all to match.
        return realm.where(WordList.class).equalTo("group_id", groupId).equalTo("number", 0)
                .equalTo("id", listIdNumberFromSync).findFirst();
    }

    public List<WordList> getWordListsForGroup(int groupId) {

        // Only lists whose deleted flag is exactly 0.
        RealmResults<WordList> wordLists = realm.where(WordList.class).equalTo("group_id", groupId)
                .equalTo("deleted", 0)
                .findAll();
        List<WordList> _wordLists = new ArrayList<>(wordLists.size() * 2);
        _wordLists.addAll(wordLists);
        return _wordLists;
    }

    public List<WordList> getWordListsForGroupCopy(int groupId) {
        RealmResults<WordList> wordLists = realm.where(WordList.class).equalTo("group_id", groupId)
                .equalTo("deleted", 0)
                .findAll();
        // Same lists as getWordListsForGroup, returned detached.
        return realm.copyFromRealm(wordLists);
    }

    public List<Word> getWordsForGroup(int groupId) {
        // Words of every non-deleted list of the group, list by list in query order and, within a
        // list, by id.
        List<Word> words = new ArrayList<>();
        List<Integer> wordListIds = new ArrayList<>();
        List<WordList> wordLists = getWordListsForGroup(groupId);
        for (int i = 0; i < wordLists.size(); i++) {
            wordListIds.add(wordLists.get(i).getId());
        }
        for (int i = 0; i < wordListIds.size(); i++) {
            words.addAll(getWords(wordListIds.get(i)));
        }

        return words;
    }

    public void renameGroup(int groupId, String newName) {
        realm.beginTransaction();
        // The group must exist.
        Group group = realm.where(Group.class).equalTo("groupId", groupId).findFirst();
        group.setName(newName);
        realm.commitTransaction();
    }

    public void setListDeleted(int listId) {
        // The list row stays but is flagged deleted, and a missing row is skipped. Its words,
        // translates, links, queries and game scores are then removed in a second transaction.
        realm.beginTransaction();
        WordList wordList = realm.where(WordList.class).equalTo("id", listId).findFirst();
        if (wordList != null) {
            wordList.setDeleted(1);
        }
        realm.commitTransaction();
        deleteAllWordlistItems(listId);
    }

    public void deleteFolder(int folderId) {
        // All three lookups happen before anything is deleted. The results are live, but
        // setListDeleted only changes the deleted flag, so the set of lists found by folder_id
        // stays the same during the loop.
        Folder folder = realm.where(Folder.class).equalTo("id", folderId).findFirst();
        List<WordList> wordLists = realm.where(WordList.class).equalTo("folder_id", folderId).findAll();
        List<Folder> folders = realm.where(Folder.class).equalTo("folder_id", folderId).findAll();
        realm.beginTransaction();
        // The folder row must exist; only the row is removed here, while its lists are flagged
        // deleted and its subfolders are handled below.
        folder.deleteFromRealm();
        realm.commitTransaction();
        for (int i = 0; i < wordLists.size(); i++) {
            setListDeleted(wordLists.get(i).getId());
        }
        for (int i = 0; i < folders.size(); i++) {
            // Each subfolder goes through the same steps, so the whole tree below folderId is
            // removed depth first.
            deleteFolder(folders.get(i).getId());
        }

    }

    private void deleteAllWordlistItems(int listId) {
        // Children are gathered before the transaction: details are found through game score ids
        // and translates through word ids, which can no longer be read once those parents are
        // deleted.
        RealmResults<GameScore> gameScores = realm.where(GameScore.class).equalTo("list_id", listId).findAll();

        List<GameScoreDetail> gameScoreDetails = new ArrayList<>(gameScores.size() * 6);
        for (int i = 0; i < gameScores.size(); i++) {
            List<GameScoreDetail> smallList = realm.where(GameScoreDetail.class).equalTo("game_score_id", gameScores.get(i).getId()).findAll();
            gameScoreDetails.addAll(smallList);
        }
        RealmResults<Link> links = realm.where(Link.class).equalTo("list_id", listId).findAll();
        RealmResults<Query> querries = realm.where(Query.class).equalTo("list_id", listId).findAll();
        RealmResults<Word> words = realm.where(Word.class).equalTo("list_id", listId).findAll();
        List<Translate> translates = new ArrayList<>(words.size() * 2);
        for (int i = 0; i < words.size(); i++) {
            List<Translate> smallList = realm.where(Translate.class).equalTo("word_id", words.get(i).getId()).findAll();
            translates.addAll(smallList);
        }

        realm.beginTransaction();
        // Parents can go first here because their children were already collected into plain
        // lists.
        gameScores.deleteAllFromRealm();

        for (int i = 0; i < gameScoreDetails.size(); i++) {
            gameScoreDetails.get(i).deleteFromRealm();
        }

        links.deleteAllFromRealm();
        querries.deleteAllFromRealm();
        words.deleteAllFromRealm();

        for (int i = 0; i < translates.size(); i++) {
            translates.get(i).deleteFromRealm();
        }
        realm.commitTransaction();
    }

    public void deleteYtLinksAtList(int listId) {
        realm.beginTransaction();
        realm.where(Link.class).equalTo("list_id", listId).equalTo("type", "YouTube").findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }

    public void updateWordListType(int listId, String type) {
        WordList wordList = realm.where(WordList.class).equalTo("id", listId).findFirst();
        realm.beginTransaction();
        wordList.setType(type);
        realm.commitTransaction();
    }

    @Deprecated
    public Container2<List<Integer>, Map<Integer, Integer>> addScoresFromGame5(int game, int listId, Map<Integer, Integer> scorePerWordMap, Map<Integer, Integer> scorePerTranslateMap, int duration) {
        // Keys of scorePerWordMap are translate ids and values the points gained in this game; the
        // caller's map is changed in place when a score is capped.
        Utils.printItems(scorePerWordMap, "INCOME>");
        WordList wordList = realm.where(WordList.class).equalTo("id", listId).findFirst();
        Map<Integer, Integer> scorePerTranstaleExtra = new HashMap<>();
        scorePerTranstaleExtra.putAll(scorePerTranslateMap);
        // Game type 3 caps scores at repeat_score_limit; other types cap at the list's
        // score_limit_for_word.
        int game_type = getWordList(listId).getGame_type();
        int repeat_score_limit = getWordList(listId).getRepeat_score_limit();
        if (game_type == 3) {
            realm.beginTransaction();
            for (Map.Entry<Integer, Integer> entry : scorePerWordMap.entrySet()) {
                Translate translate = realm.where(Translate.class).equalTo("id", entry.getKey()).findFirst();
                int score = translate.getScore();
                // A translate at 70 gaining 20 under a limit of 80 is stored as 80.
                int newsScore = score + entry.getValue();
                if (newsScore > repeat_score_limit) {
                    newsScore = repeat_score_limit;
                }
                translate.setScore(newsScore);
                // The word's score is the highest score among its translates, capped the same way.
                int max_translate_score_at_word = realm.where(Translate.class).equalTo("word_id", translate.getWord_id())
                        .max("score").intValue();
                if (max_translate_score_at_word > repeat_score_limit) {
                    max_translate_score_at_word = repeat_score_limit;
                }
                Word word = realm.where(Word.class).equalTo("id", translate.getWord_id()).findFirst();
                word.setScore(max_translate_score_at_word);
            }
            // Runs inside the open transaction, because it may raise the repeat limit on the list
            // row.
            checkForRepeatLimit(listId);

        } else {
            int score_limit_for_word = wordList.getScore_limit_for_word();
            realm.beginTransaction();
            for (Map.Entry<Integer, Integer> entry : scorePerWordMap.entrySet()) {
                Translate translate = realm.where(Translate.class).equalTo("id", entry.getKey()).findFirst();
                int score = translate.getScore();
                int newsScore = score + entry.getValue();

                Word word = realm.where(Word.class).equalTo("id", translate.getWord_id()).findFirst();


                // Reads the word's score from before this game's update, which is written further
                // down.
                if(newsScore >= 100
                        && word.getScore() > 100 ) {
                    word.setKnown(1);
                    word.setKnown_date((int) (System.currentTimeMillis() / 1000));
                }


                // Points above the limit are recorded as extra and the map value is cut to what
                // fit: at a limit of 100, a score of 90 and a gain of 25 give 115, so the extra is
                // 15, the map value becomes 10 and the translate is stored at 100.
                if (newsScore > score_limit_for_word) {
                    scorePerTranstaleExtra.put(entry.getKey(), newsScore - score_limit_for_word);
                    // For a HashMap, replacing the value of an existing key is not a structural
                    // change, so the loop over entrySet carries on.
                    fixTranslateScoreMap(scorePerWordMap, entry.getKey(), entry.getValue() + score_limit_for_word - newsScore);
                    newsScore = score_limit_for_word;
                }
                translate.setScore(newsScore);
                int max_translate_score_at_word = realm.where(Translate.class).equalTo("word_id", translate.getWord_id())
                        .max("score").intValue();

                word.setScore(max_translate_score_at_word);
            }
        }
        // Both calls write without a transaction of their own, so they sit before the commit that
        // closes whichever branch ran.
        checkWordlistAfterGames(listId);
        List<Integer> gameScoresIds = makeGameScores(game, listId, duration, scorePerWordMap);
        realm.commitTransaction();
        Container2<List<Integer>, Map<Integer, Integer>> container2 = new Container2<>();
        container2.obj1 = gameScoresIds;
        container2.obj2 = scorePerTranstaleExtra;
        return container2;
    }

    public Container2<List<Integer>, Map<Integer, Integer>> addScoresFromGame7(int game, int listId, Map<Integer, Integer> scorePerWordMap, Map<Integer, Integer> scorePerTranslateMap, int duration) {
        test("add scores after game");
        // Keys of scorePerWordMap are translate ids; keys of scorePerTranslateMap are word ids.
        // Both map to the points gained in this game.
        WordList wordList = realm.where(WordList.class).equalTo("id", listId).findFirst();
        Map<Integer, Integer> scorePerTranstaleExtra = new HashMap<>();
        scorePerTranstaleExtra.putAll(scorePerTranslateMap);
        int game_type = getWordList(listId).getGame_type();
        int repeat_score_limit = getWordList(listId).getRepeat_score_limit();
        // This branch is the same as the game type 3 branch of addScoresFromGame5.
        if (game_type == 3) {
            realm.beginTransaction();
            test("begin tr 3");
            for (Map.Entry<Integer, Integer> entry : scorePerWordMap.entrySet()) {
                Translate translate = realm.where(Translate.class).equalTo("id", entry.getKey()).findFirst();
                int score = translate.getScore();
                int newsScore = score + entry.getValue();
                if (newsScore > repeat_score_limit) {
                    newsScore = repeat_score_limit;
                }
                translate.setScore(newsScore);
                int max_translate_score_at_word = realm.where(Translate.class).equalTo("word_id", translate.getWord_id())
                        .max("score").intValue();
                if (max_translate_score_at_word > repeat_score_limit) {
                    max_translate_score_at_word = repeat_score_limit;
                }
                Word word = realm.where(Word.class).equalTo("id", translate.getWord_id()).findFirst();
                word.setScore(max_translate_score_at_word);
            }
            checkForRepeatLimit(listId);

        } else {
            int score_limit_for_word = wordList.getScore_limit_for_word();
            realm.beginTransaction();
            test("begin tr !=3");
            for (Map.Entry<Integer, Integer> entry : scorePerWordMap.entrySet()) {
                Translate translate = realm.where(Translate.class).equalTo("id", entry.getKey()).findFirst();
                int score = translate.getScore();
                int newsScore = score + entry.getValue();

                // Same capping as in addScoresFromGame5: extra points are recorded and the
                // translate map value is cut to what fit.
                if (newsScore > score_limit_for_word) {
                    scorePerTranstaleExtra.put(entry.getKey(), newsScore - score_limit_for_word);
                    fixTranslateScoreMap(scorePerWordMap, entry.getKey(), entry.getValue() + score_limit_for_word - newsScore);
                    newsScore = score_limit_for_word;
                }
                translate.setScore(newsScore);
            }

            // Word scores are raised from the word-keyed map, separately from the translate update
            // above.
            for (Map.Entry<Integer, Integer> entry : scorePerTranslateMap.entrySet()) {
                Word word = realm.where(Word.class).equalTo("id", entry.getKey()).findFirst();

                // x is how many points the word still needs for its score plus dictionary score to
                // reach 100.
                int x = 100 - word.getMydict_score() - word.getScore();

                // With score 50 and dictionary score 20, x is 30. A gain of 40 marks the word
                // known with the current time in seconds and sets the score to 80, while a gain of
                // 10 only raises it to 60.
                if(scorePerTranslateMap.get(word.getId()) >= x){
                    word.setKnown(1);
                    word.setKnown_date((int) (System.currentTimeMillis() / 1000));
                    word.setScore(word.getScore() + x);
                }else{
                    word.setScore(word.getScore() + scorePerTranslateMap.get(word.getId()));
                }

            }

        }
        // Both calls need the transaction begun in the branch above.
        checkWordlistAfterGames(listId);
        List<Integer> gameScoresIds = makeGameScores(game, listId, duration, scorePerWordMap);
        realm.commitTransaction();
        Container2<List<Integer>, Map<Integer, Integer>> container2 = new Container2<>();
        container2.obj1 = gameScoresIds;
        // obj2 is the same map object the caller passed as scorePerTranslateMap.
        container2.obj2 = scorePerTranslateMap;
        test("add score done");
        return container2;
    }

    private List<Integer> makeGameScores(int game, int listId, int durartion, Map<Integer, Integer> mapList) {
        List<GameScore> gameScores = new ArrayList<>();
        // Expects an open transaction. The map is cut into chunks of at most 20 entries and each
        // chunk becomes one GameScore; 45 entries give three scores of 20, 20 and 5 words.
        List<Map<Integer, Integer>> splittedMaps = regroupGameScores(mapList);
        // One base id is read; Incrementer makes each GameScore id larger than the one before.
        int _uniqID = getUniqID_1M(GameScore.class);
        List<Integer> gameScoresIds = new ArrayList<>();
        for (int i = 0; i < splittedMaps.size(); i++) {
            GameScore gameScore = new GameScore();
            gameScore.setId(Incrementer.getGameScoreID(_uniqID));

            gameScoresIds.add(gameScore.getId());

            gameScore.setGame(game);
            gameScore.setList_id(listId);
            gameScore.setCreation_date(Utils.getTimeStamp());
            // Every chunk records the whole game duration, the same list and the same creation
            // time.
            gameScore.setSpent_time(durartion);
            // Translate ids are turned into word ids here, so the stored scores are per word.
            Map<Integer, Integer> scorePerWordMap = getWordScoresMap(splittedMaps.get(i));
            addWordsAndScoresToGame(scorePerWordMap, gameScore);

            gameScores.add(gameScore);
        }


        // Details were written by addWordsAndScoresToGame as it went; the scores themselves are
        // written together here.
        realm.insertOrUpdate(gameScores);
        return gameScoresIds;
    }

    public List<Map<Integer, Integer>> regroupGameScores(Map<Integer, Integer> mapList) {
        // An empty map gives an empty list, and every returned map holds between 1 and 20 entries,
        // in the source map's iteration order.
        List<Container2<Integer, Integer>> list = new ArrayList<>();
        List<Map<Integer, Integer>> splittedMaps = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : mapList.entrySet()) {
            Container2 container2 = new Container2();
            container2.obj1 = entry.getKey();
            container2.obj2 = entry.getValue();
            list.add(container2);
        }
        while (list.size() > 0) {
            Map<Integer, Integer> smallHashMap = new HashMap<>();
            for (int i = 0; i < 20 && list.size() != 0; i++) {
                Container2<Integer, Integer> c2 = list.get(0);
                smallHashMap.put(c2.obj1, c2.obj2);
                // c2 is the element at index 0 and remove(Object) drops the first equal element,
                // so each pass shortens the list by exactly one.
                list.remove(c2);
            }
            splittedMaps.add(smallHashMap);
        }
        return splittedMaps;
    }


    private void fixTranslateScoreMap(Map<Integer, Integer> scorePerTranslateMap, int translateId, int extraScore) {
        // Overwrites the value stored for the translate.
        scorePerTranslateMap.put(translateId, extraScore);
    }

    public List<Word> getStudiedWords(int listId) {
        // Known words with a known_date, returned live and sorted by id.
        return realm.where(Word.class).equalTo("list_id", listId).equalTo("known", 1).notEqualTo("known_date", 0).findAll().sort("id");
    }

    public void updateWordListAfterMediaEditor(int wordlistId, SearchResult searchResult) {
        // Updates titles as well as the cover.
        updateWordListAfterMediaEditor(wordlistId, searchResult, false);
    }

    public void removeWordListMainLinks(int list_id) {
        // Clears every cover and title field of the list in one transaction.
        WordList wordList = getWordList(list_id);
        realm.beginTransaction();
        wordList.setCover_image_url(null);
        wordList.setCover_media_type(null);
        wordList.setCover_media_url(null);
        wordList.setItunes_link(null);
        wordList.setTitle(null);
        wordList.setEpisode_name(null);
        wordList.setGroup_title(null);
        wordList.setAuthor(null);
        realm.commitTransaction();
    }

    public void updateWordlistName(int list_id, String name) {
        // The list must exist.
        WordList wordList = getWordList(list_id);
        realm.beginTransaction();
        wordList.setName(name);
        realm.commitTransaction();
    }

    public void updateWordListAfterMediaEditor(int wordlistId, SearchResult searchResult, boolean saveTitlesFlag) {
        // Cover fields are always replaced; the url is stored both as media url and as iTunes
        // link.
        WordList wordList = getWordList(wordlistId);
        realm.beginTransaction();
        wordList.setCover_image_url(searchResult.image);
        wordList.setCover_media_type(searchResult.source);
        wordList.setCover_media_url(searchResult.url);
        wordList.setItunes_link(searchResult.url);
        // With saveTitlesFlag set, the titles already on the list are kept.
        if (!saveTitlesFlag) {
            // The list type must not be null; a type matching none of the four leaves the titles
            // alone.
            String wordListType = wordList.getType();
            if (wordListType.equals(Consts.WordListType.FILM.getT())) {
                wordList.setTitle(searchResult.title);
            } else if (wordListType.equals(Consts.WordListType.SERIES.getT())) {
                wordList.setTitle(searchResult.subTitle);
                wordList.setEpisode_name(searchResult.title);
            } else if (wordListType.equals(Consts.WordListType.SONG.getT())) {
                wordList.setTitle(searchResult.title);
                wordList.setGroup_title(searchResult.artist);
            } else if (wordListType.equals(Consts.WordListType.BOOK.getT())) {
                wordList.setTitle(searchResult.title);
                wordList.setAuthor(searchResult.artist);
            }
        }
        realm.commitTransaction();
    }

    private void checkForRepeatLimit(int listId) {
        test("check");
        // Must run inside an open transaction. The limit is raised only when every studied word
        // has reached it, and a list with no studied words also passes.
        List<Word> studiedWords = getStudiedWords(listId);
        WordList wordList = getWordList(listId);
        boolean modify = true;
        for (int i = 0; i < studiedWords.size(); i++) {
            if (studiedWords.get(i).getScore() < wordList.getRepeat_score_limit()) {
                modify = false;
            }
        }
        if (modify) {
            test("inc");
            // A limit of 60 becomes 80; the list is then sent to the server, and the response is
            // ignored.
            wordList.setRepeat_score_limit(wordList.getRepeat_score_limit() + 20);
            String timeStampString = Utils.getTimeStampString();
            SyncApi.Request.saveWordList(
                    RetrofitMultipart.getListMP2Map(wordList.getId(), timeStampString))
                    .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                        @Override
                        public void onNext(SyncResponse s) {

                        }
                    });
        }
        test("check done");
    }

    public void checkWordlistAfterGames(int listId) {
        WordList wordList = getWordList(listId);
        // True when no word of the list is still unknown, which includes a list with no words.
        boolean count = realm.where(Word.class).equalTo("list_id", listId).equalTo("known", 0).findAll().sort("id").size() == 0;


        // Moves a list of game type 0, 1 or 2 to type 3 once every word is known, then sends the
        // list to the server. Callers must already hold a transaction, since the setter writes to
        // the live row.
        if (count &&
                (wordList.getGame_type() == 0
                        || wordList.getGame_type() == 2
                        || wordList.getGame_type() == 1)) {
            wordList.setGame_type(3);
            String timeStampString = Utils.getTimeStampString();
            SyncApi.Request.saveWordList(
                    RetrofitMultipart.getListMP2Map(wordList.getId(), timeStampString))
                    .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                        @Override
                        public void onNext(SyncResponse s) {

                        }
                    });
        }
    }

    //===================================================================================
//===================================================================================
    public GameScore getGameScore(int game_score_id) {
        // Live row, or null.
        return realm.where(GameScore.class).equalTo("id", game_score_id).findFirst();
    }

    // my_dictionary
    public void updateMyDictionariesAfterGame(Map<Integer, Integer> scores, @Nullable final ICommand<List<MyDictionary>> mdListener, @Nullable final ICommand<List<Word>> wordListener) {
        // The Kotlin helper receives this Realm and the scores; the two adapters below pass its
        // results on to the optional listeners.
        AddScoreAfterGame.Companion.makeMyDictionaries(realm, scores,
                new Function1<List<? extends MyDictionary>, Unit>() {
                    @Override
                    public Unit invoke(List<? extends MyDictionary> myDictionaries) {
                        if (mdListener != null) {
                            // Kotlin passes a list of a wildcard type; the cast views it as a List
                            // of MyDictionary for the Java listener.
                            mdListener.exec((List<MyDictionary>) myDictionaries);
                        }
                        // Kotlin function types must return Unit, so each adapter returns its
                        // single instance.
                        return Unit.INSTANCE;
                    }
                },
                new Function1<List<? extends Word>, Unit>() {
                    @Override
                    public Unit invoke(List<? extends Word> words) {
                        if (wordListener != null) {
                            wordListener.exec((List<Word>) words);
                        }
                        return Unit.INSTANCE;
                    }
                }
        );
    }

    public void makeMyDictionaries(Map<Integer, Integer> scorePerTranslateStudyList,
                                   @Nullable final ICommand<List<MyDictionary>> mdListener,
                                   @Nullable final ICommand<List<Word>> wordListener) {
        // Keys are translate ids and values the points gained; the dictionary entry for the word
        // and translate text gets the points added and is saved.
        List<MyDictionary> myDictionaries = new ArrayList<>();
        ArrayList<Word> wordResultsList = new ArrayList<>();
        realm.beginTransaction();
        for (Map.Entry<Integer, Integer> entry : scorePerTranslateStudyList.entrySet()) {
            Translate translate = realm.where(Translate.class).equalTo("id", entry.getKey()).findFirst();
            Word word = realm.where(Word.class).equalTo("id", translate.getWord_id()).findFirst();
            // Looked up before the zero check, so for a zero score a newly built entry is dropped
            // unsaved.
            MyDictionary myDic = getMyDictionary(word.getWord(), translate.getTitle());
            int score = entry.getValue();
            if (score == 0) {
                continue;
            }
            myDic.setScore(myDic.getScore() + score);
            myDictionaries.add(myDic);
            // A word with several scored translates is reported once, compared with equals.
            if (!wordResultsList.contains(word)) {
                wordResultsList.add(word);
            }
            // Saves new entries and changed existing ones alike.
            realm.insertOrUpdate(myDic);


        }
        realm.commitTransaction();

        // Listeners run after the commit, on the calling thread.
        if (mdListener != null) {
            mdListener.exec(myDictionaries);
        }
        if (wordListener != null) {
            wordListener.exec(wordResultsList);
        }
    }
    //===================================================================================
//===================================================================================

    public void myDictionarySetIKnow(int wordId) {
        // The word must exist.
        Word word = getWord(wordId);
        List<Translate> translates = new ArrayList<>();
        translates.addAll(getTranslates(word.getId()));
        // Works through a separate default Realm instance, which must be closed at the end because
        // each getDefaultInstance call is counted.
        Realm defRealm = Realm.getDefaultInstance();
        defRealm.beginTransaction();

        // One timestamp is shared by every request in this call.
        String timeStamp = Utils.getTimeStampString();
        for (int i = 0; i < translates.size(); i++) {
            // Each translate of the word gets its own dictionary entry marked known with the score
            // reset to 0, and that entry is sent to the server; responses are ignored.
            MyDictionary myDic = NotMainRealm.getMyDictionary(word.getWord(), translates.get(i).getTitle(), defRealm);
            myDic.setKnown(1);
            myDic.setScore(0);
            SyncApi.Request.saveDict(myDic, timeStamp)
                    .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                        @Override
                        public void onNext(SyncResponse s) {

                        }
                    });
        }
        defRealm.commitTransaction();
        defRealm.close();
    }

    public void myDictionarySetIDontKnow(int wordId) {
        // Same steps as myDictionarySetIKnow, but every entry is marked unknown.
        Word word = getWord(wordId);
        List<Translate> translates = new ArrayList<>();
        translates.addAll(getTranslates(word.getId()));
        Realm defRealm = Realm.getDefaultInstance();
        defRealm.beginTransaction();

        String timeStamp = Utils.getTimeStampString();
        for (int i = 0; i < translates.size(); i++) {
            MyDictionary myDic = NotMainRealm.getMyDictionary(word.getWord(), translates.get(i).getTitle(), defRealm);
            myDic.setKnown(0);
            myDic.setScore(0);
            SyncApi.Request.saveDict(myDic, timeStamp)
                    .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                        @Override
                        public void onNext(SyncResponse s) {

                        }
                    });
        }
        defRealm.commitTransaction();
        defRealm.close();
    }


    //===================================================================================
    //===================================================================================

    private void addWordsAndScoresToGame(Map<Integer, Integer> scorePerWordMap, GameScore gameScore) {
        // Must run inside an open transaction. Builds two comma-separated strings that line up by
        // position, for example scores "10,5" and words_ids "7,9" for word 7 scoring 10 and word 9
        // scoring 5, and writes one GameScoreDetail per entry.
        StringBuffer scoresBuffer = new StringBuffer();
        StringBuffer wordsIdsBuffer = new StringBuffer();
        for (Map.Entry<Integer, Integer> entry : scorePerWordMap.entrySet()) {
            scoresBuffer.append(Integer.toString(entry.getValue()));
            scoresBuffer.append(",");
            wordsIdsBuffer.append(Integer.toString(entry.getKey()));
            wordsIdsBuffer.append(",");

            GameScoreDetail gameScoreDetail = new GameScoreDetail();
            gameScoreDetail.setGame_score_id(gameScore.getId());
            gameScoreDetail.setWord_id(entry.getKey());
            gameScoreDetail.setScore(entry.getValue());
            realm.insertOrUpdate(gameScoreDetail);
        }

        String scores = scoresBuffer.toString();
        // Drops the trailing comma; an empty map would make substring throw, but regroupGameScores
        // never yields an empty chunk.
        scores = scores.substring(0, scores.length() - 1);
        String words_ids = wordsIdsBuffer.toString();
        words_ids = words_ids.substring(0, words_ids.length() - 1);
        gameScore.setScores(scores);
        gameScore.setWords_ids(words_ids);
    }

    public MyDictionary getMyDictionary(
            String word,
            String wordTranslate
    ) {

        // Matches the current user's entry with exactly this word and translate text.
        MyDictionary myDictionary = realm.where(MyDictionary.class).equalTo("user_id", Controller.getInstance().getUser().userId).equalTo("word", word)
                .equalTo("translate", wordTranslate)
                .findFirst();

        // When none exists, a new unmanaged entry is built with a fresh id and creation date; it
        // is not saved here, so the caller must insert it.
        if (myDictionary == null) {
            myDictionary = new MyDictionary();
            int uniqID = getUniqID_1M(myDictionary );
            myDictionary.setCreation_date(Utils.getTimeMyDictionary());
            myDictionary.setId(Incrementer.getMyDictionaryID(uniqID));
            myDictionary.setWord(word);
            myDictionary.setUser_id(Controller.getInstance().getUser().userId);
            myDictionary.setTranslate(wordTranslate);
        }
        return myDictionary;
    }

    public MyDictionary getMyDictionary(int dictId) {
        MyDictionary myDictionary = realm.where(MyDictionary.class).equalTo("id", dictId).findFirst();
        return myDictionary;
    }

    private Map<Integer, Integer> getWordScoresMap(Map<Integer, Integer> scorePerTranslateMap) {
        // Maps each translate id to its word id; if two translates of one word appear, the one
        // iterated later overwrites the earlier score.
        Map<Integer, Integer> scorePerWord = new HashMap<>();
        for (Map.Entry<Integer, Integer> entry : scorePerTranslateMap.entrySet()) {
            Translate translate = realm.where(Translate.class).equalTo("id", entry.getKey()).findFirst();
            scorePerWord.put(translate.getWord_id(), entry.getValue());
        }
        return scorePerWord;
    }


    //===================================================================================
    //===================================================================================

    public <C extends RealmObject> int getUniqID(Class<C> tClass) {
        // Forwards to getUniqID_1M.
        return getUniqID_1M(tClass);
    }

    public <C extends RealmObject> int getUniqID_1M(Class<C> tClass) {


        // Locking on the Class object makes concurrent calls for the same model type in this
        // process run one at a time.
        synchronized (tClass){
            // Ids are kept in a window from this base up to one million above it.
            final int uniqNumber = Preferences.getUniqNumber(LinguaCloudApp.context);


            Number id;
            // Returns the highest existing id in the window, not a new one; the caller passes it
            // to Incrementer to add one. With a base of 2000000 and stored ids up to 2000042, the
            // result is 2000042 and the next word id 2000043; with nothing stored it is 2000000
            // and the next id 2000001.
            id = (Number) realm.where(tClass)
                    .greaterThanOrEqualTo("id", uniqNumber)
                    .lessThan("id", uniqNumber+1_000000)
                    .findAll().max("id");
            int generatedId;
            if (id != null) {
                generatedId = id.intValue();
            } else {
                generatedId = uniqNumber;
            }
            return generatedId;
        }

    }

    @Deprecated
    public <C extends RealmObject> int getUniqID(C c) {
        // Forwards to the object overload of getUniqID_1M.
        return getUniqID_1M(c);
    }

    public <C extends RealmObject> int getUniqID_1M(C object) {
        // Same window search as the Class overload, using the object's runtime class, without the
        // lock.
        final int uniqNumber = Preferences.getUniqNumber(LinguaCloudApp.context);

        Number id;

        id = (Number) realm.where(object.getClass()).greaterThanOrEqualTo("id", uniqNumber).lessThan("id", uniqNumber + 1_000000).findAll().max("id");
        int generatedId;
        if (id != null) {
            generatedId = id.intValue();
        } else {
            generatedId = uniqNumber;
        }
        return generatedId;


    }


    public int getNumberForWordList() {
        int number;
        try {
            // max returns null on an empty table, so intValue throws; the catch turns that into 0,
            // and the first list gets number 1.
            number = realm.where(WordList.class).findAll().max("number").intValue();
        } catch (Exception e) {
            e.printStackTrace();
            number = 0;
        }
        return number + 1;
    }

    public boolean isAnyGroupCreated() {
        // True when the current user owns at least one group.
        List<Group> groupList = realm.where(Group.class)
                .equalTo("ownerId", Controller.getInstance().getUser().userId).findAll();
        return groupList.size() != 0;

    }

    public boolean amIInAGroup() {
        // True when the user appears in at least one group they do not own.
        List<Group> groupList = getStudentsGroup();
        return groupList.size() != 0;

    }

    public void deleteGroup(int groupId) {
        // The group must exist; its lists are not touched here.
        realm.beginTransaction();
        Group group = realm.where(Group.class).equalTo("groupId", groupId).findFirst();
        group.deleteFromRealm();
        realm.commitTransaction();
    }

    public List<GameScore> getScores(int listId) {
        // Live results for the list.
        return realm.where(GameScore.class).equalTo("list_id", listId).findAll();
    }

    public static DBController getInstance(int i) {
        // Same as getInstance, with the argument printed through DebugTime for tracing.
        if (instance == null) {
            instance = new DBController();
            DebugTime.printThread("ins null " + i);
        }
        DebugTime.printThread("" + i);
        return instance;
    }

    public static DBController getInstance() {
        // The field is set when the class loads, so this branch only runs if it has been set to
        // null.
        if (instance == null) {
            instance = new DBController();
        }
        return instance;
    }

    public static DBController getInstance(String tag) {
        // Prints the tag and returns the field with no null check.
        DebugTime.printThread(tag);
        return instance;
    }

    public List<MyDictionary> getMyDictionary() {
        // Live entries of the current user.
        return realm.where(MyDictionary.class).equalTo("user_id", Controller.getInstance().getUser().userId).findAll();
    }

    public List<Word> getWordsByStrings(List<String> mWords, int id) {
        ArrayList<Word> mWordsList = new ArrayList<>();
        // Uses the first non-deleted list whose copy_of equals id; if there is none, this throws
        // NullPointerException.
        WordList wordList = realm.where(WordList.class).equalTo("copy_of", id).notEqualTo("deleted", 1).findFirst();
        RealmResults<Word> realmResultsRaw = realm.where(Word.class).equalTo("list_id", wordList.getId()).findAll().sort("id");
        // Result order follows mWords, then word id; a string matching several words adds each,
        // and a repeated string adds its words again.
        for (int i = 0; i < mWords.size(); i++) {
            findWord(mWords.get(i), realmResultsRaw, mWordsList);
        }
        return mWordsList;
    }

    private void findWord(String wordString, RealmResults<Word> wordList, List<Word> mWordsList) {
        for (int i = 0; i < wordList.size(); i++) {
            String word = wordList.get(i).getWord();
            // Case is ignored on both sides.
            if (word.toLowerCase().equals(wordString.toLowerCase())) {
                mWordsList.add(wordList.get(i));
            }
        }
    }


    /**
     * Wipe the current state of the database
     */
    public void wipe() {
        // Deletes every object of every model and then closes this controller's Realm; instance
        // still points at this controller, so its queries cannot be used afterwards.
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
        realm.close();
    }

    public void setWords(List<Word> words) {
        // Same as insertWords.
        insertWords(words);
    }

    public void setFolderList(List<Folder> folderList) {
        // Same as insertFolders.
        insertFolders(folderList);
    }

    public void setWordLists(List<WordList> wordLists) {
        // Same as insertWordLists, including its default score limit.
        insertWordLists(wordLists);
    }


    private void test(String k){
    }


    /**
     * Per-model counters kept for the life of the process. Each getter returns the larger of
     * currentId plus one and its last result plus one, and stores it, so ids never repeat within a
     * run even when callers pass the same base: two calls with 500 give 501 and 502, and a later
     * call with 900 jumps to 901.
     */
    public static class Incrementer {
        /**
         * Last id handed out for each kind; 0 until first use.
         */
        private static transient int wordID;
        private static transient int folderID;
        private static transient int queryID;
        private static transient int translateID;
        private static transient int wordlistID;
        private static transient int linkID;

        private static transient int groupID;

        private static transient int myDictionaryID;

        private static transient int gameScoreID;
        private static transient int gameScoreDetailID;

        private static transient int notificationID;

        private static transient int offlineRequestID;


        /**
         * Static synchronized methods lock the Incrementer class, so two threads never receive the
         * same id from one counter.
         */
        synchronized public static int getWordID(int currentId) {
            wordID = Math.max(currentId +1, wordID +1);
            return wordID;
        }

        synchronized public static int getFolderID(int currentId) {
            folderID = Math.max(currentId +1, folderID +1);
            return folderID;
        }

        synchronized public static int getQueryID(int currentId) {
            queryID = Math.max(currentId +1, queryID +1);
            return queryID;
        }

        synchronized public static int getTranslateID(int currentId) {
            translateID = Math.max(currentId +1, translateID +1);
            return translateID;
        }

        synchronized public static int getWordlistID(int currentId) {
            wordlistID = Math.max(currentId +1, wordlistID +1);
            return wordlistID;
        }

        synchronized public static int getLinkID(int currentId) {
            linkID = Math.max(currentId +1, linkID +1);
            return linkID;
        }

        synchronized public static int getGroupID(int currentId) {
            groupID = Math.max(currentId +1, groupID +1);
            return groupID;
        }

        synchronized public static int getMyDictionaryID(int currentId) {
            // Used by getMyDictionary for new dictionary entries.
            myDictionaryID = Math.max(currentId +1, myDictionaryID +1);
            return myDictionaryID;
        }

        synchronized public static int getGameScoreID(int currentId) {
            // Used by makeGameScores, one id per chunk of up to 20 words.
            gameScoreID = Math.max(currentId +1, gameScoreID +1);
            return gameScoreID;
        }

        synchronized public static int getGameScoreDetailID(int currentId) {
            gameScoreDetailID = Math.max(currentId +1, gameScoreDetailID +1);
            return gameScoreDetailID;
        }

        synchronized public static int getNotificationID(int currentId) {
            notificationID = Math.max(currentId +1, notificationID +1);
            return notificationID;
        }

        synchronized public static int getOfflineRequestID(int currentId) {
            offlineRequestID = Math.max(currentId +1, offlineRequestID +1);
            return offlineRequestID;
        }

    }

}
