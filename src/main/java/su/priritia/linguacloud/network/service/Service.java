/*
 * Declares the server's REST API as a Retrofit interface. Each method maps to one endpoint path,
 * and Retrofit builds the HTTP request from the annotations when an implementation of the
 * interface is created. Every call returns an RxJava 1 Observable: the request is made when the
 * Observable is subscribed to, and the parsed body arrives as the emitted value. Calls made on
 * behalf of a signed-in user pass the session token as a header named by TOKEN. Most writes are
 * form-encoded POSTs whose field names come from the shared string constants, and many sync writes
 * also send a key string in the KEY field. Several endpoints are reached by more than one method,
 * with different parameters or response types.
 */
package su.priritia.linguacloud.network.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

import su.priritia.linguacloud.database.model.Folder;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.model.BestStudent;
import su.priritia.linguacloud.model.Bonuses;
import su.priritia.linguacloud.model.Champ;
import su.priritia.linguacloud.model.ChampRes;
import su.priritia.linguacloud.model.CheckSelfList;
import su.priritia.linguacloud.model.CheckSync;
import su.priritia.linguacloud.model.CurrentKey;
import su.priritia.linguacloud.model.GroupResults;
import su.priritia.linguacloud.model.GroupsLists;
import su.priritia.linguacloud.model.GroupsResponse;
import su.priritia.linguacloud.model.GroupsSearch;
import su.priritia.linguacloud.model.GroupsUsers;
import su.priritia.linguacloud.model.ListData;
import su.priritia.linguacloud.model.ListID;
import su.priritia.linguacloud.model.ListsAndFolders;
import su.priritia.linguacloud.model.ListsFilters;
import su.priritia.linguacloud.model.ListsRate;
import su.priritia.linguacloud.model.LoginResponse;
import su.priritia.linguacloud.model.MyDictSyncType;
import su.priritia.linguacloud.model.NotificationResponse;
import su.priritia.linguacloud.model.RegResponse;
import su.priritia.linguacloud.model.ResponseWithID;
import su.priritia.linguacloud.model.SearchResult;
import su.priritia.linguacloud.model.SearchResult2;
import su.priritia.linguacloud.model.SimpleStatusResponse;
import su.priritia.linguacloud.model.StudentGroupsResponse;
import su.priritia.linguacloud.model.SyncDict;
import su.priritia.linguacloud.model.SyncGames;
import su.priritia.linguacloud.model.SyncGames2;
import su.priritia.linguacloud.model.SyncLink;
import su.priritia.linguacloud.model.SyncQuery;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.model.SyncScores;
import su.priritia.linguacloud.model.SyncWord;
import su.priritia.linguacloud.model.TranslationByWord;
import su.priritia.linguacloud.model.UserCheck;
import su.priritia.linguacloud.model.UserParentEmail;
import su.priritia.linguacloud.model.UserProfile;
import su.priritia.linguacloud.model.UserShareLink;
import su.priritia.linguacloud.model.Vocabulary;
import su.priritia.linguacloud.model.WordScore;
import su.priritia.linguacloud.model.WordsByListID;
import su.priritia.linguacloud.model.ids.ListDataIDS;

/**
 * Constants in an interface are implicitly public static final, so annotations and callers share
 * one spelling of each wire name. Changing a constant's value changes the field, query or header
 * name the server receives in every method that uses it.
 */
public interface Service {

    String NAME = "name";
    String EMAIL = "email";
    String SOCIAL_NETWORK = "social_network";
    String SOCIAL_NETWORK_KEY = "socialNetworkKey";
    String PASSWORD = "password";
    String COUNTRY = "country";
    String CONFIRMED = "confirmed";
    String TOKEN = "token";
    String NEW_PASSWORD = "new_password";
    String NEW_PARENT_PASSWORD = "new_parent_password";
    String PARENT_PASSWORD = "parent_password";
    String PARENT_EMAIL = "parent_email";
    String SYNC_TYPE = "sync_type";
    String X_SYNC_END = "x-sync-end";
    String VERSION_CODE = "ver";
    String USER_ID = "user_id";
    String RATE = "rate";
    String PURPOSE_PERCENT = "purpose_percent";
    String PURPOSE_DATE = "purpose_date";
    String COMMENT = "comment";
    String GROUP_ID = "group_id";
    String USER_LIST_ID = "user_list_id";
    String RIGHTS_COUNT = "rights_count";
    String TIME = "time";
    String SCORE = "score";
    String CHAMP_ID = "champ_id";
    String FINISHED = "finished";
    String TERMS = "terms";
    String FILTERS = "filters";
    String WORDS_COUNT_X50 = "words-count-x50";
    String DICT_COUNT = "dict-count";
    String SPENT_TIME = "spent_time";
    String FOLDER_ID = "folder_id";
    String GAME_TYPE = "game_type";
    String LIST_ID = "list_id";
    String GAME = "game";
    String KNOWN = "known";
    String CREATION_DATE = "creation_date";
    String EXP_DATE = "exp_date";
    String TEXT = "text";
    String WORDS = "words";
    String WORDS_COUNT = "words_count";
    String KEY = "key";
    String MESSAGE = "message";
    String TRANSLATE = "translate";
    String FCM_TOKEN = "fcm_token";
    String ADULT = "adult";
    String IDS = "ids";
    String ID = "id";
    String QUERY = "query";
    String NUMBER = "number";
    String TITLE = "title";
    String TYPE = "type";
    String SOURCE = "source";
    String URL = "url";
    String UUID = "UUID";
    String WORD = "word";
    String WORD_ID = "word_id";
    /**
     * Query parameter name for the group search below, which produces a request such as
     * api/v1/groups/search?s=name.
     */
    String S = "s";


