/*
 * Forwards every sync endpoint call through one Retrofit proxy built once when the class loads,
 * and adds helpers that fill in the session token and pick threads. A request goes from a Request
 * helper to the matching SyncApi method, then to the proxy, then through the OkHttp interceptors
 * to the server. The reply comes back as an rx Observable that the caller subscribes to.
 * OfflineSubscriber gives callers one shared error path: an OfflineException's request goes to
 * OfflineQueueManager, and any other error is logged. The singleton holds only the proxy, so the
 * helpers share no other state and need no call order.
 */
package su.priritia.linguacloud.network;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.Header;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.database.model.Folder;
import su.priritia.linguacloud.database.model.MyDictionary;
import su.priritia.linguacloud.helper.OfflineQueueManager;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.network.service.SyncService;

/**
 * Implements SyncService only to pass calls on. Retrofit reads the HTTP annotations from the
 * SyncService interface, so the annotations repeated on these overrides have no effect.
 */
public class SyncApi implements SyncService {
    /**
     * Log tag used by OfflineSubscriber.onError; Class.toString() yields the text "class "
     * followed by the qualified name of Api.
     */
    private static final String TAG = Api.class.toString();
    /**
     * The Retrofit-generated implementation that every override hands its arguments to; it is set
     * once in the constructor and never reassigned.
     */
    private SyncService service;

    /**
     * Created eagerly in the static initializer, so the JVM's class-initialization rules give
     * exactly one instance without locking; any exception thrown while building the client
     * surfaces when the class is first used.
     */
    private static final SyncApi instance = new SyncApi();

    public static SyncApi getInstance() {
        return instance;
    }

    private SyncApi() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Level NONE makes the interceptor pass requests through without logging; raising the
        // level would also log the token header on every sync call.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Application interceptors run in the order added, so the logging interceptor sees each
        // request before OfflineInterceptor. Connect and read timeouts are 180 seconds each, and
        // the write timeout keeps the OkHttp default.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .addInterceptor(new OfflineInterceptor())
                .connectTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .build();

