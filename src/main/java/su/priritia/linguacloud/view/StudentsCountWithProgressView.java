/*
 * Shows a pluralized student count with a spinner that stays visible until the count is marked
 * loaded.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.StudentCount;

public class StudentsCountWithProgressView extends CustomListItemView<StudentCount> {

    private static final String TAG = StudentsCountWithProgressView.class.getSimpleName();
    private TextView count;
    private ProgressBar progress;

    public StudentsCountWithProgressView(@NonNull Context context) {
        this(context, null);
    }

    public StudentsCountWithProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StudentsCountWithProgressView(@NonNull Context context, @Nullable AttributeSet attrs,
                                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_student_count_progress;
    }

    /**
     * The parameter shadows the count field, so the text view is reached through this.count.
     */
    @Override
    public void setData(StudentCount count) {
        // count.count both selects the plural form and fills the format argument, so 1 and 5 can
        // get different wording depending on the locale.
        this.count.setText(getResources().getQuantityString(
                R.plurals.students_plurals, count.count, count.count));
        // loaded true hides the spinner and false shows it again, so a reused view reflects each
        // new StudentCount.
        progress.setVisibility(count.loaded ? GONE : VISIBLE);
    }

    @Override
    protected void build(FrameLayout layout) {
        count = (TextView) layout.findViewById(R.id.tvStudentsCount2);
        progress = (ProgressBar) layout.findViewById(R.id.progressBar);
    }
}
