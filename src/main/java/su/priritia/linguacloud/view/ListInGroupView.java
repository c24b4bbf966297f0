/*
 * Binds a group list entry to a row showing the word list's cover, title and sync state, plus how
 * many students have fully learned it. setData resolves the local WordList and then calls
 * calcRes2. calcRes2 clears the progress and either reuses results cached on the model or
 * downloads them first. currentModel tracks the entry currently bound, so a download that finishes
 * after the row was rebound only caches its results and does not redraw. calcRes counts completed
 * results, and setProgress draws them against the student count.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.GroupResults;
import su.priritia.linguacloud.model.Lists;
import su.priritia.linguacloud.model.Result;
import su.priritia.linguacloud.model.UserProfile;
import su.priritia.linguacloud.network.Api;

/* Элемент списка листов в группе профессора*/

public class ListInGroupView extends CustomListItemView<Lists> {
    private static final String TAG = "ListInGroupView";
    private SelectableRoundedImageView image;
    private TextView title, target;
    private ProgressLinearView progress;
    private FrameLayout frameSync;
    private Lists currentModel;

    private TextView tvPremiumNumber;

    public ListInGroupView(@NonNull Context context) {
        this(context, null);
    }

    public ListInGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListInGroupView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setData(Lists model) {

        // The position badge from the shared layout is always hidden in this row.
        tvPremiumNumber.setVisibility(GONE);

        // Pseudo entries are looked up by group id and list id, others by list id alone. When no
        // WordList is found, image, title and sync overlay keep whatever the row showed before.
        WordList wordList = null;
        if (!model.pseudo) {
            wordList = DBController.getInstance().getWordListForGroup(model.listId);
        } else {
            wordList = DBController.getInstance().getWordListSyncForGroup(model.groupId, model.listId);
        }

        if (wordList != null) {
            Utils.loadImage(getContext(), wordList.getCover_image_url(), image, R.drawable.cover_default);

            title.setText(wordList.getName());
            if (wordList.getSynchronizing()) {
                frameSync.setVisibility(VISIBLE);
            } else {
                frameSync.setVisibility(GONE);
            }
        }

        calcRes2(model);
    }

    private void calcRes2(final Lists model) {
        clearProgress();
        currentModel = model;

        // Results are fetched once per model and cached in model.gr, so later binds of the same
        // model skip the request.
        if (model.gr == null) {
            Api.Request.getGroupResults(model.listId)
                    .subscribe(new Api.DataSubscriber<GroupResults>() {
                        @Override
                        public void onNext(GroupResults groupResults) {
                            model.gr = groupResults;
                            if (currentModel == model) {
                                calcRes(model);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if (e instanceof HttpException) {
                                HttpException h = (HttpException) e;
                                EventBus.getDefault().postSticky(new ErrorDialogEvent(h.message(), h.code()));
                            } else {
                                EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                            }
                        }
                    });
        } else {
            calcRes(model);
        }
    }

    private void calcRes(Lists lists) {
        // s is the number of students known to Controller, or zero when that list is null.
        List<UserProfile> l = Controller.getInstance().getStudentList();
        int s = l == null ? 0 : Controller.getInstance().getStudentList().size();
        int l2 = 0;
        int p = 0;
        try {
            // Counts results whose learned total reaches the word count: 20 old known + 15 studied
            // + 5 known out of 40 words gives 100, so that result is counted. A zero wordsCount
            // throws ArithmeticException and only that result is skipped. A missing gr or results
            // list ends the count with whatever was reached so far.
            for (int i = 0; i < lists.gr.results.size(); i++) {
                Result r = lists.gr.results.get(i);
                try {
                    int percent = (r.oldKnownWords + r.studiedWords + r.knownWords) * 100 / r.wordsCount;
                    if (percent >= 100) {
                        p++;
                    }
                } catch (ArithmeticException e) {
                }
            }
        } catch (NullPointerException e) {
        }
        l2 = p;
        setProgress(s, l2);
    }

    private void clearProgress() {
        // Cleared before any request, so a reused row does not show the previous entry's numbers
        // while it waits.
        target.setText("");
        progress.setData(0, 0, 0);
    }

    private void setProgress(int s, int l2) {
        String str2 = getResources().getString(R.string.learned);
        // Shows the learned label followed by learned/students, e.g. 3/5. When the two numbers are
        // equal, the count goes into the second slot of the bar; otherwise it goes into the third,
        // so 3 of 5 gives setData(5, 0, 3).
        target.setText(str2 + " " + l2 + "/" + s);
        if (l2 != s) {
            progress.setData(s, 0, l2);
        } else {
            progress.setData(s, l2, 0);
        }
    }

    @Override
    protected void build(final FrameLayout container) {
        image = container.findViewById(R.id.image);
        title = container.findViewById(R.id.tvTitle);
        target = container.findViewById(R.id.tvTarget);
        progress = container.findViewById(R.id.progress);
        frameSync = container.findViewById(R.id.frameSync);
        tvPremiumNumber = container.findViewById(R.id.tvPremiumNumber);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_list_in_group;
    }
}