    /**
     * Unauthenticated, so there is no token header. The three values go as form fields, and
     * Retrofit leaves out any field whose value is null rather than sending it empty.
     */
    @POST("api/v1/user/register")
    @FormUrlEncoded
    Observable<RegResponse> register(
            @Field(NAME) String name,
            @Field(EMAIL) String email,
            @Field(PASSWORD) String password);

    /**
     * The social registrations differ only in path. The network's own access token travels in the
     * socialNetworkKey form field, not in the token header that signed-in calls use.
     */
    @POST("api/v1/user/register/facebook")
    @FormUrlEncoded
    Observable<RegResponse> regByFB(
            @Field(NAME) String name,
            @Field(EMAIL) String email,
            @Field(SOCIAL_NETWORK_KEY) String accessToken);

    @POST("api/v1/user/register/twitter")
    @FormUrlEncoded
    Observable<RegResponse> regByTW(
            @Field(NAME) String name,
            @Field(EMAIL) String email,
            @Field(SOCIAL_NETWORK_KEY) String token);

    @POST("api/v1/user/register/vk")
    @FormUrlEncoded
    Observable<RegResponse> regByVK(
            @Field(NAME) String name,
            @Field(EMAIL) String email,
            @Field(SOCIAL_NETWORK_KEY) String token);

    /**
     * No token header is sent because the caller has no session yet. The server's reply is parsed
     * into LoginResponse.
     */
    @POST("api/v1/user/login")
    @FormUrlEncoded
    Observable<LoginResponse> login(
            @Field(EMAIL) String email,
            @Field(PASSWORD) String password);

    /**
     * Like the social registrations, the social logins send the network credential in the
     * socialNetworkKey field, and only the path picks the network.
     */
    @POST("api/v1/user/login/facebook")
    @FormUrlEncoded
    Observable<LoginResponse> loginFB(
            @Field(EMAIL) String email,
            @Field(SOCIAL_NETWORK_KEY) String accessToken);

    @POST("api/v1/user/login/twitter")
    @FormUrlEncoded
    Observable<LoginResponse> loginTW(
            @Field(EMAIL) String email,
            @Field(SOCIAL_NETWORK_KEY) String token);

    @POST("api/v1/user/login/vk")
    @FormUrlEncoded
    Observable<LoginResponse> loginVK(
            @Field(EMAIL) String email,
            @Field(SOCIAL_NETWORK_KEY) String token);

    /**
     * Two overloads share this path. This one sends no list_id field at all, while the next one
     * adds it, so the caller picks the overload by whether a list is involved.
     */
    @POST("api/v1/user/feedback")
    @FormUrlEncoded
    Observable<SimpleStatusResponse> sendFeedback(
            @Header(TOKEN) String token,
            @Field(EMAIL) String email,
            @Field(MESSAGE) String message);

    /**
     * The int list id is form-encoded as its decimal text. For example, 42 is sent as list_id=42.
     */
    @POST("api/v1/user/feedback")
    @FormUrlEncoded
    Observable<SimpleStatusResponse> sendFeedback(
            @Header(TOKEN) String token,
            @Field(EMAIL) String email,
            @Field(MESSAGE) String message,
            @Field(LIST_ID) int list_id);

    /**
     * The int sync type goes out as its decimal text. The GET below reads the same setting from
     * the same path.
     */
    @POST("api/v1/user/mydict_default_sync_type")
    @FormUrlEncoded
    Observable<SimpleStatusResponse> setMyDictSyncType(
            @Header(TOKEN) String token,
            @Field(SYNC_TYPE) int mydictSyncType);

    @GET("api/v1/user/mydict_default_sync_type")
    Observable<MyDictSyncType> getMyDictSyncType(
            @Header(TOKEN) String token);

    @GET("api/v1/user/get_share_link")
    Observable<UserShareLink> getUserShareLink(
            @Header(TOKEN) String authToken);

    /**
     * The response body is parsed as a bare JSON array of integers rather than into a wrapper
     * model.
     */
    @GET("api/v1/user/get_share_link_visits")
    Observable<List<Integer>> getUserShareLinkVisits(
            @Header(TOKEN) String authToken);

    /**
     * Service.ID is the same constant as ID, so the link id is sent as the form field "id".
     */
    @POST("api/v1/user/install_from_share_link")
    @FormUrlEncoded
    Observable<SimpleStatusResponse> installFromShareLink(
            @Header(TOKEN) String authToken,
            @Field(Service.ID) int linkId);

    @POST("api/v1/user/addfcm")
    @FormUrlEncoded
    Observable<SyncResponse> addFcmToken(
            @Header(TOKEN) String authToken,
            @Field(FCM_TOKEN) String token);

