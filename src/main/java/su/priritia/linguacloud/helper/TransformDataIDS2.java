/*
 * Converts downloaded word-list data (ListDataIDS) into Realm model objects and stores them, all
 * from inside the constructor. Each input list becomes one WordList, and its queries, links and
 * words are built with that WordList's id as their list_id. The results collect in four instance
 * lists, which are then inserted in order: word lists, queries, links, words. Starting ids are
 * read from the Realm once, before any object is built. After insertion the listener, if set,
 * receives the new WordList ids in input order. One constructor applies a single group id to a
 * flat list; the other takes lists already grouped by group id.
 */
package su.priritia.linguacloud.helper;

import android.util.Log;

import com.google.gson.Gson;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.database.model.Translate;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.Container2;
import su.priritia.linguacloud.model.Translation;
import su.priritia.linguacloud.model.ids.LinkIDS;
import su.priritia.linguacloud.model.ids.ListDataIDS;
import su.priritia.linguacloud.model.ids.QueryIDS;
import su.priritia.linguacloud.model.ids.TranslationIDS;
import su.priritia.linguacloud.model.ids.WordIDS;

public class TransformDataIDS2 {
    private static final String TAG = TransformDataIDS2.class.getSimpleName();
    /**
     * Input for the single-group path; null when the instance is built from grouped data.
     */
    private List<ListDataIDS> dataIDS;
    /**
     * Accumulated results of every transform call, all filled before any insert; wordList holds
     * Word rows, not WordList rows.
     */
    private List<WordList> wordListList;
    private List<Query> queryList;
    private List<Link> linkList;
    private List<Word> wordList;
    private int groupID;
    /**
     * Receives the ids of the created WordLists after insertion; may be null, in which case
     * nothing is reported.
     */
    private ICommand<List<Integer>> listener;
    /**
     * Copied into each WordList's synchronizing flag, on the single-group path only.
     */
    private boolean syncSet;
    private Realm realm;

    /**
     * Input for the grouped path: obj1 is the group id given to every ListDataIDS in obj2.
     */
    private List<Container2<Integer, List<ListDataIDS>>> mDataByGroups;

    /**
     * Starting ids from NotMainRealm.getUniqID, set once in initIDs; wlID, qID, lID and wID are
     * handed to DBController.Incrementer, while trID is advanced here directly.
     */
    private int wlID;
    private int qID;
    private int lID;
    private int wID;
    private int trID;

    /**
     * Does all the work synchronously: by the time the constructor returns, the data is inserted
     * and the listener has been called; every list gets groupID.
     */
    public TransformDataIDS2(List<ListDataIDS> dataIDS, int groupID, Realm realm, ICommand<List<Integer>> listener, boolean syncSet) {
        this.dataIDS = dataIDS;
        this.groupID = groupID;
        this.listener = listener;
        this.syncSet = syncSet;
        this.realm = realm;

        wordListList = new ArrayList<>();
        queryList = new ArrayList<>();
        linkList = new ArrayList<>();
        wordList = new ArrayList<>();

        // Must run before go(), because every make* call draws from these id counters.
        initIDs();

        go();
    }

    /**
     * Like the other constructor, but each inner list keeps its own group id, and the passed Realm
     * is closed at the end.
     */
    public TransformDataIDS2(List<Container2<Integer, List<ListDataIDS>>> dataByGroups, Realm realm, ICommand<List<Integer>> listener) {
        mDataByGroups = dataByGroups;
        this.realm = realm;
        this.listener = listener;

        wordListList = new ArrayList<>();
        queryList = new ArrayList<>();
        linkList = new ArrayList<>();
        wordList = new ArrayList<>();

        initIDs();

        go2();
    }

    /**
     * Reads one starting id per model type from the Realm; called once per instance.
     */
    private void initIDs() {
        wlID = NotMainRealm.getUniqID(WordList.class, realm);
        qID = NotMainRealm.getUniqID(Query.class, realm);
        lID = NotMainRealm.getUniqID(Link.class, realm);
        wID = NotMainRealm.getUniqID(Word.class, realm);
        trID = NotMainRealm.getUniqID(Translate.class, realm);
    }

    /**
     * Builds every object first, then inserts; word lists go in before the queries, links and
     * words that carry their ids as list_id.
     */
    private void go() {
        for (int i = 0; i < dataIDS.size(); i++) {
            transform(dataIDS.get(i));
        }
        // Logs each WordList as JSON before it is inserted.
        testWl(wordListList);
        NotMainRealm.insertWordLists(wordListList, realm);
        NotMainRealm.insertQueries(queryList, realm);
        NotMainRealm.insertLinks(linkList, realm);
        NotMainRealm.insertWords(wordList, null);
        if (listener != null) {
            // Ids are read from wordListList, so they follow input order: for inputs A then B the
            // listener gets [id of A, id of B].
            List<Integer> wIds = new ArrayList<>(wordListList.size());
            for (int i = 0; i < wordListList.size(); i++) {
                wIds.add(wordListList.get(i).getId());
            }
            listener.exec(wIds);
        }
    }

