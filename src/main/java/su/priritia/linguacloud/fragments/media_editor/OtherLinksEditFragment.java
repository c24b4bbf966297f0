/*
 * Shows the word list's links of type "other" as an editable list, and saves each change both in
 * the local Realm database and on the server. onCreate reads the word list id. onCreateView then
 * binds the views, sets up the toolbar, builds the row list and gives it to OtherLinksAdapter. The
 * adapter calls back into the fragment: editing a link's text goes to makeLink, deleting a link
 * goes to testDel, and tapping the add row goes to createNewLink. testDel looks rows up by index
 * in the list field and reports that same index to the adapter, so both must keep rows in the same
 * order.
 */
package su.priritia.linguacloud.fragments.media_editor;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.OtherLinksAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.RetrofitMultipart;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.icommand.ICommand2;
import su.priritia.linguacloud.model.OtherLinkAdd;
import su.priritia.linguacloud.model.OtherLinkHeader;
import su.priritia.linguacloud.model.OtherLinkItem;
import su.priritia.linguacloud.model.OtherLinkLink;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.network.SyncApi;
import su.priritia.linguacloud.view.ToolbarView;

public class OtherLinksEditFragment extends BaseFragment {

    private static final String TAG = "OtherLinksEditFragment";

    private RecyclerView recyclerView;
    private OtherLinksAdapter adapter;
    private ToolbarView toolbar;

    private List<OtherLinkItem> list;
    /**
     * Id of the word list being edited, read from the "wordlist_id" argument; makeLink stamps it
     * on every link it saves.
     */
    private int listID;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs an arguments bundle; Bundle.getInt gives 0 when the "wordlist_id" key is missing.
        listID = getArguments().getInt("wordlist_id");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.OTHER_LINKS_EDIT;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_links_edit, container, false);
        setViews(view);
        setToolbar();
        // Must run before initList, because initList ends in getData, which hands the list field
        // to the adapter.
        initTestData();
        initList();
        return view;
    }

    /**
     * Builds the rows as a header, then one row per stored "other" link in database order, then
     * the add row. Example: stored links of types other, video, other give four rows: header,
     * first link, third link, add.
     */
    private void initTestData() {
        this.list = new ArrayList<>();
        List<Link> allLinks = DBController.getInstance().getLinks(listID);
        List<Link> links = new ArrayList<>();
        List<OtherLinkLink> linkItems = new ArrayList<>();

        for (int i = 0; i < allLinks.size(); i++)
            if (allLinks.get(i).getType().equals("other"))
                links.add(allLinks.get(i));

        for (int i = 0; i < links.size(); i++)
            linkItems.add(new OtherLinkLink(links.get(i)));

        list.add(new OtherLinkHeader());
        list.addAll(linkItems);
        list.add(new OtherLinkAdd());
    }

    private void initList() {
        adapter = new OtherLinksAdapter();
        adapter.setDelListener(new ICommand<Link>() {
            @Override
            public void exec(Link link) {
                testDel(link);
            }
        });
        adapter.setLinkWatcher(new ICommand2<Link, String>() {
            @Override
            public void exec(Link link, String newLink) {
                makeLink(link, newLink);
            }
        });
        adapter.setItemClickListener(new ICommand<OtherLinkItem>() {
            @Override
            public void exec(OtherLinkItem item) {
                // Only the add row reacts to a plain click; header and link rows are ignored here.
                if (item.getItemType() == Consts.ItemType.OTHER_ADD)
                    createNewLink();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        getData();
    }

    /**
     * Writes the edited text and saves the link in one Realm transaction, then sends it to the
     * server. The list id and type "other" are set on every save, so a link created by
     * createNewLink gets them on its first edit.
     */
    private void makeLink(Link newLink, String str) {
        Realm r = Realm.getDefaultInstance();
        // The setters come after beginTransaction because Realm rejects changes to a managed
        // object outside a write transaction.
        r.beginTransaction();
        newLink.setUrl(str);
        // Id 0 marks a link that was never saved, so it gets a fresh id once. Later edits keep
        // that id, and copyToRealmOrUpdate overwrites the stored record instead of adding a new
        // one.
        if (newLink.getId() == 0)
            newLink.setId(DBController.Incrementer.getLinkID(NotMainRealm.getUniqID_1M(newLink, r)));
        newLink.setList_id(listID);
        newLink.setType("other");
        r.copyToRealmOrUpdate(newLink);
        r.commitTransaction();

        // The request is sent only after the local commit, with the current timestamp. The empty
        // onNext ignores the server's reply.
        SyncApi.Request.saveLink(Utils.makeRequestBody(RetrofitMultipart.getLinkMP2(newLink, Utils.getTimeStampString())))
                .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                    @Override
                    public void onNext(SyncResponse data) {
                    }
                });
        r.close();
    }

    /**
     * Finds the link row whose Link equals the given one, then deletes the record locally and on
     * the server. Finally it drops the row from the list and tells the adapter about the removal
     * at the same index.
     */
    private void testDel(Link link) {
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).getItemType() == Consts.ItemType.OTHER_LINK)
                if (((OtherLinkLink) list.get(i)).link.equals(link)) {
                    String ts = Utils.getTimeStampString();
                    // The timestamp and id are taken before removeLink deletes the record, so the
                    // server request uses the same values as the local delete.
                    int id = link.getId();

                    removeLink(id);

                    SyncApi.Request.removeLink(id, ts)
                            .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                                @Override
                                public void onNext(SyncResponse data) {
                                }
                            });

                    list.remove(i);

                    adapter.notifyItemRemoved(i);
                    adapter.refreshPos(i);
                }
    }

    /**
     * Deletes the first stored Link with this id inside its own transaction, opening and closing a
     * Realm instance for just this call.
     */
    private void removeLink(int id) {
        Realm r = Realm.getDefaultInstance();
        r.beginTransaction();
        Link deletableLink = r.where(Link.class).equalTo("id", id).findFirst();
        deletableLink.deleteFromRealm();
        r.commitTransaction();
        r.close();
    }

    /**
     * Creates an unsaved Link with an empty url and an id of 0. It is added through the adapter,
     * and it only gets an id and a database record when makeLink first saves an edit to it.
     */
    private void createNewLink() {
        Link dbLink = new Link();
        dbLink.setUrl("");

        OtherLinkLink link = new OtherLinkLink(dbLink);

        adapter.addLink(link);
    }

    private void getData() {
        adapter.setItems(list);
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.me_link_other);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                // getActivity() is null once the fragment is detached, so the back press is
                // skipped in that case.
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    }
}
