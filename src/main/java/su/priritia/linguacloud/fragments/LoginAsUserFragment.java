/*
 * Lists the saved accounts that are marked hidden, followed by one footer row, and sends the user
 * to the login pager from either one. Tapping an account stores its user id in the Controller,
 * tapping the footer stores 0, and both open LOGIN_PAGER with BACK set to true. The delete action
 * calls setHidden with false and then rebuilds the list, so that account drops out because only
 * hidden users are shown. A footer view class supplies the layout for the footer row.
 */
package su.priritia.linguacloud.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.LoginAsUserAdapter;
import su.priritia.linguacloud.helper.MultiUserHelper;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.model.MultiUser;
import su.priritia.linguacloud.test.AsUserData;
import su.priritia.linguacloud.view.SimpleFooterView;
import su.priritia.linguacloud.view.ToolbarView;

public class LoginAsUserFragment extends BaseFragment {

    private static final String TAG = "LoginAsUserFragment";

    private ToolbarView toolbar;
    private RecyclerView recyclerView;
    private LoginAsUserAdapter adapter;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.LOGIN_AS_USER;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_as_user, container, false);
        setViews(view);
        setListeners();
        setToolbar();
        initList();
        return view;
    }

    private void initList() {
        adapter = new LoginAsUserAdapter();
        // Setting hidden to false takes the user out of getLoginHistory's filter, and
        // addDataWithFooter then redraws the list without it.
        adapter.setUserDelListener(new ICommand<MultiUser>() {
            @Override
            public void exec(MultiUser multiUser) {
                Utils.printItem(multiUser, "USER>");
                MultiUserHelper.setHidden(multiUser.getUserID(), false, getContext());
                addDataWithFooter();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        adapter.setItemClickListener(new ICommand<ListsAndFoldersItem>() {
            @Override
            public void exec(ListsAndFoldersItem item) {
                // Account rows and the footer both lead to asAnotherUser and differ only in the
                // last user id they store; other item types are ignored.
                if(item.getItemType() == Consts.ItemType.AS_USER.getT()) {
                    Controller.getInstance().setLastUserID(((MultiUser)item).getUserID());
                    asAnotherUser();
                }
                else if(item.getItemType() == Consts.ItemType.FOOTER.getT()) {
                    Controller.getInstance().setLastUserID(0);
                    asAnotherUser();
                }
            }
        });
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        addDataWithFooter();
    }

    private void addDataWithFooter() {
        // The footer is always added last, so it is shown even when no accounts are listed.
        List<ListsAndFoldersItem> list = getLoginHistory();
        list.add(new AsUserFooter());
        adapter.setItems(list);
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_auth_as_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    private void setViews(View view) {
        toolbar = (ToolbarView)view.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView)view.findViewById(R.id.rcAuthUsers);
    }

    private void setListeners() {

    }

    private void asAnotherUser() {
        Bundle bundle = new Bundle();
        // Opens the login pager with BACK set to true.
        bundle.putBoolean("BACK", true);
        switchFragment(Fragments.LOGIN_PAGER, bundle);
    }

    /**
     * Keeps only users whose isHidden is true, in the order MultiUserHelper returns them.
     */
    private List<ListsAndFoldersItem> getLoginHistory() {
        List<ListsAndFoldersItem> items = new ArrayList<>();
        List<MultiUser> users = new ArrayList<>();
        users.addAll(MultiUserHelper.getUsers(getContext()));
        for(int i = 0; i < users.size(); i++) {
            Log.i(TAG, "getLoginHistory: " + users.get(i).isHidden());
            if(users.get(i).isHidden()) items.add(users.get(i));
        }
        return items;
    }

    /**
     * Adds count pairs of fixed sample entries, so count 3 yields 6 items.
     */
    private List<ListsAndFoldersItem> getTestData(int count) {
        List<ListsAndFoldersItem> items = new ArrayList<>();
        for(int i = 0; i < count; i++) {
            items.add(new AsUserData("Пётр Сидоров", R.drawable.avatar_auth_as_user));
            items.add(new AsUserData("Николай Смирнов", R.drawable.avatar_auth_as_user2));
        }
        return items;
    }

    /**
     * A model row with no name whose only job is to report the FOOTER item type, so the adapter
     * can place the footer and the click listener can tell it apart.
     */
    private class AsUserFooter implements ListsAndFoldersItem {
        @Override
        public String getName() {
            return null;
        }

        @Override
        public boolean isChecked() {
            return false;
        }

        @Override
        public int getItemType() {
            return Consts.ItemType.FOOTER.getT();
        }
    }

    /**
     * The footer view, inflated from view_simple_footer; build binds its title text, and setData
     * ignores its argument, so the footer shows no item data.
     */
    public static class Footer extends SimpleFooterView {

        private TextView title;

        public Footer(@NonNull Context context) {
            super(context);
        }

        @Override
        public int getItemType() {
            return Consts.ItemType.FOOTER.getT();
        }

        @Override
        protected int getLayoutRes() {
            return R.layout.view_simple_footer;
        }

        @Override
        protected void build(FrameLayout view) {
            title = (TextView) view.findViewById(R.id.tvAnotherUser);
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public boolean isChecked() {
            return false;
        }

        @Override
        public void setData(Object o) {

        }
    }
}