        // The base URL is read once here, so a later change to Consts.Network has no effect on
        // this singleton. RxJavaCallAdapterFactory.create() runs each HTTP call on the thread that
        // subscribes, which is why every Request helper adds subscribeOn(Schedulers.io()).
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Consts.Network.getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        this.service = retrofit.create(SyncService.class);
    }

    @Override
    public Observable<SyncResponse> saveList2(@Header("token") String token, @FieldMap Map<String, String> fields) {
        return service.saveList2(token, fields);
    }

    /**
     * Posts to the same save_list path as saveList2, but with only id, folder_id and key as
     * fields.
     */
    @Override
    public Observable<SyncResponse> moveList(@Header("token") String token, @Field("id") int id, @Field("folder_id") int folder_id, @Field("key") String key) {
        return service.moveList(token, id, folder_id, key);
    }

    @Override
    public Observable<SyncResponse> removeList(@Header("token") String token, @Field("id") int id, @Field("key") String key) {
        return service.removeList(token, id, key);
    }

    @Override
    public Observable<SyncResponse> saveFolder(@Header("token") String token, @Field("number") int number, @Field("name") String name, @Field("id") int id, @Field("folder_id") int folder_id, @Field("key") String key) {
        return service.saveFolder(token, number, name, id, folder_id, key);
    }

    @Override
    public Observable<SyncResponse> removeFolder(@Header("token") String token, @Field("folder_id") int folder_id, @Field("key") String key) {
        return service.removeFolder(token, folder_id, key);
    }

    @Override
    public Observable<SyncResponse> updateWord(@Header("token") String token, @Field("word_id") int word_id, @Field("key") String key) {
        return service.updateWord(token, word_id, key);
    }

    /**
     * Unlike updateWord, the word_id here is a String, so it is sent exactly as given.
     */
    @Override
    public Observable<SyncResponse> saveWord(@Header("token") String token, @Field("word_id") String word_id, @Field("key") String key) {
        return service.saveWord(token, word_id, key);
    }

    @Override
    public Observable<SyncResponse> saveWords(@Header("token") String token, @Field("words") String words, @Field("key") String key) {
        return service.saveWords(token, words, key);
    }

    @Override
    public Observable<SyncResponse> removeWord(@Header("token") String token, @Field("id") int id, @Field("key") String key) {
        return service.removeWord(token, id, key);
    }

    /**
     * The body is sent as-is, so the caller's RequestBody sets the content type.
     */
    @Override
    public Observable<SyncResponse> saveQuery(@Header("token") String token, @Body RequestBody value) {
        return service.saveQuery(token, value);
    }

    @Override
    public Observable<SyncResponse> removeQuery(@Header("token") String token, @Field("id") int id, @Field("key") String key) {
        return service.removeQuery(token, id, key);
    }

    @Override
    public Observable<SyncResponse> saveLink(@Header("token") String token, @Body RequestBody body) {
        return service.saveLink(token, body);
    }

    @Override
    public Observable<SyncResponse> removeLink(@Header("token") String token, @Field("id") int idLink, @Field("key") String key) {
        return service.removeLink(token, idLink, key);
    }

    @Override
    public Observable<SyncResponse> saveWordScore(@Header("token") String token, @Field("list_id") int list_id, @Field("word_id") int word_id, @Field("score") int score, @Field("key") String key) {
        return service.saveWordScore(token, list_id, word_id, score, key);
    }

    @Override
    public Observable<SyncResponse> saveDict(@Header("token") String token, @Field("word") String word, @Field("translate") String translate, @Field("score") int score, @Field("known") int known, @Field("creation_date") String creation_date, @Field("key") String key) {
        return service.saveDict(token, word, translate, score, known, creation_date, key);
    }

    @Override
    public Observable<SyncResponse> removeDict(@Header("token") String token, @Field("word") String word, @Field("translate") String translate, @Field("key") String key) {
        return service.removeDict(token, word, translate, key);
    }

    @Override
    public Observable<SyncResponse> saveGame(@Header("token") String token, @Field("list_id") int list_id, @Field("game") String game, @Field("score") int score, @Field("spent_time") int spent_time, @Field("creation_date") int creation_date, @Field("key") String key) {
        return service.saveGame(token, list_id, game, score, spent_time, creation_date, key);
    }

    @Override
    public Observable<SyncResponse> saveGame2(@Header("token") String token, @Body RequestBody body) {
        return service.saveGame2(token, body);
    }

    /**
     * The only GET here; id travels as a URL query parameter, not as a form field.
     */
    @Override
    public Observable<SyncResponse> deleteNotification(@Header("token") String token, @Query("id") int id) {
        return service.deleteNotification(token, id);
    }

    /**
     * Returns the raw ResponseBody instead of a parsed SyncResponse; the subscriber must close it
     * to free the connection.
     */
    @Override
    public Observable<ResponseBody> syncEnd(@Header("token") String token) {
        return service.syncEnd(token);
    }

    /**
     * Error handling here only keeps offline failures. An OfflineException's request is passed to
     * OfflineQueueManager.saveToDB, and any other error is logged. onError is final, so subclasses
     * cannot change this.
     */
    public static abstract class OfflineSubscriber<T> extends Subscriber<T> {
        @Override
        public final void onError(Throwable e) {
            // The error is consumed here and never rethrown. Under the Rx contract onCompleted
            // does not run after onError, so a subclass's completion logic is skipped on failure.
            if (e instanceof OfflineException)
                OfflineQueueManager.getInstance().saveToDB(((OfflineException) e).getRequest());
            else
                Log.e(TAG, "Sync request failed", e);
        }

        /**
         * Left empty so subclasses only have to implement onNext; they may still override it.
         */
        @Override
        public void onCompleted() {

        }
    }

    /**
     * Subscribing with this sends the request and drops every emitted value, while failures still
     * take OfflineSubscriber's offline-or-log path.
     */
    public static class LambdaOfflineSubscriber<T> extends OfflineSubscriber<T> {
        @Override
        public void onNext(T t) {

        }
    }

    /**
     * Each helper reads the session token from Controller when the helper is called, not when the
     * Observable is subscribed. A subscription made later therefore sends the token captured at
     * that moment. subscribeOn(io) puts the HTTP call on the io pool, and observeOn picks where
     * onNext runs.
     */
    public static class Request {

        /**
         * Results are delivered on the Android main thread. The map entries become the form fields
         * of save_list.
         */
        public static Observable<SyncResponse> saveWordList(Map<String, String> map){
            return SyncApi.getInstance().saveList2(Controller.getInstance().getSessionToken(), map)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Builds the same save_folder request as moveFolder, from the folder's number, name, id
         * and parent folder_id; results arrive on an io thread.
         */
        public static Observable<SyncResponse> uploadFolder(Folder item, String key) {
            return SyncApi.getInstance().saveFolder(
                    Controller.getInstance().getSessionToken(),
                    item.getNumber(),
                    item.getName(),
                    item.getId(),
                    item.getFolder_id(),
                    key)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * The caller builds the body, including its content type. The reply is observed on the
         * main thread.
         */
        public static Observable<SyncResponse> saveLink(RequestBody requestBody) {
            return SyncApi.getInstance().saveLink(Controller.getInstance().getSessionToken(), requestBody)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<SyncResponse> removeLink(int id, String key) {
            return SyncApi.getInstance().removeLink(Controller.getInstance().getSessionToken(), id, key)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<SyncResponse> removeQuery(int id, String key) {
            return SyncApi.getInstance().removeQuery(Controller.getInstance().getSessionToken(), id, key)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Same threading as saveLink: the call runs on io and the result is handled on the main
         * thread.
         */
        public static Observable<SyncResponse> saveQuery(RequestBody query) {
            return SyncApi.getInstance().saveQuery(Controller.getInstance().getSessionToken(), query)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * The id is sent as the folder_id form field; the reply stays on the io pool.
         */
        public static Observable<SyncResponse> removeFolder(int id, String key) {
            return SyncApi.getInstance().removeFolder(Controller.getInstance().getSessionToken(), id, key)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<SyncResponse> removeList(int id, String key) {
            return SyncApi.getInstance().removeList(Controller.getInstance().getSessionToken(), id, key)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Uses the JSON-body saveGame2 endpoint, not the form-field saveGame.
         */
        public static Observable<SyncResponse> saveGameScore(RequestBody requestBody) {
            return SyncApi.getInstance().saveGame2(Controller.getInstance().getSessionToken(), requestBody)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * The json string is sent unchanged as the single words form field alongside key.
         */
        public static Observable<SyncResponse> saveWords(String json, String key) {
            return SyncApi.getInstance().saveWords(Controller.getInstance().getSessionToken(), json, key)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<SyncResponse> removeWord(int id, String key) {
            return SyncApi.getInstance().removeWord(Controller.getInstance().getSessionToken(), id, key)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Sends the same save_list request as saveWordList, but its results are observed on io
         * instead of the main thread.
         */
        public static Observable<SyncResponse> moveWordlist(HashMap<String, String> param) {
            return SyncApi.getInstance().saveList2(Controller.getInstance().getSessionToken(), param)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<SyncResponse> moveFolder(Folder item, String key) {
            return SyncApi.getInstance().saveFolder(
                    Controller.getInstance().getSessionToken(),
                    item.getNumber(),
                    item.getName(),
                    item.getId(),
                    item.getFolder_id(),
                    key)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * creation_date is taken from the dictionary item as a String and posted with word,
         * translate, score and known.
         */
        public static Observable<SyncResponse> saveDict(MyDictionary item, String key) {
            return SyncApi.getInstance().saveDict(
                    Controller.getInstance().getSessionToken(),
                    item.getWord(),
                    item.getTranslate(),
                    item.getScore(),
                    item.getKnown(),
                    item.getCreation_date(),
                    key)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * The only helper observing on the computation pool, so onNext must not block.
         */
        public static Observable<SyncResponse> deleteNotification(int id) {
            return SyncApi.getInstance().deleteNotification(
                    Controller.getInstance().getSessionToken(), id)
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * The ResponseBody emitted here is delivered on io and has to be closed by the subscriber.
         */
        public static Observable<ResponseBody> syncEnd(){
            return SyncApi.getInstance().syncEnd(
                    Controller.getInstance().getSessionToken())
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io());
        }
    }
}
