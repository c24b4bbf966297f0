/*
 * Works out the current user's place in a championship. It loads three server responses in
 * parallel: the confirmed students of the group, the championship's results, and the championships
 * of the lesson. It merges them into one ranked row per student and reports (finished, place) to a
 * listener. On a request error it posts a sticky error-dialog event and reports (false, 0).
 */
package su.priritia.linguacloud.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.functions.Func3;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.helper.icommand.ICommand2;
import su.priritia.linguacloud.model.Champ;
import su.priritia.linguacloud.model.ChampRes;
import su.priritia.linguacloud.model.GroupsUsers;
import su.priritia.linguacloud.model.UserProfile;
import su.priritia.linguacloud.network.Api;

public class ChampUtils {

    /**
     * Observable.zip waits until all three requests have emitted, then runs the combiner once with
     * the three values together.
     */
    public static void makeChampResDialog(int groupId, int lessonId, final int champID, final ICommand2<Boolean, Integer> placeListener) {
        Observable.zip(
                Api.Request.getStudentsConfirmed(groupId),
                Api.Request.getChampResults(champID),
                Api.Request.getChamps(groupId, lessonId),
                new Func3<GroupsUsers, List<ChampRes>, List<Champ>, List<ChampRes>>() {
                    @Override
                    public List<ChampRes> call(GroupsUsers groupsUsers, List<ChampRes> results, List<Champ> champs) {
                        Champ champ = findChamp(champs, champID);
                        // wordsCount is a string parsed to an int and stored as defCount on every
                        // student row. findChamp supplies an empty Champ when the id is not in the
                        // list.
                        return makeDataStudent(results, groupsUsers.users, Integer.parseInt(champ.wordsCount));
                    }
                }).subscribe(new Api.DataSubscriber<List<ChampRes>>() {
            @Override
            public void onNext(List<ChampRes> data) {
                // Ranking is already done in the combiner; here only the logged-in user's row is
                // looked up.
                findMyPlace(data, Controller.getInstance().getUser().userId, placeListener);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // HTTP failures pass both the server message and the status code to the dialog
                // event; other failures pass only the exception message.
                if (e instanceof HttpException) {
                    HttpException ex = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
                // The listener is always told (false, 0) after an error, so the caller can leave
                // its waiting state.
                placeListener.exec(false, 0);
            }
        });
    }

    /**
     * Reports the first row whose profile id equals id. If no row matches, or placeListener is
     * null, the listener is not called at all. findResult sets user on every row, so
     * data.get(i).user is set here.
     */
    private static void findMyPlace(List<ChampRes> data, int id, ICommand2<Boolean, Integer> placeListener) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).user.userId == id && placeListener != null) {
                placeListener.exec(finished(data.get(i)), data.get(i).champPlace);
                return;
            }
        }
    }

    private static boolean finished(ChampRes champRes) {
        // Counts as finished for places 0 through 3 inclusive; for example, place 3 gives true and
        // place 4 gives false.
        return champRes.champPlace <= 3 && champRes.champPlace >= 0;
    }

    private static Champ findChamp(List<Champ> champs, int champID) {
        for (int i = 0; i < champs.size(); i++) {
            if (champs.get(i).champId == champID) return champs.get(i);
        }
        return new Champ();
    }

    /**
     * Builds one row per student in the order students are given, then ranks them. Results for
     * users who are not in students are dropped, and students without a result get an empty row.
     */
    private static List<ChampRes> makeDataStudent(List<ChampRes> results, List<UserProfile> students, int defCount) {
        List<ChampRes> data = new ArrayList<>();
        for (int i = 0; i < students.size(); i++) {
            data.add(findResult(students.get(i), results, defCount));
        }
        data = setPlaces3(data);
        return data;
    }

    /**
     * Ranks by the finished flag: rows with finished == 1 are sorted and numbered 1..n and go
     * first. Unfinished rows are sorted and appended with their champPlace left as it was.
     */
    private static List<ChampRes> setPlaces2(List<ChampRes> data) {
        List<ChampRes> finished = new ArrayList<>();
        List<ChampRes> unfinished = new ArrayList<>();
        List<ChampRes> finalData = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).finished == 1) {
                finished.add(data.get(i));
            } else {
                unfinished.add(data.get(i));
            }
        }
        Collections.sort(finished, new ChampRes.PointsDateComparator());
        Collections.sort(unfinished, new ChampRes.PointsDateComparator());
        for (int i = 0; i < finished.size(); i++) {
            finished.get(i).champPlace = i + 1;
        }
        finalData.addAll(finished);
        finalData.addAll(unfinished);
        return finalData;
    }

    /**
     * Ranks by score. The list is sorted once in place, then split. filter keeps the order, so
     * both parts stay sorted. Only rows with a nonzero score get places 1..n. For example, scores
     * 8, 0, 5 give two numbered rows, and the zero-score row goes last with its champPlace
     * unchanged.
     */
    private static List<ChampRes> setPlaces3(List<ChampRes> data) {
        List<ChampRes> finalData = new ArrayList<>();
        Collections.sort(data, new ChampRes.PointsDateComparator());
        List<ChampRes> finished = CollectionsKt.filter(data, new Function1<ChampRes, Boolean>() {
            @Override
            public Boolean invoke(ChampRes champRes) {
                return champRes.score != 0;
            }
        });
        List<ChampRes> unfinished = CollectionsKt.filter(data, new Function1<ChampRes, Boolean>() {
            @Override
            public Boolean invoke(ChampRes champRes) {
                return champRes.score == 0;
            }
        });
        for (int i = 0; i < finished.size(); i++) {
            finished.get(i).champPlace = i + 1;
        }
        finalData.addAll(finished);
        finalData.addAll(unfinished);
        return finalData;
    }

    /**
     * When a server result matches the student, that same result object is updated with the
     * profile and defCount and returned. Otherwise a new row is created with only the user id,
     * profile and defCount set.
     */
    private static ChampRes findResult(UserProfile student, List<ChampRes> results, int defCount) {
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).userId == student.userId) {
                results.get(i).user = student;
                results.get(i).defCount = defCount;
                return results.get(i);
            }
        }
        ChampRes champRes = new ChampRes();
        champRes.userId = student.userId;
        champRes.user = student;
        champRes.defCount = defCount;
        return champRes;
    }

}