    @POST("api/v1/user/recovery_parent")
    Observable<SimpleStatusResponse> recoverParentPassword(
            @Header(TOKEN) String authToken);

    @POST("api/v1/user/update_parent_email")
    @FormUrlEncoded
    Observable<SimpleStatusResponse> updateParentEmail(
            @Header(TOKEN) String authToken,
            @Field(PARENT_PASSWORD) String oldParentPassword,
            @Field(PARENT_EMAIL) String parentEmail);

    /**
     * The new parent password comes first and the current one second. Both are sent as form
     * fields, so swapping the arguments sends them under each other's names.
     */
    @POST("api/v1/user/update_parent_password")
    @FormUrlEncoded
    Observable<SimpleStatusResponse> updateParentPassword(
            @Header(TOKEN) String authToken,
            @Field(NEW_PARENT_PASSWORD) String newParentPassword,
            @Field(PARENT_PASSWORD) String oldParentPassword);

    @POST("api/v1/user/check_parent_password")
    @FormUrlEncoded
    Observable<SimpleStatusResponse> isParentPasswordCorrect(
            @Header(TOKEN) String authToken,
            @Field(PARENT_PASSWORD) String parentPassword);

    @GET("api/v1/user/check_parent")
    Observable<SimpleStatusResponse> isParentPasswordProtected(
            @Header(TOKEN) String token);

    /**
     * Here the parent password is an int, formatted with its decimal text, so 4821 is sent as
     * parent_password=4821.
     */
    @POST("api/v1/user/remove_parent")
    @FormUrlEncoded
    Observable<SimpleStatusResponse> removeParentPassword(
            @Header(TOKEN) String authToken,
            @Field(PARENT_PASSWORD) int parentPassword);

    /**
     * Sets the parent password and the parent email in one request. The password is again an int
     * sent as decimal text.
     */
    @POST("api/v1/user/set_parent")
    @FormUrlEncoded
    Observable<SimpleStatusResponse> setParentPassword(
            @Header(TOKEN) String authToken,
            @Field(PARENT_PASSWORD) int parentPassword,
            @Field(PARENT_EMAIL) String parentEmail);

    @GET("api/v1/user/get_parent_email")
    Observable<UserParentEmail> getUserParentEmail(
            @Header(TOKEN) String token);

    @GET("api/v1/lists/get_id")
    Observable<ListID> getListID(
            @Header(TOKEN) String authToken,
            @Query(LIST_ID) int listId);

    /**
     * Both ints become query parameters on the GET, for example ?group_id=3&list_id=7.
     */
    @GET("api/v1/champs/get")
    Observable<List<Champ>> getChamps(
            @Header(TOKEN) String authToken,
            @Query(Service.GROUP_ID) int groupId,
            @Query(LIST_ID) int listId);

    /**
     * All seven values are separate form fields. The words are sent as a single string field, and
     * words_count is passed in by the caller rather than derived from that string by this call.
     */
    @POST("api/v1/champs/create")
    @FormUrlEncoded
    Observable<ResponseWithID> createChamp(
            @Header(TOKEN) String authToken,
            @Field(GAME_TYPE) int gameType,
            @Field(EXP_DATE) int end,
            @Field(TEXT) String text,
            @Field(GROUP_ID) int groupId,
            @Field(LIST_ID) int listId,
            @Field(WORDS) String words,
            @Field(WORDS_COUNT) int wordsCount);

    /**
     * Only the expiry and the text are sent, keyed by champ_id. The game type, group, list and
     * words set at creation are not part of this request.
     */
    @POST("api/v1/champs/edit")
    @FormUrlEncoded
    Observable<SyncResponse> editChamp(
            @Header(TOKEN) String authToken,
            @Field(CHAMP_ID) int champId,
            @Field(EXP_DATE) int end,
            @Field(TEXT) String text);

    /**
     * The champ id is a String here. Form encoding sends text either way, so "12" and the int 12
     * produce the same field.
     */
    @POST("api/v1/champs/remove")
    @FormUrlEncoded
    Observable<SyncResponse> removeChamp(
            @Header(TOKEN) String authToken,
            @Field(CHAMP_ID) String champId);

    @GET("api/v1/champs/get_results")
    Observable<List<ChampRes>> getChampsResults(
            @Header(TOKEN) String authToken,
            @Query(CHAMP_ID) int champId);

    /**
     * The four best-student and best-teacher calls share the BestStudent response type. The list
     * variants add list_id next to group_id.
     */
    @GET("api/v1/champs/get_group_best_student")
    Observable<BestStudent> getChampsGroupBestStudent(
            @Header(TOKEN) String authToken,
            @Query(GROUP_ID) int groupId);

    @GET("api/v1/champs/get_group_best_teacher")
    Observable<BestStudent> getChampsGroupBestTeacher(
            @Header(TOKEN) String authToken,
            @Query(GROUP_ID) int groupId);

    @GET("api/v1/champs/get_list_best_student")
    Observable<BestStudent> getChampsListBestStudent(
            @Header(TOKEN) String authToken,
            @Query(GROUP_ID) int groupId,
            @Query(LIST_ID) int listId);

