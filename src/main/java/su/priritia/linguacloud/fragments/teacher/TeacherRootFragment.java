package su.priritia.linguacloud.fragments.teacher;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.ResponseWithID;
import su.priritia.linguacloud.network.Api;

/**
 * The Teacher tab's two root screens, with and without groups: both create a group from a name the
 * user enters, then show what changed in their own way.
 */
abstract class TeacherRootFragment extends BaseFragment {

    /** Runs once the server has created the group. */
    protected abstract void onGroupCreated();

    protected void create() {
        alertEnterText(getContext(), getString(R.string.create_group), getString(R.string.enter_group_name_hint), new ICommand<String>() {
            @Override
            public void exec(String name) {
                Api.Request.createGroup(name).subscribe(new Api.DataSubscriber<ResponseWithID>() {
                    @Override
                    public void onNext(ResponseWithID response) {
                        if (response.status == 1) onGroupCreated();
                        else somethingWentWrong();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        handleOnErrorByEventBus(e);
                    }
                });
            }
        });
    }
}