    /**
     * Walks groups in order and, inside each group, lists in order; uses insertWordLists2 for the
     * lists and closes the Realm after the listener returns, so the caller must not use that Realm
     * afterwards.
     */
    private void go2() {
        for (int i = 0; i < mDataByGroups.size(); i++) {
            for (int j = 0; j < mDataByGroups.get(i).obj2.size(); j++) {
                transform2(mDataByGroups.get(i).obj2.get(j), mDataByGroups.get(i).obj1);
            }
        }
        NotMainRealm.insertWordLists2(wordListList, realm);
        NotMainRealm.insertQueries(queryList, realm);
        NotMainRealm.insertLinks(linkList, realm);
        NotMainRealm.insertWords(wordList, null);
        if (listener != null) {
            List<Integer> wIds = new ArrayList<>(wordListList.size());
            for (int i = 0; i < wordListList.size(); i++) {
                wIds.add(wordListList.get(i).getId());
            }
            listener.exec(wIds);
        }
        realm.close();
    }

    private void testWl(List<WordList> wlList) {
        for (int i = 0; i < wlList.size(); i++) {
            Log.i(TAG, "testWl: " + new Gson().toJson(wlList.get(i)));
        }
    }

    /**
     * Grouped-path counterpart of transform; the WordList is built first so its id can tag the
     * queries, links and words.
     */
    private void transform2(ListDataIDS listDataIDS, int groupId) {
        WordList wordList = makeWordList(listDataIDS, groupId);
        wordListList.add(wordList);
        queryList.addAll(makeQueries(listDataIDS, wordList.getId()));
        linkList.addAll(makeLinks(listDataIDS, wordList.getId()));
        this.wordList.addAll(makeWords(listDataIDS, wordList.getId()));
    }

    /**
     * Adds one WordList plus its queries, links and words to the pending lists.
     */
    private void transform(ListDataIDS listDataIDS) {
        WordList wordList = makeWordList(listDataIDS);
        wordListList.add(wordList);
        queryList.addAll(makeQueries(listDataIDS, wordList.getId()));
        linkList.addAll(makeLinks(listDataIDS, wordList.getId()));
        this.wordList.addAll(makeWords(listDataIDS, wordList.getId()));
    }

    /**
     * A null words list yields an empty result instead of an error; makeLinks and makeQueries
     * handle null the same way.
     */
    private List<Word> makeWords(ListDataIDS listDataIDS, int listId) {
        List<Word> m = new ArrayList<>();
        if (listDataIDS.getWords() != null) {
            for (int i = 0; i < listDataIDS.getWords().size(); i++) {
                m.add(makeWord(listDataIDS.getWords().get(i), listId));
            }
        }
        return m;
    }

    /**
     * Progress fields (known, is_new, known_date, score) start at zero; text, number and portion
     * come from the input.
     */
    private Word makeWord(WordIDS wordIDS, int listId) {
        Word word = new Word();
        word.setList_id(listId);
        word.setId(DBController.Incrementer.getWordID(wID));
        word.setWord(wordIDS.word);
        word.setKnown(0);
        word.setIs_new(0);
        word.setKnown_date(0);
        word.setNumber(wordIDS.number);
        word.setPortion_id(wordIDS.portionId);
        word.setScore(0);
        // Translations are attached as a plain list on the Word object, with ids taken from trID.
        word.translations = makeTranslates2(wordIDS.translations);
        return word;
    }

    private List<Translation> makeTranslates2(List<TranslationIDS> translationIDsList) {
        List<Translation> m = new ArrayList<>();
        if (translationIDsList != null) {
            for (int i = 0; i < translationIDsList.size(); i++) {
                m.add(makeTranslation(translationIDsList.get(i)));
            }
        }
        return m;
    }

    private Translation makeTranslation(TranslationIDS ids) {
        Translation translation = new Translation();
        // Post-increment: with trID at 500, three translations get 500, 501 and 502, and the
        // counter keeps going across all words in the batch.
        translation.id = trID++;
        translation.translation = ids.translation;
        return translation;
    }

    private List<Link> makeLinks(ListDataIDS listDataIDS, int listId) {
        List<Link> m = new ArrayList<>();
        if (listDataIDS.getLinks() != null) {
            for (int i = 0; i < listDataIDS.getLinks().size(); i++) {
                m.add(makeLink(listDataIDS.getLinks().get(i), listId));
            }
        }
        return m;
    }

