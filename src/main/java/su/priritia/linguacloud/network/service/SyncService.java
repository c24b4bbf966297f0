/*
 * Declares the sync endpoints for Retrofit; each takes the session token as a token header and
 * returns an rx Observable. Most post form-url-encoded fields that end with a key field.
 * saveQuery, saveLink and saveGame2 post a raw RequestBody instead, deleteNotification is a GET
 * with a query id, and syncEnd posts with no body and returns the raw response.
 */
package su.priritia.linguacloud.network.service;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

import su.priritia.linguacloud.model.SyncResponse;

public interface SyncService {
    /**
     * This path has no leading slash, so it resolves against the base URL's path, while every
     * other path here starts from the host root; the two differ when the base URL carries a path
     * segment. Retrofit throws if the field map holds a null key or value.
     */
    @FormUrlEncoded
    @POST("api/v1/sync/save_list")
    Observable<SyncResponse> saveList2(@Header("token") String token, @FieldMap Map<String, String> fields);

    /**
     * Hits the same save_list endpoint as saveList2 but with a fixed set of fields.
     */
    @FormUrlEncoded
    @POST("/api/v1/sync/save_list")
    Observable<SyncResponse> moveList(@Header("token") String token, @Field("id") int id, @Field("folder_id") int folder_id, @Field("key") String key);

    @FormUrlEncoded
    @POST("/api/v1/sync/remove_list")
    Observable<SyncResponse> removeList(@Header("token") String token, @Field("id") int id, @Field("key") String key);

    @FormUrlEncoded
    @POST("/api/v1/sync/save_folder")
    Observable<SyncResponse> saveFolder(@Header("token") String token, @Field("number") int number, @Field("name") String name, @Field("id") int id, @Field("folder_id") int folder_id, @Field("key") String key);

    @FormUrlEncoded
    @POST("/api/v1/sync/remove_folder")
    Observable<SyncResponse> removeFolder(@Header("token") String token, @Field("folder_id") int folder_id, @Field("key") String key);

    @FormUrlEncoded
    @POST("/api/v1/sync/update_word")
    Observable<SyncResponse> updateWord(@Header("token") String token, @Field("word_id") int word_id, @Field("key") String key);

    @FormUrlEncoded
    @POST("/api/v1/sync/save_word")
    Observable<SyncResponse> saveWord(@Header("token") String token, @Field("word_id") String word_id, @Field("key") String key);

    /**
     * The whole word batch goes as one form field named words, so the caller must serialize it
     * into that string first.
     */
    @FormUrlEncoded
    @POST("/api/v1/sync/save_words")
    Observable<SyncResponse> saveWords(@Header("token") String token, @Field("words") String words, @Field("key") String key);

    @FormUrlEncoded
    @POST("/api/v1/sync/remove_word")
    Observable<SyncResponse> removeWord(@Header("token") String token, @Field("id") int id, @Field("key") String key);

    @POST("/api/v1/sync/save_query")
    Observable<SyncResponse> saveQuery(@Header("token") String token, @Body RequestBody value);

    @FormUrlEncoded
    @POST("/api/v1/sync/remove_query")
    Observable<SyncResponse> removeQuery(@Header("token") String token, @Field("id") int id, @Field("key") String key);

    @POST("/api/v1/sync/save_link")
    Observable<SyncResponse> saveLink(@Header("token") String token, @Body RequestBody body);

    @FormUrlEncoded
    @POST("/api/v1/sync/remove_link")
    Observable<SyncResponse> removeLink(@Header("token") String token, @Field("id") int idLink, @Field("key") String key);

    @FormUrlEncoded
    @POST("/api/v1/sync/save_score")
    Observable<SyncResponse> saveWordScore(@Header("token") String token, @Field("list_id") int list_id, @Field("word_id") int word_id, @Field("score") int score, @Field("key") String key);

    /**
     * creation_date is a String here, while saveGame sends its creation_date as an int.
     */
    @FormUrlEncoded
    @POST("/api/v1/sync/save_dict")
    Observable<SyncResponse> saveDict(@Header("token") String token, @Field("word") String word, @Field("translate") String translate, @Field("score") int score, @Field("known") int known, @Field("creation_date") String creation_date, @Field("key") String key);

    @FormUrlEncoded
    @POST("/api/v1/sync/remove_dict")
    Observable<SyncResponse> removeDict(@Header("token") String token, @Field("word") String word, @Field("translate") String translate, @Field("key") String key);

    @FormUrlEncoded
    @POST("/api/v1/sync/save_game")
    Observable<SyncResponse> saveGame(@Header("token") String token, @Field("list_id") int list_id, @Field("game") String game, @Field("score") int score, @Field("spent_time") int spent_time, @Field("creation_date") int creation_date, @Field("key") String key);

    @POST("/api/v1/sync/save_game2")
    Observable<SyncResponse> saveGame2(@Header("token") String token, @Body RequestBody body);

    /**
     * The id is appended to the URL as a query parameter, since a GET carries no form body.
     */
    @GET("/api/v1/notifications/delete")
    Observable<SyncResponse> deleteNotification(@Header("token") String token, @Query("id")int id);

    /**
     * A POST with no parameters: Retrofit sends an empty body, and the response is left unparsed
     * as a ResponseBody.
     */
    @POST("/api/v1/sync/end")
    Observable<ResponseBody> syncEnd(@Header("token") String token);

}
