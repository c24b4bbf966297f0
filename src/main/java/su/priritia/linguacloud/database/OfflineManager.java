/*
 * Keeps a queue of unsent server requests as OfflineRequest rows in Realm and replays them.
 * saveToDB gives a request an id and stores it. check2, also reached through send, reads the whole
 * queue on a new thread, sorts it with OfflineRequest.IDComparator and posts the requests one at a
 * time, deleting each row whose response has status 1. The listener gets the number of rows not
 * confirmed, whether the run completes or stops on an error. count and canLogout report on the
 * stored rows; test and fullPrint only log them.
 */
package su.priritia.linguacloud.database;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmResults;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.database.model.OfflineRequest;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.Container2;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.network.Api;

public class OfflineManager{
    private static final String TAG = "OfflineManager";

    public static void test(OfflineRequest r) {
        r.print();
    }

    /**
     * Removes the row with that id in its own transaction. It opens its own default Realm, since
     * it is called from the io thread that delivers responses, and Realm instances stay on the
     * thread that opened them.
     */
    private static void delete(final int id) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        OfflineRequest or = realm.where(OfflineRequest.class).equalTo("id", id).findFirst();
        or.deleteFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    public static void saveToDB(OfflineRequest offlineRequest) {
        Class clazz = OfflineRequest.class;
        Realm r = Realm.getDefaultInstance();
        // The id comes from DBController.Incrementer seeded by NotMainRealm.getUniqID. It is set
        // on the caller's object before that object is copied in.
        int id = NotMainRealm.getUniqID(clazz, r);
        offlineRequest.setId(DBController.Incrementer.getOfflineRequestID(id));

        r.beginTransaction();
        r.copyToRealm(offlineRequest);
        r.commitTransaction();

        r.close();
    }

    public static void send(ICommand<Integer> commmand) {
        check2(commmand);
    }

    // Sends stored offline requests one after another; the listener gets the number left unsent.
    public static void check2(final ICommand<Integer> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Realm r = Realm.getDefaultInstance();
                // copyFromRealm gives unmanaged copies, so the records can still be read after
                // r.close() below.
                List<OfflineRequest> listOffline =
                        new ArrayList<>(
                                r.copyFromRealm(
                                        r.where(OfflineRequest.class).findAll()));
                // Sorting with IDComparator fixes the order in which the requests are sent.
                Collections.sort(listOffline, new OfflineRequest.IDComparator());
                final List<OfflineRequest> dataList = new ArrayList<>(listOffline.size() * 2);
                dataList.addAll(listOffline);
                r.close();

                final List<Observable<Container2<Integer, SyncResponse>>> listObsverable = new ArrayList<>(dataList.size() * 2);
                for (int i = 0; i < dataList.size(); i++) {
                    final OfflineRequest o = dataList.get(i);

                    MediaType mediaType = getMediaType(o.getType());
                    // The stored type is read back as JSON for a MediaType, and the stored params
                    // become the request body.
                    RequestBody b = RequestBody.create(mediaType, o.getParams());

                    // Building the observable sends nothing yet. The session token passed here is
                    // read now, once per request.
                    final Observable<Container2<Integer, SyncResponse>> ob = Api.getInstance().postOffline(o.getUrl(), Controller.getInstance().getSessionToken(),b).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Func1<SyncResponse, Container2<Integer, SyncResponse>>() {
                        @Override
                        public Container2<Integer, SyncResponse> call(SyncResponse syncResponse) {
                            // Pairs the response with the row id so onNext knows which row to
                            // delete.
                            final Container2<Integer, SyncResponse> container = new Container2<Integer, SyncResponse>();
                            container.obj1 = o.getId();
                            container.obj2 = syncResponse;
                            return container;
                        }
                    });
                    listObsverable.add(ob);
                }

                // A one-element array so the anonymous subscriber can decrement it; it starts at
                // the number of queued requests.
                final int[] remains = new int[]{listObsverable.size()};
                // concatMap subscribes to each request only after the previous one completes, so
                // the requests go out in sorted order, one at a time.
                Observable.from(listObsverable)
                        .concatMap(new Func1<Observable<Container2<Integer, SyncResponse>>, Observable<Container2<Integer, SyncResponse>>>() {
                            @Override
                            public Observable<Container2<Integer, SyncResponse>> call(Observable<Container2<Integer, SyncResponse>> obs) {
                                return obs;
                            }
                        })
                        .subscribe(new Api.DataSubscriber<Container2<Integer, SyncResponse>>() {
                            @Override
                            public void onNext(Container2<Integer, SyncResponse> container2) {
                                // Status 1 removes the row; any other status leaves it queued and
                                // still counted. Example: three requests answering 1, 0, 1 leave
                                // remains at 1.
                                if (container2.obj2.status == 1) {
                                    delete(container2.obj1);
                                    remains[0] -= 1;
                                    Log.i(TAG, "onNext: id " + container2.obj1);
                                } else {
                                    Log.i(TAG, "onNext: " + container2.obj2.message + " / " + container2.obj2.reason);
                                }
                            }

                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                Log.i(TAG, "onCompleted: ");
                                if (listener != null) {
                                    listener.exec(remains[0]);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                Log.i(TAG, "onError: ");
                                if (e instanceof HttpException) {
                                    HttpException httpException = (HttpException) e;
                                    EventBus.getDefault().postSticky(new ErrorDialogEvent(httpException.message(), httpException.code()));
                                } else {
                                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                                }
                                // An error ends the concat, so later requests are not sent and
                                // stay counted. Example: with three queued, a success followed by
                                // an HTTP error reports 2.
                                if (listener != null) {
                                    listener.exec(remains[0]);
                                }
                            }
                        });
            }
        }).start();
    }

    /**
     * Gson builds the MediaType from the stored JSON through the type captured by getTypeToken.
     */
    private static MediaType getMediaType(String json) {
        Gson g = new Gson();
        MediaType mediaType = (MediaType) g.fromJson(json, getTypeToken());
        return mediaType;
    }

    private static Type getTypeToken() {
        return new TypeToken<MediaType>() {
        }.getType();
    }

    /**
     * The size is taken from the copied list, after the Realm is closed.
     */
    public static int count() {
        Realm r = Realm.getDefaultInstance();
        List<OfflineRequest> list = new ArrayList<>();
        list.addAll(r.where(OfflineRequest.class).findAll());
        r.close();
        return list.size();
    }

    /**
     * True only when no OfflineRequest row is stored.
     */
    public static boolean canLogout() {
        Realm re = Realm.getDefaultInstance();
        RealmResults results = re.where(OfflineRequest.class).findAll();
        boolean isOfflineItemExists = results.size() > 0;
        re.close();
        return !isOfflineItemExists;
    }

    public static void fullPrint() {
        Realm r = Realm.getDefaultInstance();
        List<OfflineRequest> list = r.where(OfflineRequest.class).findAll();
        Log.i("TAG", "fullPrint: ");
        for (int i = 0; i < list.size(); i++) {
            list.get(i).print();
        }
        r.close();
    }
}
