/*
 * Shows two link slots for one media item and lets the user open, replace or clear each of them.
 * The type read from the arguments in onCreate picks which pair of sources the two slots stand
 * for. onCreateView then binds the views, fills each slot from the helper taken from the
 * Controller, and attaches titles, click handlers, link watchers and switch listeners for that
 * pair. Every edit made in a slot is written back through the same helper's setters, each given
 * the current Context, so the helper is the state the fragment reads at start and writes
 * afterwards. onCreate must run before onCreateView, since both switch statements read the type
 * field.
 */
package su.priritia.linguacloud.fragments.media_editor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

/**
 * Фрагмент выводит 2 связи (link). Позволяет перейти по ссылке.
 * Расположение связи определяется на основе Consts.MELink. Например, MELink.SHEETS означает что будут отображены ссылки на Ultimate Guitar и SheetMusic
 * Связи хранятся в {@link MediaLinkHelper2}
 */
public class LinksToFragment extends BaseFragment {
    private static final String TAG = LinksToFragment.class.getSimpleName();
    /**
     * Keys of the map a LinkToView hands to its switch listener: QUERY maps to a Query and LINK
     * maps to a Link. A map holding both keys at once is read as a request to clear the slot (see
     * toDelete).
     */
    public static final int QUERY = 0;
    public static final int LINK = 1;
    /**
     * Source pair this screen edits. It is set in onCreate and read by setFromDB and setLinks;
     * switching on a null enum throws a NullPointerException, so the argument has to be present.
     */
    private Consts.MELink type;
    private ToolbarView toolbar;
    /**
     * Holds the stored link and query for every source; all reads and writes in this fragment go
     * through it.
     */
    private MediaLinkHelper2 mediaLinkHelper;
    /**
     * Slot for the first source of the pair; the second field below is the slot for the second
     * source.
     */
    private LinkToView firstLinkToView;
    private LinkToView secondLinkToView;

