/*
 * Edits the books link or query of the shared MediaLinkHelper2. It shows the stored books link
 * when its URL is a real address, and the stored books query otherwise. Edits and switch changes
 * from the LinkToView are written through setlAmazon and setqAmazon. The switch listener gets a
 * map whose keys are QUERY and LINK, and the value types depend on the key.
 */
package su.priritia.linguacloud.fragments.media_editor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.MediaLinkHelper2;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.view.LinkToView;
import su.priritia.linguacloud.view.ToolbarView;

public class LinksToBooksFragment extends BaseFragment {
    /**
     * Map keys: QUERY holds a Query and LINK holds a Link in the switch listener's map.
     */
    public static final int QUERY = 0;
    public static final int LINK = 1;

    private static final String TAG = "LinksToBooksFragment";

    private MediaLinkHelper2 meh = Controller.getInstance().getMeHelper();
    private Consts.MELink type;
    private LinkToView ltb1;
    private ToolbarView toolbar;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.BOOKS;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = (Consts.MELink) getArguments().getSerializable("LINK_TYPE");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_links_books, container, false);
        setViews(view);
        setToolbar();
        setBooks();
        setLinks();
        return view;
    }

    private void setLinks() {
        // The same string is used for the title and passed as the service name for the search that
        // check opens.
        ltb1.setTitle("Книги");
        setListeners1("Книги");
        ltb1.addLinkWatcher(new ICommand<Link>() {
            @Override
            public void exec(Link item) {
                // Every edited link is stored right away with the current context.
                meh.setlAmazon(item, getContext());
            }
        });
        setBooksListener();
    }

    private void setBooksListener() {
        ltb1.setSwitchListener(new ICommand<Map<Integer, Object>>() {
            @Override
            public void exec(Map<Integer, Object> item) {
                // Clearing sets both the Amazon link and query to null and skips the writes below.
                if (toDelete(item)) {
                    meh.setlAmazon(null, getContext());
                    meh.setqAmazon(null, getContext());
                    return;
                }
                if (item.containsKey(LINK)) {
                    Link buff = (Link) item.get(LINK);
                    meh.setlAmazon(buff, getContext());
                }
                if (item.containsKey(QUERY)) {
                    Query buff = (Query) item.get(QUERY);
                    // The query text from the view is replaced by the helper's query title, and
                    // the type is fixed before the Query is stored.
                    buff.setType("amazon");
                    buff.setQuery(meh.getQueryTitle());
                    meh.setqAmazon(buff, getContext());
                }
            }
        });
    }

    private void setListeners1(final String type) {
        ltb1.setCheckListener(new LinkToView.CheckListener() {
            @Override
            public void check() {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MediaLinkHelper2.getQueryTo(type, meh.getQueryTitle()))));
            }
        });
    }

    private void setBooks() {
        // Nothing is shown when there is no books link, even if a books query exists.
        if (meh.getlBooks() != null) {
            // A URL of "AUTO" or an empty one counts as no real link, so the stored books query is
            // shown in its place.
            if (!meh.getlBooks().getUrl().equals("AUTO") && !meh.getlBooks().getUrl().equals(""))
                ltb1.setLink(meh.getlBooks());
            else
                ltb1.setQuery(meh.getqBooks());
        }
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        ltb1 = (LinkToView) view.findViewById(R.id.linkTo1);
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_links_to_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    // both a query and a link in the map mean the Amazon entries are removed
    private boolean toDelete(Map<Integer, Object> item) {
        return item.containsKey(LINK) &&
                item.containsKey(QUERY);
    }


}
