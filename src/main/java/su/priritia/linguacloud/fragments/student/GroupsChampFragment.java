/*
 * Shows a championship list filled from locally built GroupsChampData and a start button that
 * counts down attempts. onCreateView finds the views, sets the back toolbar and the button
 * listener, fills the list, then sets curAttempts to ATTEMPTS_COUNT. Each tap on the button shows
 * a toast, uses up one attempt and relabels or hides the button through setTries.
 */
package su.priritia.linguacloud.fragments.student;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.test.GroupsChampData;
import su.priritia.linguacloud.view.GroupsChampItemView;
import su.priritia.linguacloud.view.ToolbarView;

public class GroupsChampFragment extends BaseFragment {
    private static final String TAG = "GroupsChampFragment";
    /**
     * The number of attempts the user starts with; setTries also compares curAttempts against it.
     */
    private static final int ATTEMPTS_COUNT = 2;
    private ToolbarView toolbar;
    private RecyclerView recyclerView;
    private ItemsAdapter<GroupsChampData.ChampUser, GroupsChampItemView>
            adapter;
    private TextView champStart;
    private int curAttempts;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.GROUPS_CHAMP;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_groups_champ, container, false);
        setViews(v);
        setToolbar();
        setListeners();
        initList();
        // The counter is reset every time the view is created, after the list is built.
        curAttempts = ATTEMPTS_COUNT;
        return v;
    }

    private void setListeners() {
        champStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryChamp();
            }
        });
    }

    private void tryChamp() {
        toast("минус попытка");
        // Each tap uses up one attempt, and setTries then redraws the button for the new count.
        curAttempts--;
        setTries();
    }

    private void initList() {
        adapter = new ItemsAdapter<GroupsChampData.ChampUser, GroupsChampItemView>() {
            @Override
            protected GroupsChampItemView getCustomView(Context c, int viewType) {
                GroupsChampItemView item = new GroupsChampItemView(c);
                return item;
            }
        };
        LinearLayoutManager groupsLayoutManager
                = new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(groupsLayoutManager);
        recyclerView.setAdapter(adapter);
        getData();
    }

    private void getData() {
        getTestData();
    }

    /**
     * The rows come from GroupsChampData.getDefault, which is built locally and not fetched by a
     * request.
     */
    private void getTestData() {
        GroupsChampData data = new GroupsChampData();
        data.getDefault();
        adapter.setItems(data.data);
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_group_champ_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    private void setTries() {
        StringBuilder sb = new StringBuilder();
        // Trace from 2 attempts: the first tap leaves 1, so the label becomes the champ_yet text
        // plus the plural form for 1; the second tap leaves 0 and the button is hidden, so no
        // further taps arrive.
        if (curAttempts > 0) {
            if (curAttempts == ATTEMPTS_COUNT) {
                champStart.setText(R.string.fragment_champ_res);
            } else {
                sb.append(getString(R.string.champ_yet)).append(" ");
                // getQuantityString uses curAttempts both to pick the plural form for the locale
                // and as the number formatted into the text.
                sb.append(getResources().getQuantityString(R.plurals.attempts_plurals, curAttempts,
                        curAttempts));
                champStart.setText(sb.toString());
            }
        } else {
            champStart.setVisibility(View.GONE);
        }
    }

    private void setViews(View v) {
        toolbar = (ToolbarView) v.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        champStart = (TextView) v.findViewById(R.id.tvStartChamp);
    }
}
