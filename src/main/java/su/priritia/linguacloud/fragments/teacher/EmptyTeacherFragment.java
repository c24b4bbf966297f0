package su.priritia.linguacloud.fragments.teacher;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.event.SwitchFragmentEvent;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.model.StudentGroupsResponse;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.ToolbarView;

/**
 * Teacher screen shown when the user owns no group. It offers to create one, and it replaces
 * itself with the groups list as soon as the server reports at least one group.
 */
public class EmptyTeacherFragment extends TeacherRootFragment {

    private ToolbarView toolbar;
    private TextView createGroup;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.TEACHER_EMPTY;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_empty, container, false);
        setViews(view);
        toolbar.setTitle(R.string.teacher2);
        createGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create();
            }
        });
        emptyCheck();
        return view;
    }

    /**
     * getTeacherGroups stores the groups it gets, so the list screen finds them locally.
     */
    private void emptyCheck() {
        Api.Request.getTeacherGroups().subscribe(new Api.DataSubscriber<StudentGroupsResponse>() {
            @Override
            public void onNext(StudentGroupsResponse response) {
                if (response.status == 1 && response.groups != null && response.groups.size() != 0) {
                    switchFragment(Fragments.LISTS_N_FOLDERS_TEACHER, SwitchFragmentEvent.Direction.REPLACE);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                handleOnErrorByEventBus(e);
            }
        });
    }

    @Override
    protected void onGroupCreated() {
        emptyCheck();
    }

    private void setViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        createGroup = view.findViewById(R.id.tvCreateGroup);
    }
}
