/*
 * Shows a header card for the student list in one of two modes: INFO shows a title with counts of
 * new requests and current students, while LIST switches to the requests title and hides the
 * new-requests counter. setData drives everything from a StudentsData record. It first applies
 * that record's mode through setState and then fills the counters and shows or hides them, so
 * build must have found the text views before either method runs.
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

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.test.StudentsData;

public class StudentListView extends CustomListItemView<StudentsData> {

    private static final String TAG = StudentListView.class.getSimpleName();

    /**
     * Set to INFO by build and replaced on each setState call.
     */
    private ListModeState state;
    private TextView newRequests;
    private TextView curStudents;
    private TextView title;

    public StudentListView(@NonNull Context context) {
        this(context, null);
    }

    public StudentListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StudentListView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_student_list;
    }

    @Override
    protected void build(FrameLayout layout) {
        newRequests = (TextView) layout.findViewById(R.id.tvRequestCount);
        curStudents = (TextView) layout.findViewById(R.id.tvStudentsCount);
        title = (TextView) layout.findViewById(R.id.tvStudentList);
        state = ListModeState.INFO;
    }

    /**
     * Only swaps the title text and, for LIST, hides the new-requests counter. Switching back to
     * INFO does not make that counter visible again; setData does that.
     */
    public void setState(ListModeState state) {
        this.state = state;
        switch (state) {
            case INFO:
                title.setText(R.string.student_list);
                break;
            case LIST:
                title.setText(R.string.students_requests);
                newRequests.setVisibility(GONE);
                break;
        }
    }

    /**
     * A counter is hidden when the request count is zero. With requests 0 in INFO mode the
     * new-requests view is GONE. With requests 3 it is VISIBLE and reads "3", while the students
     * counter shows data.students.
     */
    @Override
    public void setData(StudentsData data) {
        setState(data.state);
        switch (data.state) {
            case LIST:
                if (data.requests == 0)
                    curStudents.setVisibility(GONE);
                else
                    curStudents.setVisibility(VISIBLE);
                curStudents.setText(String.valueOf(data.requests));
                break;
            case INFO:
                if (data.requests == 0)
                    newRequests.setVisibility(GONE);
                else
                    newRequests.setVisibility(VISIBLE);
                newRequests.setText(String.valueOf(data.requests));
                curStudents.setText(String.valueOf(data.students));
                break;
        }
    }

    public enum ListModeState {
        INFO,
        LIST
    }
}
