/*
 * Gives the app one shared entry point for its HTTP calls: a singleton that builds five Retrofit
 * proxies over a single OkHttpClient and forwards each interface method to the matching proxy. A
 * few forwarding methods wrap the proxy's Observable in an RxJava chain that subscribes on the io
 * scheduler, adds a timeout and retries; the rest return it as is. The nested Request class is
 * what screens call: it reads the session token from Controller, picks the thread results arrive
 * on and, for a few group calls, writes results into DBController or Controller or starts a
 * follow-up refresh. DataSubscriber and ProfiledDataSubscriber give callers subscribers that only
 * need onNext.
 */
package su.priritia.linguacloud.network;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.Header;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Folder;
import su.priritia.linguacloud.database.model.Group;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.MyDictionary;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.helper.CacheHelper;
import su.priritia.linguacloud.helper.Logg;
import su.priritia.linguacloud.helper.Profiler;
import su.priritia.linguacloud.helper.RetrofitMultipart;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.BestStudent;
import su.priritia.linguacloud.model.Bonuses;
import su.priritia.linguacloud.model.Champ;
import su.priritia.linguacloud.model.ChampRes;
import su.priritia.linguacloud.model.CheckSelfList;
import su.priritia.linguacloud.model.CheckSync;
import su.priritia.linguacloud.model.CreateChamp;
import su.priritia.linguacloud.model.CurrentKey;
import su.priritia.linguacloud.model.GroupResults;
import su.priritia.linguacloud.model.GroupsLists;
import su.priritia.linguacloud.model.GroupsResponse;
import su.priritia.linguacloud.model.GroupsSearch;
import su.priritia.linguacloud.model.GroupsUsers;
import su.priritia.linguacloud.model.ListData;
import su.priritia.linguacloud.model.ListID;
import su.priritia.linguacloud.model.Lists;
import su.priritia.linguacloud.model.ListsAndFolders;
import su.priritia.linguacloud.model.ListsFilters;
import su.priritia.linguacloud.model.ListsRate;
import su.priritia.linguacloud.model.LoginResponse;
import su.priritia.linguacloud.model.MyDictSyncType;
import su.priritia.linguacloud.model.NotificationResponse;
import su.priritia.linguacloud.model.PremiumListModel;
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
import su.priritia.linguacloud.model.VKUserInfoResponse;
import su.priritia.linguacloud.model.Vocabulary;
import su.priritia.linguacloud.model.WordScore;
import su.priritia.linguacloud.model.WordsByListID;
import su.priritia.linguacloud.model.ids.ListDataIDS;
import su.priritia.linguacloud.network.service.BatchService;
import su.priritia.linguacloud.network.service.PremiumService;
import su.priritia.linguacloud.network.service.RestorePassword;
import su.priritia.linguacloud.network.service.Service;
import su.priritia.linguacloud.network.service.VKService;
import su.priritia.linguacloud.test.StudentsData;

/**
 * Implements all five service interfaces, so one object answers every endpoint, and each override
 * delegates to the proxy built for that interface's base URL. Because the class is concrete, a
 * method added to any of those interfaces needs a matching override here before the code compiles
 * again.
 */
public class Api implements Service, VKService, RestorePassword, BatchService, PremiumService {

    /**
     * Seconds. TIMEOUT_GET is used for the OkHttp connect and read timeouts and, through setupGet,
     * for the Rx timeout. TIMEOUT_POST reaches only the Rx chain built by setupPost, because the
     * client itself is built with TIMEOUT_GET alone.
     */
    public final static int TIMEOUT_POST = 180;
    public final static int TIMEOUT_GET = 180;
    /**
     * Number of resubscriptions after an error, not total attempts: a call that keeps failing is
     * sent 1 + 2 = 3 times before onError reaches the subscriber.
     */
    public final static int RETRIES_GET = 2;
    public final static int RETRIES_POST = 2;
    /**
     * Returned by getSessionToken, so the overloads on this class that take no token argument send
     * this constant. The Request helpers never use it and pass Controller's session token instead.
     */
    private final static String TOKEN = "YOUR_API_TOKEN";

    /**
     * Class.toString() adds the prefix "class ", so log lines are tagged "class
     * su.priritia.linguacloud.network.Api".
     */
    private final static String TAG = Api.class.toString();

    /**
     * Created eagerly when the class is initialised, so the constructor's work (cache directory
     * lookup, client and proxy setup) runs on the first use of Api. Anything the constructor
     * throws surfaces there as an ExceptionInInitializerError, and later uses then fail as well.
     */
    private static final Api instance = new Api();
    /**
     * Each proxy is created once in the constructor and never reassigned; each points at its own
     * base URL, but all five share the same OkHttpClient, so they share its interceptors,
     * timeouts, connection pool and disk cache.
     */
    private Service service;
    private VKService vkService;
    private RestorePassword restorePassword;
    private BatchService bService;
    private PremiumService pmService;

    /**
     * Kept as a field so that clearCache can reach the same disk cache the client writes to.
     */
    private Cache cache;