    @GET("api/v1/champs/get_list_best_teacher")
    Observable<BestStudent> getChampsListBestTeacher(
            @Header(TOKEN) String authToken,
            @Query(GROUP_ID) int groupId,
            @Query(LIST_ID) int listId);

    @GET("api/v1/lists/filters")
    Observable<List<ListsFilters>> getFilters(
            @Header(TOKEN) String authToken);

    @POST("api/v1/lists/add_filter")
    @FormUrlEncoded
    Observable<SimpleStatusResponse> addFilter(
            @Header(TOKEN) String authToken,
            @Field(TITLE) String title);

    /**
     * Sends one result row per call. The finished flag is an int field rather than a boolean.
     */
    @POST("api/v1/champs/add_result")
    @FormUrlEncoded
    Observable<SyncResponse> addChampsResult(
            @Header(TOKEN) String authToken,
            @Field(CHAMP_ID) int champId,
            @Field(USER_ID) int userId,
            @Field(RIGHTS_COUNT) int rightsCount,
            @Field(TIME) int time,
            @Field(SCORE) int score,
            @Field(FINISHED) int finished);

    @GET("api/v1/sync/get_links")
    Observable<List<SyncLink>> getSyncLinks(
            @Header(TOKEN) String authToken);

    @GET("api/v1/sync/get_queries")
    Observable<List<SyncQuery>> getSyncQueries(
            @Header(TOKEN) String authToken);

    /**
     * Unlike getWords, which is a GET on the same path, this call POSTs the key as a form field
     * and parses the reply into SyncWord items.
     */
    @POST("api/v1/sync/get_words")
    @FormUrlEncoded
    Observable<List<SyncWord>> getSyncWords(
            @Header(TOKEN) String authToken,
            @Field(KEY) String key);

    @GET("api/v1/sync/get_lists")
    Observable<List<WordList>> getLists(
            @Header(TOKEN) String authToken);

    /**
     * Same path as getLists. The key is appended as ?key=..., and Retrofit drops a null query
     * value, so a null key makes this request the same as getLists.
     */
    @GET("api/v1/sync/get_lists")
    Observable<List<WordList>> getListsWithKey(
            @Header(TOKEN) String authToken,
            @Query(KEY) String key);

    /**
     * The model type is written with its full name because the simple name Query is already taken
     * by the imported retrofit2.http.Query annotation.
     */
    @GET("api/v1/sync/get_queries")
    Observable<List<su.priritia.linguacloud.database.model.Query>> getQueries(
            @Header(TOKEN) String authToken);

    @GET("api/v1/sync/get_words")
    Observable<List<Word>> getWords(
            @Header(TOKEN) String authToken);

    @POST("api/v1/vocabulary/word/by_query")
    @FormUrlEncoded
    Observable<List<Vocabulary>> getWordsByQuery(
            @Header(TOKEN) String authToken,
            @Field(QUERY) String query);

    /**
     * Same path as getSyncScores, but the reply is parsed into WordScore instead of SyncScores.
     * Which method is called decides the Java shape of the same response.
     */
    @GET("api/v1/sync/get_scores")
    Observable<List<WordScore>> getScores(
            @Header(TOKEN) String authToken);

    @GET("api/v1/sync/get_dict")
    Observable<List<SyncDict>> getSyncDict(
            @Header(TOKEN) String authToken);

    @GET("api/v1/sync/check")
    Observable<CheckSync> getSyncCheck(
            @Header(TOKEN) String authToken);

    @GET("api/v1/sync/get_folders")
    Observable<List<Folder>> getFolders(
            @Header(TOKEN) String authToken);

    @GET("api/v1/sync/get_current_key")
    Observable<CurrentKey> getCurrentKey(
            @Header(TOKEN) String authToken);

    /**
     * The word id is a String here but an int in updateWord. Both are sent as text form fields
     * next to the key.
     */
    @POST("api/v1/sync/save_word")
    @FormUrlEncoded
    Observable<SyncResponse> saveWord(
            @Header(TOKEN) String authToken,
            @Field(WORD_ID) String wordId,
            @Field(KEY) String key);

    @POST("api/v1/sync/update_word")
    @FormUrlEncoded
    Observable<SyncResponse> updateWord(
            @Header(TOKEN) String authToken,
            @Field(WORD_ID) int word_id,
            @Field(KEY) String key);

    /**
     * The word is named by the generic "id" field, not by word_id as in saveWord and updateWord.
     */
    @POST("api/v1/sync/remove_word")
    @FormUrlEncoded
    Observable<SyncResponse> removeWord(
            @Header(TOKEN) String authToken,
            @Field(Service.ID) int id,
            @Field(KEY) String curKey);

    /**
     * The whole batch travels as one string field named "words", plus the key.
     */
    @POST("api/v1/sync/save_words")
    @FormUrlEncoded
    Observable<SyncResponse> saveWords(
            @Header(TOKEN) String authToken,
            @Field(WORDS) String words,
            @Field(KEY) String key);

