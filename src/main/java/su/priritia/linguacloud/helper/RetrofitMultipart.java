/*
 * Builds server request payloads from locally stored word lists, game scores, links and queries,
 * and from image files. There are two output shapes: lists of multipart form parts, and JSON
 * strings or string maps made by wrapping a model and a key in its Pseudo counterpart and
 * serializing that with Gson. Most methods that look a record up by id open the default Realm
 * first and close it only after the parts or JSON have been built. Methods that take a model
 * object read it directly. All methods are static and keep no state between calls.
 */
package su.priritia.linguacloud.helper;

import com.google.gson.Gson;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.GameScore;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.model.pseudo.PseudoGameScore;
import su.priritia.linguacloud.model.pseudo.PseudoLink;
import su.priritia.linguacloud.model.pseudo.PseudoQuery;
import su.priritia.linguacloud.model.pseudo.PseudoWordList;

/**
 * The first argument of each createFormData call is the form field name sent in the request, so
 * renaming one changes the request body.
 */
public class RetrofitMultipart {

    /**
     * Takes raw values instead of a stored GameScore and adds no "key" part.
     */
    @Deprecated
    public static List<MultipartBody.Part> getSaveGame2(int id,
                                                        int list_id,
                                                        String game,
                                                        int scores,
                                                        int spent_time,
                                                        int creation_date,
                                                        List<Integer> words_ids) {

        List<MultipartBody.Part> parts = new ArrayList<>();
        parts.add(MultipartBody.Part.createFormData("id", String.valueOf(id)));
        parts.add(MultipartBody.Part.createFormData("list_id", String.valueOf(list_id)));
        parts.add(MultipartBody.Part.createFormData("game", game));
        parts.add(MultipartBody.Part.createFormData("scores", String.valueOf(scores)));
        parts.add(MultipartBody.Part.createFormData("spent_time", String.valueOf(spent_time)));
        parts.add(MultipartBody.Part.createFormData("creation_date", String.valueOf(creation_date)));
        // Each id becomes its own "words_ids" part, so the name repeats once per id: ids [4, 9]
        // give two parts with values "4" and "9". An empty list adds none, and a null list throws
        // NullPointerException when the loop starts.
        for (Integer word_id : words_ids) {
            parts.add(MultipartBody.Part.createFormData("words_ids", String.valueOf(word_id)));
        }
        return parts;
    }

