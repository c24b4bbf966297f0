/*
 * Shows, and for teachers edits, the goal set on one word list within one group: a target
 * percentage, a due date, a free-text comment, and a list of champs loaded into a RecyclerView.
 * When the view is created, it fetches the group's lists and keeps the matching one in the shared
 * `list` field, and it fetches the champs separately. In teacher mode, percent, date and comment
 * edits change `list` in memory and raise `somethingChanged`, and onDone sends the list to the
 * server only when that flag is set. Editing a champ's time is sent at once and then reloads the
 * champs. In student mode no edit listeners are attached, and the comment field and done button
 * are turned off.
 */
package su.priritia.linguacloud.fragments.teacher;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.functions.Func1;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.dialog.ChampPercentDialog;
import su.priritia.linguacloud.dialog.CreateChampTimeDialog;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.SimpleTextWatcher;
import su.priritia.linguacloud.helper.StickerManager;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.icommand.ICommand2;
import su.priritia.linguacloud.model.Champ;
import su.priritia.linguacloud.model.GroupsLists;
import su.priritia.linguacloud.model.Lists;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.ChampsDatesItemView;
import su.priritia.linguacloud.view.ToolbarView;
import su.priritia.linguacloud.view.words.SimpleWordCategory;

public class TeacherCommentFragment extends BaseFragment {

    private static final String TAG = "TeacherCommentFragment";
    private ToolbarView toolbar;
    private SimpleWordCategory catGoal;
    private SimpleWordCategory catChamp;
    private SimpleWordCategory catComment;
    private TextView percent;
    private TextView date;
    private RecyclerView recyclerView;
    private EditText comment;
    private TextView done;