    @POST("api/v1/sync/save_score")
    @FormUrlEncoded
    Observable<SyncResponse> saveWordScore(
            @Header(TOKEN) String authToken,
            @Field(LIST_ID) int listId,
            @Field(WORD_ID) int wordId,
            @Field(SCORE) int score,
            @Field(KEY) String key);

    /**
     * The parameter named scope fills the "score" field. The creation date is a String here, while
     * saveGame sends an int in the same field name.
     */
    @POST("api/v1/sync/save_dict")
    @FormUrlEncoded
    Observable<SyncResponse> saveDict(
            @Header(TOKEN) String authToken,
            @Field(WORD) String word,
            @Field(TRANSLATE) String translate,
            @Field(SCORE) int scope,
            @Field(KNOWN) int known,
            @Field(CREATION_DATE) String sdt,
            @Field(KEY) String curKey);

    @POST("api/v1/sync/remove_dict")
    @FormUrlEncoded
    Observable<SyncResponse> removeDict(
            @Header(TOKEN) String authToken,
            @Field(WORD) String word,
            @Field(Service.TRANSLATE) String translate,
            @Field(KEY) String curKey);

    /**
     * Sends both "id" and "folder_id" along with the display number and name, so the request
     * carries two distinct identifiers.
     */
    @POST("api/v1/sync/save_folder")
    @FormUrlEncoded
    Observable<SyncResponse> saveFolder(
            @Header(TOKEN) String authToken,
            @Field(Service.NUMBER) int number,
            @Field(Service.NAME) String name,
            @Field(Service.ID) int id,
            @Field(FOLDER_ID) int folderId,
            @Field(KEY) String curKey);

    @POST("api/v1/sync/remove_folder")
    @FormUrlEncoded
    Observable<SyncResponse> removeFolder(
            @Header(TOKEN) String authToken,
            @Field(FOLDER_ID) int folder_id,
            @Field(KEY) String curKey);

    /**
     * Posts to the same save_list path as saveList2 but sends only id, folder_id and key.
     */
    @POST("api/v1/sync/save_list")
    @FormUrlEncoded
    Observable<SyncResponse> moveList(
            @Header(TOKEN) String authToken,
            @Field(Service.ID) int list_id,
            @Field(FOLDER_ID) int folderId,
            @Field(KEY) String key);

    @POST("api/v1/sync/remove_list")
    @FormUrlEncoded
    Observable<SyncResponse> removeList(
            @Header(TOKEN) String authToken,
            @Field(Service.ID) int id,
            @Field(KEY) String curKey);

    /**
     * Each map entry becomes one form field. Retrofit throws IllegalArgumentException if a key or
     * value is null, so every entry must be filled before the call.
     */
    @FormUrlEncoded
    @POST("api/v1/sync/save_list")
    Observable<SyncResponse> saveList2(@Header(TOKEN) String authToken,
                                       @FieldMap HashMap<String, String> list);

    @POST("api/v1/sync/save_query")
    Observable<SyncResponse> saveQuery(
            @Header(TOKEN) String authToken,
            @Body RequestBody body);

    /**
     * The form-encoded alternative to saveQuery: the map's entries become fields, and null keys or
     * values make Retrofit throw.
     */
    @FormUrlEncoded
    @POST("api/v1/sync/save_query")
    Observable<SyncResponse> saveQuery2(
            @Header(TOKEN) String authToken,
            @FieldMap Map<String, String> query);

    @POST("api/v1/sync/remove_query")
    @FormUrlEncoded
    Observable<SyncResponse> removeQuery(
            @Header(TOKEN) String authToken,
            @Field(Service.ID) int id,
            @Field(KEY) String curKey);

    /**
     * Raw-body variant for links. As with saveQuery, the caller supplies both the bytes and the
     * media type.
     */
    @POST("api/v1/sync/save_link")
    Observable<SyncResponse> saveLink(
            @Header(TOKEN) String authToken,
            @Body RequestBody body);

    /**
     * Form-map variant for links, with the same rule against null keys and values.
     */
    @FormUrlEncoded
    @POST("api/v1/sync/save_link")
    Observable<SyncResponse> saveLink2(@Header(TOKEN) String authToken,
                                       @FieldMap Map<String, String> link);

    @POST("api/v1/sync/remove_link")
    @FormUrlEncoded
    Observable<SyncResponse> removeLink(
            @Header(TOKEN) String authToken,
            @Field(Service.ID) int id,
            @Field(KEY) String curKey);

    /**
     * All values are form fields, with the creation date sent as an int. The spent-time parameter
     * sTime is sent as spent_time.
     */
    @POST("api/v1/sync/save_game")
    @FormUrlEncoded
    Observable<SyncResponse> saveGame(
            @Header(TOKEN) String authToken,
            @Field(LIST_ID) int listId,
            @Field(GAME) String game,
            @Field(SCORE) int score,
            @Field(SPENT_TIME) int sTime,
            @Field(CREATION_DATE) int date,
            @Field(KEY) String curKey);

    /**
     * Sends only the key.
     */
    @POST("api/v1/sync/set")
    @FormUrlEncoded
    Observable<SyncResponse> setSync(
            @Header(TOKEN) String authToken,
            @Field(KEY) String curKey);

