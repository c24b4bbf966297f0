/*
 * Binds a WordList to a row showing its cover, title, two-digit position, a sticker count, word
 * progress, a percentage against the group's purpose and a premium badge. setData fills the static
 * parts at once. It then starts three asynchronous lookups (sticker refresh, group purpose,
 * premium check), and their callbacks write back into the same child views. boundList records the
 * list currently shown, and the sticker and purpose callbacks compare against it so that a reused
 * row ignores answers meant for an earlier list. The child views are assigned in build and must
 * exist before setData runs.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.android.schedulers.AndroidSchedulers;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.helper.PremiumListsChecker;
import su.priritia.linguacloud.helper.StickerManager;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.newlogic.WordsProgressCalculator;
import su.priritia.linguacloud.model.Lists;
import su.priritia.linguacloud.model.NotificationResponse;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.network.LambdaObserver;

public class ListInGroupStudentView extends CustomListItemView<WordList> {
    private static final String TAG = ListInGroupView.class.getSimpleName();
    private SelectableRoundedImageView image;
    private TextView title, target;
    private ProgressLinearView progress;
    private OrangeStickerView sticker;
    private TextView percent;
    private FrameLayout frameSync;
    private TextView tvPremiumNumber;
    private ImageView ivCrown;
    private TextView tvPremium;
    /**
     * The list most recently passed to setData; callbacks compare the list they captured with it
     * by reference and return early if the row has been rebound since.
     */
    private WordList boundList;

    public ListInGroupStudentView(@NonNull Context context) {
        this(context, null);
    }

    public ListInGroupStudentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListInGroupStudentView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setData(final WordList model) {
        // Recorded first so that every callback started below can tell whether it still belongs to
        // this binding.
        boundList = model;

        Utils.loadImage(getContext(), model.getCover_image_url(), image, R.drawable.cover_default);

        // Shows the sum of the entries StickerManager holds for this list's group_id and copy_of
        // across the NEW_CHAMP, PURPOSE and NEW_LIST_ID states, e.g. 1 + 0 + 2 shows 3. The same
        // sum is recomputed once checkObs delivers.
        sticker.setData(
                        StickerManager.getFor(model.getGroup_id(), model.getCopy_of(), StickerManager.State.NEW_CHAMP).size() +
                        StickerManager.getFor(model.getGroup_id(), model.getCopy_of(), StickerManager.State.PURPOSE).size() +
                        StickerManager.getFor(model.getGroup_id(), model.getCopy_of(), StickerManager.State.NEW_LIST_ID).size()
        );
        // Asks StickerManager for fresh notifications and recomputes the sticker count on the main
        // thread from the updated entries.
        StickerManager.checkObs()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Api.DataSubscriber<NotificationResponse>() {
                    @Override
                    public void onNext(NotificationResponse notificationResponse) {
                        if (boundList != model) return;
                        sticker.setData(
                                        StickerManager.getFor(model.getGroup_id(), model.getCopy_of(), StickerManager.State.NEW_CHAMP).size() +
                                        StickerManager.getFor(model.getGroup_id(), model.getCopy_of(), StickerManager.State.PURPOSE).size() +
                                        StickerManager.getFor(model.getGroup_id(), model.getCopy_of(), StickerManager.State.NEW_LIST_ID).size()
                        );

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Errors are posted as sticky ErrorDialogEvents, so a subscriber that
                        // registers later still receives them. HTTP failures carry the status
                        // message and code; other failures carry only the exception message.
                        if (e instanceof HttpException) {
                            HttpException h = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(h.message(), h.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
        title.setText(model.getName());
        setNumber(model.position);
        // Progress is computed from the words DBController returns for this list id; see
        // setProgress4 for how the counts are split.
        setProgress4(model, DBController.getInstance().getWordsRefresh(model.getId()));

        // The sync overlay is hidden in the else branch as well, so a reused row does not keep the
        // overlay from a previous list.
        if (model.getSynchronizing()) {
            frameSync.setVisibility(VISIBLE);
        } else {
            frameSync.setVisibility(GONE);
        }
        setPremium(model);
    }

    private void setPremium(WordList list) {
        // Hidden before the check starts, so a reused row does not show the previous list's badge
        // while the answer is pending. The badge then appears only if the first value of the
        // returned pair is true.
        tvPremium.setVisibility(GONE);

        Utils.checkPremium(getContext(), list)
                .subscribe(new LambdaObserver<>(aBoolean -> {
                    tvPremium.setVisibility(aBoolean.getFirst() ? VISIBLE : GONE);
                    return Unit.INSTANCE;
                }));

    }

    /**
     * Premium check based only on the library the list was loaded from; the result is applied to
     * the badge on the main thread.
     */
    private void simpleCheck(WordList list) {
        new PremiumListsChecker().checkOnlyPremium(list.getLoaded_from_library())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new LambdaObserver<>(aBoolean -> {
            tvPremium.setVisibility(aBoolean ? VISIBLE : GONE);
            return Unit.INSTANCE;
        }));
    }

    /**
     * WordsProgressCalculator reports three counts through the callback: already learned,
     * learned-or-can-be-learned, and total. The middle count is shown as text, while the
     * already-learned count and the total feed the percentage through getPurpose.
     */
    private void setProgress4(WordList wl, List<Word> words) {
        WordsProgressCalculator.Companion.calcLearned_or_LearnedOrCanLearned(words, (alreadyLearned, LearnedOrCanLearned, totalWords) -> {
            setWordsProgress(LearnedOrCanLearned, totalWords);
            // The total is passed multiplied by 100 and the already-learned count as the part;
            // setPercent3 divides part * 100 by this value.
            getPurpose(wl, totalWords * 100, alreadyLearned);
            return Unit.INSTANCE;
        });
    }

    /**
     * Fetches the group's lists and picks the entry matching this list's copy_of via
     * Utils.findList. Its purpose percent becomes the threshold for colouring the bar and text.
     * Results that arrive after the row has been rebound are dropped.
     */
    private void getPurpose(WordList wl, int total, int part) {
        Api.Request.getGroupLists(wl.getGroup_id())
                .map(groupsLists -> Utils.findList(groupsLists.lists, wl.getCopy_of()))
                .subscribe(new Api.DataSubscriber<Lists>() {
                    @Override
                    public void onNext(Lists lists) {
                        if (boundList != wl) return;
                        int purposePercent = lists.getPurposePercent();
                        setPercent3(total, part, purposePercent);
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
    }

    private void setPercent3(int total, int part, int purposePercent) {
        try {
            // Integer division truncates, so part 30 with total 50 gives 60. A total of zero
            // throws ArithmeticException, and the catch below handles it.
            int value = (int) (part * 100 / total);

            percent(value);

            // When the purpose is reached, part goes into the second slot of the progress bar and
            // the text uses app_color_25. Below the purpose, part goes into the third slot and the
            // text uses app_color_8.
            if (value >= purposePercent) {
                progress.setData(total, part, 0);
            } else {
                progress.setData(total, 0, part);
            }

            if (value >= purposePercent) {
                percent.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color_25));
            } else {
                percent.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color_8));
            }
        } catch (Exception e) {
            // Fallback when the percentage cannot be computed: shows 0% and treats the purpose as
            // reached only when purposePercent is zero or less. It then picks the slot and colour
            // by the same rule as above.
            e.printStackTrace();
            percent(0);

            if (purposePercent <= 0) {
                progress.setData(total, part, 0);
            } else {
                progress.setData(total, 0, part);
            }

            if (purposePercent <= 0) {
                percent.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color_25));
            } else {
                percent.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color_8));
            }
        }
    }

    private void setWordsProgress(int part, int total) {
        // The plural form is chosen by total, and total is also the format argument, so the text
        // reads as part, a slash, then the pluralised total, e.g. 12 / 40 followed by the word
        // form.
        String str = getResources().getQuantityString(R.plurals.words_plurals, total, total);
        target.setText(part + " / " + str);
    }

    private void percent(int value) {
        // Renders the value followed by a percent sign, e.g. 45 becomes "45%".
        StringBuilder builder = new StringBuilder();
        builder.append(value);
        builder.append("%");
        percent.setText(builder.toString());
    }

    @Override
    protected void build(final FrameLayout container) {
        // Looks up each child view this row updates. findViewById returns null for an id the
        // layout lacks, so every id here must exist in view_list_in_group.
        image = container.findViewById(R.id.image);
        title = container.findViewById(R.id.tvTitle);
        target = container.findViewById(R.id.tvTarget);
        progress = container.findViewById(R.id.progress);
        sticker = container.findViewById(R.id.orangeSticker);
        percent = container.findViewById(R.id.tvPercent);
        frameSync = container.findViewById(R.id.frameSync);
        tvPremiumNumber = container.findViewById(R.id.tvPremiumNumber);
        ivCrown = container.findViewById(R.id.ivCrown);
        tvPremium = container.findViewById(R.id.tvPremium);
    }

    @Override
    protected int getLayoutRes() {
        // Same layout as ListInGroupView, so both classes look up the same ids.
        return R.layout.view_list_in_group;
    }

    private void setNumber(int position) {
        // Formats with the Russian locale and at least two integer digits, so position 5 shows as
        // "05" and 12 as "12".
        NumberFormat formatter = NumberFormat.getInstance(new Locale("ru"));
        formatter.setMinimumIntegerDigits(2);
        tvPremiumNumber.setText(formatter.format(position));
    }
}
