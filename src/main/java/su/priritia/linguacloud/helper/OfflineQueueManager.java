/*
 * Keeps a Realm-backed queue of OfflineRequest records and sends them to the server while the
 * device is online. runtime() starts syncRunnable on the main-thread handler every SLEEP_TIME ms;
 * when no pass is in progress and run is set, it calls tryStart, which sends one batch through
 * postBatch and, on success, calls itself again until the queue is empty, a send fails or run is
 * cleared. check() clears run so the loop starts no new passes, then sends every record one at a
 * time in id order. endSyncListener, set through check2, is told -1 when a batch starts and 0 once
 * nothing is left. Records are deleted only from the success callbacks of a send.
 */
package su.priritia.linguacloud.helper;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;
import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.LinguaCloudApp;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.OfflineRequest;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.BigDataPost2;
import su.priritia.linguacloud.model.Container2;
import su.priritia.linguacloud.model.Container3;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.model.pseudo.PseudoWordList;
import su.priritia.linguacloud.network.Api;

public class OfflineQueueManager {
    private static final String TAG = OfflineQueueManager.class.getSimpleName();
    /**
     * Created eagerly; getInstance rebuilds it only if the field was ever nulled.
     */
    private static OfflineQueueManager instance = new OfflineQueueManager();
    /**
     * Used only by post(), which sleeps this long on the io thread after each accepted record.
     */
    private final static int POST_DELAY = 1000; //милисекунды между постами
    /**
     * Set by runtime(), cleared by check(); both syncRunnable and the continuation in tryStart
     * read it before starting another batch.
     */
    private boolean run = true;
    /**
     * Both the delay before the first pass and the period between later ticks.
     */
    private static final int SLEEP_TIME = 10000; //милисекунды между итерациями
    private static final int SCHEDULE_DELAY = 10;
    /**
     * Receives -1 when a batch is about to be sent and 0 when the queue is found empty; cleared by
     * runtime() and delEndListener().
     */
    private ICommand<Integer> endSyncListener;
    /**
     * True from turnOn until turnOff, so a tick of syncRunnable that arrives while a batch is in
     * flight does not start a second one.
     */
    private boolean isRunning;
    /**
     * Bound to the main looper, so syncRunnable and the tryStart calls it makes run on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private OfflineQueueManager() {

    }

    /**
     * Serializes a sample data/route map with the same HTML-escaping-disabled Gson setup postBatch
     * uses, and logs the result.
     */
    private void stringTest() {
        Map<String,String> map = new LinkedHashMap<>();
        map.put("data", "{\"id\":\"410000002\",\"key\":\"1527077381\",\"list_id\":\"410000010\",\"query\":\"\",\"type\":\"netflix\"}");
        map.put("route", "api/v1/sync/save_list");
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Log.i(TAG, "stringTest: " + gson.toJson(map));
    }

    /**
     * Clears any listener left from an earlier session and schedules the first pass SLEEP_TIME ms
     * later rather than at once.
     */
    public void runtime() {
        endSyncListener = null;
        run = true;
        handler.postDelayed(syncRunnable, SLEEP_TIME);
    }

    public static OfflineQueueManager getInstance() {
        if (instance == null) instance = new OfflineQueueManager();
        return instance;
    }

    /**
     * Synchronized on the manager so two callers cannot compute IDs from the same token and insert
     * clashing rows; refresh() makes getUniqID_1M see rows written by other threads before the
     * token is taken.
     */
    public void saveToDB(List<OfflineRequest> requests) {
        synchronized (this) {
            Realm realm = Realm.getDefaultInstance();
            realm.refresh();
            int token = NotMainRealm.getUniqID_1M(OfflineRequest.class, realm);
            for (int i = 0; i < requests.size(); i++) {
                requests.get(i).setId(DBController.Incrementer.getOfflineRequestID(token));
            }
            realm.beginTransaction();
            realm.copyToRealm(requests);
            realm.commitTransaction();
            realm.close();
        }
    }

    /**
     * Uses the caller's Realm and opens no transaction, does not refresh and does not close it, so
     * the caller must already be inside a write transaction and owns the instance.
     */
    public void saveToDB(List<OfflineRequest> requests, Realm realm) {
        synchronized (this) {
            int token = NotMainRealm.getUniqID_1M(OfflineRequest.class, realm);
            for (int i = 0; i < requests.size(); i++) {
                requests.get(i).setId(DBController.Incrementer.getOfflineRequestID(token));
            }
            realm.copyToRealm(requests);
        }
    }