    /**
     * Same path as setRate: this GET reads with list_id as a query parameter, and the POST writes
     * with form fields.
     */
    @GET("api/v1/lists/rate")
    Observable<ListsRate> getRate(
            @Header(TOKEN) String authToken,
            @Query(LIST_ID) int listId);

    @POST("api/v1/lists/rate")
    @FormUrlEncoded
    Observable<SimpleStatusResponse> setRate(
            @Header(TOKEN) String authToken,
            @Field(LIST_ID) int list_id,
            @Field(RATE) int rate);

    @GET("api/v1/sync/get_games")
    Observable<List<SyncGames>> getSyncGames(
            @Header(TOKEN) String authToken);

    /**
     * Separate path from get_games, and its reply is parsed into SyncGames2 rather than SyncGames.
     */
    @GET("api/v1/sync/get_games2")
    Observable<List<SyncGames2>> getSyncGames2(
            @Header(TOKEN) String authToken);

    @GET("api/v1/sync/get_scores")
    Observable<List<SyncScores>> getSyncScores(
            @Header(TOKEN) String authToken);

    @GET("api/v1/lists/is_self")
    Observable<CheckSelfList> isSelfList(
            @Header(TOKEN) String authToken);

    @GET("api/v1/user/profile")
    Observable<UserProfile> getUserProfile(
            @Header(TOKEN) String authToken);

    @POST("api/v1/lists/remove_list")
    @FormUrlEncoded
    Observable<SimpleStatusResponse> removeSelfList(
            @Header(TOKEN) String authToken,
            @Field(LIST_ID) int listId);

    /**
     * The bonus type is sent in the "social_network" form field.
     */
    @POST("api/v1/user/set_bonus")
    @FormUrlEncoded
    Observable<SimpleStatusResponse> setBonuses(
            @Header(TOKEN) String authToken,
            @Field(SOCIAL_NETWORK) String bonusType);

    @POST("api/v1/user/profile/password")
    @FormUrlEncoded
    Observable<SimpleStatusResponse> updatePassword(
            @Header(TOKEN) String authToken,
            @Field(PASSWORD) String password,
            @Field(NEW_PASSWORD) String newPassword);

    @GET("api/v1/user/logout")
    Observable<SimpleStatusResponse> logout(
            @Header(TOKEN) String authToken);

    @Multipart
    @POST("api/v1/user/profile/photo")
    Observable<SyncResponse> updateProfilePhoto(
            @Header(TOKEN) String authToken,
            @Part List<MultipartBody.Part> file);

    @FormUrlEncoded
    @POST("api/v1/user/profile/update")
    Observable<SimpleStatusResponse> updateProfile(
            @Header(TOKEN) String authToken,
            @Field(NAME) String username,
            @Field(EMAIL) String email);

    /**
     * Sends no token, so it can run before the user signs in.
     */
    @FormUrlEncoded
    @POST("api/v1/user/is_name_exists")
    Observable<SimpleStatusResponse> isUsernameExists(
            @Field(NAME) String username);

    /**
     * Raw-body save for games, sent without form encoding, as with saveQuery.
     */
    @POST("api/v1/sync/save_game2")
    Observable<SyncResponse> saveGame2(
            @Header(TOKEN) String authToken,
            @Body RequestBody body);

    /**
     * Retrofit URL-encodes the query value, so a name containing a space is sent with the space
     * percent-encoded.
     */
    @GET("api/v1/groups/search")
    Observable<GroupsSearch> getGroupsSearch(
            @Header(TOKEN) String authToken,
            @Query(S) String name);

    /**
     * The int passed as oldNew is sent as the "confirmed" query parameter.
     */
    @GET("api/v1/groups/users")
    Observable<GroupsUsers> getGroupsUsers(
            @Header(TOKEN) String authToken,
            @Query(GROUP_ID) int groupId,
            @Query(CONFIRMED) int oldNew);

    /**
     * Confirms one user's request, while confirmAllJoinRequest takes only the group id. The refuse
     * calls below follow the same pairing.
     */
    @POST("api/v1/groups/join_confirm")
    @FormUrlEncoded
    Observable<SyncResponse> confirmJoinRequest(
            @Header(TOKEN) String authToken,
            @Field(GROUP_ID) int groupId,
            @Field(USER_ID) int userId);

    @POST("api/v1/groups/join_confirm_all")
    @FormUrlEncoded
    Observable<SyncResponse> confirmAllJoinRequest(
            @Header(TOKEN) String authToken,
            @Field(GROUP_ID) int groupId);

    @POST("api/v1/groups/join_refuse")
    @FormUrlEncoded
    Observable<SyncResponse> refuseJoinRequest(
            @Header(TOKEN) String authToken,
            @Field(GROUP_ID) int groupId,
            @Field(USER_ID) int userId);

    @POST("api/v1/groups/join_refuse_all")
    @FormUrlEncoded
    Observable<SyncResponse> refuseAllJoinRequest(
            @Header(TOKEN) String authToken,
            @Field(GROUP_ID) int groupId);

    @POST("api/v1/groups/join_request")
    @FormUrlEncoded
    Observable<SyncResponse> sendGroupRequest(
            @Header(TOKEN) String authToken,
            @Field(GROUP_ID) int groupId);