    public LinksToFragment() {
        super();
        // The helper is fetched once, at construction, and kept for the life of the fragment.
        mediaLinkHelper = Controller.getInstance().getMeHelper();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment has to be created with an arguments Bundle whose "LINK_TYPE" entry holds a
        // Consts.MELink; without that Bundle, getArguments() returns null and this line fails.
        type = (Consts.MELink) getArguments().getSerializable("LINK_TYPE");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.LINKS_TO;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_links_to, container, false);
        // Must come first, because every later step dereferences the toolbar and slot fields that
        // this call assigns.
        setViews(root);
        setToolbar();
        // Slots are filled before setLinks attaches any watcher or listener, so nothing that
        // filling triggers inside the views can reach a watcher that writes to the helper.
        setFromDB();
        setLinks();
        return root;
    }

    /**
     * Заполняет представления связями из хелпера
     */
    private void setFromDB() {
        // Only the three handled types fill the slots; any other value falls to default and leaves
        // both slots as inflated.
        switch (type) {
            case SHEETS:
                setSheets2();
                break;
            case SCENARIOS:
                setScenarios2();
                break;
            case LYRICS:
                setLyrics2();
                break;
            default:
                break;
        }
    }

    /**
     * Pushes both the stored query and the stored link into each slot whenever each is non-null,
     * so one slot can receive both. The setters ending in 2 choose only one of the two instead.
     */
    private void setLyrics() {
        if (mediaLinkHelper.getqAZLyrics() != null)
            firstLinkToView.setQuery(mediaLinkHelper.getqAZLyrics());
        if (mediaLinkHelper.getlAZLyrics() != null)
            firstLinkToView.setLink(mediaLinkHelper.getlAZLyrics());
        if (mediaLinkHelper.getqMetroLyrics() != null)
            secondLinkToView.setQuery(mediaLinkHelper.getqMetroLyrics());
        if (mediaLinkHelper.getlMetroLyrics() != null)
            secondLinkToView.setLink(mediaLinkHelper.getlMetroLyrics());
    }

    /**
     * Same pattern as setLyrics, applied to the scenario pair.
     */
    private void setScenarios() {
        if (mediaLinkHelper.getqSpringfield() != null)
            firstLinkToView.setQuery(mediaLinkHelper.getqSpringfield());
        if (mediaLinkHelper.getlSpringfield() != null)
            firstLinkToView.setLink(mediaLinkHelper.getlSpringfield());
        if (mediaLinkHelper.getqIMSDb() != null)
            secondLinkToView.setQuery(mediaLinkHelper.getqIMSDb());
        if (mediaLinkHelper.getlIMSDb() != null)
            secondLinkToView.setLink(mediaLinkHelper.getlIMSDb());
    }

    /**
     * Same pattern as setLyrics, applied to the sheets pair.
     */
    private void setSheets() {
        if (mediaLinkHelper.getqUltGuitar() != null)
            firstLinkToView.setQuery(mediaLinkHelper.getqUltGuitar());
        if (mediaLinkHelper.getlUltGuitar() != null)
            firstLinkToView.setLink(mediaLinkHelper.getlUltGuitar());
        if (mediaLinkHelper.getqSheetMusic() != null)
            secondLinkToView.setQuery(mediaLinkHelper.getqSheetMusic());
        if (mediaLinkHelper.getlSheetMusic() != null)
            secondLinkToView.setLink(mediaLinkHelper.getlSheetMusic());
    }

    /**
     * Decides per slot whether to show the query or the link. A link whose URL is "AUTO" or ""
     * counts as not yet chosen, so the stored query is shown instead. For example, a URL of "AUTO"
     * leads to setQuery(getqAZLyrics()), while any other URL leads to setLink. If the link itself
     * is null, the slot is left untouched even when a query is stored.
     */
    private void setLyrics2() {
        if (mediaLinkHelper.getlAZLyrics() != null) {
            // A stored link is expected to carry a non-null URL here, since equals is called on
            // the value returned by getUrl.
            if (mediaLinkHelper.getlAZLyrics().getUrl().equals("AUTO") || mediaLinkHelper.getlAZLyrics().getUrl().equals(""))
                firstLinkToView.setQuery(mediaLinkHelper.getqAZLyrics());
            else
                firstLinkToView.setLink(mediaLinkHelper.getlAZLyrics());
        }
        if (mediaLinkHelper.getlMetroLyrics() != null) {
            if (mediaLinkHelper.getlMetroLyrics().getUrl().equals("AUTO") || mediaLinkHelper.getlMetroLyrics().getUrl().equals(""))
                secondLinkToView.setQuery(mediaLinkHelper.getqMetroLyrics());
            else
                secondLinkToView.setLink(mediaLinkHelper.getlMetroLyrics());
        }
    }

    /**
     * Same choice as setLyrics2, for the scenario pair.
     */
    private void setScenarios2() {
        if (mediaLinkHelper.getlSpringfield() != null) {
            if (mediaLinkHelper.getlSpringfield().getUrl().equals("AUTO") || mediaLinkHelper.getlSpringfield().getUrl().equals(""))
                firstLinkToView.setQuery(mediaLinkHelper.getqSpringfield());
            else
                firstLinkToView.setLink(mediaLinkHelper.getlSpringfield());
        }
        if (mediaLinkHelper.getlIMSDb() != null) {
            if (mediaLinkHelper.getlIMSDb().getUrl().equals("AUTO") || mediaLinkHelper.getlIMSDb().getUrl().equals(""))
                secondLinkToView.setQuery(mediaLinkHelper.getqIMSDb());
            else
                secondLinkToView.setLink(mediaLinkHelper.getlIMSDb());
        }
    }

    /**
     * Same choice as setLyrics2, for the sheets pair: an unset ("AUTO" or "") link shows the
     * query, any other URL shows the link.
     */
    private void setSheets2() {
        if (mediaLinkHelper.getlUltGuitar() != null) {
            if (mediaLinkHelper.getlUltGuitar().getUrl().equals("AUTO") || mediaLinkHelper.getlUltGuitar().getUrl().equals(""))
                firstLinkToView.setQuery(mediaLinkHelper.getqUltGuitar());
            else
                firstLinkToView.setLink(mediaLinkHelper.getlUltGuitar());
        }
        if (mediaLinkHelper.getlSheetMusic() != null) {
            if (mediaLinkHelper.getlSheetMusic().getUrl().equals("AUTO") || mediaLinkHelper.getlSheetMusic().getUrl().equals(""))
                secondLinkToView.setQuery(mediaLinkHelper.getqSheetMusic());
            else
                secondLinkToView.setLink(mediaLinkHelper.getlSheetMusic());
        }
    }

    /**
     * Wires each slot for the current type in the same order: title first, then the click handler
     * built from that same title string, then a link watcher that stores every new Link in the
     * helper, and finally both switch listeners.
     */
    private void setLinks() {
        switch (type) {
            case SHEETS:
                firstLinkToView.setTitle("Ultimate Guitar");
                // The title string passed here is also the key that getQueryTo receives when the
                // slot is clicked, so it has to match what getQueryTo expects for this source.
                setListeners1("Ultimate Guitar");
                firstLinkToView.addLinkWatcher(new ICommand<Link>() {
                    @Override
                    public void exec(Link link) {
                        mediaLinkHelper.setlUltGuitar(link, getContext());
                    }
                });
                secondLinkToView.setTitle("SheetMusic");
                setListeners2("SheetMusic");
                secondLinkToView.addLinkWatcher(new ICommand<Link>() {
                    @Override
                    public void exec(Link link) {
                        mediaLinkHelper.setlSheetMusic(link, getContext());
                    }
                });
                // Switch listeners are attached after both link watchers, once per slot, for the
                // active pair.
                setSheetsListener();
                break;
            case SCENARIOS:
                firstLinkToView.setTitle("Springfield! Springfield");
                setListeners1("Springfield! Springfield");
                firstLinkToView.addLinkWatcher(new ICommand<Link>() {
                    @Override
                    public void exec(Link link) {
                        mediaLinkHelper.setlSpringfield(link, getContext());
                    }
                });
                secondLinkToView.setTitle("IMSDb");
                setListeners2("IMSDb");
                secondLinkToView.addLinkWatcher(new ICommand<Link>() {
                    @Override
                    public void exec(Link link) {
                        mediaLinkHelper.setlIMSDb(link, getContext());
                    }
                });
                setScenariosListener();
                break;
            case LYRICS:
                firstLinkToView.setTitle("AZLyrics");
                setListeners1("AZLyrics");
                firstLinkToView.addLinkWatcher(new ICommand<Link>() {
                    @Override
                    public void exec(Link link) {
                        mediaLinkHelper.setlAZLyrics(link, getContext());
                    }
                });
                secondLinkToView.setTitle("METROLYRICS");
                setListeners2("METROLYRICS");
                secondLinkToView.addLinkWatcher(new ICommand<Link>() {
                    @Override
                    public void exec(Link link) {
                        mediaLinkHelper.setlMetroLyrics(link, getContext());
                    }
                });
                setLyricsListener();
                break;
        }
    }

    /**
     * For each slot, a switch map holding both keys clears the source's stored link and query.
     * Otherwise, a LINK entry is stored as the new link and a QUERY entry is stored as the new
     * query.
     */
    private void setLyricsListener() {
        firstLinkToView.setSwitchListener(new ICommand<Map<Integer, Object>>() {
            @Override
            public void exec(Map<Integer, Object> objectMap) {
                // Clearing passes null to both setters, and the early return keeps the two
                // branches below from running on the same map.
                if (toDelete(objectMap)) {
                    mediaLinkHelper.setlAZLyrics(null, getContext());
                    mediaLinkHelper.setqAZLyrics(null, getContext());
                    return;
                }
                if (objectMap.containsKey(LINK)) {
                    Link link = (Link) objectMap.get(LINK);
                    mediaLinkHelper.setlAZLyrics(link, getContext());
                }
                // Before the query is stored, its type tag is set and its text is replaced by the
                // helper's current query title, so any text the view placed in the Query is
                // overwritten.
                if (objectMap.containsKey(QUERY)) {
                    Query query = (Query) objectMap.get(QUERY);
                    query.setType("azlyrics");
                    query.setQuery(mediaLinkHelper.getQueryTitle());
                    mediaLinkHelper.setqAZLyrics(query, getContext());
                }
            }
        });
        secondLinkToView.setSwitchListener(new ICommand<Map<Integer, Object>>() {
            @Override
            public void exec(Map<Integer, Object> objectMap) {
                // Same clear, link and query handling as the first slot, here for the second
                // source of the lyrics pair.
                if (toDelete(objectMap)) {
                    mediaLinkHelper.setlMetroLyrics(null, getContext());
                    mediaLinkHelper.setqMetroLyrics(null, getContext());
                    return;
                }
                if (objectMap.containsKey(LINK)) {
                    Link link = (Link) objectMap.get(LINK);
                    mediaLinkHelper.setlMetroLyrics(link, getContext());
                }
                if (objectMap.containsKey(QUERY)) {
                    Query query = (Query) objectMap.get(QUERY);
                    // Query text and type tag are set on the same object before it is stored; here
                    // the type tag is "metrolyrics".
                    query.setQuery(mediaLinkHelper.getQueryTitle());
                    query.setType("metrolyrics");
                    mediaLinkHelper.setqMetroLyrics(query, getContext());
                }
            }
        });
    }

    /**
     * Same handling as setLyricsListener for the scenario pair; only the setters and the type tags
     * written into the Query differ.
     */
    private void setScenariosListener() {
        firstLinkToView.setSwitchListener(new ICommand<Map<Integer, Object>>() {
            @Override
            public void exec(Map<Integer, Object> objectMap) {
                if (toDelete(objectMap)) {
                    mediaLinkHelper.setlSpringfield(null, getContext());
                    mediaLinkHelper.setqSpringfield(null, getContext());
                    return;
                }
                if (objectMap.containsKey(LINK)) {
                    Link link = (Link) objectMap.get(LINK);
                    mediaLinkHelper.setlSpringfield(link, getContext());
                }
                if (objectMap.containsKey(QUERY)) {
                    Query query = (Query) objectMap.get(QUERY);
                    query.setType("springfield");
                    query.setQuery(mediaLinkHelper.getQueryTitle());
                    mediaLinkHelper.setqSpringfield(query, getContext());
                }
            }
        });
        secondLinkToView.setSwitchListener(new ICommand<Map<Integer, Object>>() {
            @Override
            public void exec(Map<Integer, Object> objectMap) {
                if (toDelete(objectMap)) {
                    mediaLinkHelper.setlIMSDb(null, getContext());
                    mediaLinkHelper.setqIMSDb(null, getContext());
                    return;
                }
                if (objectMap.containsKey(LINK)) {
                    Link link = (Link) objectMap.get(LINK);
                    mediaLinkHelper.setlIMSDb(link, getContext());
                }
                if (objectMap.containsKey(QUERY)) {
                    Query query = (Query) objectMap.get(QUERY);
                    query.setType("imsdb");
                    query.setQuery(mediaLinkHelper.getQueryTitle());
                    mediaLinkHelper.setqIMSDb(query, getContext());
                }
            }
        });
    }

    /**
     * Same handling as setLyricsListener for the sheets pair, tagging stored queries
     * "ultimategutiar"-style per source as written below.
     */
    private void setSheetsListener() {
        firstLinkToView.setSwitchListener(new ICommand<Map<Integer, Object>>() {
            @Override
            public void exec(Map<Integer, Object> objectMap) {
                if (toDelete(objectMap)) {
                    mediaLinkHelper.setlUltGuitar(null, getContext());
                    mediaLinkHelper.setqUltGuitar(null, getContext());
                    return;
                }
                if (objectMap.containsKey(LINK)) {
                    Link link = (Link) objectMap.get(LINK);
                    mediaLinkHelper.setlUltGuitar(link, getContext());
                }
                if (objectMap.containsKey(QUERY)) {
                    Query query = (Query) objectMap.get(QUERY);
                    query.setType("ultimateguitar");
                    query.setQuery(mediaLinkHelper.getQueryTitle());
                    mediaLinkHelper.setqUltGuitar(query, getContext());
                }
            }
        });
        secondLinkToView.setSwitchListener(new ICommand<Map<Integer, Object>>() {
            @Override
            public void exec(Map<Integer, Object> objectMap) {
                if (toDelete(objectMap)) {
                    mediaLinkHelper.setlSheetMusic(null, getContext());
                    mediaLinkHelper.setqSheetMusic(null, getContext());
                    return;
                }
                if (objectMap.containsKey(LINK)) {
                    Link link = (Link) objectMap.get(LINK);
                    mediaLinkHelper.setlSheetMusic(link, getContext());
                }
                if (objectMap.containsKey(QUERY)) {
                    Query query = (Query) objectMap.get(QUERY);
                    query.setType("sheetmusic");
                    query.setQuery(mediaLinkHelper.getQueryTitle());
                    mediaLinkHelper.setqSheetMusic(query, getContext());
                }
            }
        });
    }

    /**
     * True only when the map holds both keys. For example, {QUERY: q, LINK: l} gives true and
     * clears the slot, while {LINK: l} alone gives false and stores the link.
     */
    private boolean toDelete(Map<Integer, Object> objectMap) {
        return objectMap.containsKey(LINK) && objectMap.containsKey(QUERY);
    }

    /**
     * The parameter shadows the type field and holds the slot's title string. On each click, the
     * search URL is built from that title and the helper's query title as read at click time, so a
     * changed title is used without rewiring.
     */
    private void setListeners1(final String type) {
        firstLinkToView.setCheckListener(new LinkToView.CheckListener() {
            @Override
            public void check() {
                // Opens the built URL with ACTION_VIEW, so any installed app that handles the URI
                // can show it.
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MediaLinkHelper2.getQueryTo(type, mediaLinkHelper.getQueryTitle()))));
            }
        });
    }

    /**
     * Mirror of setListeners1 for the second slot.
     */
    private void setListeners2(final String type) {
        secondLinkToView.setCheckListener(new LinkToView.CheckListener() {
            @Override
            public void check() {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MediaLinkHelper2.getQueryTo(type, mediaLinkHelper.getQueryTitle()))));
            }
        });
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_links_to_title);
        // Back in the toolbar is forwarded to the hosting activity's back handling, the same path
        // as the system back button.
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });

    }

    /**
     * Looks up views in the inflated fragment_links_to layout; the ids linkTo1 and linkTo2 must
     * exist there and be LinkToView instances for the casts and for later calls to succeed.
     */
    private void setViews(View root) {
        toolbar = (ToolbarView) root.findViewById(R.id.toolbar);
        firstLinkToView = (LinkToView) root.findViewById(R.id.linkTo1);
        secondLinkToView = (LinkToView) root.findViewById(R.id.linkTo2);
    }
}
