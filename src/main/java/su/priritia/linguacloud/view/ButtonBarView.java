/*
 * Implements a five-section bottom navigation bar in which each section has a clickable button and
 * a label showing an icon. build binds the buttons, labels and the two sticker badges, then
 * attaches click handlers. A click first refreshes both badge counts from StickerManager, then
 * re-runs that refresh when StickerManager.checkObs emits. Its errors are posted as sticky
 * ErrorDialogEvents, and the section is then handed to the section listener. The click does not
 * change the highlight; the owner does that through setSection, which resets every label to the
 * default colour and icon and then marks the chosen one active.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.android.schedulers.AndroidSchedulers;

import su.priritia.linguacloud.MainSection;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.helper.StickerManager;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.NotificationResponse;
import su.priritia.linguacloud.network.Api;

public class ButtonBarView extends CustomView {

    /**
     * Colour resource for the selected label, paired with the first, active, drawable of iconMap.
     */
    @ColorRes
    private static int TEXT_COLOR_ACTIVE = R.color.orange_ff;

    @ColorRes
    private static int TEXT_COLOR_DEFAULT = R.color.gray_9e;

    private View btLists;
    private View btSearch;

    private View btStudent;
    private View btTeacher;
    private View btSettings;

    // Active/default icon per section
    private Map<MainSection, Pair<Integer, Integer>> iconMap = makeIconMap();

    private TextView tvLists;
    private TextView tvSearch;
    private TextView tvStudent;
    private TextView tvTeacher;
    private TextView tvSettings;

    /**
     * Null until setSectionListener is called, and while null a click does nothing at all, not
     * even the badge refresh.
     */
    private ICommand<MainSection> sectionListener;
    /**
     * Badges over the student and teacher buttons, written by the public count setters and by
     * every click.
     */
    private OrangeStickerView osStudent;
    private OrangeStickerView osTeacher;

    public ButtonBarView(@NonNull Context context) {
        super(context);
    }

    public ButtonBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonBarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every other method reads the fields bound here, so this must run before them; setListeners
     * comes last because it needs the button views.
     */
    @Override
    protected void build(FrameLayout view) {
        btLists = view.findViewById(R.id.btLists);
        tvLists = view.findViewById(R.id.tvLists);

        btSearch = view.findViewById(R.id.btSearch);
        tvSearch = view.findViewById(R.id.tvSearch);

        btStudent = view.findViewById(R.id.btStudent);
        tvStudent = view.findViewById(R.id.tvStudent);

        btTeacher = view.findViewById(R.id.btTeacher);
        tvTeacher = view.findViewById(R.id.tvTeacher);

        btSettings = view.findViewById(R.id.btSettings);
        tvSettings = view.findViewById(R.id.tvSettings);

        osStudent = view.findViewById(R.id.stickerStudent);
        osTeacher = view.findViewById(R.id.stickerTeacher);

        setListeners();
    }

    /**
     * In each Pair, first is the active drawable read by checkSection and second is the default
     * read by uncheckSection. All five sections used by uncheckAll must have an entry, or
     * iconMap.get returns null and getFirst or getSecond throws.
     */
    private Map<MainSection, Pair<Integer, Integer>> makeIconMap() {
        Map<MainSection, Pair<Integer, Integer>> m = new HashMap<>();
        m.put(MainSection.LISTS, new Pair<>(R.drawable.ic_lists_active, R.drawable.ic_lists_default));
        m.put(MainSection.SEARCH, new Pair<>(R.drawable.ic_search_active, R.drawable.ic_search_default));
        m.put(MainSection.STUDENT, new Pair<>(R.drawable.ic_student_active, R.drawable.ic_student_default));
        m.put(MainSection.TEACHER, new Pair<>(R.drawable.ic_teacher_active, R.drawable.ic_teacher_default));
        m.put(MainSection.SETTINGS, new Pair<>(R.drawable.ic_settings_active, R.drawable.ic_settings_default));
        return m;
    }

    /**
     * Each button reports exactly one fixed section through click, so adding a section needs a
     * button, a label, an icon entry and a case here.
     */
    private void setListeners() {
        btLists.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                click(MainSection.LISTS);
            }
        });

        btStudent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                click(MainSection.STUDENT);
            }
        });

        btTeacher.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                click(MainSection.TEACHER);
            }
        });

        btSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                click(MainSection.SETTINGS);
            }
        });

        btSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                click(MainSection.SEARCH);
            }
        });
    }


    /**
     * Sets the badge directly; the next click replaces it with the count StickerManager holds.
     */
    public void setStudentStickerCount(int v) {
        osStudent.setData(v);
    }

    public void setTeacherStickerCount(int v) {
        osTeacher.setData(v);
    }


    /**
     * Reads sticker counts twice: once now from what StickerManager already holds, so the badges
     * update at once, and again in onNext after the asynchronous check emits.
     */
    private void click(MainSection section) {
        if (sectionListener != null) {
            osStudent.setData(StickerManager.getFor(0, 0, StickerManager.State.TOP_STUDENT).size());
            osTeacher.setData(StickerManager.getFor(0, 0, StickerManager.State.TOP_TEACHER).size());
            // observeOn the main thread is needed because onNext writes to the badge views.
            StickerManager.checkObs().observeOn(AndroidSchedulers.mainThread()).subscribe(new Api.DataSubscriber<NotificationResponse>() {
                @Override
                public void onNext(NotificationResponse notificationResponse) {
                    osStudent.setData(StickerManager.getFor(0, 0, StickerManager.State.TOP_STUDENT).size());
                    osTeacher.setData(StickerManager.getFor(0, 0, StickerManager.State.TOP_TEACHER).size());
                }

                // An HttpException carries a status code, so it builds the two-argument event; any
                // other throwable passes only its message. postSticky keeps the event for a
                // subscriber that registers after it is posted.
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (e instanceof HttpException) {
                        HttpException he = (HttpException) e;
                        EventBus.getDefault().postSticky(new ErrorDialogEvent(he.message(), he.code()));
                    } else {
                        EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                    }
                }
            });
            // Runs right after subscribing, without waiting for the check, so the listener sees
            // the section before the badges are refreshed again.
            sectionListener.exec(section);
        }
    }

    private Drawable icon(@DrawableRes int res) {
        return getResources().getDrawable(res);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_button_bar;
    }

    public void setSectionListener(ICommand<MainSection> listener) {
        this.sectionListener = listener;
    }

    /**
     * For example, setSection(SEARCH) first sets all five labels to TEXT_COLOR_DEFAULT with their
     * default icons, then gives tvSearch TEXT_COLOR_ACTIVE and ic_search_active.
     */
    public void setSection(MainSection s) {
        uncheckAll();
        checkSection(s);
    }


    /**
     * Resolves the label through getTextViewBySection, resets all labels, and then applies the
     * active colour and icon so that only one section looks selected.
     */
    private void checkSection(MainSection s) {
        uncheckAll();
        TextView tv = getTextViewBySection(s);
        tv.setTextColor(getResources().getColor(TEXT_COLOR_ACTIVE));
        // The drawable id goes in the second (top) slot so the icon sits above the text; 0 leaves
        // the other sides empty.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, iconMap.get(s).getFirst(), 0, 0);
    }

    /**
     * Same as the single-argument form, but the caller supplies the label instead of having it
     * looked up.
     */
    private void checkSection(TextView tv, MainSection s) {
        uncheckAll();
        tv.setTextColor(getResources().getColor(TEXT_COLOR_ACTIVE));
        tv.setCompoundDrawablesWithIntrinsicBounds(0, iconMap.get(s).getFirst(), 0, 0);
    }

    private void uncheckSection(TextView tv, MainSection s) {
        tv.setTextColor(getResources().getColor(TEXT_COLOR_DEFAULT));
        tv.setCompoundDrawablesWithIntrinsicBounds(0, iconMap.get(s).getSecond(), 0, 0);
    }

    private void uncheckAll() {
        uncheckSection(tvLists, MainSection.LISTS);
        uncheckSection(tvSearch, MainSection.SEARCH);
        uncheckSection(tvStudent, MainSection.STUDENT);
        uncheckSection(tvTeacher, MainSection.TEACHER);
        uncheckSection(tvSettings, MainSection.SETTINGS);
    }

    /**
     * Any section without a case returns tvLists; switching on a null section throws, so s must
     * not be null.
     */
    private TextView getTextViewBySection(MainSection s) {
        switch (s) {
            case LISTS:
                return tvLists;
            case SEARCH:
                return tvSearch;
            case STUDENT:
                return tvStudent;
            case TEACHER:
                return tvTeacher;
            case SETTINGS:
                return tvSettings;
        }
        return tvLists;
    }
}
