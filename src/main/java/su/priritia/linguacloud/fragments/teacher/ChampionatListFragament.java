/*
 * Shows the championships of one group and word list. A teacher can delete them or start creating
 * a new one, and a student sees their own progress. The mode, group id and list id come from the
 * fragment arguments in onCreate, and onCreateView builds the views before it loads anything.
 * Teachers load the championships and a group count together, then fetch each championship's
 * result list to count finished entries. Students load the championships, fetch every result list,
 * and keep only the entry for the current user. Both paths end by hiding the progress bar,
 * clearing the new-championship stickers and handing the list to the adapter.
 */
package su.priritia.linguacloud.fragments.teacher;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ChampionatListAdapter;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.StickerManager;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.Champ;
import su.priritia.linguacloud.model.ChampRes;
import su.priritia.linguacloud.model.Container2;
import su.priritia.linguacloud.model.CreateChamp;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.ToolbarView;

public class ChampionatListFragament extends BaseFragment {

    private ToolbarView toolbar;
    private RecyclerView recyclerView;
    private TextView addChamp;
    private boolean isTeacher; // переменная показывающая режим учитель/студент

    private static final String TAG = "ChampionatListFragament";
    ChampionatListAdapter adapter; // записываем данные в адаптер
    ProgressBar progress;

    int listID; // id текущего wordlist
    int groupID; // id текущей группы

    private int trueListId; // id wordlist чемпионата

