/*
 * Shows the results of one championship for a group and, for students, a button that starts the
 * championship game. onCreate reads every setting from the arguments, and onCreateView checks the
 * try allowance, binds the views, loads the results and wires the button. Teachers combine the
 * group's student map with the results, and students combine the confirmed users with the results.
 * In both cases each student is matched to their result, ranked and shown. Non-premium students
 * are limited by ChampinshipOneHour tries, and a Handler refreshes a countdown once a second until
 * a try is allowed. Load errors are posted as sticky ErrorDialogEvents.
 */
package su.priritia.linguacloud.fragments.teacher;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.functions.Func2;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.ChampinshipOneHour;
import su.priritia.linguacloud.helper.PremiumManager;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.utils.ExtensionsKt;
import su.priritia.linguacloud.model.ChampRes;
import su.priritia.linguacloud.model.Container2;
import su.priritia.linguacloud.model.GroupsUsers;
import su.priritia.linguacloud.model.UserProfile;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.GroupsChampItemView;
import su.priritia.linguacloud.view.ToolbarView;

public class TeacherChampResultsFragment extends BaseFragment {
    private static final String TAG = "TeacherChampResultsFragment";
    private int champID;
    private int groupID;
    private int wordsCount;
    private RecyclerView recyclerView;
    private ItemsAdapter<ChampRes, GroupsChampItemView> adapter;
    private boolean isStudent;
    private int listID;
    private String words;
    private int gameType;
    private ToolbarView toolbar;
    private TextView startChamp;
    private int champPos;
    private ProgressBar progress;
    private LinearLayout llBottom;
    private TextView champUntilTime;
    /**
     * Try allowance from ChampinshipOneHour.canPlay: obj1 says whether a game may start now, and
     * obj2 is formatted as the countdown text.
     */
    private Container2<Boolean, Integer> champTry;
    /**
     * Runs the once-a-second countdown on the thread that created the view.
     */
    private Handler handler;
    private int trueListId;
    private long champExpDate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        champID = getArguments().getInt("CHAMP_ID");
        groupID = getArguments().getInt("GROUP_ID");
        wordsCount = getArguments().getInt("WORDS_COUNT");
        isStudent = getArguments().getBoolean("IS_STUDENT");
        listID = getArguments().getInt("wordlist_id");
        words = getArguments().getString("CHAMP_WORDS");
        gameType = getArguments().getInt("GAME_TYPE");
        champPos = getArguments().getInt("CHAMP_POS");
        // Both default to 0 when absent. An expiry date of 0 keeps the play button visible for
        // students regardless of time.
        trueListId = getArguments().getInt("CHAMP_WORDLIST_ID", 0);
        champExpDate = getArguments().getLong("CHAMP_EXP_DATE", 0);
    }


    @Override
    protected Fragments getFragmentType() {
        return Fragments.TEACHER_CHAMP_RES;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groups_champ_teacher, container, false);
        // The allowance is read before setListeners, which chooses the click behaviour from it.
        updateChampTry();
        handler = new Handler();
        setViews(view);
        setToolbar();
        initList();
        // Must follow setViews, because it sets listeners on startChamp and uses the handler
        // created above.
        setListeners();
        return view;
    }

    private void updateChampTry() {
        champTry = ChampinshipOneHour.canPlay(getContext(), Controller.getInstance().getUser().userId);
    }

    private void setListeners() {
        if (isStudent) setTries();
    }


    private void champStart(boolean countTry) {
        // Offline, only an information dialog is shown and switchToGame is not reached, so no try
        // is counted.
        if (Utils.isOnline(getContext())) {
            Bundle args = new Bundle();
            args.putBoolean("CHAMP_GAME", true);
            args.putInt("GAME_TYPE", gameType);
            args.putInt("wordlist_id", listID);
            args.putString("CHAMP_WORDS", words);
            args.putInt("CHAMP_ID", champID);
            args.putInt("CHAMP_WORDLIST_ID", trueListId);
            // The bundle carries the championship flag, the game type, both list ids, the words
            // and the championship id to whichever game fragment is chosen.
            switchToGame(args, countTry);
        } else {
            DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };
            customSimpleDialog(getString(R.string.champ_text_no_internet), getString(R.string.ok), ok, null, null, null, null);
        }
    }

    private void switchToGame(Bundle args, boolean countTry) {
        // The try is recorded for the current user before navigation, and only when countTry is
        // true, which is never the case for premium users.
        if (countTry) ChampinshipOneHour.addTry(getContext(), Controller.getInstance().getUser().userId);
        // Game types 2 to 7 map to the six game fragments; any other value records the try if
        // asked but opens no screen.
        switch (gameType) {
            case 2:
                switchFragment(Fragments.GAME_COUPLE, args);
                break;
            case 3:
                switchFragment(Fragments.GAME_SELECT, args);
                break;
            case 4:
                switchFragment(Fragments.GAME_COLLECT, args);
                break;
            case 5:
                switchFragment(Fragments.GAME_COMPLETE, args);
                break;
            case 6:
                switchFragment(Fragments.GAME_SAY, args);
                break;
            case 7:
                switchFragment(Fragments.GAME_HEAR, args);
                break;
            default:
                break;
        }
    }

    private void setTries() {
        // Three cases: premium users start without using a try, non-premium users with a try
        // available start and use one, and the rest get the countdown and a button that re-checks
        // the allowance.
        if (PremiumManager.isPremium()) {
            startChamp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    champStart(false);
                }
            });
        } else {
            if (champTry.obj1) {
                startChamp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        champStart(true);
                    }
                });
            } else {
                // refreshes the countdown until the next try every second
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // Stops once the fragment is detached, so the runnable does not repost
                        // itself or touch views after that.
                        if (isAdded()) {
                            updateChampTry();
                            if (!champTry.obj1) {
                                champUntilTime.setVisibility(View.VISIBLE);
                                champUntilTime.setText(Utils.getTimeChampionatTry(champTry.obj2));
                                // Reposts itself every 1000 ms while play is not allowed. When
                                // canPlay allows it, the countdown is hidden and the loop ends.
                                handler.postDelayed(this, 1000);
                            } else champUntilTime.setVisibility(View.GONE);
                        }
                    }
                };
                handler.post(r);
                startChamp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // champTry is refreshed by the countdown runnable, so a click after the
                        // wait is over starts the game without reopening the screen.
                        if (champTry.obj1) {
                            champStart(true);
                        } else {
                            DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choosing OK in the warning dialog opens the premium screen.
                                    switchFragment(Fragments.PREMIUM);
                                }
                            };
                            customSimpleDialog(getString(R.string.championat_one_hour_warning), getString(R.string.ok), callback, null, null, null, null);
                        }
                    }
                });
            }
        }
    }

    private void initList() {
        adapter = new ItemsAdapter<ChampRes, GroupsChampItemView>() {
            @Override
            protected GroupsChampItemView getCustomView(Context context, int viewType) {
                return new GroupsChampItemView(context);
            }
        };
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Students and teachers fetch the student side from different requests, but both paths end
        // in the same adapter.
        if (isStudent) getDataStudent();
        else getData();
    }

    private void getData() {
        // zip waits for both the student map and the results and emits one merged, ranked list,
        // and an error from either request goes to onError.
        Observable.zip(Api.Request.getStudentsForGroup(groupID), Api.Request.getChampResults(champID), new Func2<Map<Integer, List>, List<ChampRes>, List<ChampRes>>() {
            @Override
            public List<ChampRes> call(Map<Integer, List> integerListMap, List<ChampRes> champRes) {
                return makeData(champRes, integerListMap);
            }
        }).subscribe(new Api.DataSubscriber<List<ChampRes>>() {
            @Override
            public void onNext(List<ChampRes> champRes) {
                progress.setVisibility(View.GONE);
                adapter.setItems(champRes);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException) {
                    final HttpException exception = ((HttpException) e);
                    // Sticky posting keeps the event for a subscriber that registers after this
                    // point. HTTP failures carry the message and status code, and other failures
                    // carry only the exception message.
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }


    private void getDataStudent() {
        Observable.zip(Api.Request.getStudentsConfirmed(groupID), Api.Request.getChampResults(champID), new Func2<GroupsUsers, List<ChampRes>, List<ChampRes>>() {
            @Override
            public List<ChampRes> call(GroupsUsers groupsUsers, List<ChampRes> champRes) {
                return makeDataStudent(champRes, groupsUsers.users);
            }
        }).subscribe(new Api.DataSubscriber<List<ChampRes>>() {
            @Override
            public void onNext(List<ChampRes> champRes) {
                progress.setVisibility(View.GONE);
                adapter.setItems(champRes);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException) {
                    final HttpException exception = ((HttpException) e);
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });

    }

    private List<ChampRes> makeData(List<ChampRes> apiChamResults, Map<Integer, List> stud) {
        // Only the list stored under key 1 is used, so the map must hold a list there.
        List<UserProfile> studs = stud.get(1);
        List<ChampRes> result = new ArrayList<>();
        for (int i = 0; i < studs.size(); i++) {
            // Result order follows the student list, and every student gets an entry even without
            // a stored result. setPlaces then reorders them.
            ChampRes res = findResult(studs.get(i), apiChamResults, wordsCount);
            result.add(res);
        }
        return setPlaces(result);
    }

    private List<ChampRes> makeDataStudent(List<ChampRes> apiChamResults, List<UserProfile> stud) {
        List<ChampRes> result = new ArrayList<>();
        for (int i = 0; i < stud.size(); i++) {
            ChampRes res = findResult(stud.get(i), apiChamResults, wordsCount);
            result.add(res);
        }
        return setPlaces(result);
    }

    private List<ChampRes> setPlaces(List<ChampRes> data) {
        // Ranking is delegated to setPlaces3.
        return setPlaces3(data);
    }

    private List<ChampRes> setPlaces2(List<ChampRes> data) {
        List<ChampRes> finished = new ArrayList<>();
        List<ChampRes> unfinished = new ArrayList<>();
        List<ChampRes> res = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).finished == 1) {
                finished.add(data.get(i));
            } else {
                unfinished.add(data.get(i));
            }
        }

        Collections.sort(finished, new ChampRes.PointsDateComparator());
        Collections.sort(unfinished, new ChampRes.PointsDateComparator());

        int place = 0;
        for (ChampRes champRes : finished) {
            champRes.champPlace = ++place;
        }
        res.addAll(finished);
        res.addAll(unfinished);
        return res;
    }

    private List<ChampRes> setPlaces3(List<ChampRes> data) {
        List<ChampRes> res = new ArrayList<>();

        // The list is sorted in place before filtering, so both filtered lists keep the
        // comparator's order.
        Collections.sort(data, new ChampRes.PointsDateComparator());
        List<ChampRes> finished = CollectionsKt.filter(data, new Function1<ChampRes, Boolean>() {
            @Override
            public Boolean invoke(ChampRes champRes) {
                // A nonzero score counts as finished. For example, with scores 40, 0 and 25, the
                // two nonzero entries get places 1 and 2 in comparator order and the zero entry
                // goes last with champPlace left as it was.
                return champRes.score != 0;
            }
        });
        List<ChampRes> unfinished = CollectionsKt.filter(data, new Function1<ChampRes, Boolean>() {
            @Override
            public Boolean invoke(ChampRes champRes) {
                return champRes.score == 0;
            }
        });

        int place = 0;
        for (ChampRes champRes : finished) {
            champRes.champPlace = ++place;
        }
        res.addAll(finished);
        res.addAll(unfinished);
        return res;
    }


    /**
     * Linear search by userId; the first match wins. The matched API object is changed in place to
     * carry the profile and word count, so the caller gets the same instance back.
     */
    private ChampRes findResult(UserProfile studentID, List<ChampRes> apiChamResults, int wordsCount) {
        for (int i = 0; i < apiChamResults.size(); i++) {
            if (apiChamResults.get(i).userId == studentID.userId) {
                apiChamResults.get(i).user = studentID;
                apiChamResults.get(i).defCount = wordsCount;
                return apiChamResults.get(i);
            }
        }

        // A student with no result gets a new ChampRes with only the user id, profile and word
        // count set.
        ChampRes res = new ChampRes();
        res.userId = studentID.userId;
        res.user = studentID;
        res.defCount = wordsCount;
        return res;

    }

    private void setToolbar() {
        // Position 0 uses the generic championship title, and any other position gets a numbered
        // title from setName.
        if (champPos == 0) {
            toolbar.setTitle(R.string.fragment_group_champ_title);
        } else {
            toolbar.setTitle(setName(champPos));
        }
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }


    private String setName(int posT) {
        return "Чемпионат № " + posT;
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        startChamp = (TextView) view.findViewById(R.id.tvStartChamp);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        llBottom = (LinearLayout) view.findViewById(R.id.llBottom);
        champUntilTime = (TextView) view.findViewById(R.id.tvChampUntilTime);
        // Uses isStudent and champExpDate from onCreate, so onCreate must run first; teachers
        // never see the play area.
        llBottom.setVisibility(isPlayButtonVisible(isStudent, champExpDate) ? View.VISIBLE : View.GONE);
    }

    // students only; hidden once a day has passed after the day of expiration
    private boolean isPlayButtonVisible(boolean isStudent, long exp_date) {
        boolean viss = true;
        // Works in seconds: exp_date is cast to int and passed to clearHoursAndMinutes, and l adds
        // 86400 to that result. For example, if r is 1000, l is 87400, and the button hides once
        // the current Unix time in seconds passes 87400.
        int r = ExtensionsKt.clearHoursAndMinutes((int) exp_date);
        int l = r + 24 * 3600;
        if (!isStudent) viss = false;
        else if (exp_date > 0 && l < System.currentTimeMillis() / 1000) viss = false;
        return viss;

    }
}