    /**
     * The id comes from DBController.Incrementer, given the starting value lID.
     */
    private Link makeLink(LinkIDS linkIDS, int listId) {
        Link link = new Link();
        link.setId(DBController.Incrementer.getLinkID(lID));
        link.setTitle(linkIDS.title);
        link.setType(linkIDS.type);
        link.setList_id(listId);
        link.setUrl(linkIDS.url);
        link.setCover_url(linkIDS.coverUrl);
        return link;
    }

    private List<Query> makeQueries(ListDataIDS listDataIDS, int listId) {
        List<Query> m = new ArrayList<>();
        if (listDataIDS.getQueries() != null) {
            for (int i = 0; i < listDataIDS.getQueries().size(); i++) {
                m.add(makeQuery(listDataIDS.getQueries().get(i), listId));
            }
        }
        return m;
    }

    private Query makeQuery(QueryIDS queryIDS, int listId) {
        Query query = new Query();
        query.setId(DBController.Incrementer.getQueryID(qID));
        query.setList_id(listId);
        query.setQuery(queryIDS.query);
        query.setType(queryIDS.type);
        return query;
    }

    /**
     * Single-group variant: the group id comes from the field, loaded_from_library and copy_of are
     * both set to the source _id, and synchronizing is set from syncSet.
     */
    private WordList makeWordList(ListDataIDS listDataIDS) {
        WordList wl = new WordList();
        wl.setGroup_id(groupID);
        wl.setId(DBController.Incrementer.getWordlistID(wlID));
        wl.set_id(listDataIDS._id);
        wl.setType(listDataIDS.type);
        wl.setTitle(listDataIDS.title);
        wl.setName(listDataIDS.name);
        wl.setFolder_id(listDataIDS.folderId);
        wl.setDeleted(listDataIDS.isDeleted);
        wl.setNumber(listDataIDS.number);
        wl.setSubtitle(listDataIDS.subtitle);
        wl.setList_author(listDataIDS.listAuthor);
        wl.setList_author_image_url(listDataIDS.listAuthorImageUrl);
        wl.setCover_image_url(listDataIDS.coverImageUrl);
        wl.setCover_media_url(listDataIDS.coverMediaUrl);
        wl.setCover_media_type(listDataIDS.coverMediaType);
        wl.setYear_released(listDataIDS.yearReleased);
        wl.setEpisode_name(listDataIDS.episodeName);
        wl.setAuthor(listDataIDS.author);
        wl.setGroup_title(listDataIDS.groupTitle);
        wl.setScore(listDataIDS.score);
        wl.setLoaded_from_library(listDataIDS._id);
        wl.setCopy_of(listDataIDS._id);
        wl.setEpisode(listDataIDS.episode);
        wl.setSeason(listDataIDS.season);
        wl.setMydict_sync_type(listDataIDS.mydictSyncType);
        wl.setUploaded_to_cloud(listDataIDS.uploadedToCloud);
        wl.setAlternative_title(listDataIDS.alternativeTitle);
        wl.setSynchronizing(syncSet);
        return wl;
    }

    /**
     * Grouped variant: the group id comes from the argument, loaded_from_library is taken from the
     * input's own loadedFromLibrary, and synchronizing is left unset.
     */
    private WordList makeWordList(ListDataIDS listDataIDS, int groupId) {
        WordList wl = new WordList();
        wl.setGroup_id(groupId);
        wl.setId(DBController.Incrementer.getWordlistID(wlID));
        wl.set_id(listDataIDS._id);
        wl.setType(listDataIDS.type);
        wl.setTitle(listDataIDS.title);
        wl.setName(listDataIDS.name);
        wl.setFolder_id(listDataIDS.folderId);
        wl.setDeleted(listDataIDS.isDeleted);
        wl.setNumber(listDataIDS.number);
        wl.setSubtitle(listDataIDS.subtitle);
        wl.setList_author(listDataIDS.listAuthor);
        wl.setList_author_image_url(listDataIDS.listAuthorImageUrl);
        wl.setCover_image_url(listDataIDS.coverImageUrl);
        wl.setCover_media_url(listDataIDS.coverMediaUrl);
        wl.setCover_media_type(listDataIDS.coverMediaType);
        wl.setYear_released(listDataIDS.yearReleased);
        wl.setEpisode_name(listDataIDS.episodeName);
        wl.setAuthor(listDataIDS.author);
        wl.setGroup_title(listDataIDS.groupTitle);
        wl.setScore(listDataIDS.score);
        wl.setLoaded_from_library(listDataIDS.loadedFromLibrary);
        wl.setCopy_of(listDataIDS._id);
        wl.setEpisode(listDataIDS.episode);
        wl.setSeason(listDataIDS.season);
        wl.setMydict_sync_type(listDataIDS.mydictSyncType);
        wl.setUploaded_to_cloud(listDataIDS.uploadedToCloud);
        wl.setAlternative_title(listDataIDS.alternativeTitle);
        return wl;
    }
}
