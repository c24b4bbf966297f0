/*
 * Lets a teacher manage groups through an edit-mode list whose rows wrap Group records from
 * DBController in CheckableItem. onCreateView finds the views, then wires the toolbar and footbar
 * buttons and fills the list. Every action reads its targets back from the adapter's check flags
 * rather than keeping its own selection. Server changes go through Api.Request observables: status
 * 1 leads to setData rebuilding the list, and a different status or an error goes to the
 * BaseFragment handlers. The photo flow spans two calls, since choosePhoto stores the group id in
 * photoGroupId and uploadPhoto reads it after onActivityResult has copied the picked image.
 */
package su.priritia.linguacloud.fragments.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.TeacherEditAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Group;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.FileSystem;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.model.StudentGroupsResponse;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.FootbarView;
import su.priritia.linguacloud.view.ToolbarView;

/**
 * Edit screen for the teacher's groups: rows toggle a check on tap. The toolbar's edit button
 * renames the one checked group, the footbar sets its photo from the gallery or deletes every
 * checked group. The list is read again from the database after each change.
 */
public class TeacherGroupEditFragment extends BaseFragment {

    /**
     * Request code that onActivityResult matches to tell the gallery reply apart from any other
     * result delivered to this fragment.
     */
    private static final int GALLERY = 2048;

