/*
 * Turns local changes into OfflineRequest records and hands them to OfflineQueueManager to be
 * stored for later sending. Each record pairs a sync endpoint path with a serialized parameter
 * string. Lists and words are read through NotMainRealm copies, and words are split into batches
 * by WordSaver. Queries, dictionaries and links are wrapped in pseudo models stamped with one
 * shared timestamp before Gson serialization. Each method builds all its requests first and stores
 * them with a single saveToDB call.
 */
package su.priritia.linguacloud.helper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.MyDictionary;
import su.priritia.linguacloud.database.model.OfflineRequest;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.model.UploadWord2;
import su.priritia.linguacloud.model.pseudo.PseudoDict;
import su.priritia.linguacloud.model.pseudo.PseudoLink;
import su.priritia.linguacloud.model.pseudo.PseudoQuery;

public class OfflineDataMaker {

    /**
     * Queues one request for the list with the given id; its parameters come from the multipart
     * builder, which receives a copy of the list and the current timestamp.
     */
    public static void makeSaveWordlist(int id) {
        WordList wordListCopy = NotMainRealm.getWordListCopyWithNewRealm(id);
        String timeStampString = Utils.getTimeStampString();
        OfflineRequest o_save_list = new OfflineRequest();
        o_save_list.setUrl("api/v1/sync/save_list");
        o_save_list.setParams(RetrofitMultipart.getListMP2(wordListCopy, timeStampString));
        OfflineQueueManager.getInstance().saveToDB(o_save_list);
    }

    public static void makeSaveWords(int id) {
        // WordSaver groups the copied words into batches, and one save_words request is made per
        // batch, so N batches queue N requests.
        List<List<UploadWord2>> batches = WordSaver.saveWords50ByWords(NotMainRealm.getWordsCopy(id));
        Utils.getTimeStampString();
        List<OfflineRequest> requests = new ArrayList<>();
        for (int i = 0; i < batches.size(); i++) {
            OfflineRequest oRequest = new OfflineRequest();
            oRequest.setUrl("api/v1/sync/save_words");
            oRequest.setParams(makeWordsData(batches.get(i)));
            requests.add(oRequest);
        }
        OfflineQueueManager.getInstance().saveToDB(requests);
    }

    /**
     * Same batching as makeSaveWords(int), but for words already in hand rather than read by list
     * id.
     */
    public static void makeSaveWords(List<Word> words) {
        List<List<UploadWord2>> batches = WordSaver.saveWords50ByWords(words);
        Utils.getTimeStampString();
        List<OfflineRequest> requests = new ArrayList<>();
        for (int i = 0; i < batches.size(); i++) {
            OfflineRequest oRequest = new OfflineRequest();
            oRequest.setUrl("api/v1/sync/save_words");
            oRequest.setParams(makeWordsData(batches.get(i)));
            requests.add(oRequest);
        }
        OfflineQueueManager.getInstance().saveToDB(requests);
    }

    public static void makeSaveQueries(List<Query> queries) {
        List<OfflineRequest> requests = new ArrayList<>();
        // Read once before the loop, so every query in this call carries the same timestamp.
        String timeStampString = Utils.getTimeStampString();
        for (int i = 0; i < queries.size(); i++) {
            OfflineRequest oRequest = new OfflineRequest();
            // Each query becomes its own request, with the pseudo model serialized as a JSON body.
            PseudoQuery pseudoQuery = new PseudoQuery(queries.get(i), timeStampString);
            oRequest.setParams(toUpload(pseudoQuery));
            oRequest.setUrl("api/v1/sync/save_query");
            requests.add(oRequest);
        }
        OfflineQueueManager.getInstance().saveToDB(requests);
    }

    /**
     * Each score becomes a separate save_game2 request, with multipart parameters built from the
     * score and the shared timestamp.
     */
    public static void makeSaveGameScores(List<Integer> scores) {
        List<OfflineRequest> requests = new ArrayList<>();
        String timeStampString = Utils.getTimeStampString();
        for (int i = 0; i < scores.size(); i++) {
            OfflineRequest oRequest = new OfflineRequest();
            int score = scores.get(i);
            oRequest.setParams(RetrofitMultipart.getGameScoreMP2(score, timeStampString));
            oRequest.setUrl("api/v1/sync/save_game2");
            requests.add(oRequest);
        }
        OfflineQueueManager.getInstance().saveToDB(requests);
    }

    /**
     * One save_dict request per dictionary, each stamped with the same timestamp.
     */
    public static void makeSaveMyDict(List<MyDictionary> dictionaries) {
        List<OfflineRequest> requests = new ArrayList<>();
        String timeStampString = Utils.getTimeStampString();
        for (int i = 0; i < dictionaries.size(); i++) {
            OfflineRequest oRequest = new OfflineRequest();
            PseudoDict pseudoDict = new PseudoDict(dictionaries.get(i), timeStampString);
            oRequest.setParams(toUpload(pseudoDict));
            oRequest.setUrl("api/v1/sync/save_dict");
            requests.add(oRequest);
        }
        OfflineQueueManager.getInstance().saveToDB(requests);
    }

    /**
     * One save_link request per link, each stamped with the same timestamp.
     */
    public static void makeSaveLinks(List<Link> links) {
        List<OfflineRequest> requests = new ArrayList<>();
        String timeStampString = Utils.getTimeStampString();
        for (int i = 0; i < links.size(); i++) {
            OfflineRequest oRequest = new OfflineRequest();
            PseudoLink pseudoLink = new PseudoLink(links.get(i), timeStampString);
            oRequest.setParams(toUpload(pseudoLink));
            oRequest.setUrl("api/v1/sync/save_link");
            requests.add(oRequest);
        }
        OfflineQueueManager.getInstance().saveToDB(requests);
    }

    private static String toUpload(Object object) {
        // Creates a new Gson on each call and returns the object's fields as a JSON string.
        return new Gson().toJson(object);
    }

    /**
     * Unlike the other bodies, words are sent as a form-style "words=" prefix followed by the JSON
     * array, e.g. words=[{...},{...}], and the JSON is not URL-encoded here.
     */
    private static String makeWordsData(List<UploadWord2> uploadWords) {
        StringBuilder result = new StringBuilder();
        String words = toUpload(uploadWords);
        result.append("words=").append(words);
        return result.toString();
    }
}
