/*
 * Shows the word list's "other" links as a read-only numbered list; tapping a row opens its url
 * with an ACTION_VIEW intent. onCreate reads the word list id from the "wordlist_id" argument.
 * onCreateView binds the views, sets up the toolbar and builds an ItemsAdapter whose rows are
 * OtherLinkLink2View. getData then filters the stored links, numbers them and hands them to the
 * adapter. Before a url is opened, fixLink makes sure it starts with a scheme.
 */
package su.priritia.linguacloud.fragments.media_editor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.OtherLinkLink;
import su.priritia.linguacloud.view.OtherLinkLink2View;
import su.priritia.linguacloud.view.ToolbarView;

public class OtherLinksFragment extends BaseFragment {

    private static final String TAG = "OtherLinksFragment";

    private RecyclerView recyclerView;
    private ItemsAdapter<OtherLinkLink, OtherLinkLink2View> adapter;
    private ToolbarView toolbar;

    private int listID;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listID = getArguments().getInt("wordlist_id");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.OTHER_LINKS;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_links, container, false);
        setViews(view);
        setToolbar();
        initList();
        return view;
    }

    private void initList() {
        adapter = new ItemsAdapter<OtherLinkLink, OtherLinkLink2View>() {
            @Override
            protected OtherLinkLink2View getCustomView(Context context, int type) {
                return new OtherLinkLink2View(context);
            }
        };
        adapter.setItemClickListener(new ICommand<OtherLinkLink>() {
            @Override
            public void exec(OtherLinkLink link) {
                // The try covers both fixLink and startActivity. Any failure, such as no installed
                // app able to handle the url, shows a toast instead of crashing.
                try {
                    String defLink = fixLink(link.link);

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(defLink));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(R.string.something_went_wrong);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        getData();
    }

    // Prepends "https://" when the url has no http(s) scheme
    private String fixLink(Link link) {
        StringBuilder sb = new StringBuilder();
        try {
            if (link.getUrl().substring(0, 8).equals("https://") ||
                    link.getUrl().substring(0, 7).equals("http://")) {
                return link.getUrl();
            } else {
                sb = sb.append("https://");
                sb = sb.append(link.getUrl());
                return sb.toString();
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            sb = sb.append("https://").append(link.getUrl());
        }
        return sb.toString();
    }

    /**
     * Keeps only links whose type is "other", in database order, and wraps each one for the
     * adapter.
     */
    private void getData() {
        List<OtherLinkLink> linkItems = new ArrayList<>();

        List<Link> allLinks = DBController.getInstance().getLinks(listID);
        List<Link> links = new ArrayList<>();

        for (int i = 0; i < allLinks.size(); i++)
            if (allLinks.get(i).getType().equals("other"))
                links.add(allLinks.get(i));

        for (int i = 0; i < links.size(); i++)
            linkItems.add(new OtherLinkLink(links.get(i)));

        // pos is 1-based, so the first shown link gets 1 and the third gets 3, whatever its place
        // in the full list of stored links.
        for (int i = 0; i < linkItems.size(); i++) {
            linkItems.get(i).pos = i + 1;
        }
        adapter.setItems(linkItems);
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.me_link_other);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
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