    /**
     * The student and teacher group lists use different paths but parse into the same
     * StudentGroupsResponse type.
     */
    @GET("api/v1/groups/get_student")
    Observable<StudentGroupsResponse> getStudentGroups(
            @Header(TOKEN) String authToken);

    @GET("api/v1/groups/get_teacher")
    Observable<StudentGroupsResponse> getTeacherGroups(
            @Header(TOKEN) String authToken);

    @GET("api/v1/groups/get")
    Observable<GroupsResponse> getGroup(
            @Header(TOKEN) String authToken,
            @Query(GROUP_ID) int groupId);

    @GET("api/v1/groups/get_lists")
    Observable<GroupsLists> getGroupsLists(
            @Header(TOKEN) String authToken,
            @Query(GROUP_ID) int groupId);

    @GET("api/v1/groups/get_results_users")
    Observable<GroupResults> getGroupUsersResult(
            @Header(TOKEN) String authToken,
            @Query(GROUP_ID) int groupId);

    /**
     * Unlike getGroupUsersResult, which sends group_id, this call is keyed by list_id.
     */
    @GET("api/v1/groups/get_results")
    Observable<GroupResults> getGroupResults(
            @Header(TOKEN) String authToken,
            @Query(LIST_ID) int listId);

    /**
     * Sends no parameters beyond the token header.
     */
    @GET("api/v1/groups/get_list_results")
    Observable<BestStudent> getGroupListResults(
            @Header(TOKEN) String authToken);

    @GET("api/v1/groups/get_common_results")
    Observable<BestStudent> getGroupsCommonResults(
            @Header(TOKEN) String authToken);

    @POST("api/v1/groups/edit")
    @FormUrlEncoded
    Observable<SyncResponse> editGroup(
            @Header(TOKEN) String authToken,
            @Field(GROUP_ID) int groupId,
            @Field(NAME) String groupName);

    /**
     * Returns ResponseWithID, while editGroup and the other group writes return SyncResponse.
     */
    @POST("api/v1/groups/create")
    @FormUrlEncoded
    Observable<ResponseWithID> createGroup(
            @Header(TOKEN) String authToken,
            @Field(NAME) String name);

    @POST("api/v1/groups/remove")
    @FormUrlEncoded
    Observable<SyncResponse> removeGroup(
            @Header(TOKEN) String authToken,
            @Field(GROUP_ID) int groupId);

    @POST("api/v1/groups/leave")
    @FormUrlEncoded
    Observable<SyncResponse> leaveGroup(
            @Header(TOKEN) String authToken,
            @Field(GROUP_ID) int groupId);

    /**
     * Multipart upload shaped like updateProfilePhoto, but posted to the api/v1/group/upload_image
     * path.
     */
    @POST("api/v1/group/upload_image")
    @Multipart
    Observable<SyncResponse> updateGroupPhoto(
            @Header(TOKEN) String authToken,
            @Part List<MultipartBody.Part> file);

    @POST("api/v1/groups/remove_user")
    @FormUrlEncoded
    Observable<SyncResponse> removeUserFromGroup(
            @Header(TOKEN) String authToken,
            @Field(GROUP_ID) int groupId,
            @Field(USER_ID) int userId);

    /**
     * The list id goes in the user_list_id field. The target percent and date are sent as decimal
     * text.
     */
    @POST("api/v1/groups/add_list")
    @FormUrlEncoded
    Observable<SyncResponse> addListToGroup(
            @Header(TOKEN) String authToken,
            @Field(GROUP_ID) int groupId,
            @Field(USER_LIST_ID) int listId,
            @Field(COMMENT) String comment,
            @Field(PURPOSE_PERCENT) int perc,
            @Field(PURPOSE_DATE) int date);

    /**
     * Sends the same fields as addListToGroup to a different path.
     */
    @POST("api/v1/groups/edit_list")
    @FormUrlEncoded
    Observable<SyncResponse> editGroupList(
           @Header(TOKEN) String authToken,
           @Field(GROUP_ID) int groupId,
           @Field(USER_LIST_ID) int listId,
           @Field(COMMENT) String comment,
           @Field(PURPOSE_PERCENT) int perc,
           @Field(PURPOSE_DATE) int date);

    @POST("api/v1/groups/remove_list")
    @FormUrlEncoded
    Observable<SyncResponse> removeGroupList(
           @Header(TOKEN) String authToken,
           @Field(GROUP_ID) int groupId,
           @Field(USER_LIST_ID) int userListId);

    /**
     * The leading slash resolves the path against the host root and ignores any path in the base
     * URL. encoded = true keeps the caller's slashes instead of escaping them, so
     * "api/v1/sync/save_word" posts to /api/v1/sync/save_word with the given body.
     */
    @POST("/{path}")
    Observable<SyncResponse> postOffline(
            @Path(value = "path", encoded = true) String url,
            @Header(TOKEN) String authToken,
            @Body RequestBody body);

    /**
     * Overload of getLinks that adds list_id as a query parameter. Java selects the overload by
     * argument count.
     */
    @GET("api/v1/sync/get_links")
    Observable<List<Link>> getLinks(
            @Header(TOKEN) String authToken,
            @Query(LIST_ID) int listId);

