/*
 * Lets the user choose a word list's cover from a no-cover entry, the helper's main link when it
 * is valid, and each link returned by getYTLinks for the list. onCreate loads the list id and its
 * Realm word list; onCreateView builds the adapter, fills it through getData2 and marks the
 * current cover with findChecked. Choosing an entry writes the cover URL, or null for no cover,
 * inside a Realm write transaction and then sends the word list to the server with a fresh
 * timestamp.
 */
package su.priritia.linguacloud.fragments.media_editor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.CoverAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.MediaLinkHelper2;
import su.priritia.linguacloud.helper.RetrofitMultipart;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.utils.UtilsTransform;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.SearchResult;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.network.SyncApi;
import su.priritia.linguacloud.view.ToolbarView;

public class CoverChooseFragment extends BaseFragment {

    private int listID;

    private RecyclerView recyclerView;
    private ToolbarView toolbar;

    private CoverAdapter adapter;

    /**
     * Realm object loaded in onCreate; onItem changes it only inside a write transaction.
     */
    private WordList wl;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.COVER_CHOOSE;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listID = getArguments().getInt("wordlist_id");
        wl = DBController.getInstance().getWordList(listID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cover_choose, container, false);
        setViews(view);
        setToolbar();
        initList();
        return view;
    }

    private void initList() {
        adapter = new CoverAdapter();
        adapter.setItemClickListener(new ICommand<CheckableItem<SearchResult>>() {
            @Override
            public void exec(final CheckableItem<SearchResult> item) {
                Utils.printItem(item, " data ");
                onItem(item);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        getData2();

    }

    // set the word list cover and sync the word list
    private void onItem(CheckableItem<SearchResult> item) {
        // Acts when an unchecked entry is clicked, or when the no-cover entry is clicked even if
        // it is already checked; all entries are unchecked first so exactly one stays checked.
        if (!item.isChecked() || item.getItem().noCover) {
            adapter.uncheckAll();
            item.setChecked(true);
            if (!item.getItem().noCover) {
                // Realm objects may only be changed inside a write transaction; each instance is
                // closed after its commit.
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                wl.setCover_image_url(item.getItem().image);
                realm.commitTransaction();
                realm.close();
            } else {
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                wl.setCover_image_url(null);
                realm.commitTransaction();
                realm.close();
            }
            adapter.notifyDataSetChanged();
            // The timestamp is taken at save time and sent with the list id as a multipart map;
            // onNext is empty, so the response is not used.
            String timestamp = Utils.getTimeStampString();
            SyncApi.Request.saveWordList(RetrofitMultipart.getListMP2Map(wl.getId(), timestamp))
                    .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                        @Override
                        public void onNext(SyncResponse syncResponse) {

                        }
                    });
        }
    }

    /**
     * Builds a one-entry list from the list's main link in the database and returns leaving the
     * adapter untouched when there is none. The entry is checked when the list's cover URL equals
     * its image, and its main flag is then cleared.
     */
    private void getData() {
        List<CheckableItem<SearchResult>> items = new ArrayList<>();
        Link main = DBController.getInstance().getMainLink(listID);
        if (main == null) return;
        SearchResult res = Utils.transformLinkToSearch(main);
        CheckableItem<SearchResult> item = new CheckableItem<>(res);
        if (DBController.getInstance().getWordList(listID).getCover_image_url().equals(item.getItem().image))
            item.setChecked(true);
        res.main = false;
        items.add(item);
        adapter.setItems(items);
    }

    /**
     * Entries are ordered: the no-cover entry at index 0, then the helper's main link if its cover
     * is valid, then one per link from getYTLinks. Example: a valid main link and two links give
     * four entries. findChecked runs before setItems so the adapter receives the list with one
     * entry checked.
     */
    private void getData2() {
        List<CheckableItem<SearchResult>> result = new ArrayList<>();
        List<SearchResult> temp = new ArrayList<>();
        temp.add(new SearchResult(true));
        MediaLinkHelper2 meHelper = Controller.getInstance().getMeHelper();
        if (meHelper.isCoverValid()) {
            Link ml = meHelper.getMainLink();
            temp.add(Utils.transformLinkToSearch(ml));
        }
        temp.addAll(makeYTCovers(DBController.getInstance().getYTLinks(listID)));
        result.addAll(UtilsTransform.asCheckableItems(temp));
        findChecked(result);
        adapter.setItems(result);
    }

    /**
     * Checks the first entry whose image equals the helper word list's cover URL, skipping
     * no-cover entries; when no image matches, index 0, which getData2 fills with the no-cover
     * entry, is checked.
     */
    private void findChecked(List<CheckableItem<SearchResult>> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getItem().noCover) continue;
            if (list.get(i).getItem().image.equals(Controller.getInstance().getMeHelper().getWl().getCover_image_url())) {
                list.get(i).setChecked(true);
                return;
            }
        }
        list.get(0).setChecked(true);
    }

    /**
     * Converts each link in order to a search result; an empty list gives an empty result.
     */
    private List<SearchResult> makeYTCovers(List<Link> ytLinks) {
        List<SearchResult> result = new ArrayList<>();
        for (int i = 0; i < ytLinks.size(); i++) {
            result.add(Utils.transformLinkToSearch(ytLinks.get(i)));
        }
        return result;
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_cover_choose_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    }
}