    /**
     * Sends one GameScore as eight parts, with the key last. scores and words_ids are passed
     * without String.valueOf, so their getters already yield the text to send, and words_ids goes
     * out as a single part rather than one per id.
     */
    public static List<MultipartBody.Part> getSaveGame2(GameScore gameScore, String key) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        parts.add(MultipartBody.Part.createFormData("id", String.valueOf(gameScore.getId())));
        parts.add(MultipartBody.Part.createFormData("list_id", String.valueOf(gameScore.getList_id())));
        parts.add(MultipartBody.Part.createFormData("game", String.valueOf(gameScore.getGame())));
        parts.add(MultipartBody.Part.createFormData("scores", gameScore.getScores()));
        parts.add(MultipartBody.Part.createFormData("spent_time", String.valueOf(gameScore.getSpent_time())));
        parts.add(MultipartBody.Part.createFormData("creation_date", String.valueOf(gameScore.getCreation_date())));
        parts.add(MultipartBody.Part.createFormData("words_ids", gameScore.getWords_ids()));
        parts.add(MultipartBody.Part.createFormData("key", key));
        return parts;
    }

    /**
     * Opens the default Realm, loads the score through DBController, wraps it with the key in a
     * PseudoGameScore and serializes that. toJson runs before realm.close(), so the data is read
     * while this instance is still open.
     */
    public static String getGameScoreMP2(int id, String key) {
        Realm realm = Realm.getDefaultInstance();
        GameScore gameScore = DBController.getInstance().getGameScore(id);
        PseudoGameScore pseudoGameScore = new PseudoGameScore(gameScore, key);
        Gson gson = new Gson();
        final String json = gson.toJson(pseudoGameScore);
        realm.close();
        return json;
    }

    /**
     * Builds the same eight parts as the GameScore overload after looking the score up by id
     * through DBController; no Realm is opened here. If the lookup yields null, the first getter
     * call throws NullPointerException.
     */
    public static List<MultipartBody.Part> getSaveGame2(int gameScoreId, String key) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        GameScore gameScore = DBController.getInstance().getGameScore(gameScoreId);
        parts.add(MultipartBody.Part.createFormData("id", String.valueOf(gameScore.getId())));
        parts.add(MultipartBody.Part.createFormData("list_id", String.valueOf(gameScore.getList_id())));
        parts.add(MultipartBody.Part.createFormData("game", String.valueOf(gameScore.getGame())));
        parts.add(MultipartBody.Part.createFormData("scores", gameScore.getScores()));
        parts.add(MultipartBody.Part.createFormData("spent_time", String.valueOf(gameScore.getSpent_time())));
        parts.add(MultipartBody.Part.createFormData("creation_date", String.valueOf(gameScore.getCreation_date())));
        parts.add(MultipartBody.Part.createFormData("words_ids", gameScore.getWords_ids()));
        parts.add(MultipartBody.Part.createFormData("key", key));
        return parts;
    }

    /**
     * A null image produces an empty list rather than an exception.
     */
    public static List<MultipartBody.Part> getUpdatePhoto(File image) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        if (image != null) {
            // The file is only wrapped here; OkHttp reads its bytes when the request body is
            // written, so the file must still exist at send time. The part's filename is the
            // file's own name.
            RequestBody fileReqBody = RequestBody.create(MediaType.parse("multipart/form-data"), image);
            parts.add(MultipartBody.Part.createFormData("image", image.getName(), fileReqBody));
        }
        return parts;
    }

    /**
     * group_id is always added first, so a null image still yields a one-part list carrying only
     * the group id.
     */
    public static List<MultipartBody.Part> getUploadGroupPhoto(File image, int groupId) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        parts.add(MultipartBody.Part.createFormData("group_id", String.valueOf(groupId)));
        if (image != null) {
            RequestBody fileReqBody = RequestBody.create(MediaType.parse("multipart/form-data"), image);
            parts.add(MultipartBody.Part.createFormData("image", image.getName(), fileReqBody));
        }
        return parts;
    }

    /**
     * Every file is sent under the same field name "images[]", one part per file in list order,
     * after the group_id part. A null or empty list yields only the group_id part, and elements
     * must be non-null.
     */
    public static List<MultipartBody.Part> getParts(int groupId, List<File> images) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        parts.add(MultipartBody.Part.createFormData("group_id", Integer.toString(groupId)));

        if (images != null && images.size() != 0) {
            for (File image : images) {
                RequestBody fileReqBody = RequestBody.create(MediaType.parse("multipart/form-data"), image);
                parts.add(MultipartBody.Part.createFormData("images[]", image.getName(), fileReqBody));
            }
        }
        return parts;
    }

    /**
     * Adds one part per string, all named keyName, so list order is the order of the repeated
     * fields. For example, ["cat", "dog"] with keyName "words" gives two "words" parts; an empty
     * list gives an empty result.
     */
    public static List<MultipartBody.Part> getSaveWords(List<String> wordList, String keyName) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (String word_string : wordList) {
            parts.add(MultipartBody.Part.createFormData(keyName, word_string));
        }
        return parts;
    }

    /**
     * Loads the list through NotMainRealm using a freshly opened default Realm, wraps it with the
     * key in a PseudoWordList and returns Gson's JSON for it.
     */
    public static String getListMP2(int id, String key) {
        Realm realm = Realm.getDefaultInstance();
        WordList wordList = NotMainRealm.getWordList(id, realm);
        PseudoWordList pseudoWordList = new PseudoWordList(wordList, key);
        Gson gson = new Gson();
        // wordList was fetched through realm, so it is serialized before that instance is
        // closed.
        final String json = gson.toJson(pseudoWordList);
        realm.close();
        return json;
    }

    /**
     * Produces the same JSON as getListMP2(int, String) and parses it back into a map. Each
     * top-level JSON field name of PseudoWordList becomes one key of the result.
     */
    public static HashMap<String, String> getListMP2Map(int id, String key) {
        Realm realm = Realm.getDefaultInstance();
        WordList wordList = NotMainRealm.getWordList(id, realm);
        PseudoWordList pseudoWordList = new PseudoWordList(wordList, key);
        Gson gson = new Gson();
        final String json = gson.toJson(pseudoWordList);
        HashMap<String, String> entrySet = gson.fromJson(json, HashMap.class);
        realm.close();
        return entrySet;
    }

    /**
     * Serializes a list the caller already holds, and no Realm is opened here. A managed WordList
     * must belong to a Realm that is still open on the calling thread.
     */
    public static String getListMP2(WordList wordList, String key) {
        PseudoWordList pseudoWordList = new PseudoWordList(wordList, key);
        Gson gson = new Gson();
        final String json = gson.toJson(pseudoWordList);
        return json;
    }

    /**
     * Wraps the query with the key in a PseudoQuery and returns its JSON; nothing is read from the
     * database.
     */
    public static String getQueryMP2(Query query, String key) {
        PseudoQuery pseudoQuery = new PseudoQuery(query, key);
        Gson gson = new Gson();
        final String json = gson.toJson(pseudoQuery);
        return json;
    }

    /**
     * Fetches the link through NotMainRealm.getLinkCopy and, like getListMP2Map, turns the
     * PseudoLink JSON back into a map keyed by field name. The default Realm is opened before the
     * fetch and closed after parsing.
     */
    public static Map<String, String> getLinkMap(int id, String key) {
        Realm realm = Realm.getDefaultInstance();
        Link link = NotMainRealm.getLinkCopy(id);
        PseudoLink pseudoLink = new PseudoLink(link, key);
        Gson gson = new Gson();
        final String json = gson.toJson(pseudoLink);
        HashMap<String, String> entrySet = gson.fromJson(json, HashMap.class);
        realm.close();
        return entrySet;
    }

    /**
     * Same steps as getLinkMap for a Query: getQueryCopy, wrap it in a PseudoQuery with the key,
     * serialize, parse back into a map, then close the default Realm.
     */
    public static Map<String, String> getQueryMap(int id, String key) {
        Realm realm = Realm.getDefaultInstance();
        Query query = NotMainRealm.getQueryCopy(id);
        PseudoQuery pseudoQuery = new PseudoQuery(query, key);
        Gson gson = new Gson();
        final String json = gson.toJson(pseudoQuery);
        HashMap<String, String> entrySet = gson.fromJson(json, HashMap.class);
        realm.close();
        return entrySet;
    }

    /**
     * JSON counterpart of getLinkMP: the PseudoLink built from link and key, serialized without
     * touching the database.
     */
    public static String getLinkMP2(Link link, String key) {
        PseudoLink pseudoLink = new PseudoLink(link, key);
        Gson gson = new Gson();
        final String json = gson.toJson(pseudoLink);
        return json;
    }


    /**
     * Builds the multipart form of a stored word list: the key first, then 24 list fields. Text
     * fields that may be null are sent as empty strings, because a form part needs a non-null
     * value; the other fields go through String.valueOf.
     */
    public static List<MultipartBody.Part> getListMP(int id, String key) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        // Every getter below runs before realm.close(), which matters when the list is a managed
        // object of this Realm.
        WordList wordList = NotMainRealm.getWordList(id, realm);
        parts.add(MultipartBody.Part.createFormData("key", key));
        parts.add(MultipartBody.Part.createFormData("id", String.valueOf(wordList.getId())));
        parts.add(MultipartBody.Part.createFormData("_id", String.valueOf(wordList.get_id())));
        parts.add(MultipartBody.Part.createFormData("copy_of", String.valueOf(wordList.getCopy_of())));
        parts.add(MultipartBody.Part.createFormData("folder_id", String.valueOf(wordList.getFolder_id())));
        parts.add(MultipartBody.Part.createFormData("number", String.valueOf(wordList.getNumber())));
        // Null text becomes "", so a list without a name still sends a "name" field with an empty
        // value instead of omitting it.
        parts.add(MultipartBody.Part.createFormData("name", wordList.getName() == null ? "" : wordList.getName()));
        parts.add(MultipartBody.Part.createFormData("title", wordList.getTitle() == null ? "" : wordList.getTitle()));
        parts.add(MultipartBody.Part.createFormData("subtitle", wordList.getSubtitle() == null ? "" : wordList.getSubtitle()));
        parts.add(MultipartBody.Part.createFormData("list_author", wordList.getList_author() == null ? "" : wordList.getList_author()));
        parts.add(MultipartBody.Part.createFormData("list_author_image_url", wordList.getList_author_image_url() == null ? "" : wordList.getList_author_image_url()));
        parts.add(MultipartBody.Part.createFormData("cover_image_url", wordList.getCover_image_url() == null ? "" : wordList.getCover_image_url()));
        parts.add(MultipartBody.Part.createFormData("cover_media_url", wordList.getCover_media_url() == null ? "" : wordList.getCover_media_url()));
        parts.add(MultipartBody.Part.createFormData("cover_media_type", wordList.getCover_media_type() == null ? "" : wordList.getCover_media_type()));
        parts.add(MultipartBody.Part.createFormData("type", wordList.getType() == null ? "" : wordList.getType()));
        parts.add(MultipartBody.Part.createFormData("year_released", wordList.getYear_released() == null ? "" : wordList.getYear_released()));
        parts.add(MultipartBody.Part.createFormData("episode_name", wordList.getEpisode_name() == null ? "" : wordList.getEpisode_name()));
        parts.add(MultipartBody.Part.createFormData("author", wordList.getAuthor() == null ? "" : wordList.getAuthor()));
        parts.add(MultipartBody.Part.createFormData("group_title", wordList.getGroup_title() == null ? "" : wordList.getGroup_title()));
        parts.add(MultipartBody.Part.createFormData("group_id", String.valueOf(wordList.getGroup_id())));
        parts.add(MultipartBody.Part.createFormData("loaded_from_library", String.valueOf(wordList.getLoaded_from_library())));
        parts.add(MultipartBody.Part.createFormData("alternative_title", wordList.getAlternative_title() == null ? "" : wordList.getAlternative_title()));
        parts.add(MultipartBody.Part.createFormData("game_type", String.valueOf(wordList.getGame_type())));
        parts.add(MultipartBody.Part.createFormData("repeat_score_limit", String.valueOf(wordList.getRepeat_score_limit())));
        parts.add(MultipartBody.Part.createFormData("is_deleted", String.valueOf(wordList.getDeleted())));
        realm.close();
        return parts;
    }

    /**
     * Produces the same 25 parts in the same order as the id overload, from a list the caller
     * holds. When a field is added, keep the two overloads in step.
     */
    public static List<MultipartBody.Part> getListMP(WordList wordList, String key) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        parts.add(MultipartBody.Part.createFormData("key", key));
        parts.add(MultipartBody.Part.createFormData("id", String.valueOf(wordList.getId())));
        parts.add(MultipartBody.Part.createFormData("_id", String.valueOf(wordList.get_id())));
        parts.add(MultipartBody.Part.createFormData("copy_of", String.valueOf(wordList.getCopy_of())));
        parts.add(MultipartBody.Part.createFormData("folder_id", String.valueOf(wordList.getFolder_id())));
        parts.add(MultipartBody.Part.createFormData("number", String.valueOf(wordList.getNumber())));
        parts.add(MultipartBody.Part.createFormData("name", wordList.getName() == null ? "" : wordList.getName()));
        parts.add(MultipartBody.Part.createFormData("title", wordList.getTitle() == null ? "" : wordList.getTitle()));
        parts.add(MultipartBody.Part.createFormData("subtitle", wordList.getSubtitle() == null ? "" : wordList.getSubtitle()));
        parts.add(MultipartBody.Part.createFormData("list_author", wordList.getList_author() == null ? "" : wordList.getList_author()));
        parts.add(MultipartBody.Part.createFormData("list_author_image_url", wordList.getList_author_image_url() == null ? "" : wordList.getList_author_image_url()));
        parts.add(MultipartBody.Part.createFormData("cover_image_url", wordList.getCover_image_url() == null ? "" : wordList.getCover_image_url()));
        parts.add(MultipartBody.Part.createFormData("cover_media_url", wordList.getCover_media_url() == null ? "" : wordList.getCover_media_url()));
        parts.add(MultipartBody.Part.createFormData("cover_media_type", wordList.getCover_media_type() == null ? "" : wordList.getCover_media_type()));
        parts.add(MultipartBody.Part.createFormData("type", wordList.getType() == null ? "" : wordList.getType()));
        parts.add(MultipartBody.Part.createFormData("year_released", wordList.getYear_released() == null ? "" : wordList.getYear_released()));
        parts.add(MultipartBody.Part.createFormData("episode_name", wordList.getEpisode_name() == null ? "" : wordList.getEpisode_name()));
        parts.add(MultipartBody.Part.createFormData("author", wordList.getAuthor() == null ? "" : wordList.getAuthor()));
        parts.add(MultipartBody.Part.createFormData("group_title", wordList.getGroup_title() == null ? "" : wordList.getGroup_title()));
        parts.add(MultipartBody.Part.createFormData("group_id", String.valueOf(wordList.getGroup_id())));
        parts.add(MultipartBody.Part.createFormData("loaded_from_library", String.valueOf(wordList.getLoaded_from_library())));
        parts.add(MultipartBody.Part.createFormData("alternative_title", wordList.getAlternative_title() == null ? "" : wordList.getAlternative_title()));
        parts.add(MultipartBody.Part.createFormData("game_type", String.valueOf(wordList.getGame_type())));
        parts.add(MultipartBody.Part.createFormData("repeat_score_limit", String.valueOf(wordList.getRepeat_score_limit())));
        parts.add(MultipartBody.Part.createFormData("is_deleted", String.valueOf(wordList.getDeleted())));
        return parts;
    }

    /**
     * Builds seven parts for a link, with the key last. title and cover_url fall back to "", but
     * type and url are passed as they are and must be non-null.
     */
    public static List<MultipartBody.Part> getLinkMP(Link link, String key) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        parts.add(MultipartBody.Part.createFormData("id", String.valueOf(link.getId())));
        parts.add(MultipartBody.Part.createFormData("list_id", String.valueOf(link.getList_id())));
        parts.add(MultipartBody.Part.createFormData("type", link.getType()));
        parts.add(MultipartBody.Part.createFormData("title", link.getTitle() == null ? "" : link.getTitle()));
        parts.add(MultipartBody.Part.createFormData("cover_url", link.getCover_url() == null ? "" : link.getCover_url()));
        parts.add(MultipartBody.Part.createFormData("url", link.getUrl()));
        parts.add(MultipartBody.Part.createFormData("key", key));
        return parts;
    }

    /**
     * Builds five parts for a query. type must be non-null, while a null query text is sent as "".
     */
    public static List<MultipartBody.Part> getQueryMP(Query query, String key) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        parts.add(MultipartBody.Part.createFormData("id", String.valueOf(query.getId())));
        parts.add(MultipartBody.Part.createFormData("list_id", String.valueOf(query.getList_id())));
        parts.add(MultipartBody.Part.createFormData("type", query.getType()));
        parts.add(MultipartBody.Part.createFormData("query", query.getQuery() == null ? "" : query.getQuery()));
        parts.add(MultipartBody.Part.createFormData("key", key));
        return parts;
    }

}