    /**
     * Assigns one ID from getUniqID (not the _1M variant) before copying; the parameter named
     * realm is the request itself.
     */
    public synchronized void saveToDB(OfflineRequest realm) {
        Realm realm1 = Realm.getDefaultInstance();
        realm1.refresh();
        realm.setId(DBController.Incrementer.getOfflineRequestID(NotMainRealm.getUniqID(OfflineRequest.class, realm1)));
        realm1.beginTransaction();
        realm1.copyToRealm(realm);
        realm1.commitTransaction();
        realm1.close();
    }

    /**
     * Inserts the request with whatever id it already carries.
     */
    public synchronized void saveToDBWithNoID(OfflineRequest realm) {
        Realm realm1 = Realm.getDefaultInstance();
        realm1.beginTransaction();
        realm1.insert(realm);
        realm1.commitTransaction();
        realm1.close();
    }

    /**
     * An id with no matching row is skipped, but the transaction is still opened and committed.
     */
    private static void delete(int id) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        OfflineRequest request = realm.where(OfflineRequest.class).equalTo("id", id).findFirst();
        if (request != null) request.deleteFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * All ids are removed in a single transaction; missing ones are skipped.
     */
    private static void delete(List<Integer> ids) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (int i = 0; i < ids.size(); i++) {
            OfflineRequest request = realm.where(OfflineRequest.class).equalTo("id", ids.get(i)).findFirst();
            if (request != null) request.deleteFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Refreshes first so that rows added or deleted on other threads are counted; true only when
     * the queue is empty.
     */
    public boolean canLogout() {
        Realm realm = Realm.getDefaultInstance();
        realm.refresh();
        boolean canLogout = realm.where(OfflineRequest.class).findAll().size() <= 0;
        realm.close();
        return canLogout;
    }

    private boolean isRequestExists() {
        return !canLogout();
    }

    /**
     * Each successful batch re-enters this method from its callback, so a full queue drains batch
     * by batch; going offline or an empty queue ends the chain with turnOff.
     */
    public void tryStart() {
        if (!Utils.isOnline(LinguaCloudApp.context)) {
            turnOff();
            return;
        }
        if (isRequestExists()) {
            turnOn();
            if (endSyncListener != null) endSyncListener.exec(-1);
            postBatch(new ICommand<Boolean>() {
                @Override
                public void exec(Boolean obj) {
                    // A failed batch, or run cleared by check() while the batch was in flight,
                    // stops the chain here.
                    if (obj && run) tryStart();
                    else turnOff();
                }
            });
        } else {
            if (endSyncListener != null) endSyncListener.exec(0);
            turnOff();
        }
    }

    private void turnOn() {
        isRunning = true;
    }

    private void turnOff() {
        isRunning = false;
    }

    public boolean isRunning() {
        return isRunning;
    }

    private void test(int i) {
        Log.i(TAG, "test: " + i);
    }

    /**
     * Collects all non-dictionary, non-word requests first, then dictionaries, then the limited
     * set of word requests, and sends them as one JSON array; dictCount and wordCount go along as
     * separate arguments.
     */
    private void postBatch(ICommand<Boolean> listener) {
        Realm realm = Realm.getDefaultInstance();
        List<OfflineRequest> requestList = new ArrayList<>();
        //Получим все словари
        List<OfflineRequest> dictRequestList = NotMainRealm.getOfflineDict();
        int dictCount = dictRequestList.size();
        List<OfflineRequest> wordRequestList = NotMainRealm.getOfflineWordsWithLimit();
        int wordCount = wordRequestList.size();
        //Остальные запросы
        requestList.addAll(NotMainRealm.getOfflineNotDictNotWords());
        //добавим словари и слова
        requestList.addAll(dictRequestList);
        requestList.addAll(wordRequestList);
        //формируем лист для запроса
        List<Integer> ids = new ArrayList<>(requestList.size()*2);
        List<BigDataPost2> posts = new ArrayList<>(requestList.size()*2);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        int finalTs = 0;
        // finalTs ends as whatever the last record left: a form-style record with no usable key
        // resets it to 0, while a JSON record without a string key keeps the previous value, e.g.
        // a JSON record with key "1527077381" followed by "a=1" gives 0.
        for (int i = 0; i < requestList.size(); i++) {
            BigDataPost2 post;
            // Params that look like a JSON object are parsed into a HashMap so they nest as an
            // object in the body; anything else is embedded as a plain string.
            if (requestList.get(i).getParams().startsWith("{") && requestList.get(i).getParams().endsWith("}")) {
                post = new BigDataPost2<>(requestList.get(i).getUrl(), gson.fromJson(requestList.get(i).getParams(), HashMap.class));
                try {
                    // Gson maps JSON numbers in a HashMap to Double, so a numeric key throws
                    // ClassCastException here and leaves finalTs unchanged.
                    finalTs = Integer.valueOf((String) ((Map) post.data).get("key"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                post = new BigDataPost2<>(requestList.get(i).getUrl(), requestList.get(i).getParams());
                try {
                    // splitKey returns an empty string when the last parameter has no key, and
                    // Integer.valueOf then throws, so this branch falls back to 0.
                    finalTs = Integer.valueOf(splitKey(requestList.get(i).getParams()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    finalTs = 0;
                }
            }
            ids.add(requestList.get(i).getId());
            posts.add(post);
        }
        realm.close();
        String body = gson.toJson(posts);
        RequestBody b = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body);
        final int ts = finalTs;
        // The Retrofit call is subscribed from the main looper; the lists, counts and body are
        // captured as effectively final values.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Api.Request.postOfflineBatch(b, "1.1.217", Utils.makeUUID(body), dictCount, wordCount)
                        .map(new Func1<Response<Void>, Container3<Integer, List<Integer>, Response<Void>>>() {
                            @Override
                            public Container3<Integer, List<Integer>, Response<Void>> call(Response<Void> voidResponse) {
                                Container3<Integer, List<Integer>, Response<Void>> container = new Container3<>();
                                container.obj1 = ts;
                                container.obj2 = ids;
                                container.obj3 = voidResponse;
                                return container;
                            }
                        })
                        .subscribe(new Api.DataSubscriber<Container3<Integer, List<Integer>, Response<Void>>>() {
                            @Override
                            public void onNext(Container3<Integer, List<Integer>, Response<Void>> o) {
                                // Removes exactly the ids collected for this batch, so records
                                // queued while the request was in flight stay for the next pass.
                                OfflineQueueManager.delete(o.obj2);
                                if (listener != null) listener.exec(true);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof HttpException) {
                                    HttpException e1 = (HttpException) e;
                                    // Sticky, so a dialog subscriber registered after the failure
                                    // still receives the error.
                                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e1.message(), e1.code()));
                                } else EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                                if (listener != null) listener.exec(false);
                            }
                        });
            }
        });
    }

    private void toObj(String params) {
        try {
            PseudoWordList list = new Gson().fromJson(params, PseudoWordList.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the record with the smallest id; the listener hears true once the server reports
     * status 1 and the row is deleted.
     */
    private void post(ICommand<Boolean> listener) {
        Realm realm = Realm.getDefaultInstance();
        long id = realm.where(OfflineRequest.class).min("id").longValue();
        OfflineRequest req = realm.where(OfflineRequest.class).equalTo("id", id).findFirst();
        if (req != null) {
            // A detached copy is taken so the record can still be read on io threads after this
            // Realm is closed.
            final OfflineRequest req1 = realm.copyFromRealm(req);
            realm.close();
            RequestBody body = RequestBody.create(getMediaType(req1.getType()), req1.getParams());
            splitKey(req1.getParams());
            Api.getInstance().postOffline(req1.getUrl(), Controller.getInstance().getSessionToken(), body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .map(new Func1<SyncResponse, Container3<Integer, Integer, SyncResponse>>() {
                        @Override
                        public Container3<Integer, Integer, SyncResponse> call(SyncResponse resp) {
                            Container3<Integer, Integer, SyncResponse> container = new Container3<>();
                            container.obj1 = req1.getId();
                            try {
                                // The key from the params wins; if it is missing or rejected by
                                // splitKey, the key in the server response is used instead.
                                container.obj2 = Integer.valueOf(splitKey(req1.getParams()));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                container.obj2 = resp.key;
                            }
                            container.obj3 = resp;
                            return container;
                        }
                    })
                    .subscribe(new Api.DataSubscriber<Container3<Integer, Integer, SyncResponse>>() {
                        @Override
                        public void onNext(Container3<Integer, Integer, SyncResponse> container) {
                            if (container.obj3.status == 1) {
                                delete(container.obj1);
                                // The key stored for the current user is the one obtained in
                                // map(), i.e. the request's own key or the server's.
                                MultiUserHelper.updateCurrentUserSyncKey(String.valueOf(container.obj2), LinguaCloudApp.context);
                                try {
                                    Thread.sleep(POST_DELAY);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (listener != null) listener.exec(true);
                            } else if (listener != null) listener.exec(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            if (e instanceof HttpException) {
                                HttpException e1 = (HttpException) e;
                                EventBus.getDefault().postSticky(new ErrorDialogEvent(e1.message(), e1.code()));
                            } else EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                            if (listener != null) listener.exec(false);
                        }
                    });
        }
    }

    /**
     * Reads only the last &-separated parameter, e.g. "word=cat&key=1527077381" yields
     * "1527077381"; a last parameter without "key=" yields "", and a value below 1514754000, with
     * no digits or too large for an int makes Integer.valueOf throw NumberFormatException, which
     * callers treat as no key.
     */
    private String splitKey(String params) {
        String[] param = params.split("&");
        if (param[param.length - 1].contains("key=")) {
            String key = Utils.onlyDigits(param[param.length - 1]);
            if (Integer.valueOf(key) < 1514754000) throw new NumberFormatException("token catch");
            return key;
        } else return "";
    }

    /**
     * Runs on its own thread, sending each queued record in id order; concatMap subscribes to the
     * next request only after the previous one completes, so sends never overlap.
     */
    public void check(ICommand<Integer> listener) {
        run = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getDefaultInstance();
                List<OfflineRequest> list = realm.copyFromRealm(realm.where(OfflineRequest.class).findAll());
                // copyFromRealm detaches the records, so they stay usable after the Realm is
                // closed and the sends run later on io threads.
                Collections.sort(list, new OfflineRequest.IDComparator());
                List<OfflineRequest> copyList = new ArrayList<>(list.size()*2);
                copyList.addAll(list);
                realm.close();
                List<Observable<Container2<Integer, SyncResponse>>> observables = new ArrayList<>(copyList.size()*2);
                for (int i = 0; i < copyList.size(); i++) {
                    final OfflineRequest r = copyList.get(i);
                    RequestBody b = RequestBody.create(getMediaType(r.getType()), r.getParams());
                    Observable<Container2<Integer, SyncResponse>> observable = Api.getInstance().postOffline(r.getUrl(), Controller.getInstance().getSessionToken(), b)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .map(new Func1<SyncResponse, Container2<Integer, SyncResponse>>() {
                                @Override
                                public Container2<Integer, SyncResponse> call(SyncResponse syncResponse) {
                                    Container2<Integer, SyncResponse> data = new Container2<>();
                                    data.obj1 = r.getId();
                                    data.obj2 = syncResponse;
                                    return data;
                                }
                            });
                    observables.add(observable);
                }
                // A one-element array so the anonymous subscriber can decrement it; it holds the
                // number of records not yet removed, e.g. 5 queued with 3 answered status 1
                // reports 2.
                final int[] end = {observables.size()};
                Observable.from(observables)
                        .concatMap(new Func1<Observable<Container2<Integer, SyncResponse>>, Observable<Container2<Integer, SyncResponse>>>() {
                            @Override
                            public Observable<Container2<Integer, SyncResponse>> call(Observable<Container2<Integer, SyncResponse>> observable) {
                                return observable;
                            }
                        })
                        .subscribe(new Api.DataSubscriber<Container2<Integer, SyncResponse>>() {
                            @Override
                            public void onNext(Container2<Integer, SyncResponse> info) {
                                if (info.obj2.status == 1) {
                                    delete(info.obj1);
                                    end[0] = end[0] - 1;
                                    Log.i(TAG, "onNext: id " + String.valueOf(info.obj1));
                                } else Log.i(TAG, "onNext: " + info.obj2.message + " / " + info.obj2.reason);
                            }

                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                Log.i(TAG, "onCompleted: ");
                                if (listener != null) listener.exec(end[0]);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                Log.i(TAG, "onError: ");
                                if (e instanceof HttpException) {
                                    HttpException e1 = (HttpException) e;
                                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e1.message(), e1.code()));
                                }
                                else
                                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                                // An error stops the remaining requests, so the count passed here
                                // also includes records that were never sent.
                                if (listener != null) listener.exec(end[0]);
                            }
                        });
            }
        }).start();
    }

    /**
     * Registers the listener tryStart reports to; runtime() clears it again.
     */
    public void check2(ICommand<Integer> endListener) {
        this.endSyncListener = endListener;
    }

    public void delEndListener() {
        this.endSyncListener = null;
    }

    /**
     * The stored type string is a Gson-serialized MediaType, turned back into the object for the
     * request body.
     */
    private static MediaType getMediaType(String type) {
        return new Gson().fromJson(type, getTypeToken());
    }

    private static Type getTypeToken() {
        return new TypeToken<MediaType>(){}.getType();
    }

    /**
     * Counts every queued record, whatever its type.
     */
    public static int count() {
        Realm realm = Realm.getDefaultInstance();
        List<OfflineRequest> list = new ArrayList<>();
        list.addAll(realm.where(OfflineRequest.class).findAll());
        realm.close();
        return list.size();
    }

    /**
     * Reposts itself on every tick, even after check() clears run; the loop then keeps ticking but
     * starts nothing until runtime() sets run again.
     */
    private Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isRunning && run) {
                tryStart();
            }
            handler.postDelayed(this, SLEEP_TIME);
        }
    };
}