    /**
     * List-scoped variant of getQueries on the same sync path.
     */
    @GET("api/v1/sync/get_queries")
    Observable<List<su.priritia.linguacloud.database.model.Query>> getQueries(
            @Header(TOKEN) String authToken,
            @Query(LIST_ID) int listId);

    @GET("api/v1/sync/get_words")
    Observable<List<Word>> getWords(
            @Header(TOKEN) String authToken,
            @Query(LIST_ID) int listId);

    @GET("api/v1/sync/get_links")
    Observable<List<Link>> getLinks(
            @Header(TOKEN) String authToken);

    @GET("api/v1/user/get_bonuses")
    Observable<List<Bonuses>> getBonuses(
            @Header(TOKEN) String authToken);

    /**
     * All ids travel in one "ids" query string, so the caller formats the list before calling.
     */
    @GET("api/v1/sync/get_lists_ids")
    Observable<List<ListDataIDS>> getListsIds(
            @Header(TOKEN) String authToken,
            @Query(IDS) String ids);

    /**
     * The parameter named country fills the "type" field and the one named from fills the
     * "country" field. The search text goes in "terms".
     */
    @FormUrlEncoded
    @POST("api/v1/search")
    Observable<List<SearchResult>> search(
            @Header(TOKEN) String authToken,
            @Field(TERMS) String search_text,
            @Field(SOURCE) String source,
            @Field(TYPE) String country,
            @Field(COUNTRY) String from);

    /**
     * The reply is declared as Object, so callers get whatever the converter builds, without a
     * typed model.
     */
    @FormUrlEncoded
    @POST("api/v1/search/by_url")
    Observable<Object> searchByUrl(
            @Header(TOKEN) String authToken,
            @Field(URL) String url,
            @Field(SOURCE) String source,
            @Field(TYPE) String country,
            @Field(COUNTRY) String from);

    @FormUrlEncoded
    @POST("api/v1/vocabulary/word/translations")
    Observable<List<TranslationByWord>> getTranslationsByWord(
            @Header(TOKEN) String authToken,
            @Field(WORD) String word);

    /**
     * The boolean is formatted as "true" or "false" in the adult field.
     */
    @POST("api/v1/lists/upload")
    @FormUrlEncoded
    Observable<ResponseWithID> uploadList(
            @Header(TOKEN) String authToken,
            @Field(LIST_ID) int listId,
            @Field(ADULT) boolean adult,
            @Field(FILTERS) String filters);

    @GET("api/v1/user/check")
    Observable<UserCheck> userCheck(
            @Header(TOKEN) String authToken);

    @FormUrlEncoded
    @POST("api/v1/lists/search")
    Observable<ListsAndFolders> searchListsAndFolders(
            @Header(TOKEN) String authToken,
            @Field(FILTERS) int[] filters,
            @Field(TERMS) String terms);

    /**
     * Same path as searchListsAndFolders, but without filters and parsed into SearchResult2. It
     * overloads search by parameter count.
     */
    @FormUrlEncoded
    @POST("api/v1/lists/search")
    Observable<SearchResult2> search(
            @Header(TOKEN) String authToken,
            @Field(TERMS) String terms);

    /**
     * The int is sent as exp_date.
     */
    @POST("api/v1/user/set_exp_date")
    @FormUrlEncoded
    Observable<Object> setUserExpDate(
            @Header(TOKEN) String authToken,
            @Field(EXP_DATE) int add_20_days);

    /**
     * Sends no token. It shares the api/v1/lists path with searchListsAndFoldersMain, which sends
     * only the token and no id.
     */
    @GET("api/v1/lists")
    Observable<ListsAndFolders> getFolderData(
            @Query(ID) int id);

    @GET("api/v1/lists")
    Observable<ListsAndFolders> searchListsAndFoldersMain(
            @Header(TOKEN) String authToken);

    @GET("api/v1/lists/by_filters")
    Observable<Object> getListsByFilter(
            @Header(TOKEN) String authToken);

    /**
     * Fetches a list by id with no token header.
     */
    @GET("api/v1/lists/list")
    Observable<ListData> getListData(
            @Query(ID) int listId);

    @GET("api/v1/lists/links")
    Observable<List<Link>> getListsLinks(
            @Header(TOKEN) String authToken,
            @Query(LIST_ID) int listId);

    @GET("api/v1/lists/words")
    Observable<List<WordsByListID>> getWordsByList(
            @Header(TOKEN) String authToken,
            @Query(LIST_ID) int listId);

    @GET("api/v1/lists/queries")
    Observable<List<su.priritia.linguacloud.database.model.Query>> getListsQueries(
            @Header(TOKEN) String authToken,
            @Query(LIST_ID) int listId);

    @GET("api/v1/notifications/get")
    Observable<NotificationResponse> getNotifications(
            @Header(TOKEN) String authToken);

    /**
     * Deletion is requested with a GET, and the id goes in the query string as ?id=....
     */
    @GET("api/v1/notifications/delete")
    Observable<SyncResponse> deleteNotification(
            @Header(TOKEN) String authToken,
            @Query(ID) int notificationId);

}