    private ToolbarView toolbar;
    private FootbarView footbar;
    private RecyclerView recyclerView;
    private TeacherEditAdapter adapter;
    /**
     * The group whose photo is being picked, kept until the gallery answers.
     */
    private int photoGroupId;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.TEACHER_EDIT;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's view is added to the container by the
        // FragmentManager, not here.
        View view = inflater.inflate(R.layout.fragment_teacher_group_edit, container, false);
        // Must run first: setToolbar, setFootbar and initList all use the fields it fills, and
        // would hit null views before it.
        setViews(view);
        setToolbar();
        setFootbar();
        initList();
        return view;
    }

    private void initList() {
        adapter = new TeacherEditAdapter();
        adapter.setItemClickListener(new ICommand<CheckableItem<ListsAndFoldersItem>>() {
            @Override
            public void exec(CheckableItem<ListsAndFoldersItem> item) {
                // The callback receives the item, not its position, so the flag is flipped on the
                // item itself and the whole list is redrawn.
                item.reverse();
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setEditMode(true);
        setData();
    }

    /**
     * No header row: TeacherEditAdapter would hand it to the header view wrapped in a
     * CheckableItem, which that view cannot show.
     */
    private void setData() {
        List<CheckableItem<ListsAndFoldersItem>> data = new ArrayList<>();
        // Each call builds new CheckableItem wrappers, replacing the old ones together with any
        // check flags they held.
        for (Group group : DBController.getInstance().getTeacherGroupsWithRefresh()) {
            data.add(new CheckableItem<ListsAndFoldersItem>(group));
        }
        adapter.setItems(data);
    }

    private List<Group> getChecked() {
        List<Group> checked = new ArrayList<>();
        for (CheckableItem<ListsAndFoldersItem> item : adapter.getList()) {
            // The cast holds because setData fills the adapter with Group rows only.
            if (item.isChecked()) checked.add((Group) item.getItem());
        }
        return checked;
    }

    /**
     * Rename and photo act on one group, so they need exactly one checked; null otherwise.
     */
    @Nullable
    private Group getOneChecked() {
        List<Group> checked = getChecked();
        // With zero or two checked rows the user gets the check_one_group toast, and the caller
        // stops.
        if (checked.size() == 1) return checked.get(0);
        toast(R.string.check_one_group);
        return null;
    }

    private void rename() {
        final Group group = getOneChecked();
        if (group == null) return;
        // Copied to a final local so the nested dialog and network callbacks can still use it
        // after this method returns.
        final int groupId = group.getGroupId();
        alertEnterText(getContext(), getString(R.string.rename_group), group.getName(), new ICommand<String>() {
            @Override
            public void exec(final String name) {
                Api.Request.renameGroup(groupId, name).subscribe(new Api.DataSubscriber<SyncResponse>() {
                    @Override
                    public void onNext(SyncResponse response) {
                        // Status 1 is the only success; the local rename comes after the server's,
                        // so the database is unchanged when the server refuses.
                        if (response.status == 1) {
                            DBController.getInstance().renameGroup(groupId, name);
                            setData();
                            toast(R.string.done);
                        } else somethingWentWrong();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base subscriber's handling runs first, then the error is passed to
                        // the fragment-wide event bus handler.
                        super.onError(e);
                        handleOnErrorByEventBus(e);
                    }
                });
            }
        });
    }

    /**
     * removeGroup deletes the local row on any reply, so the list is read again on any reply.
     */
    private void delete() {
        // One independent request per checked group: setData runs once per reply, and a failed
        // request does not stop the others. With nothing checked, nothing happens and no toast is
        // shown.
        for (Group group : getChecked()) {
            Api.Request.removeGroup(group.getGroupId()).subscribe(new Api.DataSubscriber<SyncResponse>() {
                @Override
                public void onNext(SyncResponse response) {
                    if (response.status != 1) somethingWentWrong();
                    setData();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    handleOnErrorByEventBus(e);
                }
            });
        }
    }

    private void choosePhoto() {
        Group group = getOneChecked();
        if (group == null) return;
        photoGroupId = group.getGroupId();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The chooser lets the user pick which app supplies the image; its reply comes back to
        // onActivityResult under GALLERY.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.photo_choose)), GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a different request code or a reply without data is ignored, so no
        // upload starts.
        if (requestCode != GALLERY || resultCode != Activity.RESULT_OK || data == null) return;
        // The upload takes a file, so the picked image is copied to one first.
        File file;
        try {
            file = FileSystem.createTempFile(getContext());
            InputStream in = getContext().getContentResolver().openInputStream(data.getData());
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    // Copies at most 8192 bytes per pass and stops when read returns end of
                    // stream, so a 20 000-byte image takes at least three passes.
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                } finally {
                    // Each finally closes its own stream even if a read or write throws; the
                    // output is closed before the input.
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Any failure to create, read or write the copy ends here, so a partial file is never
            // uploaded.
            somethingWentWrong();
            return;
        }
        // Runs only after both streams are closed, so the file is complete when it is sent.
        uploadPhoto(file);
    }

    /**
     * updateGroupPhoto starts a refresh of the groups itself without waiting for it; the list
     * shows the new picture after a refresh of its own.
     */
    private void uploadPhoto(File file) {
        // photoGroupId holds the value choosePhoto stored before the gallery opened.
        Api.Request.updateGroupPhoto(file, photoGroupId).subscribe(new Api.DataSubscriber<SyncResponse>() {
            @Override
            public void onNext(SyncResponse response) {
                if (response.status != 1) {
                    somethingWentWrong();
                    return;
                }
                toast(R.string.succes_upload);
                Api.Request.getTeacherGroups().subscribe(new Api.DataSubscriber<StudentGroupsResponse>() {
                    @Override
                    public void onNext(StudentGroupsResponse groups) {
                        // The reply's content is unused; its arrival only triggers the reload.
                        // isAdded stops setData once the fragment has left its activity, since the
                        // reply can arrive after that.
                        if (isAdded()) setData();
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                handleOnErrorByEventBus(e);
            }
        });
    }

    private void setFootbar() {
        footbar.changePhotoAndDeleteMode();
        footbar.setPhotoListener(new FootbarView.PhotoChangeListener() {
            @Override
            public void onChange() {
                choosePhoto();
            }
        });
        footbar.setActionsListeners(new FootbarView.ActionsListener() {
            @Override
            public void onDelete() {
                delete();
            }

            // Apply and sort have no role on this screen, so their callbacks do nothing.
            @Override
            public void onApply() {}

            @Override
            public void onSort() {}
        });
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.editing);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                back();
            }
        });
        toolbar.setEditListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                rename();
            }
        });
    }

    private void setViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        footbar = view.findViewById(R.id.footbar);
        recyclerView = view.findViewById(R.id.recycler);
    }
}
