/*
 * Shows the media settings for one word list as tabbed pages and opens the link-setting screens
 * that the pages ask for. onCreate reads the list id from the arguments. onCreateView then binds
 * the views, sets up the toolbar, builds a MediaLinkHelper for that list, and creates the pager
 * adapter with that helper. The list's stored type chooses the starting page. Confirming writes
 * the type of the current page back through a MediaLinkHelper. getContentTypeString and
 * getContentTypeInt share one fixed mapping: page 0 is FILM, 1 SERIES, 2 SONG and 3 BOOK.
 */
package su.priritia.linguacloud.fragments.media_editor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.MediaEditorAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.MediaLinkHelper;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.ToolbarView;

public class MediaEditorFragment extends BaseFragment {

    private static final String TAG = "MediaEditorFragment";
    private static final String TEST_BOOK_NAME = "tron legacy";

    private MediaEditorAdapter adapter;
    private ToolbarView toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private MediaLinkHelper mediaLinkHelper;
    /**
     * Read from the "wordlist_id" argument; Bundle.getInt returns 0 when that key is absent.
     */
    private int wordlistID;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle, because getArguments() is
        // dereferenced here without a check.
        wordlistID = getArguments().getInt("wordlist_id");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.MEDIA_EDITOR;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_media_editor, container, false);
        // The order matters: the views must be bound before the toolbar is set, and
        // mediaLinkHelper must exist before initAdapter passes it to the adapter.
        setViews(v);
        setToolbar();
        meHelperInit();
        initAdapter();
        return v;
    }

    private void initAdapter() {
        adapter = new MediaEditorAdapter(getContext(), mediaLinkHelper);
        viewPager.setAdapter(adapter);
        // This listener moves the tab indicator when the pager is swiped, and the tab listener
        // below moves the pager when a tab is tapped, so the two stay in step both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // This must follow the adapter's creation, since setListeners calls
        // adapter.setLinkListener.
        setListeners();

        // Observable.just takes a value that is already computed, so the database read runs here
        // on the calling thread before anything subscribes.
        Observable.just(DBController.getInstance().getWordList(wordlistID))
                .subscribe(new Api.DataSubscriber<WordList>() {
                    @Override
                    public void onNext(WordList wordList) {
                        adapter.setListName(wordList.getName());
                        // The page is set from the list's type string, and an unknown type falls
                        // back to page 0.
                        viewPager.setCurrentItem(getContentTypeInt(wordList.getType()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (e instanceof HttpException) {
                            HttpException exception = (HttpException) e;
                            // The event is posted as sticky, so a subscriber that registers later
                            // still receives the error; an HttpException also carries its status
                            // code.
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_me_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                // The back button passes null to Controller.setMeHelper before leaving, while
                // apply goes through done() instead.
                Controller.getInstance().setMeHelper(null);
                getActivity().onBackPressed();
            }
        });
        toolbar.setApplyListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                done();
            }
        });
    }

    private void meHelperInit() {
        mediaLinkHelper = new MediaLinkHelper(wordlistID);
    }

    private void done() {
        // done() first assigns a new MediaLinkHelper for the same list id, then sets the type on
        // that new instance; the adapter keeps the helper it was given in onCreateView.
        meHelperInit();
        mediaLinkHelper.setType(getContentTypeString());
        getActivity().onBackPressed();
    }

    private void setViews(View v) {
        toolbar = (ToolbarView) v.findViewById(R.id.toolbar);
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
    }

    private void setListeners() {
        adapter.setLinkListener(new MediaEditorAdapter.LinkListener() {
            @Override
            public void onCover() {
            }

            @Override
            public void onYoutube() {
                switchFragment(Fragments.YOUTUBE_SEARCH);
            }

            @Override
            public void onNetflix() {
                Bundle args = new Bundle();
                args.putSerializable("LINK_TYPE", Consts.MELink.NETFLIX);
                switchFragment(Fragments.SIMPLE_SET_LINK, args);
            }

            @Override
            public void onAmediateka() {
                Bundle args = new Bundle();
                args.putSerializable("LINK_TYPE", Consts.MELink.AMEDIATEKA);
                switchFragment(Fragments.SIMPLE_SET_LINK, args);
            }

            @Override
            public void onAudioBooks() {
            }

            @Override
            public void onGooglePlay() {
            }

            @Override
            public void onGoogle() {
                Bundle args = new Bundle();
                args.putSerializable("LINK_TYPE", Consts.MELink.GOOGLE);
                switchFragment(Fragments.LINK_TO_GOOGLE, args);
            }

            @Override
            public void onLyrics() {
                Bundle args = new Bundle();
                args.putSerializable("LINK_TYPE", Consts.MELink.LYRICS);
                switchFragment(Fragments.LINKS_TO, args);
            }

            @Override
            public void onScenarios() {
                Bundle args = new Bundle();
                args.putSerializable("LINK_TYPE", Consts.MELink.SCENARIOS);
                switchFragment(Fragments.LINKS_TO, args);
            }

            @Override
            public void onSheets() {
                Bundle args = new Bundle();
                args.putSerializable("LINK_TYPE", Consts.MELink.SHEETS);
                switchFragment(Fragments.LINKS_TO, args);
            }

            @Override
            public void onDone() {
                done();
            }
        });
    }

    /**
     * Maps the current pager index to a type string, for example page 2 gives SONG.getT(); any
     * index other than 0 to 3 returns null.
     */
    private String getContentTypeString() {
        Map<Integer, String> map = new HashMap<>();
        map.put(0, Consts.WordListType.FILM.getT());
        map.put(1, Consts.WordListType.SERIES.getT());
        map.put(2, Consts.WordListType.SONG.getT());
        map.put(3, Consts.WordListType.BOOK.getT());
        return map.get(viewPager.getCurrentItem());
    }

    /**
     * This is the reverse of getContentTypeString: for example BOOK.getT() gives 3.
     */
    private int getContentTypeInt(String contentType) {
        Map<String, Integer> map = new HashMap<>();
        map.put(Consts.WordListType.FILM.getT(), 0);
        map.put(Consts.WordListType.SERIES.getT(), 1);
        map.put(Consts.WordListType.SONG.getT(), 2);
        map.put(Consts.WordListType.BOOK.getT(), 3);
        // A type string that is null or not in the map returns 0, which is the FILM page, instead
        // of unboxing a null.
        if (map.get(contentType) == null)
            return 0;
        return map.get(contentType);
    }

}