    /**
     * Group and list ids taken from the arguments; every request on this screen is keyed by them.
     */
    private int groupID;
    private int listID;
    private ItemsAdapter<Champ, ChampsDatesItemView> adapter;
    /**
     * Stays null until the group-lists request succeeds; the text watcher and onDone both check
     * for this.
     */
    private Lists list;
    /**
     * Set by any percent, date or comment edit; decides whether onDone saves before leaving or
     * simply goes back.
     */
    private boolean somethingChanged;
    private boolean isStudent;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.TEACHER_COMMENT;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 and getBoolean returns false for missing keys, so a missing
        // IS_STUDENT flag opens the screen in teacher mode.
        groupID = getArguments().getInt("MY_GROUPS_ID");
        listID = getArguments().getInt("wordlist_id");
        isStudent = getArguments().getBoolean("IS_STUDENT");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_teacher_fragment, container, false);
        // setViews must run first because every later step uses the views it looks up; setGoals
        // and initList only start asynchronous requests, so their results can arrive after
        // setListeners.
        setViews(v);
        setToolbar();
        setGoals();
        initList();
        setListeners();
        return v;
    }

    private void setListeners() {
        if (!isStudent) {
            comment.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Text typed before the list has loaded is not recorded and does not mark the
                    // screen as changed.
                    if (list != null) {
                        somethingChanged = true;
                        list.comment = s.toString();
                    }
                }
            });
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDone();
                }
            });
        }
    }

    private void initList() {
        adapter = new ItemsAdapter<Champ, ChampsDatesItemView>() {

            @Override
            protected ChampsDatesItemView getCustomView(Context context, int viewType) {
                return new ChampsDatesItemView(context);
            }
        };
        if (!isStudent) {
            // Only teachers can tap a champ row to reschedule it.
            adapter.setItemClickListener(new ICommand<Champ>() {
                @Override
                public void exec(final Champ champ) {
                    // The dialog returns the chosen time in milliseconds and whether the user
                    // confirmed; cancelling does nothing.
                    CreateChampTimeDialog.make(getContext(), false, new ICommand2<Long, Boolean>() {
                        @Override
                        public void exec(Long millis, Boolean confirmed) {
                            if (confirmed) {
                                // The server takes seconds, so for example 1700000000123 ms
                                // becomes 1700000000.
                                int time = (int) (millis / 1000);
                                // This edit is saved on its own, without touching somethingChanged
                                // or waiting for onDone.
                                Api.Request.editChamp(champ.champId, time, null).subscribe(new Api.DataSubscriber<SyncResponse>() {
                                    @Override
                                    public void onNext(SyncResponse response) {
                                        // Only status 1 counts as success and reloads the champs,
                                        // so the row shows the saved time; other statuses are
                                        // ignored without a message.
                                        if (response.status == 1) {
                                            getData();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        // The user gets a toast, and a sticky ErrorDialogEvent
                                        // carries the HTTP message and code when available, or
                                        // else the exception message.
                                        toast(R.string.something_went_wrong);
                                        if (e instanceof HttpException) {
                                            HttpException error = (HttpException) e;
                                            EventBus.getDefault().postSticky(new ErrorDialogEvent(error.message(), error.code()));
                                        } else {
                                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                                        }
                                    }
                                });
                            }
                        }
                    }).show();
                }
            });
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // First load of the champs; it is also called after each successful champ edit.
        getData();
    }

    private void getData() {
        // Names are filled in by Utils.makeNames inside the stream, before the subscriber sees the
        // items.
        Api.Request.getChamps(groupID, listID).map(new Func1<List<Champ>, List<Champ>>() {
            @Override
            public List<Champ> call(List<Champ> champs) {
                return Utils.makeNames(champs);
            }
        }).subscribe(new Api.DataSubscriber<List<Champ>>() {
            @Override
            public void onNext(List<Champ> champs) {
                if (isStudent) {
                    // In student mode, once the champs arrive, the entries StickerManager.getFor
                    // returns for this group, list and PURPOSE state are passed to deleteNots.
                    StickerManager.deleteNots(StickerManager.getFor(groupID, listID, StickerManager.State.PURPOSE));
                }
                // Replaces the adapter's whole contents, so a reload never adds duplicate rows.
                adapter.setItems(champs);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException) {
                    HttpException error = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(error.message(), error.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    private void setGoals() {
        // The server returns all lists of the group, and the map step picks out the one whose id
        // matches listID.
        Api.Request.getGroupLists(groupID).map(new Func1<GroupsLists, Lists>() {
            @Override
            public Lists call(GroupsLists gl) {
                return Utils.findList(gl.lists, listID);
            }
        }).subscribe(new Api.DataSubscriber<Lists>() {
            @Override
            public void onNext(Lists list) {
                // Stored before the views are filled, so the click handlers and the text watcher
                // change this same object that onDone later sends.
                TeacherCommentFragment.this.list = list;
                setPercent(list);
                setDate(list);
                setComment(list);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException) {
                    HttpException error = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(error.message(), error.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    private void setComment(Lists list) {
        comment.setText(list.comment);
    }

    private void setDate(final Lists list) {
        // A purposeDate of 0 means no due date is set; students then see no date row, while
        // teachers see a prompt to set one.
        if (list.purposeDate == 0) {
            if (isStudent) {
                date.setVisibility(View.GONE);
            } else {
                date.setText("Установите срок");
            }
        } else {
            // purposeDate is kept in seconds; multiplying by the long 1000L avoids int overflow,
            // e.g. 1700000000 becomes 1700000000000 ms.
            setDate(list.purposeDate * 1000L);
        }
        if (!isStudent) {
            // Each redraw after an edit sets a new listener, which replaces the earlier one on the
            // same view.
            date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CreateChampTimeDialog.make(getContext(), true, false, new ICommand2<Long, Boolean>() {
                        @Override
                        public void exec(Long millis, Boolean confirmed) {
                            if (confirmed) {
                                somethingChanged = true;
                                // The chosen time is stored back in seconds, and this method runs
                                // again to redraw the label.
                                list.purposeDate = (int) (millis / 1000L);
                                setDate(list);
                            }
                        }
                    }).show();
                }
            });
        }
    }

    /**
     * Takes milliseconds and builds the label from the abbreviated weekday in the default locale
     * and the Utils date text, separated by a comma.
     */
    private void setDate(long date) {
        String dow = new SimpleDateFormat("EE", Locale.getDefault()).format(new Date(date));
        String dt = Utils.convertToCreateChamp(date);
        TeacherCommentFragment.this.date.setText(dow + ", " + dt);
    }

    private void setPercent(final Lists list) {
        int percent = list.getPurposePercent();
        this.percent.setText("Изучить " + percent + "% списка");
        if (!isStudent) {
            this.percent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog opens at the current percentage read from the list.
                    ChampPercentDialog.make(getContext(), list.getPurposePercent(), false, new ICommand2<Integer, Boolean>() {
                        @Override
                        public void exec(Integer value, Boolean apply) {
                            if (apply) {
                                somethingChanged = true;
                                // The value is written through setPurposePercent and then read
                                // back through getPurposePercent when the label is redrawn.
                                list.setPurposePercent(value);
                                setPercent(list);
                            }
                        }
                    }).show();
                }
            });
        }
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_teacher_comment_title);
        // The toolbar back button goes through onDone, so pending goal edits are saved before
        // leaving, just as with the done button.
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                onDone();
            }
        });
    }

    /**
     * Three outcomes: nothing changed goes straight back, changes with a loaded list are saved and
     * then go back, and changes with no loaded list only show an error toast.
     */
    private void onDone() {
        if (somethingChanged) {
            if (list != null) {
                // Input stays locked while the save runs; both callbacks unlock before doing
                // anything else.
                lock();
                Api.Request.editGroupList(list).subscribe(new Api.DataSubscriber<SyncResponse>() {
                    @Override
                    public void onNext(SyncResponse response) {
                        unlock();
                        // The screen closes only on status 1; any other status leaves it open and
                        // unlocked with no message.
                        if (response.status == 1) {
                            getActivity().onBackPressed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        unlock();
                        super.onError(e);
                        // The response can arrive after the fragment has been detached, so the
                        // toast is shown only while it is still added.
                        if (isAdded()) {
                            toast(R.string.something_went_wrong);
                        }
                        if (e instanceof HttpException) {
                            HttpException error = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(error.message(), error.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
            } else {
                // Edits exist but there is no list to save, so the user stays on the screen.
                if (isAdded()) {
                    toast(R.string.something_went_wrong);
                }
            }
        } else {
            getActivity().onBackPressed();
        }
    }

    private void setViews(View v) {
        toolbar = (ToolbarView) v.findViewById(R.id.toolbar);
        catGoal = (SimpleWordCategory) v.findViewById(R.id.categoryGoal);
        catChamp = (SimpleWordCategory) v.findViewById(R.id.categoryDates);
        catComment = (SimpleWordCategory) v.findViewById(R.id.categoryComment);
        percent = (TextView) v.findViewById(R.id.tvPercent);
        date = (TextView) v.findViewById(R.id.tvDate);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler);
        comment = (EditText) v.findViewById(R.id.etTeacherComment);
        done = (TextView) v.findViewById(R.id.tvDone);
        // Students get a read-only view: the done button is hidden, and the comment field has no
        // hint and cannot be edited.
        if (isStudent) {
            done.setVisibility(View.GONE);
        }
        if (isStudent) {
            comment.setHint("");
        }
        if (isStudent) {
            comment.setEnabled(false);
        }
        catGoal.setText(R.string.cat_goal);
        catChamp.setText(R.string.cat_champs_dates);
        catComment.setText(R.string.cat_comments);
    }
}