    /**
     * Empties the HTTP response cache by walking the cached URLs and removing each one through the
     * iterator, which in OkHttp evicts the matching entry. An IOException can only come from
     * opening the URL listing, before any entry is removed; it is printed and not rethrown, so the
     * caller gets no sign that the cache was left as it was.
     */
    public static void clearCache() {
        try {
            Iterator<String> iterator = instance.cache.urls();
            while(iterator.hasNext()) {
                // The iterator contract requires next() before remove(); the URL string itself is
                // not needed.
                iterator.next();
                iterator.remove();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Api getInstance() {
        return instance;
    }

    /**
     * Builds the cache and the shared client first, because every Retrofit builder below takes
     * that client; the five proxies are then independent of one another.
     */
    private Api() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Level NONE makes this interceptor pass every request through without writing anything.
        // Raising the level here turns logging on for all five proxies at once, since they share
        // the client.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        // 1024 * 1024 * 10 = 10,485,760 bytes in the directory supplied by CacheHelper; once
        // stored responses exceed that size, OkHttp evicts entries to get back under it.
        cache = new Cache(CacheHelper.getRequestsCache(), 1024 * 1024 * 10);

        // Application interceptors run in the order they are added, so CacheInterceptor sees each
        // request first and the logging interceptor last before the network. Both the connect and
        // read timeouts use the 180 seconds of TIMEOUT_GET.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new CacheInterceptor())
                .addInterceptor(new HttpCurlInterceptor())
                .addInterceptor(logging)
                .connectTimeout(TIMEOUT_GET, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_GET, TimeUnit.SECONDS)
                .cache(cache)
                .build();

        // Consts.Network.getBaseUrl() is read only once, here; because the singleton is built a
        // single time, a later change to that value does not reach this proxy.
        service = new Retrofit.Builder()
                .baseUrl(Consts.Network.getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(Service.class);

        // VK calls use a fixed base URL but still go through the shared client, so the same
        // interceptors, timeouts and cache apply to them.
        vkService = new Retrofit.Builder()
                .baseUrl("https://api.vk.com/method/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(VKService.class);

        // The restore-password and batch proxies take their base URLs from constants in
        // Consts.Network.
        restorePassword = new Retrofit.Builder()
                .baseUrl(Consts.Network.RESTORE_PASS_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(RestorePassword.class);

        bService = new Retrofit.Builder()
                .baseUrl(Consts.Network.BATCH_DATA_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(BatchService.class);

        // Like the main service, the premium base URL is read through a getter once, at
        // construction time.
        pmService = new Retrofit.Builder()
                .baseUrl(Consts.Network.getPremiumUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(PremiumService.class);

    }

    /**
     * The GET chain: a 180-second Rx timeout and 2 retries on top of the io scheduler.
     */
    private <T> Observable.Transformer<T, T> setupGet() {
        return setup(TIMEOUT_GET, RETRIES_GET);
    }

    /**
     * The POST chain has the same values as the GET chain for now; the two are split only so that
     * changing one constant does not change the other.
     */
    private <T> Observable.Transformer<T, T> setupPost() {
        return setup(TIMEOUT_POST, RETRIES_POST);
    }

    /**
     * Returns a Transformer for compose(). The request is subscribed on the io scheduler and fails
     * with a TimeoutException if no item arrives within timeout seconds. On any error, timeouts
     * included, it is resubscribed up to retries times, and each resubscription sends a new HTTP
     * request. With 180 s and 2 retries, a server that never answers keeps the subscriber waiting
     * up to about 3 × 180 = 540 s before onError.
     */
    private <T> Observable.Transformer<T, T> setup(final int timeout, final int retries) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // Order matters: timeout sits after subscribeOn, so the timer starts at
                // subscription, and retry sits last, so a timeout also triggers another attempt
                // rather than ending the stream.
                return observable.subscribeOn(Schedulers.io())
                        .timeout(timeout, TimeUnit.SECONDS)
                        .retry(retries);
            }
        };
    }

    /**
     * The convenience overloads in this class that take no token use getSessionToken and therefore
     * the TOKEN constant, not Controller's token.
     */
    public Observable<SearchResult2> search(String terms) {
        return search(getSessionToken(), terms);
    }

    @Override
    public Observable<SearchResult2> search(@Header("token") String token, @Field("terms") String terms) {
        // Composed with the POST chain, so the call runs on io with timeout and retries; items
        // reach the subscriber on that io thread unless the caller adds observeOn.
        return service.search(token, terms).compose(this.<SearchResult2>setupPost());
    }

    public Observable<List<WordList>> getLists() {
        return getLists(getSessionToken());
    }

    @Override
    public Observable<List<WordList>> getLists(@Header("token") String token) {
        // Composed with the GET chain; Request.getLists adds only observeOn on top of it, since
        // its own subscribeOn has no effect once one sits closer to the source.
        return service.getLists(token).compose(this.<List<WordList>>setupGet());
    }

    @Override
    public Observable<List<WordList>> getListsWithKey(String token, String key) {
        // Returned uncomposed, so no scheduler, timeout or retry is applied here. With the RxJava
        // adapter, the request runs on whichever thread subscribes unless the caller adds
        // subscribeOn, as Request.getListsWithKey does.
        return service.getListsWithKey(token, key);
    }

    public Observable<List<Folder>> getFolders() {
        return getFolders(getSessionToken());
    }

    @Override
    public Observable<List<Folder>> getFolders(@Header("token") String token) {
        return service.getFolders(token).compose(this.<List<Folder>>setupGet());
    }

    @Override
    public Observable<List<Word>> getWords(@Header("token") String token) {
        // The token-only getWords is not composed, while the overload that takes list_id below is.
        return service.getWords(token);
    }

    public Observable<List<Word>> getWords(int list_id) {
        return getWords(getSessionToken(), list_id);
    }

    @Override
    public Observable<List<Word>> getWords(@Header("token") String token, @Query("list_id") int list_id) {
        // This is the composed variant that Request.getWords(int) uses, so that helper gets the
        // GET timeout and retries before its results move to the computation scheduler.
        return service.getWords(token, list_id).compose(this.<List<Word>>setupGet());
    }

    public Observable<List<Link>> getLinks(int list_id) {
        return getLinks(getSessionToken(), list_id);
    }

    @Override
    public Observable<List<Link>> getLinks(@Header("token") String token, @Query("list_id") int list_id) {
        return service.getLinks(token, list_id).compose(this.<List<Link>>setupGet());
    }

    public Observable<List<Link>> getLinks() {
        return getLinks(getSessionToken());
    }

    @Override
    public Observable<List<Link>> getLinks(@Header("token") String token) {
        // Composed with the GET chain, as are getLinks(token, list_id), both getQueries overloads
        // that take a token, and getScores.
        return service.getLinks(token).compose(this.<List<Link>>setupGet());
    }

    public Observable<List<su.priritia.linguacloud.database.model.Query>> getQueries(int list_id) {
        return getQueries(getSessionToken(), list_id).compose(this.<List<su.priritia.linguacloud.database.model.Query>>setupGet());
    }

    @Override
    public Observable<List<su.priritia.linguacloud.database.model.Query>> getQueries(@Header("token") String token, @Query("list_id") int list_id) {
        return service.getQueries(token, list_id).compose(this.<List<su.priritia.linguacloud.database.model.Query>>setupGet());
    }

    public Observable<List<su.priritia.linguacloud.database.model.Query>> getQueries() {
        return getQueries(getSessionToken());
    }

    @Override
    public Observable<List<su.priritia.linguacloud.database.model.Query>> getQueries(@Header("token") String token) {
        return service.getQueries(token).compose(this.<List<su.priritia.linguacloud.database.model.Query>>setupGet());
    }

    public Observable<List<WordScore>> getScores() {
        return getScores(getSessionToken());
    }

    @Override
    public Observable<List<WordScore>> getScores(@Header("token") String token) {
        // Composed with the GET chain; Request.getScores moves its results to the computation
        // scheduler afterwards.
        return service.getScores(token).compose(this.<List<WordScore>>setupGet());
    }

    /**
     * From here down to getUserInfoVK, each override returns its proxy's Observable without the
     * setup chain, so threading, timeout and retries are left to the caller or to the Request
     * helpers.
     */
    @Override
    public Observable<BestStudent> getChampsListBestStudent(@Header("token") String token, int list_id, int exp_days) {
        return service.getChampsListBestStudent(token, list_id, exp_days);
    }

    @Override
    public Observable<BestStudent> getChampsGroupBestStudent(@Header("token") String token, int group_id) {
        return service.getChampsGroupBestStudent(token, group_id);
    }

    @Override
    public Observable<BestStudent> getChampsListBestTeacher(@Header("token") String token, int list_id, int exp_days) {
        return service.getChampsListBestTeacher(token, list_id, exp_days);
    }

    @Override
    public Observable<BestStudent> getChampsGroupBestTeacher(@Header("token") String token, int group_id) {
        return service.getChampsGroupBestTeacher(token, group_id);
    }

    @Override
    public Observable<List<ChampRes>> getChampsResults(@Header("token") String token, int champ_id) {
        return service.getChampsResults(token, champ_id);
    }

    @Override
    public Observable<BestStudent> getGroupListResults(@Header("token") String token) {
        return service.getGroupListResults(token);
    }

    @Override
    public Observable<BestStudent> getGroupsCommonResults(@Header("token") String token) {
        return service.getGroupsCommonResults(token);
    }

    @Override
    public Observable<GroupsLists> getGroupsLists(@Header("token") String token, @Query("group_id") int group_id) {
        // group_id travels as a query value; the response type GroupsLists is what
        // Request.getGroupLists and getGroupListsAsync pass on.
        return service.getGroupsLists(token, group_id);
    }
    @Override
    public Observable<GroupsUsers> getGroupsUsers(@Header("token") String token, @Query("group_id") int group_id, @Query("confirmed") int confirmed) {
        // confirmed is sent as a query value. Request calls this with 1 for a group's members and
        // 0 for its pending join requests, and stores the two results separately.
        return service.getGroupsUsers(token, group_id, confirmed);
    }

    @Override
    public Observable<GroupsSearch> getGroupsSearch(@Header("token") String token, @Query("s") String terms) {
        return service.getGroupsSearch(token, terms);
    }

    @Override
    public Observable<GroupsResponse> getGroup(@Header("token") String token, @Query("group_id") int group_id) {
        return service.getGroup(token, group_id);
    }

    @Override
    public Observable<StudentGroupsResponse> getStudentGroups(@Header("token") String token) {
        return service.getStudentGroups(token);
    }

    @Override
    public Observable<StudentGroupsResponse> getTeacherGroups(@Header("token") String token) {
        return service.getTeacherGroups(token);
    }

    @Override
    public Observable<CurrentKey> getCurrentKey(@Header("token") String token) {
        return service.getCurrentKey(token);
    }

    @Override
    public Observable<List<SyncGames2>> getSyncGames2(@Header("token") String token) {
        return service.getSyncGames2(token);
    }

    @Override
    public Observable<List<SyncGames>> getSyncGames(@Header("token") String token) {
        return service.getSyncGames(token);
    }

    @Override
    public Observable<List<SyncDict>> getSyncDict(@Header("token") String token) {
        return service.getSyncDict(token);
    }

    @Override
    public Observable<List<SyncScores>> getSyncScores(@Header("token") String token) {
        return service.getSyncScores(token);
    }

    @Override
    public Observable<List<SyncLink>> getSyncLinks(@Header("token") String token) {
        return service.getSyncLinks(token);
    }

    @Override
    public Observable<List<SyncQuery>> getSyncQueries(@Header("token") String token) {
        return service.getSyncQueries(token);
    }

    @Override
    public Observable<List<ListDataIDS>> getListsIds(@Header("token") String token, @Query("ids") String ids) {
        // ids is sent as one string in a single query value; combining several IDs into it is the
        // caller's job.
        return service.getListsIds(token, ids);
    }

    @Override
    public Observable<CheckSync> getSyncCheck(@Header("token") String token) {
        // Request.getSyncKey calls this endpoint and getCurrentKey the one above it; both only
        // read a key and change nothing.
        return service.getSyncCheck(token);
    }

    @Override
    public Observable<CheckSelfList> isSelfList(@Header("token") String token) {
        return service.isSelfList(token);
    }

    @Override
    public Observable<List<WordsByListID>> getWordsByList(@Header("token") String token, @Query("list_id") int list_id) {
        return service.getWordsByList(token, list_id);
    }

    @Override
    public Observable<List<su.priritia.linguacloud.database.model.Query>> getListsQueries(@Header("token") String token, @Query("list_id") int list_id) {
        return service.getListsQueries(token, list_id);
    }

    @Override
    public Observable<List<Link>> getListsLinks(@Header("token") String token, @Query("list_id") int list_id) {
        return service.getListsLinks(token, list_id);
    }

    @Override
    public Observable<Object> getListsByFilter(@Header("token") String token) {
        return service.getListsByFilter(token);
    }

    @Override
    public Observable<List<ListsFilters>> getFilters(@Header("token") String token) {
        return service.getFilters(token);
    }

    @Override
    public Observable<ListsRate> getRate(@Header("token") String token, @Query("list_id") int list_id) {
        return service.getRate(token, list_id);
    }

    @Override
    public Observable<ListID> getListID(String token, int data_id) {
        // The only argument besides the token is the local data_id; Request.getServerListID and
        // getServerListIDComp pass their id straight through.
        return service.getListID(token, data_id);
    }

    @Override
    public Observable<ListData> getListData(@Query("list_id") int data_id) {
        // Takes no token, so this class adds no token header to the request.
        return service.getListData(data_id);
    }

    @Override
    public Observable<ListsAndFolders> getFolderData(@Query("id") int data_id) {
        // Also sent without a token, like getListData.
        return service.getFolderData(data_id);
    }

    @Override
    public Observable<List<Bonuses>> getBonuses(@Header("token") String token) {
        return service.getBonuses(token);
    }

    @Override
    public Observable<MyDictSyncType> getMyDictSyncType(@Header("token") String token) {
        return service.getMyDictSyncType(token);
    }

    @Override
    public Observable<UserShareLink> getUserShareLink(@Header("token") String token) {
        return service.getUserShareLink(token);
    }

    @Override
    public Observable<List<Integer>> getUserShareLinkVisits(@Header("token") String token) {
        return service.getUserShareLinkVisits(token);
    }

    @Override
    public Observable<UserParentEmail> getUserParentEmail(@Header("token") String token) {
        return service.getUserParentEmail(token);
    }

    @Override
    public Observable<SimpleStatusResponse> isParentPasswordProtected(@Header("token") String token) {
        return service.isParentPasswordProtected(token);
    }

    @Override
    public Observable<UserProfile> getUserProfile(@Header("token") String token) {
        return service.getUserProfile(token);
    }

    @Override
    public Observable<Object> setUserExpDate(String token, int exp_date) {
        // exp_date is an int value passed through unchanged; Request.setExpDate is the only caller
        // in this class.
        return service.setUserExpDate(token, exp_date);
    }

    @Override
    public Observable<List<PremiumListModel>> getPremiumLists() {
        // Goes to the premium proxy and takes no token.
        return pmService.getPremiumLists();
    }

    @Override
    public Observable<SimpleStatusResponse> logout(@Header("token") String token) {
        return service.logout(token);
    }

    @Override
    public Observable<UserCheck> userCheck(@Header("token") String token) {
        return service.userCheck(token);
    }

    @Override
    public Observable<RegResponse> register(@Field("name") String name, @Field("email") String email, @Field("password") String password) {
        // The registration calls and the login calls below take no token argument, so they carry
        // no token header from this class.
        return service.register(name, email, password);
    }

    @Override
    public Observable<RegResponse> regByFB(@Field("name") String name, @Field("email") String email, @Field("socialNetworkKey") String key) {
        return service.regByFB(name, email, key);
    }

    @Override
    public Observable<RegResponse> regByTW(@Field("name") String name, @Field("email") String email, @Field("socialNetworkKey") String key) {
        return service.regByTW(name, email, key);
    }

    @Override
    public Observable<RegResponse> regByVK(@Field("name") String name, @Field("email") String email, @Field("socialNetworkKey") String key) {
        return service.regByVK(name, email, key);
    }

    @Override
    public Observable<LoginResponse> login(@Field("email") String email, @Field("password") String password) {
        return service.login(email, password);
    }

    @Override
    public Observable<LoginResponse> loginFB(@Field("email") String email, @Field("socialNetworkKey") String key) {
        return service.loginFB(email, key);
    }

    @Override
    public Observable<LoginResponse> loginTW(@Field("email") String email, @Field("socialNetworkKey") String key) {
        return service.loginTW(email, key);
    }

    @Override
    public Observable<LoginResponse> loginVK(@Field("email") String email, @Field("socialNetworkKey") String key) {
        return service.loginVK(email, key);
    }

    @Override
    public Observable<SimpleStatusResponse> isUsernameExists(@Field("name") String name) {
        return service.isUsernameExists(name);
    }

    @Override
    public Observable<SimpleStatusResponse> updateProfile(@Header("token") String token, @Field("name") String name, @Field("email") String email) {
        return service.updateProfile(token, name, email);
    }

    @Override
    public Observable<SyncResponse> updateProfilePhoto(@Header("token") String token, @Part List<MultipartBody.Part> file) {
        // The multipart parts are built by the caller and passed through unchanged.
        return service.updateProfilePhoto(token, file);
    }

    @Override
    public Observable<SimpleStatusResponse> updatePassword(@Header("token") String token, @Field("password") String password, @Field("new_password") String new_pass) {
        return service.updatePassword(token, password, new_pass);
    }

    @Override
    public Observable<SimpleStatusResponse> isParentPasswordCorrect(@Header("token") String token, @Field("parent_password") String parent_password) {
        return service.isParentPasswordCorrect(token, parent_password);
    }

    @Override
    public Observable<SimpleStatusResponse> setParentPassword(@Header("token") String token, @Field("parent_password") int parent_password, @Field("parent_email") String parent_email) {
        // parent_password is an int here and in removeParentPassword, but isParentPasswordCorrect
        // and updateParentPassword take it as a String, which is why Request.checkParentPassword
        // converts with String.valueOf.
        return service.setParentPassword(token, parent_password, parent_email);
    }

    @Override
    public Observable<SimpleStatusResponse> updateParentPassword(@Header("token") String token, @Field("new_parent_password") String new_password, @Field("parent_password") String parent_password) {
        // Parameter order is new password first, then the current one;
        // Request.updateParentPassword keeps that order.
        return service.updateParentPassword(token, new_password, parent_password);
    }

    @Override
    public Observable<SimpleStatusResponse> updateParentEmail(@Header("token") String token, @Field("parent_password") String parent_password,
                                                              @Field("parent_email") String email) {
        return service.updateParentEmail(token, parent_password, email);
    }

    @Override
    public Observable<SimpleStatusResponse> removeParentPassword(@Header("token") String token, @Field("parent_password") int parent_password) {
        return service.removeParentPassword(token, parent_password);
    }

    @Override
    public Observable<SimpleStatusResponse> recoverParentPassword(String token) {
        return service.recoverParentPassword(token);
    }

    @Override
    public Observable<SimpleStatusResponse> sendFeedback(@Header("token") String token, @Field("email") String email, @Field("message") String message, int isOnline) {
        // Two overloads exist; this one also sends isOnline, and Request exposes both.
        return service.sendFeedback(token, email, message, isOnline);
    }

    @Override
    public Observable<SimpleStatusResponse> sendFeedback(@Header("token") String token, @Field("email") String email, @Field("message") String message) {
        return service.sendFeedback(token, email, message);
    }

    @Override
    public Observable<SimpleStatusResponse> installFromShareLink(@Header("token") String token, @Field("id") int id) {
        return service.installFromShareLink(token, id);
    }

    @Override
    public Observable<SimpleStatusResponse> setMyDictSyncType(@Header("token") String token, @Field("sync_type") int sync_type) {
        return service.setMyDictSyncType(token, sync_type);
    }

    @Override
    public Observable<SimpleStatusResponse> setBonuses(@Header("token") String token, @Field("social_network") String social_network) {
        return service.setBonuses(token, social_network);
    }

    @Override
    public Observable<SimpleStatusResponse> setRate(@Header("token") String token, @Field("list_id") int list_id, @Field("rate") int rate) {
        return service.setRate(token, list_id, rate);
    }

    @Override
    public Observable<ListsAndFolders> searchListsAndFolders(@Header("token") String token, @Field("filters") int[] filters, @Field("terms") String terms) {
        // filters travel as an int array; Request.searchListAndFolders sends an empty array when
        // no filter is chosen.
        return service.searchListsAndFolders(token, filters, terms);
    }

    @Override
    public Observable<ListsAndFolders> searchListsAndFoldersMain(String external) {
        // The single argument is named external here; Request.searchMain passes the session token
        // into it.
        return service.searchListsAndFoldersMain(external);
    }

    @Override
    public Observable<ResponseWithID> uploadList(@Header("token") String token, @Field("list_id") int list_id,
                                                 @Field("adult") boolean adult, @Field("filters") String filters) {
        // adult and filters are forwarded as given; Request.uploadList is the only caller in this
        // class.
        return service.uploadList(token, list_id, adult, filters);
    }

    @Override
    public Observable<SimpleStatusResponse> addFilter(@Header("token") String token, @Field("title") String title) {
        return service.addFilter(token, title);
    }

    @Override
    public Observable<SimpleStatusResponse> removeSelfList(@Header("token") String token, @Field("list_id") int list_id) {
        return service.removeSelfList(token, list_id);
    }

    @Override
    public Observable<SyncResponse> setSync(@Header("token") String token, @Field("key") String key) {
        return service.setSync(token, key);
    }

    @Override
    public Observable<SyncResponse> saveList2(String token, HashMap<String, String> params) {
        // params are sent as given, so the caller decides every key and value of the saved list.
        return service.saveList2(token, params);
    }

    @Override
    public Observable<SyncResponse> moveList(String token, int id, int folder_id, String key) {
        return service.moveList(token, id, folder_id, key);
    }

    @Override
    public Observable<SyncResponse> removeList(@Header("token") String token, @Field("list_id") int id, String key) {
        return service.removeList(token, id, key);
    }

    @Override
    public Observable<SyncResponse> saveFolder(String token, int number, String name, int id, int fid, String key) {
        // Both Request.uploadFolder and Request.moveFolder end up here with the same arguments
        // read from a Folder.
        return service.saveFolder(token, number, name, id, fid, key);
    }

    @Override
    public Observable<SyncResponse> removeFolder(@Header("token") String token, @Field("folder_id") int id, String key) {
        return service.removeFolder(token, id, key);
    }

    @Override
    public Observable<SyncResponse> updateWord(@Header("token") String token, @Field("word_id") int id, String key) {
        return service.updateWord(token, id, key);
    }

    @Override
    public Observable<SyncResponse> saveWord(@Header("token") String token, @Field("word_id") String word, String key) {
        // word_id is a String here, while updateWord takes an int ID.
        return service.saveWord(token, word, key);
    }

    @Override
    public Observable<SyncResponse> saveWords(@Header("token") String token, @Field("words") String words, String key) {
        return service.saveWords(token, words, key);
    }

    @Override
    public Observable<SyncResponse> removeWord(@Header("token") String token, @Field("id") int id, String key) {
        return service.removeWord(token, id, key);
    }

    @Override
    public Observable<List<SyncWord>> getSyncWords(@Header("token") String token, String key) {
        return service.getSyncWords(token, key);
    }

    @Override
    public Observable<SyncResponse> saveQuery(@Header("token") String token, @Body RequestBody body) {
        // Takes a ready-built RequestBody; saveQuery2 below sends a map of fields instead, and
        // each caller picks one of the two forms.
        return service.saveQuery(token, body);
    }

    @Override
    public Observable<SyncResponse> saveQuery2(String token, Map<String, String> fields) {
        return service.saveQuery2(token, fields);
    }

    @Override
    public Observable<SyncResponse> removeQuery(@Header("token") String token, @Field("id") int id, String key) {
        return service.removeQuery(token, id, key);
    }

    @Override
    public Observable<SyncResponse> saveLink(@Header("token") String token, @Body RequestBody body) {
        // Same pair as saveQuery and saveQuery2: a full RequestBody here, a field map in
        // saveLink2.
        return service.saveLink(token, body);
    }

    @Override
    public Observable<SyncResponse> saveLink2(String token, Map<String, String> fields) {
        return service.saveLink2(token, fields);
    }

    @Override
    public Observable<SyncResponse> removeLink(@Header("token") String token, @Field("id") int id, String key) {
        return service.removeLink(token, id, key);
    }

    @Override
    public Observable<SyncResponse> saveWordScore(@Header("token") String token, @Field("list_id") int list_id, @Field("word_id") int word_id, @Field("score") int value, String key) {
        return service.saveWordScore(token, list_id, word_id, value,key);
    }

    @Override
    public Observable<SyncResponse> saveDict(@Header("token") String token, @Field("word") String word, @Field("translate") String translate,
                                             @Field("score") int score, @Field("known") int known, @Field("creation_date") String att, String key) {
        // creation_date travels as a String here, while saveGame sends it as an int.
        return service.saveDict(token, word, translate, score, known, att, key);
    }

    @Override
    public Observable<SyncResponse> removeDict(@Header("token") String token, @Field("word") String word, @Field("translate") String translate, String key) {
        return service.removeDict(token, word, translate, key);
    }

    @Override
    public Observable<SyncResponse> saveGame(@Header("token") String token, @Field("list_id") int list_id, @Field("game") String game, @Field("score") int score,
                                             @Field("spent_time") int play_time, @Field("creation_date") int att, String key) {
        return service.saveGame(token, list_id, game, score, play_time, att,key);
    }

    @Override
    public Observable<SyncResponse> saveGame2(@Header("token") String token, @Body RequestBody body) {
        // Request.saveGameScore uses this body-based form rather than the field-based saveGame
        // above.
        return service.saveGame2(token, body);
    }


    @Override
    public Observable<List<SearchResult>> search(@Header("token") String token, @Field("terms") String terms, @Field("source") String source, @Field("type") String type, @Field("country") String country) {
        // Overloads the two-argument search and returns a list of SearchResult rather than
        // SearchResult2; Request uses it with source "itunes".
        return service.search(token, terms, source, type, country);
    }

    @Override
    public Observable<Object> searchByUrl(@Header("token") String token, @Field("url") String url, @Field("source") String source, @Field("type") String entity_type, @Field("country") String country) {
        return service.searchByUrl(token, url, source, entity_type, country);
    }

    @Override
    public Observable<List<Vocabulary>> getWordsByQuery(@Header("token") String token, @Field("query") String query) {
        return service.getWordsByQuery(token, query);
    }

    @Override
    public Observable<List<TranslationByWord>> getTranslationsByWord(@Header("token") String token, @Field("word") String query) {
        return service.getTranslationsByWord(token, query);
    }

    @Override
    public Observable<ResponseWithID> createGroup(@Header("token") String token, @Field("name") String name) {
        return service.createGroup(token, name);
    }

    @Override
    public Observable<SyncResponse> editGroup(@Header("token") String token, @Field("group_id") int group_id, @Field("name") String name) {
        return service.editGroup(token, group_id, name);
    }

    @Override
    public Observable<SyncResponse> removeGroup(@Header("token") String token, @Field("group_id") int group_id) {
        return service.removeGroup(token, group_id);
    }

    @Override
    public Observable<SyncResponse> sendGroupRequest(@Header("token") String token, @Field("group_id") int group_id) {
        return service.sendGroupRequest(token, group_id);
    }

    @Override
    public Observable<SyncResponse> leaveGroup(@Header("token") String token, @Field("group_id") int group_id) {
        return service.leaveGroup(token, group_id);
    }

    @Override
    public Observable<SyncResponse> confirmJoinRequest(@Header("token") String token, @Field("group_id") int group_id, @Field("user_id") int user_id) {
        return service.confirmJoinRequest(token, group_id, user_id);
    }

    @Override
    public Observable<SyncResponse> confirmAllJoinRequest(@Header("token") String token, @Field("group_id") int group_id) {
        return service.confirmAllJoinRequest(token, group_id);
    }

    @Override
    public Observable<SyncResponse> refuseJoinRequest(@Header("token") String token, @Field("group_id") int group_id, @Field("user_id") int user_id) {
        return service.refuseJoinRequest(token, group_id, user_id);
    }

    @Override
    public Observable<SyncResponse> refuseAllJoinRequest(@Header("token") String token, @Field("group_id") int group_id) {
        return service.refuseAllJoinRequest(token, group_id);
    }

    @Override
    public Observable<SyncResponse> removeUserFromGroup(@Header("token") String token, @Field("group_id") int group_id, @Field("user_id") int user_id) {
        return service.removeUserFromGroup(token, group_id, user_id);
    }

    @Override
    public Observable<SyncResponse> addListToGroup(@Header("token") String token, @Field("group_id") int group_id, @Field("user_list_id") int user_list_id,
                                                   @Field("comment") String comment, @Field("purpose_percent") int purpose_percent, @Field("purpose_date") int udate) {
        // Request's wrappers all end here; they differ only in the comment and the two purpose
        // values they send, with purpose_date arriving as udate.
        return service.addListToGroup(token, group_id, user_list_id, comment, purpose_percent, udate);
    }

    @Override
    public Observable<SyncResponse> editGroupList(@Header("token") String token, @Field("group_id") int group_id, @Field("user_list_id") int user_list_id,
                                                  @Field("comment") String comment, @Field("purpose_percent") int purpose_percent, @Field("purpose_date") int purpose_date) {
        // Unlike addListToGroup, every value comes from the caller; Request.editGroupList reads
        // them from a Lists object.
        return service.editGroupList(token, group_id, user_list_id, comment, purpose_percent, purpose_date);
    }

    @Override
    public Observable<SyncResponse> removeGroupList(@Header("token") String token, @Field("group_id") int group_id, @Field("user_list_id") int user_list_id) {
        return service.removeGroupList(token, group_id, user_list_id);
    }

    @Override
    public Observable<SyncResponse> updateGroupPhoto(@Header("token") String token, @Part List<MultipartBody.Part> file) {
        // Request.updateGroupPhoto builds these parts with RetrofitMultipart before calling.
        return service.updateGroupPhoto(token, file);
    }

    @Override
    public Observable<GroupResults> getGroupResults(String token, int list_id) {
        return service.getGroupResults(token, list_id);
    }

    @Override
    public Observable<GroupResults> getGroupUsersResult(String token, int group_id) {
        return service.getGroupUsersResult(token, group_id);
    }

    @Override
    public Observable<ResponseWithID> createChamp(@Header("token") String token, @Field("game_type") int type, @Field("exp_date") int exp_date, @Field("text") String text,
                                                  @Field("group_id") int group_id, @Field("list_id") int list_id, @Field("words") String words, @Field("words_count") int words_count) {
        // Eight values are passed through in the given order; Request offers both an argument list
        // and a CreateChamp object that is unpacked into it.
        return service.createChamp(token, type, exp_date, text, group_id, list_id, words, words_count);
    }

    @Override
    public Observable<SyncResponse> editChamp(@Header("token") String token, @Field("champ_id") int id, @Field("exp_date") int exp, @Field("text") String text) {
        return service.editChamp(token, id, exp, text);
    }

    @Override
    public Observable<SyncResponse> removeChamp(@Header("token") String token, @Field("champ_id") String text) {
        // champ_id is taken as a String named text, so Request.removeChamp converts its int ID
        // before calling.
        return service.removeChamp(token, text);
    }

    @Override
    public Observable<List<Champ>> getChamps(String token, int list_id, int group_id) {
        return service.getChamps(token, list_id, group_id);
    }

    @Override
    public Observable<SyncResponse> addChampsResult(@Header("token") String token, @Field("champ_id") int champ_id, @Field("user_id") int user_id, @Field("rights_count") int rights_count,
                                                    @Field("time") int time, @Field("score") int score, @Field("finished") int is_finished) {
        // user_id is supplied by the caller; Request.addChampResults reads it from Controller's
        // current user.
        return service.addChampsResult(token, champ_id, user_id, rights_count, time, score, is_finished);
    }

    @Override
    public Observable<SyncResponse> addFcmToken(String token, String fcmToken) {
        // fcmToken is sent along with the session token; the Request wrapper supplies both.
        return service.addFcmToken(token, fcmToken);
    }

    @Override
    public Observable<NotificationResponse> getNotifications(String token) {
        return service.getNotifications(token);
    }

    @Override
    public Observable<SyncResponse> deleteNotification(String token, int notificationId) {
        return service.deleteNotification(token, notificationId);
    }

    @Override
    public Observable<SyncResponse> postOffline(String token, String type, RequestBody offline) {
        // Sends one offline payload in a single request, while postOfflineBatch below goes through
        // the batch proxy.
        return service.postOffline(token, type, offline);
    }

    @Override
    public Observable<Response<Void>> postOfflineBatch(String token, String type, String batchId, int total, int count, int id, RequestBody offline) {
        // Goes through the batch proxy and returns Retrofit's Response wrapper, so the caller can
        // read the status code and headers; the Void body carries no data.
        return bService.postOfflineBatch(token, type, batchId, total, count, id, offline);
    }

    @Override
    public Observable<ResponseWithID> resetPassword(String email, String action) {
        // Sent through the restore-password proxy, without a token.
        return restorePassword.resetPassword(action, email);
    }

    /**
     * Delegates to the uncomposed token-only getWords, so this call also runs on the subscribing
     * thread.
     */
    public Observable<List<Word>> getWords() {
        return getWords(getSessionToken());
    }

    @Override
    public Observable<VKUserInfoResponse> getUserInfoVK(@Query("user_ids") String userId, @Query("access_token") String token, @Query("v") float version, @Query("fields") String... fields) {
        // fields is varargs and is handed to the VK proxy as an array; version is a float sent as
        // the v query value.
        return vkService.getUserInfoVK(userId, token, version, fields);
    }

    /**
     * Returns the constant TOKEN. The Request helpers do not call this; they read
     * Controller.getInstance().getSessionToken() instead.
     */
    private String getSessionToken() {
        return TOKEN;
    }


    /**
     * Adds profiling to DataSubscriber. The constructor calls profiler.m(event), and both terminal
     * callbacks call profiler.m(event, true), so the measured span starts when the subscriber
     * object is created, not when it is subscribed. Subclasses still implement only onNext, and
     * profiler must be non-null because the constructor calls it at once.
     */
    public static abstract class ProfiledDataSubscriber<T> extends DataSubscriber<T> {

        /**
         * Both fields are set once in the constructor and read again when the stream ends.
         */
        private Profiler profiler;
        private String event;


        public ProfiledDataSubscriber(Profiler profiler, String event) {
            this.profiler = profiler;
            this.event = event;
            profiler.m(event);
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            // Runs after super, which does nothing. The closing mark fires on completion or error.
            profiler.m(event, true);
        }

        /**
         * Logs the error through DataSubscriber and closes the opened profiler mark.
         */
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            profiler.m(event, true);
        }
    }

    /**
     * Base subscriber that lets callers implement only onNext: completion is ignored, and errors
     * are logged as warnings under Api's TAG and not rethrown, so a failed request reaches the
     * caller only through the log.
     */
    public static abstract class DataSubscriber<T> extends Subscriber<T> {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            Logg.w(TAG, e);
        }
    }

    /**
     * Static helpers that screens call directly: each reads the current session token from
     * Controller, calls the singleton and picks the thread on which results arrive. Most add
     * observeOn(mainThread) so onNext can touch views. The Comp variants, getTeacherGroups2 and
     * getFolders2 observe on computation, while getTeacherGroups3, getStudentsGroup3 and the Async
     * variants add no observeOn and so deliver on the io thread that ran the request.
     */
    public static class Request {
        private final static String TAG = "Api$Request";

        /**
         * observeOn before subscribeOn works here: subscribeOn acts on subscription wherever it
         * sits in the chain, while observeOn moves only the emissions below it to the main thread.
         */
        private static Observable<GroupsUsers> getStudents(int id, int confirmed) {
            return Api.getInstance().getGroupsUsers(Controller.getInstance().getSessionToken(), id, confirmed)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Same request as getStudents with confirmed fixed to 1, exposed publicly for callers that
         * need members only.
         */
        public static Observable<GroupsUsers> getStudentsConfirmed(int id) {
            return Api.getInstance().getGroupsUsers(Controller.getInstance().getSessionToken(), id, 1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Starts the member request (confirmed 1) and the pending-request request (confirmed 0) on
         * io in parallel and zips them once both have answered; if either fails, the combined
         * Observable fails and nothing is stored. Both sources observe on the main thread, so the
         * combiner, and with it the Controller writes, runs there. For example, 5 members and 2
         * pending requests give StudentsData with students 5 and requests 2, and the returned map
         * holds the members under key 1 and the requests under key 0.
         */
        public static Observable<Map<Integer, List>> getStudentsForGroup(final int id) {

            return Observable.zip(getStudents(id, 1), getStudents(id, 0), new Func2<GroupsUsers, GroupsUsers, Map<Integer, List>>() {
                @Override
                public Map<Integer, List> call(GroupsUsers result1, GroupsUsers result0) {
                    Map<Integer, List> map = new HashMap<>();
                    map.put(1, result1.users);
                    map.put(0, result0.users);

                    // A null users field in either response makes size() throw inside the
                    // combiner, which RxJava turns into onError before any Controller write
                    // happens.
                    List requests = map.get(0);
                    List students = map.get(1);
                    StudentsData data = new StudentsData();
                    data.requests = requests.size();
                    data.students = students.size();
                    Controller.getInstance().setStudentsData(data);
                    Controller.getInstance().setStudentList(students);
                    Controller.getInstance().setRequestList(requests);
                    return map;
                }
            });
        }

        public static Observable<SyncResponse> renameGroup(int id, String new_name) {
            return Api.getInstance().editGroup(Controller.getInstance().getSessionToken(), id, new_name)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Because map comes after observeOn, the insert into DBController runs on the main thread.
         * Groups are written only when status is 1; any other status passes the response through
         * untouched.
         */
        public static Observable<StudentGroupsResponse> getTeacherGroups() {
            return Api.getInstance().getTeacherGroups(Controller.getInstance().getSessionToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<StudentGroupsResponse, StudentGroupsResponse>() {
                        @Override
                        public StudentGroupsResponse call(StudentGroupsResponse studentGroupsResponse) {
                            if (studentGroupsResponse.status == 1)
                                DBController.getInstance(536).insertGroups(studentGroupsResponse.groups);
                            return studentGroupsResponse;
                        }
                    });
        }

        /**
         * Same request without the database write, observed on the computation scheduler.
         */
        public static Observable<StudentGroupsResponse> getTeacherGroups2() {
            return Api.getInstance().getTeacherGroups(Controller.getInstance().getSessionToken())
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * No observeOn and no database write, so the response arrives on the io thread.
         */
        public static Observable<StudentGroupsResponse> getTeacherGroups3() {
            return Api.getInstance().getTeacherGroups(Controller.getInstance().getSessionToken())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * On status 1 this starts a separate getTeacherGroups call and subscribes to it with an
         * empty onNext, so the refreshed groups reach the local database through that method's
         * map. The create response is emitted at once without waiting for the refresh, and a
         * failed refresh is only logged by DataSubscriber.
         */
        public static Observable<ResponseWithID> createGroup(String groupName) {
            return Api.getInstance().createGroup(Controller.getInstance().getSessionToken(), groupName)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<ResponseWithID, ResponseWithID>() {
                        @Override
                        public ResponseWithID call(ResponseWithID responseWithID) {
                            if (responseWithID.status == 1)
                                Request.getTeacherGroups().subscribe(new DataSubscriber<StudentGroupsResponse>() {
                                    @Override
                                    public void onNext(StudentGroupsResponse response) {
                                    }
                                });
                            return responseWithID;
                        }
                    });
        }

        /**
         * Delivers on the main thread; getGroupListsAsync below sends the same request and leaves
         * the result on io.
         */
        public static Observable<GroupsLists> getGroupLists(int item) {
            return Api.getInstance().getGroupsLists(Controller.getInstance().getSessionToken(), item)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<GroupsLists> getGroupListsAsync(int item){
            return Api.getInstance().getGroupsLists(Controller.getInstance().getSessionToken(), item)
                    .subscribeOn(Schedulers.io());
        }

        /**
         * The multipart parts are built on the calling thread when this method runs, before any
         * subscription. Once the upload answers, the teacher-group refresh starts whatever status
         * came back, with the same subscription that does nothing on success as in createGroup.
         */
        public static Observable<SyncResponse> updateGroupPhoto(File source, int groupID) {
            return Api.getInstance().updateGroupPhoto(Controller.getInstance().getSessionToken(), RetrofitMultipart.getUploadGroupPhoto(source, groupID))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<SyncResponse, SyncResponse>() {
                        @Override
                        public SyncResponse call(SyncResponse syncResponse) {
                            Request.getTeacherGroups().subscribe(new DataSubscriber<StudentGroupsResponse>() {
                                @Override
                                public void onNext(StudentGroupsResponse response) {
                                }
                            });
                            return syncResponse;
                        }
                    });
        }

        /**
         * groupId and listId are forwarded in that order to removeGroupList, whose third value is
         * user_list_id.
         */
        public static Observable<SyncResponse> removeListFromGroup(int groupId, int listId) {
            return Api.getInstance().removeGroupList(Controller.getInstance().getSessionToken(), groupId, listId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Sends no comment and 0 for both purpose_percent and purpose_date.
         */
        public static Observable<SyncResponse> addListToGroup(int groupId, int listId) {
            return Api.getInstance().addListToGroup(Controller.getInstance().getSessionToken(), groupId, listId, null, 0, 0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Same as the overload above but with the caller's comment.
         */
        public static Observable<SyncResponse> addListToGroup(int groupId, int listId, String comment) {
            return Api.getInstance().addListToGroup(Controller.getInstance().getSessionToken(), groupId, listId, comment, 0, 0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Same request as the two-argument addListToGroup but with purpose_percent 100, observed
         * on computation.
         */
        public static Observable<SyncResponse> addListToGroupComp(int groupId, int listId) {
            return Api.getInstance().addListToGroup(Controller.getInstance().getSessionToken(), groupId, listId, null, 100, 0)
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Sends the comment with purpose_percent 100 and purpose_date 0 through the same add
         * endpoint.
         */
        public static Observable<SyncResponse> addCommentToListInGroup(int groupId, int listId, String comment) {
            return Api.getInstance().addListToGroup(Controller.getInstance().getSessionToken(), groupId, listId, comment, 100, 0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Sends no comment but the caller's purpose percent and date.
         */
        public static Observable<SyncResponse> addPurposeToListInGroup(int groupId, int listId, int purpose_percent, int purpose_date) {
            return Api.getInstance().addListToGroup(Controller.getInstance().getSessionToken(), groupId, listId, null, purpose_percent, purpose_date)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * The local group row is deleted in map on the main thread as soon as any response
         * arrives, whatever status it carries; if the request itself fails, map is skipped and the
         * row stays.
         */
        public static Observable<SyncResponse> removeGroup(int groupID) {
            return Api.getInstance().removeGroup(Controller.getInstance().getSessionToken(), groupID)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<SyncResponse, SyncResponse>() {
                        @Override
                        public SyncResponse call(SyncResponse syncResponse) {
                            DBController.getInstance(537).deleteGroup(groupID);
                            return syncResponse;
                        }
                    });
        }

        public static Observable<SimpleStatusResponse> logout() {
            return Api.getInstance().logout(Controller.getInstance().getSessionToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Two overloads mirror Api.sendFeedback, one with isOnline and one without.
         */
        public static Observable<SimpleStatusResponse> sendFeedback(String email, String message, int isOnline) {
            return Api.getInstance().sendFeedback(Controller.getInstance().getSessionToken(), email, message, isOnline)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<SimpleStatusResponse> sendFeedback(String email, String message) {
            return Api.getInstance().sendFeedback(Controller.getInstance().getSessionToken(), email, message)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<SimpleStatusResponse> recoverParentPass() {
            return Api.getInstance().recoverParentPassword(Controller.getInstance().getSessionToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Sends the same request as turnOffParentPassword further down.
         */
        public static Observable<SimpleStatusResponse> removeParentPass(int password) {
            return Api.getInstance().removeParentPassword(Controller.getInstance().getSessionToken(), password)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * The Api overloads with a token used here are composed with the GET chain, so these
         * helpers get timeout and retries as well.
         */
        public static Observable<List<su.priritia.linguacloud.database.model.Query>> getQueries() {
            return Api.getInstance().getQueries(Controller.getInstance().getSessionToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<List<su.priritia.linguacloud.database.model.Query>> getQueries(int item) {
            return Api.getInstance().getQueries(Controller.getInstance().getSessionToken(), item)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<List<Link>> getLinks(int item) {
            return Api.getInstance().getLinks(Controller.getInstance().getSessionToken(), item)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<List<Link>> getLinks() {
            return Api.getInstance().getLinks(Controller.getInstance().getSessionToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<List<WordList>> getLists() {
            return Api.getInstance().getLists(Controller.getInstance().getSessionToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * getListsWithKey on Api is uncomposed, so this subscribeOn is what moves the request off
         * the calling thread.
         */
        public static Observable<List<WordList>> getListsWithKey(String key) {
            return Api.getInstance().getListsWithKey(Controller.getInstance().getSessionToken(), key)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<List<Folder>> getFolders() {
            return Api.getInstance().getFolders(Controller.getInstance().getSessionToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Same as getFolders but observed on computation, for callers that process the folders
         * before touching views.
         */
        public static Observable<List<Folder>> getFolders2() {
            return Api.getInstance().getFolders(Controller.getInstance().getSessionToken())
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Sends no token; getFolderData below does the same.
         */
        public static Observable<ListData> getListData(int id) {
            return Api.getInstance().getListData(id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Only reads the server's sync check; setSyncKey below is the call that changes it.
         */
        public static Observable<CheckSync> getSyncKey() {
            return Api.getInstance().getSyncCheck(Controller.getInstance().getSessionToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<CurrentKey> getCurrentKey() {
            return Api.getInstance().getCurrentKey(Controller.getInstance().getSessionToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * getServerListIDComp below sends the same request and differs only in observing on
         * computation.
         */
        public static Observable<ListID> getServerListID(int id) {
            return Api.getInstance().getListID(Controller.getInstance().getSessionToken(), id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<ListID> getServerListIDComp(int id) {
            return Api.getInstance().getListID(Controller.getInstance().getSessionToken(), id)
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Uses the current value of Utils.getTimeStamp(), turned into a string, as the new key;
         * the overload below sends a key the caller already has.
         */
        public static Observable<SyncResponse> setSyncKey() {
            return Api.getInstance().setSync(Controller.getInstance().getSessionToken(), String.valueOf(Utils.getTimeStamp()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<SyncResponse> setSyncKey(String key) {
            return Api.getInstance().setSync(Controller.getInstance().getSessionToken(), key)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<ListsAndFolders> getFolderData(int id) {
            return Api.getInstance().getFolderData(id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Both observeOn and subscribeOn use io, so the result stays off the main thread and
         * subscribers must not touch views directly; removeFolder does the same.
         */
        public static Observable<SyncResponse> removeList(int id, String key) {
            return Api.getInstance().removeList(Controller.getInstance().getSessionToken(), id, key)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<SyncResponse> removeFolder(int id, String key) {
            return Api.getInstance().removeFolder(Controller.getInstance().getSessionToken(), id, key)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * No observeOn, so results arrive on the io thread that ran the request.
         */
        public static Observable<GroupsSearch> searchGroups(String searchQuery) {
            return Api.getInstance().getGroupsSearch(Controller.getInstance().getSessionToken(), searchQuery)
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Unpacks the groups, emits them one by one, keeps those whose getConfirmed() is 1 and
         * collects them into one list before storing it. For groups with confirmed values 1, 0 and
         * 1, two groups reach insertStudentGroups. With no match, toList still emits an empty
         * list, which is passed on to the database. All these steps run on the main thread because
         * observeOn precedes them.
         */
        public static Observable<List<Group>> getStudentsGroup() {
            return Api.getInstance().getStudentGroups(Controller.getInstance().getSessionToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<StudentGroupsResponse, List<Group>>() {
                        @Override
                        public List<Group> call(StudentGroupsResponse studentGroupsResponse) {
                            return studentGroupsResponse.groups;
                        }
                    })
                    .flatMap(new Func1<List<Group>, Observable<Group>>() {
                        @Override
                        public Observable<Group> call(List<Group> groups) {
                            return Observable.from(groups);
                        }
                    })
                    .filter(new Func1<Group, Boolean>() {
                        @Override
                        public Boolean call(Group group) {
                            return group.getConfirmed() == 1;
                        }
                    })
                    .toList()
                    .map(new Func1<List<Group>, List<Group>>() {
                        @Override
                        public List<Group> call(List<Group> groups) {
                            DBController.getInstance(538).insertStudentGroups(groups);
                            return groups;
                        }
                    });
        }

        /**
         * Same filtering as getStudentsGroup, but nothing is written to the database.
         */
        public static Observable<List<Group>> getStudentsGroup2() {
            return Api.getInstance().getStudentGroups(Controller.getInstance().getSessionToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<StudentGroupsResponse, List<Group>>() {
                        @Override
                        public List<Group> call(StudentGroupsResponse studentGroupsResponse) {
                            return studentGroupsResponse.groups;
                        }
                    })
                    .flatMap(new Func1<List<Group>, Observable<Group>>() {
                        @Override
                        public Observable<Group> call(List<Group> groups) {
                            return Observable.from(groups);
                        }
                    })
                    .filter(new Func1<Group, Boolean>() {
                        @Override
                        public Boolean call(Group group) {
                            return group.getConfirmed() == 1;
                        }
                    })
                    .toList();
        }

        /**
         * Same as getStudentsGroup2 without observeOn, so the filtering and the final list run on
         * the io thread.
         */
        public static Observable<List<Group>> getStudentsGroup3() {
            return Api.getInstance().getStudentGroups(Controller.getInstance().getSessionToken())
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<StudentGroupsResponse, List<Group>>() {
                        @Override
                        public List<Group> call(StudentGroupsResponse studentGroupsResponse) {
                            return studentGroupsResponse.groups;
                        }
                    })
                    .flatMap(new Func1<List<Group>, Observable<Group>>() {
                        @Override
                        public Observable<Group> call(List<Group> groups) {
                            return Observable.from(groups);
                        }
                    })
                    .filter(new Func1<Group, Boolean>() {
                        @Override
                        public Boolean call(Group group) {
                            return group.getConfirmed() == 1;
                        }
                    })
                    .toList();
        }

        public static Observable<GroupsResponse> getGroup(int id) {
            return Api.getInstance().getGroup(Controller.getInstance().getSessionToken(), id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<SyncResponse> sendRequestToGroup(final int id) {
            return Api.getInstance().sendGroupRequest(Controller.getInstance().getSessionToken(), id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Delivers on the main thread; saveQueryComp below sends the same body and observes on
         * computation.
         */
        public static Observable<SyncResponse> saveQuery(RequestBody body) {
            return Api.getInstance().saveQuery(Controller.getInstance().getSessionToken(), body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<SyncResponse> saveQueryComp(RequestBody body) {
            return Api.getInstance().saveQuery(Controller.getInstance().getSessionToken(), body)
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * saveLink and saveLinkComp differ in the same way as the two saveQuery helpers.
         */
        public static Observable<SyncResponse> saveLink(RequestBody body) {
            return Api.getInstance().saveLink(Controller.getInstance().getSessionToken(), body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<SyncResponse> saveLinkComp(RequestBody body) {
            return Api.getInstance().saveLink(Controller.getInstance().getSessionToken(), body)
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * ids is passed on as a single string, unchanged.
         */
        public static Observable<List<ListDataIDS>> getListsIDs(String ids) {
            return Api.getInstance().getListsIds(Controller.getInstance().getSessionToken(), ids)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<List<ListsFilters>> getFilters() {
            return Api.getInstance().getFilters(Controller.getInstance().getSessionToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * The argument order is swapped on the way in: Api takes filters before terms.
         */
        public static Observable<ListsAndFolders> searchListAndFoldersByFilters(String query, int[] filters) {
            return Api.getInstance().searchListsAndFolders(Controller.getInstance().getSessionToken(), filters, query)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Sends an empty filter array and adds no observeOn.
         */
        public static Observable<ListsAndFolders> searchListAndFolders(String query) {
            return Api.getInstance().searchListsAndFolders(Controller.getInstance().getSessionToken(), new int[]{}, query)
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<SimpleStatusResponse> turnOffParentPassword(int password) {
            return Api.getInstance().removeParentPassword(Controller.getInstance().getSessionToken(), password)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * The password goes as an int and mail as parent_email.
         */
        public static Observable<SimpleStatusResponse> turnOnParentControl(int password, String mail) {
            return Api.getInstance().setParentPassword(Controller.getInstance().getSessionToken(), password, mail)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<SimpleStatusResponse> updateProfile(String name, String email) {
            return Api.getInstance().updateProfile(Controller.getInstance().getSessionToken(), name, email)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<SimpleStatusResponse> rateList(int list_id, int rate) {
            return Api.getInstance().setRate(Controller.getInstance().getSessionToken(), list_id, rate)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Goes through the composed getWords, so the GET timeout and retries apply before results
         * move to computation.
         */
        public static Observable<List<Word>> getWords(int item) {
            return Api.getInstance().getWords(Controller.getInstance().getSessionToken(), item)
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * The uncomposed sync endpoints used by this helper and getGamesScores get no timeout or
         * retry, only the schedulers set here.
         */
        public static Observable<List<SyncDict>> getSyncDict() {
            return Api.getInstance().getSyncDict(Controller.getInstance().getSessionToken())
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<List<WordScore>> getScores() {
            return Api.getInstance().getScores(Controller.getInstance().getSessionToken())
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<List<SyncGames2>> getGamesScores() {
            return Api.getInstance().getSyncGames2(Controller.getInstance().getSessionToken())
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * The values are read from dict when this method runs, so later changes to dict are not
         * sent; creation_date is passed as the String the model returns.
         */
        public static Observable<SyncResponse> saveDict(MyDictionary dict, String key) {
            return Api.getInstance().saveDict(Controller.getInstance().getSessionToken(), dict.getWord(), dict.getTranslate(),
                    dict.getScore(), dict.getKnown(), dict.getCreation_date(), key)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<SyncResponse> saveWords(String words, String key) {
            return Api.getInstance().saveWords(Controller.getInstance().getSessionToken(), words, key)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * The folder's number, name, ID and parent ID are read when this method runs and sent
         * through saveFolder.
         */
        public static Observable<SyncResponse> uploadFolder(Folder folder, String key) {
            return Api.getInstance().saveFolder(Controller.getInstance().getSessionToken(), folder.getNumber(), folder.getName(),
                    folder.getId(), folder.getFolder_id(), key)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Sends exactly the same request as uploadFolder, so whatever the Folder holds at call
         * time, its parent included, is what the server receives.
         */
        public static Observable<SyncResponse> moveFolder(Folder folder, String key) {
            return Api.getInstance().saveFolder(Controller.getInstance().getSessionToken(), folder.getNumber(), folder.getName(),
                    folder.getId(), folder.getFolder_id(), key)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * params go to saveList2 unchanged, and the result is observed on io.
         */
        public static Observable<SyncResponse> saveWordList(HashMap<String, String> params) {
            return Api.getInstance().saveList2(Controller.getInstance().getSessionToken(), params)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Uses the body-based saveGame2, so the caller builds the whole request body.
         */
        public static Observable<SyncResponse> saveGameScore(RequestBody game) {
            return Api.getInstance().saveGame2(Controller.getInstance().getSessionToken(), game)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * removeWord, removeQuery and removeLink each take the server ID and the current sync key,
         * and deliver on the main thread.
         */
        public static Observable<SyncResponse> removeWord(int id, String key) {
            return Api.getInstance().removeWord(Controller.getInstance().getSessionToken(), id, key)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<SyncResponse> removeQuery(int id, String key) {
            return Api.getInstance().removeQuery(Controller.getInstance().getSessionToken(), id, key)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<SyncResponse> removeLink(int id, String key) {
            return Api.getInstance().removeLink(Controller.getInstance().getSessionToken(), id, key)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<List<Champ>> getChamps(int listID, int groupID) {
            return Api.getInstance().getChamps(Controller.getInstance().getSessionToken(), listID, groupID)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<GroupResults> getGroupResults(int groupID) {
            return Api.getInstance().getGroupResults(Controller.getInstance().getSessionToken(), groupID)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * The raw return type leaves items untyped for callers, although the underlying call emits
         * BestStudent; the same holds for the next two helpers.
         */
        public static Observable getGroupBestStudent(int champID) {
            return Api.getInstance().getChampsGroupBestStudent(Controller.getInstance().getSessionToken(), champID)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable getGroupBestTeacher(int champID) {
            return Api.getInstance().getChampsGroupBestTeacher(Controller.getInstance().getSessionToken(), champID)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable getListBestStudent(int champID, int champDays) {
            return Api.getInstance().getChampsListBestStudent(Controller.getInstance().getSessionToken(), champID, champDays)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<BestStudent> getListBestTeacher(int champID, int champDays) {
            return Api.getInstance().getChampsListBestTeacher(Controller.getInstance().getSessionToken(), champID, champDays)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<List<ChampRes>> getChampResults(int cid) {
            return Api.getInstance().getChampsResults(Controller.getInstance().getSessionToken(), cid)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * All values are passed through in order; the overload below reads the same values from a
         * CreateChamp.
         */
        public static Observable<ResponseWithID> createChamp(int type, int exp_date, String text, int group_id, int list_id, String words, int words_count) {
            return Api.getInstance().createChamp(Controller.getInstance().getSessionToken(), type, exp_date, text, group_id, list_id, words, words_count)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Unpacks a CreateChamp into the eight-value call in the same order; the words travel as
         * one string along with words_count.
         */
        public static Observable<ResponseWithID> createChamp(CreateChamp ch) {
            return Api.getInstance().createChamp(Controller.getInstance().getSessionToken(), ch.getGameType(), ch.getExpDate(), ch.getText(), ch.getGroupID(),
                    ch.getListID(), ch.getWords(), ch.getWordsCount())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * The purpose percent comes from lts.getPurposePercent(), while group, list, comment and
         * date are read from public fields.
         */
        public static Observable<SyncResponse> editGroupList(Lists lts) {
            return Api.getInstance().editGroupList(Controller.getInstance().getSessionToken(), lts.groupId, lts.listId, lts.comment,
                    lts.getPurposePercent(), lts.purposeDate)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Same request as editGroupList with no observeOn, so it completes on io.
         */
        public static Observable<SyncResponse> editGroupListAsync(Lists lts) {
            return Api.getInstance().editGroupList(Controller.getInstance().getSessionToken(), lts.groupId, lts.listId,
                    lts.comment, lts.getPurposePercent(), lts.purposeDate)
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<SyncResponse> editChamp(int cid, int exp, String text) {
            return Api.getInstance().editChamp(Controller.getInstance().getSessionToken(), cid, exp, text)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * The user ID comes from Controller's current user, read when this method runs; a null
         * user makes the method throw before any request is built.
         */
        public static Observable<SyncResponse> addChampResults(int champid, int rights_count, int time, int points, int is_finished) {
            return Api.getInstance().addChampsResult(Controller.getInstance().getSessionToken(), champid,
                    Controller.getInstance().getUser().userId, rights_count, time, points, is_finished)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Passes the session token as the single argument of searchListsAndFoldersMain and adds no
         * observeOn.
         */
        public static Observable<ListsAndFolders> searchMain() {
            return Api.getInstance().searchListsAndFoldersMain(Controller.getInstance().getSessionToken())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Source is fixed to "itunes", the type string comes from the WordListType and country is
         * sent as null; searchAudioBooks below fixes the type to "audiobook" and sends an empty
         * country instead.
         */
        public static Observable<List<SearchResult>> searchITunes(String query, Consts.WordListType type) {
            return Api.getInstance().search(Controller.getInstance().getSessionToken(), query, "itunes", type.getT(), null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<List<SearchResult>> searchAudioBooks(String query) {
            return Api.getInstance().search(Controller.getInstance().getSessionToken(), query, "itunes", "audiobook", "")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<GroupResults> getGroupUsersResult(int groupID) {
            return Api.getInstance().getGroupUsersResult(Controller.getInstance().getSessionToken(), groupID)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * The session token goes first and this method's token argument, which Api names fcmToken,
         * second; both schedulers are io.
         */
        public static Observable<SyncResponse> addFcmToken(final String token) {
            return Api.getInstance().addFcmToken(Controller.getInstance().getSessionToken(), token)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Notifications are fetched and deleted with results observed on computation, not on the
         * main thread.
         */
        public static Observable<NotificationResponse> getNotifications() {
            return Api.getInstance().getNotifications(Controller.getInstance().getSessionToken())
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<SyncResponse> deleteNotification(int id) {
            return Api.getInstance().deleteNotification(Controller.getInstance().getSessionToken(), id)
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<UserShareLink> getShareLink() {
            return Api.getInstance().getUserShareLink(Controller.getInstance().getSessionToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Sends the getDesc() string of the SocialBonuses value as social_network.
         */
        public static Observable<SimpleStatusResponse> setBonuses(Consts.SocialBonuses type) {
            return Api.getInstance().setBonuses(Controller.getInstance().getSessionToken(), type.getDesc())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Raw Observable: the underlying call emits a list of Bonuses, and getShareBonuses below
         * emits a list of Integer.
         */
        public static Observable getBonuses() {
            return Api.getInstance().getBonuses(Controller.getInstance().getSessionToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable getShareBonuses() {
            return Api.getInstance().getUserShareLinkVisits(Controller.getInstance().getSessionToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Sends no session token and fixes the action string to "restore_password".
         */
        public static Observable<ResponseWithID> resetPassword(String email) {
            return Api.getInstance().resetPassword(email, "restore_password")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * The int password is converted to a String because isParentPasswordCorrect takes it as
         * text.
         */
        public static Observable<SimpleStatusResponse> checkParentPassword(int password) {
            return Api.getInstance().isParentPasswordCorrect(Controller.getInstance().getSessionToken(), String.valueOf(password))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Observed on computation, so callers get the status off the main thread.
         */
        public static Observable<SimpleStatusResponse> isParentProtected() {
            return Api.getInstance().isParentPasswordProtected(Controller.getInstance().getSessionToken())
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * parent_password is sent as the new parent password and old_password as the current one,
         * in the order Api.updateParentPassword expects.
         */
        public static Observable<SimpleStatusResponse> updateParentPassword(String parent_password, String old_password) {
            return Api.getInstance().updateParentPassword(Controller.getInstance().getSessionToken(), parent_password, old_password)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<UserParentEmail> getUserParentEmail() {
            return Api.getInstance().getUserParentEmail(Controller.getInstance().getSessionToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * acceptStudent and declineStudent answer a single join request; the Api methods for all
         * requests at once have no helper here.
         */
        public static Observable<SyncResponse> acceptStudent(int group_id, int user_id) {
            return Api.getInstance().confirmJoinRequest(Controller.getInstance().getSessionToken(), group_id, user_id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<SyncResponse> declineStudent(int group_id, int user_id) {
            return Api.getInstance().refuseJoinRequest(Controller.getInstance().getSessionToken(), group_id, user_id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<SimpleStatusResponse> addFilter(String filters) {
            return Api.getInstance().addFilter(Controller.getInstance().getSessionToken(), filters)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * adult and filters are forwarded unchanged to uploadList.
         */
        public static Observable<ResponseWithID> uploadList(int list_id, boolean adult, String filters) {
            return Api.getInstance().uploadList(Controller.getInstance().getSessionToken(), list_id, adult, filters)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Removes the list on the server through removeSelfList; nothing in the local database is
         * touched here.
         */
        public static Observable<SimpleStatusResponse> deleteCloudList(int list_id) {
            return Api.getInstance().removeSelfList(Controller.getInstance().getSessionToken(), list_id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<Response<Void>> postOfflineBatch(RequestBody batch, String key, String batchId, int total, int count) {
            return Api.getInstance().postOfflineBatch(Controller.getInstance().getSessionToken(), key, batchId, 1, total, count, batch)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * getTranslation and getWordQuery send the text as given and deliver on the main thread.
         */
        public static Observable<List<TranslationByWord>> getTranslation(String word) {
            return Api.getInstance().getTranslationsByWord(Controller.getInstance().getSessionToken(), word)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        public static Observable<List<Vocabulary>> getWordQuery(String query) {
            return Api.getInstance().getWordsByQuery(Controller.getInstance().getSessionToken(), query)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * The Object result type leaves parsing of the response to the caller.
         */
        public static Observable<Object> setExpDate(int exp_date) {
            return Api.getInstance().setUserExpDate(Controller.getInstance().getSessionToken(), exp_date)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * No token and no observeOn, so the premium lists arrive on the io thread.
         */
        public static Observable<List<PremiumListModel>> getPremiumLists() {
            return Api.getInstance().getPremiumLists().subscribeOn(Schedulers.io());
        }

        /**
         * The numeric ID is converted to a String because Api.removeChamp takes champ_id as text.
         */
        public static Observable<SyncResponse> removeChamp(int champId) {
            return Api.getInstance().removeChamp(Controller.getInstance().getSessionToken(), String.valueOf(champId))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }
    }
}
