package su.priritia.linguacloud.helper;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.functions.Func1;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.model.Notification;
import su.priritia.linguacloud.model.NotificationData;
import su.priritia.linguacloud.model.NotificationResponse;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.network.Api;

/**
 * Keeps server notifications ("stickers") in Realm and answers the per-screen queries for unread
 * ones.
 */
public class StickerManager {
    private static final String TAG = "StickerManager";

    public static void check() {
        // Without a session token, no request is made and the stored notifications stay unchanged.
        if (Controller.getInstance().getSessionToken() == null) {
            return;
        }
        Api.DataSubscriber<NotificationResponse> subscriber = new Api.DataSubscriber<NotificationResponse>() {
            @Override
            public void onNext(NotificationResponse item) {
                // Only responses with status 1 are stored; any other status is dropped without an
                // error event.
                if (item.status == 1) {
                    List<Notification> notifications = item.notifications;
                    List<su.priritia.linguacloud.database.model.Notification> list = new ArrayList<>(notifications.size() * 2);
                    for (int a = 0; a < notifications.size(); a++) {
                        list.add(new su.priritia.linguacloud.database.model.Notification(notifications.get(a)));
                    }
                    saveToDB(list);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException) {
                    HttpException exception = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        };
        Api.Request.getNotifications()
                .subscribe(subscriber);

    }

    public static Observable<NotificationResponse> checkObs() {
        // Without a session token this returns a response with an empty notification list and
        // makes no request.
        if (Controller.getInstance().getSessionToken() == null) {
            NotificationResponse responseAnswer = new NotificationResponse();
            responseAnswer.notifications = new ArrayList<>();
            return Observable.just(responseAnswer);
        }

        Observable<NotificationResponse> notificationResponseObservable = Api.Request.getNotifications();

        // Saving happens as a side effect inside map, so it runs only once the caller subscribes;
        // the response itself is passed on unfiltered.
        notificationResponseObservable = notificationResponseObservable.map(new Func1<NotificationResponse, NotificationResponse>() {
            @Override
            public NotificationResponse call(NotificationResponse item) {

                if (item.status == 1) {
                    List<Notification> notifications = item.notifications;
                    List<su.priritia.linguacloud.database.model.Notification> list = new ArrayList<>(notifications.size() * 2);
                    for (int i = 0; i < notifications.size(); i++) {
                        // Notifications with the fixed title string are not stored, and each one
                        // triggers a server delete request as it is met.
                        if (!checkListIsDeleted(notifications.get(i)))
                            list.add(new su.priritia.linguacloud.database.model.Notification(notifications.get(i)));
                    }
                    saveToDB(list);
                }
                return item;
            }
        });
        return notificationResponseObservable;
    }

    private static boolean checkListIsDeleted(Notification notification) {
        if (notification.title.equals("Список удален")) {
            deleteNotFromServer(notification.notificationId);
            return true;
        }
        return false;
    }

    private static void saveToDB(List<su.priritia.linguacloud.database.model.Notification> notifications) {
        // filter changes the caller's list in place before it is written.
        filter(notifications);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // insertOrUpdate upserts, so notifications already stored with the same primary key are
        // overwritten, including their read flag.
        realm.insertOrUpdate(notifications);
        realm.commitTransaction();
        realm.close();
    }

    private static void filter(List<su.priritia.linguacloud.database.model.Notification> notifications) {
        // The index moves on only when nothing was removed; for [A(0,0), B(0,0), C(5,0)] both A
        // and B are dropped and only C stays.
        for (int i = 0; i < notifications.size(); ) {
            // Rule: a notification with list_id 0 and group_id 0 belongs nowhere and is never
            // stored.
            if (notifications.get(i).getList_id() == 0
                    && notifications.get(i).getGroup_id() == 0) {
                notifications.remove(i);
            } else {
                ++i;
            }
        }
    }

    // Logs the list ids referenced by the group's notifications that are missing among the given lists
    public static void filterInvisible(int group_id, List<WordList> lists) {
        Set<Integer> dbids = new HashSet<>();
        Set<Integer> from = new HashSet<>();
        int size = lists.size();
        for (int i = 0; i < size; i++) {
            dbids.add(lists.get(i).getCopy_of());
        }
        Realm realm = Realm.getDefaultInstance();
        RealmResults<su.priritia.linguacloud.database.model.Notification> results =
                realm.where(su.priritia.linguacloud.database.model.Notification.class)
                        .equalTo("group_id", group_id)
                        .findAll();


        for (int i = 0; i < results.size(); i++) {
            from.add(results.get(i).getList_id());
        }

        Utils.printItems(dbids, "dbids");
        Utils.printItems(from, "from");
        List<Integer> toDel = getDiff(dbids, from);
        Utils.printItems(toDel, "toDel");


    }

    /**
     * Returns the items of l2 that are not in l1, and l2 is emptied of those shared items too;
     * l1={1,2}, l2={2,3} gives [3] and leaves l2={3}.
     */
    private static List<Integer> getDiff(Set<Integer> l1, Set<Integer> l2) {
        List<Integer> result = new ArrayList();
        l2.removeAll(l1);
        result.addAll(l2);
        return result;
    }

    /**
     * Precondition: a stored notification with notId must exist; findFirst returns null otherwise.
     */
    public static void setReaded(int notId) {
        Realm realm = Realm.getDefaultInstance();
        // The refresh comes first so the query sees writes committed on other threads.
        realm.refresh();
        realm.beginTransaction();
        realm.where(su.priritia.linguacloud.database.model.Notification.class)
                .equalTo("notificationId", notId)
                .findFirst()
                .setRead(true);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Removes every stored notification, whatever its group or read state.
     */
    public static void logout() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(su.priritia.linguacloud.database.model.Notification.class)
                .findAll()
                .deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Each id is handled one at a time, so each one costs its own server delete request.
     */
    public static void delete(List<Integer> not) {
        for (int a = 0; a < not.size(); a++) {
            delete(not.get(a));
        }
    }

    public static void deleteNots(List<su.priritia.linguacloud.database.model.Notification> notifications) {
        for (int a = 0; a < notifications.size(); a++) {
            delete(notifications.get(a).getNotificationId());
        }
    }

    /**
     * Locally the notification is only marked read; removing it is left to the server request sent
     * after the transaction.
     */
    public static void delete(int notifId) {
        setReaded(notifId);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        realm.where(su.priritia.linguacloud.database.model.Notification.class)
                .equalTo("notificationId", notifId)
                .findFirst()
                .print();
        realm.commitTransaction();
        realm.close();
        Api.DataSubscriber<SyncResponse> subscriber = new Api.DataSubscriber<SyncResponse>() {
            @Override
            public void onNext(SyncResponse item) {
                Log.i(TAG, "onNext: " + item.status);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException) {
                    HttpException exception = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        };
        Api.Request
                .deleteNotification(notifId)
                .subscribe(subscriber);
    }

    private static void deleteNotFromServer(int notifId) {
        Api.DataSubscriber<SyncResponse> subscriber = new Api.DataSubscriber<SyncResponse>() {
            @Override
            public void onNext(SyncResponse item) {
                Log.i(TAG, "onNext: " + item.status);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException) {
                    HttpException exception = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        };
        Api.Request
                .deleteNotification(notifId)
                .subscribe(subscriber);
    }

    public static List<su.priritia.linguacloud.database.model.Notification> getFor(int group_id, int list_id, StickerManager.State state) {
        Realm realm = Realm.getDefaultInstance();
        realm.refresh();
        List<su.priritia.linguacloud.database.model.Notification> result = new ArrayList<>();

        switch (state) {
            // Unread notifications for one list: either those with a champ_id, or plain ones with
            // champ_id 0 and is_new 0.
            case LIST:
                result.addAll(realm.where(su.priritia.linguacloud.database.model.Notification.class)
                        .equalTo("group_id", group_id)
                        .equalTo("list_id", list_id)
                        .notEqualTo("champ_id", 0)
                        .equalTo("read", false)
                        .or()
                        .equalTo("group_id", group_id)
                        .equalTo("list_id", list_id)
                        .equalTo("champ_id", 0)
                        .equalTo("is_new", 0)
                        .equalTo("read", false)
                        .findAll());
                break;
            case GROUP:
                result.addAll(realm.where(su.priritia.linguacloud.database.model.Notification.class)
                        .equalTo("read", false)
                        .equalTo("group_id", group_id)
                        .findAll());
                break;
            case TOP:
                result.addAll(realm.where(su.priritia.linguacloud.database.model.Notification.class)
                        .equalTo("read", false)
                        .findAll());
                break;
            case TEACHER_GROUP:
                result.addAll(realm.where(su.priritia.linguacloud.database.model.Notification.class)
                        .equalTo("read", false)
                        .equalTo("group_id", group_id)
                        .equalTo("is_new", 0)
                        .equalTo("list_id", 0)
                        .equalTo("champ_id", 0)
                        .findAll());
                break;

            case TOP_STUDENT:
                // TOP_STUDENT reads through getFor again, so it ignores group_id and list_id.
                result.addAll(getTopStudent());
                break;

            case TOP_TEACHER:
                result.addAll(realm.where(su.priritia.linguacloud.database.model.Notification.class)
                        .equalTo("read", false)
                        .notEqualTo("group_id", 0)
                        .equalTo("is_new", 0)
                        .equalTo("list_id", 0)
                        .equalTo("champ_id", 0)
                        .findAll());
                break;

            case PURPOSE:
                result.addAll(realm.where(su.priritia.linguacloud.database.model.Notification.class)
                        .equalTo("group_id", group_id)
                        .equalTo("list_id", list_id)
                        .equalTo("champ_id", 0)
                        .equalTo("is_new", 0)
                        .equalTo("read", false)
                        .findAll());
                break;

            case NEW_LIST:
                result.addAll(realm.where(su.priritia.linguacloud.database.model.Notification.class)
                        .equalTo("group_id", group_id)
                        .equalTo("is_new", 1)
                        .equalTo("read", false)
                        .findAll());
                break;

            case NEW_LIST_ID:
                result.addAll(realm.where(su.priritia.linguacloud.database.model.Notification.class)
                        .equalTo("group_id", group_id)
                        .equalTo("is_new", 1)
                        .equalTo("list_id", list_id)
                        .equalTo("read", false)
                        .findAll());
                break;

            case NEW_CHAMP:
                result.addAll(realm.where(su.priritia.linguacloud.database.model.Notification.class)
                        .equalTo("group_id", group_id)
                        .equalTo("list_id", list_id)
                        .notEqualTo("champ_id", 0)
                        .equalTo("read", false)
                        .findAll());
                break;


        }
        // The Realm is closed before returning, so callers get the objects collected while it was
        // open.
        realm.close();
        return result;
    }

    private static List<su.priritia.linguacloud.database.model.Notification> getTopStudent() {
        // Student view: all unread notifications minus those TOP_TEACHER matches, removed by
        // Notification equality.
        List<su.priritia.linguacloud.database.model.Notification> student = getFor(0, 0, State.TOP);
        List<su.priritia.linguacloud.database.model.Notification> teacher = getFor(0, 0, State.TOP_TEACHER);
        student.removeAll(teacher);
        return student;
    }

    public static void print() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<su.priritia.linguacloud.database.model.Notification> all = realm.where(su.priritia.linguacloud.database.model.Notification.class).findAll();

        print(all);
        realm.close();
    }

    public static void print(List<su.priritia.linguacloud.database.model.Notification> list) {
        Log.i(TAG, "PRINT: ==>==");
        for (int a = 0; a < list.size(); a++) {
            list.get(a).print();
        }
    }

    public enum State {
        LIST,
        GROUP,
        TOP,
        NEW_CHAMP,
        PURPOSE,
        NEW_LIST,
        NEW_LIST_ID,
        TOP_TEACHER,
        TOP_STUDENT,
        TEACHER_GROUP
    }

    /**
     * Order matters: a nonzero champId wins even when isNew is 1, and the third branch is reached
     * only with champId 0 and isNew not 1.
     */
    public static State getState(NotificationData nD) {
        if (nD.champId != 0) {
            return State.NEW_CHAMP;
        } else if (nD.isNew == 1) {
            return State.NEW_LIST;
        } else if (nD.groupId != 0 && nD.champId == 0 && nD.isNew == 0 && nD.listId == 0) {
            return State.TEACHER_GROUP;
        } else {
            return State.PURPOSE;
        }

    }

}