    /**
     * getArguments() must not be null, and it must hold these keys. isTeacher has to be read here
     * because setViews and initList branch on it later in onCreateView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listID = getArguments().getInt("wordlist_id"); // получаем данные wordlist
        groupID = getArguments().getInt("GROUP_ID"); // получаем данные groupID
        isTeacher = getArguments().getBoolean("IS_TEACHER"); // получаем данные о режима
        trueListId = getArguments().getInt("CHAMP_WORDLIST_ID",0);
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.CHAMP_LIST;
    }

    /**
     * Order matters here: setViews fills recyclerView, progress and addChamp, and initList then
     * attaches the adapter and starts the load that later uses progress and adapter.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_champs_list, container, false);
        setViews(view);
        setToolbar();
        setListeners();
        initList();
        return view;
    }

    private void initList() {
        adapter = new ChampionatListAdapter();
        adapter.setTeacherMode(isTeacher);
        // The adapter calls this for a deleted row; delChamp then reloads the whole list rather
        // than removing the row locally.
        adapter.setDelListener(new ICommand<Champ>() {
            @Override
            public void exec(Champ arg) {
                delChamp(arg);
            }
        });
        adapter.setItemClickListener(new ICommand<Champ>() { // проверка клика на Champ
            @Override
            public void exec(Champ arg) {
                Bundle bundle = new Bundle();
                // заполняем бандл данными
                bundle.putInt("GROUP_ID", groupID);
                bundle.putInt("CHAMP_ID", arg.champId);
                // wordsCount is held as a string, so a value such as "20" becomes 20 here, and a
                // non-numeric value throws NumberFormatException.
                bundle.putInt("WORDS_COUNT", Integer.parseInt(arg.wordsCount));
                bundle.putInt("CHAMP_POS", arg.pos);
                bundle.putLong("CHAMP_EXP_DATE", arg.expDate);
                // Teachers pass only the group, championship, count, position and expiry. Students
                // also get the word list, words, game type and the student flag, so the result
                // screen can tell the two apart.
                if (!isTeacher){ // если не учитель
                    bundle.putBoolean("IS_STUDENT", true); // передаем данные в бандл
                    bundle.putInt("wordlist_id", listID); // передаем данные в бандл
                    bundle.putString("CHAMP_WORDS", arg.words); // передаем данные в бандл
                    bundle.putInt("GAME_TYPE", arg.gameType); // передаем данные в бандл
                    bundle.putInt("CHAMP_ID", arg.champId); // передаем данные champID в бандл
                    if (trueListId != 0) {
                        bundle.putInt("CHAMP_WORDLIST_ID", trueListId);
                    }
                }
                // Both roles open the same result fragment; the student extras above are what
                // change its behaviour.
                switchFragment(Fragments.TEACHER_CHAMP_RES,bundle); // переходим на фрагмент Result
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        if (isTeacher) { // если учитель
            getData(); // получаем данные
        } else { // если не учитель
            getDataStudent(); // получаем данные
        }
    }

    /**
     * lock() is matched by unlock() on both the success and the error path, so the screen is never
     * left locked after the request ends.
     */
    private void delChamp(Champ champ) {
        lock();
        Api.Request.removeChamp(champ.champId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Api.DataSubscriber<SyncResponse>() {
                    @Override
                    public void onNext(SyncResponse result) {
                        unlock();

                        // After a delete the list is fetched again in the current mode, so
                        // positions and counts are rebuilt from the server.
                        if (isTeacher) {
                            getData();
                        }else {
                            getDataStudent();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        unlock();
                        // The toast needs an attached fragment, so it is skipped if the screen was
                        // left before the request failed.
                        if (isAdded()) {
                            toast(R.string.something_went_wrong);
                        }
                    }
                });
    }

    /**
     * The zip waits for both requests and pairs their single results; if either fails, onError
     * receives the first error and getResults is never called.
     */
    private void getData() { // получение данных
        Observable
                .zip(Api.Request.getChamps(groupID, listID), // получаем  список чемпоионатов
                        Api.Request.getStudentsForGroup(groupID) , // получаем список студентов
                        new Func2<List<Champ>, Map<Integer, List>, List<Champ>>() {
                            @Override
                            public List<Champ> call(List<Champ> champs, Map<Integer, List> listMap) {
                                // Reads the list stored under key 1 in the group map; its size is
                                // written as the students field of every championship. A missing
                                // key makes get return null, and size() then throws.
                                List teachers = listMap.get(1);
                                int teacherCount = teachers.size();
                                for (int i = 0; i < champs.size(); i++) {
                                    champs.get(i).students = teacherCount;
                                }
                                return champs;
                            }
                        })
                .flatMap(new Func1<List<Champ>, Observable<Champ>>() {
                    @Override
                    public Observable<Champ> call(List<Champ> champs) {
                        return Observable.from(champs);
                    }
                })
                .toList()
                .map(new Func1<List<Champ>, List<Champ>>() {
                    @Override
                    public List<Champ> call(List<Champ> champs) {
                        return Utils.makeNames(champs);
                    }
                })
                .subscribe(new Api.DataSubscriber<List<Champ>>() {
                    @Override
                    public void onNext(List<Champ> champs) {
                        // The list goes on to per-championship result requests; the adapter is
                        // only filled once those complete.
                        getResults(champs);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // HTTP failures carry their status code into the sticky error event, while
                        // other errors pass only their message.
                        if (e instanceof HttpException) {
                            HttpException ex = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
    }

    /*
        получаем данные для Студента
     */
    private void getDataStudent() {
        // Runs in three stages: fetch the championships, fetch every result list in parallel, then
        // reduce each to the current user's entry, sort and number the list.
        Api.Request
                .getChamps(groupID, listID) // получаем данные чемпионатов
                .subscribe(new Api.DataSubscriber<List<Champ>>() {
                    @Override
                    public void onNext(final List<Champ> champs) {
                        List<Observable<Container2<Champ, List<ChampRes>>>> res = new ArrayList<>();
                        for (int i = 0; i < champs.size(); i++) {
                            // finalI lets the mapper below pair each result list with the
                            // championship it was requested for, whatever order the responses
                            // arrive in.
                            final int finalI = i;
                            res.add(Api.Request // получаем результаты чемп.
                                    .getChampResults(champs.get(i).champId)
                                    .map(new Func1<List<ChampRes>, Container2<Champ, List<ChampRes>>>() {
                                        @Override
                                        public Container2<Champ, List<ChampRes>> call(List<ChampRes> champReses) {
                                            return new Container2<>(champs.get(finalI), champReses);
                                        }
                                    }));
                        }

                        // mergeDelayError lets every request finish before an error is reported;
                        // if any request fails, onCompleted is not reached and the adapter is not
                        // updated.
                        Observable.mergeDelayError(res)
                                .subscribe(new Api.DataSubscriber<Container2<Champ, List<ChampRes>>>() {
                                    // Collects the pairs as they arrive, so the arrival order, not
                                    // the request order, is what the later sort puts right.
                                    List<Container2<Champ, List<ChampRes>>> res = new ArrayList<>();

                                    @Override
                                    public void onNext(Container2<Champ, List<ChampRes>> container) {
                                        res.add(container);
                                    }

                                    @Override
                                    public void onCompleted() {
                                        Observable.from(res)
                                                .map(new FindMyChampRes(Controller.getInstance().getUser().userId))
                                                .map(new SetResToChamp())
                                                .toList()
                                                .map(new MakeChampNames()) // сортируем и нумеруем чемпионаты
                                                .subscribe(new Api.DataSubscriber<List<Champ>>() {
                                                    @Override
                                                    public void onNext(List<Champ> champs) {
                                                        // Runs on whichever thread delivered the last
                                                        // response, because this path sets no observeOn.
                                                        progress.setVisibility(View.GONE);

                                                        // Opening the list clears the stored
                                                        // new-championship notifications for this group and
                                                        // word list.
                                                        StickerManager.deleteNots(StickerManager.getFor(groupID, listID, StickerManager.State.NEW_CHAMP));

                                                        adapter.setItems(champs); // записываем данные в адаптер
                                                    }
                                                });

                                    }
                                });

                    }
                });
    }

    /**
     * Maps a championship and all of its results to the championship and the current user's
     * result. Every entry is scanned, so if several match myUserID, the last one wins. If none
     * matches, obj2 becomes a new blank ChampRes. In both cases students is set from wordsCount,
     * parsed as an integer. finished is taken from rightsCount only when a match exists, for
     * example a result with rightsCount 7 out of wordsCount "10" gives finished 7 and students 10.
     */
    class FindMyChampRes implements Func1<Container2<Champ, List<ChampRes>>, Container2<Champ, ChampRes>> {

        private int myUserID;

        public FindMyChampRes(int userId) {
            myUserID = userId;
        }

        @Override
        public Container2<Champ, ChampRes> call(Container2<Champ, List<ChampRes>> champListContainer2) {
            Container2<Champ, ChampRes> fin = new Container2<>();
            fin.obj1 = champListContainer2.obj1;
            for (int i = 0; i < champListContainer2.obj2.size(); i++) {
                if (champListContainer2.obj2.get(i).userId == myUserID) {
                    fin.obj2 = champListContainer2.obj2.get(i);
                }
            }
            if (fin.obj2 == null) {
                fin.obj2 = new ChampRes();
                fin.obj1.students = Integer.valueOf(fin.obj1.wordsCount);
            } else {
                fin.obj1.students = Integer.valueOf(fin.obj1.wordsCount);
                fin.obj1.finished = fin.obj2.rightsCount;
            }
            return fin;
        }
    }

    /**
     * Unwraps the pair and copies the result's rightsCount into finished, including from the blank
     * ChampRes made when the user had no result.
     */
    class SetResToChamp implements Func1<Container2<Champ, ChampRes>, Champ> {
        @Override
        public Champ call(Container2<Champ, ChampRes> champChampResContainer2) {
            Champ fin = champChampResContainer2.obj1;
            fin.finished = champChampResContainer2.obj2.rightsCount;
            return fin;
        }
    }

    /*
        получаем результаты чемпионата
     */
    private void getResults(final List<Champ> champs) {
        // One request is made per championship. An empty list gives an empty merge that completes
        // at once, so the adapter still receives the empty list.
        List<Observable<List<ChampRes>>> res = new ArrayList<>();
        for (int i = 0; i < champs.size(); i++) {
            res.add(Api.Request.getChampResults(champs.get(i).champId));
        }

        // merge passes on each result list as it arrives and stops at the first error, in which
        // case onCompleted and the adapter update do not run.
        Observable.merge(res).subscribe(new Api.DataSubscriber<List<ChampRes>>() {
            @Override
            public void onNext(List<ChampRes> champResList) {
                // Updates the championship objects in place, so the list passed to the adapter in
                // onCompleted already holds the counts.
                findChamp(champs, champResList);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                progress.setVisibility(View.GONE);

                StickerManager.deleteNots(StickerManager.getFor(groupID, listID, StickerManager.State.NEW_CHAMP));

                adapter.setItems(champs); // записываем данные в адаптер
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException) {
                    HttpException ex = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    // находим нужный результат чемпоионата
    final void findChamp(List<Champ> champs, List<ChampRes> champRes) {
        // A result list is matched by the champId of its first entry. An empty list is skipped, so
        // that championship keeps the finished value it already had.
        for (int i = 0; i < champs.size(); i++) {
            if (champRes.size() > 0) {
                if (champRes.get(0).champId == champs.get(i).champId) {
                    champs.get(i).finished = getFinished(champRes);
                }
            }
        }
    }

    /**
     * Counts the entries whose finished flag equals 1. For example, flags 1, 0 and 1 give 2.
     */
    private int getFinished(List<ChampRes> champRes) {
        int count = 0;
        for (int i = 0; i < champRes.size(); i++) {
            if (champRes.get(i).finished == 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sorts the list in place with Champ.IdComparator and then numbers it from one, so three
     * championships get pos 1, 2 and 3 in sorted order. The click handler passes this number on as
     * CHAMP_POS.
     */
    class MakeChampNames implements Func1<List<Champ>, List<Champ>> {

        @Override
        public List<Champ> call(List<Champ> champs) {
            Collections.sort(champs, new Champ.IdComparator()); // сортируем чемпионаты по Id
            for (int i = 0; i < champs.size(); i++){
                champs.get(i).pos = i + 1; // записываем в переменную позиции
            }
            return champs; // возвращаем список отсортированных чемпионатов
        }
    }

    private void setListeners() {
        addChamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createChamp();
            }
        });
    }

    /**
     * Stores a new CreateChamp in Controller before opening the first creation step. That step
     * reads this object back and sets its game type, so this must run before that screen opens.
     */
    private void createChamp() {
        CreateChamp champ = new CreateChamp();
        champ.setGroupID(groupID);
        // The list id comes from Controller's current word list, not from the listID argument of
        // this fragment.
        champ.setListID(Controller.getInstance().getWordList().get_id());
        Controller.getInstance().setCreateChamp(champ);
        switchFragment(Fragments.CREATE_CHAMP_01);
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.champs);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        addChamp = (TextView) view.findViewById(R.id.tvAddChamp);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        // Only teachers can create championships, so the add button is hidden in student mode.
        if (isTeacher) { // если учитель, отображаем кнопку добавления чемпионата
            addChamp.setVisibility(View.VISIBLE);
        } else { // если не учитель, не отображаем кнопку добавления чемпионата
            addChamp.setVisibility(View.GONE);
        }
    }

}
