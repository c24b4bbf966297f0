/*
 * Shows one shared word list fetched from the server by the id passed in the fragment arguments.
 * It lets the user play words aloud, open related media links, rate the list, and save a copy to
 * the local Realm database. onCreateView binds the views, builds both list adapters and starts the
 * fetch. onNext stores the response in ld and derives wordList, the link and query lists and the
 * word items from it. It then refills whichever adapter belongs to the selected tab. Both tabs
 * share one RecyclerView, and each tab switch rebuilds that tab's adapter from the cached lists.
 * The fetch subscription is cancelled in onDestroyView so a late response cannot touch destroyed
 * views.
 */
package su.priritia.linguacloud.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.adapter.MediaLinksAdapter2;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.dialog.ListRateDialog;
import su.priritia.linguacloud.dialog.hints.CloudListHintDialog;
import su.priritia.linguacloud.event.CreateAlertDialog;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.event.SwitchFragmentEvent;
import su.priritia.linguacloud.helper.PlayedMarks;
import su.priritia.linguacloud.helper.Preferences;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.WordlistFromSearch;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.DownloadOnGooglePlay;
import su.priritia.linguacloud.model.ListData;
import su.priritia.linguacloud.model.ListsRate;
import su.priritia.linguacloud.model.SimpleStatusResponse;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.model.WordsByListID;
import su.priritia.linguacloud.model.medialinks.LinkItem;
import su.priritia.linguacloud.model.medialinks.MediaLinkItem;
import su.priritia.linguacloud.model.medialinks.MediaTypes;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.LibListRatingView;
import su.priritia.linguacloud.view.ToolbarView;
import su.priritia.linguacloud.view.words.WordItemView;

public class WordListOnlineFragment extends BaseFragment {

    private ToolbarView toolbar;
    private TextView title, authorName, backToMyLists, tvSaveToMyLists;
    private TextView tvInfo;
    private ImageView googlePlay;
    /**
     * Local model derived from ld by WordlistFromSearch.transformFromData. It stays null until the
     * first successful response, so the header fields, the store button and saving all rely on the
     * fetch having completed.
     */
    private WordList wordList;
    private LibListRatingView listRating;
    private SelectableRoundedImageView authorImage, image;

    /**
     * Raw server response, null until onNext runs. saveToDB reads ld.listId from it, and
     * setWordListO replaces its null link or query lists with empty ones.
     */
    private ListData ld;
    private RecyclerView rv;
    private TabLayout tabLayout;
    private MediaLinksAdapter2 adapter2;
    /**
     * linkList and queryList start empty and are later pointed at ld.links and ld.queries
     * themselves. wwtList is replaced by setWords. Before data arrives, a tab switch therefore
     * shows empty lists.
     */
    private List<Link> linkList = new ArrayList<>();
    private List<Query> queryList = new ArrayList<>();
    private List<WordWithTranslate> wwtList = new ArrayList<>();
    private ItemsAdapter<WordWithTranslate, WordItemView> wordAdapter;
    /**
     * 0 means the words tab; any other value means the links tab. A fresh instance starts at 0.
     * onNext reads it to decide which adapter to fill, and setViews selects this tab.
     */
    private int tabPos;
    private ProgressBar progressDownload, progressLoading;
    private AppBarLayout appBarLayout;
    private FrameLayout framePlay;
    /**
     * Engine shared through Controller. Each speak call is preceded by setLanguage, so the word
     * and its translation use different locales.
     */
    private TextToSpeech TTS;
    /**
     * Created in onCreateView on the main thread. The save thread uses it to post view changes
     * back to that thread, and it is handed to the playedMarks listener.
     */
    private Handler handler;
    /**
     * Hands out one utterance id per spoken item. It supplies the progress listener that is bound
     * to the word adapter.
     */
    private final PlayedMarks playedMarks = new PlayedMarks();
    /**
     * Set on the first tap of the save button so that tap starts only one save. The button is then
     * rebound to navigation at once.
     */
    private boolean downloading;
    private int wordlistID;
    /**
     * Kept only so onDestroyView can cancel the list fetch.
     */
    private Subscription listDataSubscription;

    public WordListOnlineFragment() {
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be set. A missing key yields 0 from Bundle.getInt, which is
        // then used as the list id for every request.
        wordlistID = getArguments().getInt("wordlist_id");
    }

    @Override protected Fragments getFragmentType() {
        return Fragments.WORDLIST_ONLINE;
    }

    @Override @Nullable public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wordlist_online, container, false);
        TTS = Controller.getInstance().getTTS();
        handler = new Handler();
        // setViews must run first because setToolbar, setListeners and both init methods use the
        // fields it assigns.
        setViews(view);
        setToolbar();
        setListeners();
        // Both adapters are built here, but initLinkList runs last, so the RecyclerView holds the
        // link adapter until onNext rebuilds the adapter for tabPos.
        initWordListList();
        initLinkList();
        // Started only after the adapters exist, since onNext refills them.
        getListDataO();
        showHintDialog();
        return view;
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onDestroyView() {
        // Without this, a response arriving after the view is gone would call onNext on views that
        // are no longer shown.
        if (listDataSubscription != null) listDataSubscription.unsubscribe();
        super.onDestroyView();
    }


    /**
     * Called on each successful fetch. It reveals the bottom button in its save state.
     */
    private void showSaveBottomButton() {
        tvSaveToMyLists.setVisibility(View.VISIBLE);
        tvSaveToMyLists.setText(R.string.save_to_my_lists);
        tvSaveToMyLists.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The label switches to the back-to-lists action right away, before the save
                // finishes. progressDownload stays visible until the save callback hides it.
                if (!downloading) {
                    downloading = true;
                    progressDownload.setVisibility(View.VISIBLE);
                    downloadList();
                    setSaveToBackToMyLists();
                }
            }
        });
    }

    private void setSaveToBackToMyLists() {
        tvSaveToMyLists.setText(R.string.back_to_my_lists);
        tvSaveToMyLists.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                switchFragment(Fragments.LISTS_AND_FOLDERS);
            }
        });
    }

    /**
     * Finds the first link whose type is "YouTube", shows the play overlay and opens that link's
     * URL on tap. The break keeps the first match. With no match, framePlay keeps the visibility
     * set in the layout.
     */
    private void checkOverlay(final List<Link> links) {
        for (int i = 0; i < links.size(); i++) {
            if (links.get(i).getType().equals("YouTube")) {
                framePlay.setVisibility(View.VISIBLE);
                final int finalI = i;
                framePlay.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Any failure here, such as no app to handle the URL or an unparsable URL,
                        // ends in a toast instead of a crash.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(finalI).getUrl())));
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(R.string.something_went_wrong);
                        }
                    }
                });
                break;
            }
        }
    }

    private void showHintDialog() {
        // The hint is shown only when its flag is unset. The flag is saved before the dialog is
        // built, so the hint appears at most once even if the dialog fails.
        if (!Preferences.getHintDialog(CloudListHintDialog.class.getSimpleName(), getContext())) {
            Preferences.saveHintDialog(CloudListHintDialog.class.getSimpleName(), getContext());
            CloudListHintDialog dialog = new CloudListHintDialog(getContext());
            dialog.make(null);
        }
    }

    private void getListDataO() {
        // The network call runs on the io scheduler. Results are delivered on the main thread
        // because onNext updates views.
        listDataSubscription = Api.getInstance().getListData(wordlistID)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Api.DataSubscriber<ListData>() {
                    @Override public void onNext(ListData listData) {
                        // setWordListO runs before setWords and before the adapters are refilled,
                        // because it normalises the link lists that the link tab reads.
                        ld = listData;
                        progressLoading.setVisibility(View.GONE);
                        setWordListO();
                        setWords();
                        showSaveBottomButton();
                        // The adapter is rebuilt before being filled. For tab 0 this also
                        // re-attaches the word adapter, replacing the link adapter that
                        // onCreateView left on the RecyclerView.
                        if (tabPos == 0) {
                            initWordListList();
                            wordAdapter.setItems(wwtList);
                        } else {
                            initLinkList();
                            adapter2.addLinks(linkList, queryList);
                        }
                    }

                    // Errors become a sticky ErrorDialogEvent on EventBus. An HttpException passes
                    // its message and status code; other errors pass only the message.
                    // progressLoading is hidden only in onNext, so it stays visible after an
                    // error.
                    @Override public void onError(Throwable e) {
                        super.onError(e);
                        if (e instanceof HttpException) {
                            HttpException he = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(he.message(), he.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
    }

    /**
     * Maps each server word, in order, to a WordWithTranslate with closeState CENTER and its full
     * translation list. For example, three entries in ld.words give three items. ld.words must be
     * non-null; an empty list gives an empty words tab.
     */
    private void setWords() {
        List<WordWithTranslate> words = new ArrayList<>();
        List<WordsByListID> apiWords = ld.words;
        for (int i = 0; i < apiWords.size(); i++) {
            WordWithTranslate wwt = new WordWithTranslate(new Word(apiWords.get(i)));
            wwt.closeState = WordWithTranslate.State.CENTER;
            wwt.setFullTranslation(apiWords.get(i).translations);
            words.add(wwt);
        }
        wwtList = words;
    }

    private static final String TAG = "WordListOnlineFragment";

    private void setWordListO() {
        wordList = WordlistFromSearch.transformFromData(ld);
        // Null link or query lists become empty lists here. That lets the loops below and
        // adapter2.addLinks iterate them, and linkList and queryList alias these same lists.
        if (ld.links == null) ld.links = new ArrayList<>();
        if (ld.queries == null) ld.queries = new ArrayList<>();
        setLinksAndQueries(ld.links, ld.queries);
        checkMainLink(ld.links, ld.queries);
        setInfoO();
    }

    /**
     * Scans every link of type "iTunes". Each match overwrites li, so the last one wins, and its
     * query is set to the last query whose type equals the link type. For example, with links
     * [iTunes A, YouTube B, iTunes C], li ends with link C. li is used only to decide the store
     * icon's visibility.
     */
    private void checkMainLink(List<Link> links, List<Query> queries) {
        LinkItem li = new LinkItem();
        for (int i = 0; i < links.size(); i++) {
            if (links.get(i).getType().equals("iTunes")) {
                li.setLink(links.get(i));
                for (int j = 0; j < queries.size(); j++) {
                    if (li.getLink().getType().equals(queries.get(j).getType())) {
                        li.setQuery(queries.get(j));
                    }
                }
            }
        }
        // INVISIBLE keeps the icon's space in the layout. Its text label, found through the icon's
        // parent, is given the same visibility.
        if (li.getLink() == null) googlePlay.setVisibility(View.INVISIBLE);
        else googlePlay.setVisibility(View.VISIBLE);
        ((View) googlePlay.getParent()).findViewById(R.id.tvGooglePlay).setVisibility(googlePlay.getVisibility());
    }

    private void setInfoO() {
        // The rating arrives asynchronously through its own subscriber. The header text and images
        // below are filled at once from wordList and do not wait for it.
        WordlistFromSearch.getRate(wordlistID)
                .subscribe(new Api.DataSubscriber<ListsRate>() {
                    @Override public void onNext(ListsRate listsRate) {
                        listRating.setRating(listsRate.rate);
                    }

                    @Override public void onError(Throwable e) {
                        super.onError(e);
                        if (e instanceof HttpException) {
                            HttpException he = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(he.message(), he.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
        authorName.setText(wordList.getList_author());
        title.setText(wordList.getName());
        Utils.loadImage(getActivity(), wordList.getCover_image_url(), image, R.drawable.cover_default);
        // A null or empty avatar URL sets the default avatar directly. Otherwise the image is
        // loaded with that same drawable as the fallback.
        if (wordList.getList_author_image_url() == null) authorImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.no_avatar_small));
        else if (wordList.getList_author_image_url().equals("")) authorImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.no_avatar_small));
        else Utils.loadImage(getContext(), wordList.getList_author_image_url(), authorImage, R.drawable.no_avatar_small);
        additInfo();
    }

    /**
     * Chooses the subtitle by list type. Book and song lists show the author, series lists the
     * episode name, and film lists the release year, with a null field shown as an empty string. A
     * null or unmatched type leaves tvInfo unchanged.
     */
    private void additInfo() {
        if (wordList.getType() != null) {
            if (wordList.getType().equals(Consts.WordListType.BOOK.getT())) {
                tvInfo.setText(wordList.getAuthor() == null ? "" : wordList.getAuthor());
            } else if (wordList.getType().equals(Consts.WordListType.SONG.getT())) {
                tvInfo.setText(wordList.getAuthor() == null ? "" : wordList.getAuthor());

            } else if (wordList.getType().equals(Consts.WordListType.SERIES.getT())) {
                tvInfo.setText(wordList.getEpisode_name() == null ? "" : wordList.getEpisode_name());

            } else if (wordList.getType().equals(Consts.WordListType.FILM.getT())) {
                tvInfo.setText(wordList.getYear_released() == null ? "" : wordList.getYear_released());

            }
        }
    }

    private void setLinksAndQueries(List<Link> links, List<Query> queries) {
        // These store references to the lists in ld rather than copies.
        linkList = links;
        queryList = queries;
        List<Link> youtubeLinks = new ArrayList<>();
        for (Link l : linkList) {
            if (l.getType().equals("YouTube")) {
                youtubeLinks.add(l);
            }
        }
        // Only the "YouTube" links are handed to the Controller singleton. checkOverlay below
        // still receives the full list.
        Controller.getInstance().setYoutubeLinks(youtubeLinks);
        checkOverlay(links);
    }

    /**
     * Builds a new adapter on each call, so callers must set wwtList on it afterwards. Tapping a
     * word queues it for speech.
     */
    private void initWordListList() {
        wordAdapter = new ItemsAdapter<WordWithTranslate, WordItemView>() {
            @Override protected WordItemView getCustomView(Context context, int type) {
                return new WordItemView(context);
            }
        };
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(wordAdapter);
        wordAdapter.setItemClickListener(new ICommand<WordWithTranslate>() {
            @Override public void exec(WordWithTranslate wordWithTranslate) {
                playWithListener(wordWithTranslate);
            }
        });
    }

    public void play(WordWithTranslate wordWithTranslate) {
        // QUEUE_FLUSH drops anything already queued. The translation is then queued with QUEUE_ADD
        // after the word.
        TTS.setLanguage(new Locale("en"));
        TTS.speak(wordWithTranslate.word, TextToSpeech.QUEUE_FLUSH, null);
        TTS.setLanguage(new Locale("ru"));
        TTS.speak(wordWithTranslate.translate, TextToSpeech.QUEUE_ADD, null);
    }

    /**
     * Each utterance gets its own id from playedMarks, and QUEUE_ADD lets repeated taps queue up.
     */
    private void playWithListener(final WordWithTranslate wwt) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();

        // Two ids are drawn per tap, one for the word and one for the translation. The same map is
        // reused, and its id is overwritten between the two speak calls. The listener is set again
        // on every tap with the current handler and word adapter.
        hashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, playedMarks.add(wwt));
        TTS.setLanguage(new Locale("en"));
        TTS.setOnUtteranceProgressListener(playedMarks.listener(handler, wordAdapter));
        TTS.speak(wwt.word, TextToSpeech.QUEUE_ADD, hashMap);
        TTS.setLanguage(new Locale("ru"));
        hashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, playedMarks.add(wwt));
        TTS.speak(wwt.translate, TextToSpeech.QUEUE_ADD, hashMap);
    }

    /**
     * Builds a fresh link adapter on each call, so callers must add linkList and queryList
     * afterwards. Item type 10101 leads to the video clips screen, and 10104 leads to OTHER_LINKS
     * with this list's id. The generic link type goes through openLink2, where any exception
     * becomes a toast; other item types are ignored.
     */
    private void initLinkList() {
        adapter2 = new MediaLinksAdapter2();
        rv.setAdapter(adapter2);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter2.setItemClickListener(new ICommand<MediaLinkItem>() {
            @Override public void exec(MediaLinkItem mediaLinkItem) {
                if (mediaLinkItem.getItemType() == 10101) {
                    openYoutubeLinks();
                } else if (mediaLinkItem.getItemType() == 10104) {
                    switchFragment(Fragments.OTHER_LINKS, bundleListID(wordlistID));
                } else if (mediaLinkItem.getItemType() == Consts.LinkEnum.LINK.getT()) {
                    try {
                        openLink2(mediaLinkItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                        toast(R.string.something_went_wrong);
                    }
                }
            }
        });
    }

    private void openYoutubeLinks() {
        switchFragment(Fragments.VIDEOCLIPS);
    }

    /**
     * A null URL or the placeholder "AUTO" is only logged. Only ActivityNotFoundException is
     * caught here, so other exceptions reach the caller, which is the try block in the link click
     * handler.
     */
    private void openLink(String url) {
        Log.i(TAG, "openLink: " + url);
        try {
            if (url == null || url.equals("AUTO")) {
                Log.i(TAG, "openLink: null ");
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            toast(getString(R.string.something_went_wrong));
        }
    }

    /**
     * Routes by link type. The two types matched by amediaCheck and netflixCheck go to
     * appPackageCheck. The two iTunes types have their URL rewritten by Utils helpers. Any other
     * type opens its URL directly, unless the URL is "AUTO", "" or "NO". In that case a search URL
     * is built from the Controller pattern for the paired query's type applied to its query text.
     * A missing query or pattern throws, which the caller turns into a toast.
     */
    private void openLink2(MediaLinkItem mediaLinkItem) {
        if (mediaLinkItem.getItemType() == Consts.LinkEnum.LINK.getT()) {
            LinkItem li = (LinkItem) mediaLinkItem;
            Link link = li.getLink();
            if (amediaCheck(link.getType())) {
                appPackageCheck(MediaTypes.AMEDIATEKA, link.getUrl());
            } else if (netflixCheck(link.getType())) {
                appPackageCheck(MediaTypes.NETFLIX, link.getUrl());
            } else {
                if (link.getType().equals("iTunes")) {
                    openLink(Utils.makeITunesLink(link.getUrl()));
                } else if (link.getType().equals("iTunesAudioBooks")) {
                    openLink(Utils.makeITunesABLink(link.getUrl()));
                } else {
                    if (link.getUrl().equals("AUTO") || link.getUrl().equals("") || link.getUrl().equals("NO")) {
                        String query = Controller.getInstance().getLinkPatternsMap().get(li.getQuery().getType()).getQuery(li.getQuery().getQuery());
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(query)));
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl())));
                    }
                }
            }
        }
    }

    private void appPackageCheck(MediaTypes type, String url) {
        PackageManager p = getContext().getPackageManager();
        try {
            // getApplicationInfo throws NameNotFoundException when the app is not installed. That
            // sends control to the browser path instead of the launch intent.
            p.getApplicationInfo(type.getPackageName(), 0);
            startActivity(getContext().getPackageManager().getLaunchIntentForPackage(type.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package for: " + type.getWeb() );
            Uri uri;
            // For "AUTO" the media type's own web address is opened; any other value is opened as
            // given.
            if (url.equals("AUTO")) {
                uri = Uri.parse(type.getWeb());
            } else {
                uri = Uri.parse(url);
            }
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    private boolean amediaCheck(String type) {
        return type.equals("amediateka");
    }

    private boolean netflixCheck(String type) {
        return type.equals("netflix");
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.list);
        // Back simply delegates to the activity's back handling. The info button opens the FAQ
        // screen with section type "p1".
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override public void onClick() {
                getActivity().onBackPressed();
            }
        });
        toolbar.setInfoListener(new ToolbarView.ToolbarListener() {
            @Override public void onClick() {
                onInfo();
            }
        });
    }

    private void onInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("FAQ_TYPE", "p1");
        switchFragment(Fragments.FAQ, bundle);
    }

    private void setViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);

        image = view.findViewById(R.id.image);
        authorImage = view.findViewById(R.id.ivAvatar);

        title = view.findViewById(R.id.tvTitle);
        tvInfo = view.findViewById(R.id.tvInfo);
        authorName = view.findViewById(R.id.tvAuthor);
        googlePlay = view.findViewById(R.id.ivGooglePlay);

        listRating = view.findViewById(R.id.ratingView);

        tabLayout = view.findViewById(R.id.tabLayout);
        rv = view.findViewById(R.id.recyclerView1);
        backToMyLists = view.findViewById(R.id.tvBackToMyLists);
        framePlay = view.findViewById(R.id.framePlay);
        progressDownload = view.findViewById(R.id.progressBar);
        progressLoading = view.findViewById(R.id.progressLoading);
        appBarLayout = view.findViewById(R.id.appBarLayout);
        tvSaveToMyLists = view.findViewById(R.id.tvSaveToMyLists);
        // This runs before setListeners attaches the tab listener, so selecting the saved tab here
        // does not trigger an adapter rebuild.
        tabLayout.getTabAt(tabPos).select();
    }

    private void setListeners() {
        // Records the chosen tab and rebuilds that tab's adapter from the cached lists, so
        // switching tabs never refetches. Reselecting or leaving a tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    tabPos = 0;
                    initWordListList();
                    wordAdapter.setItems(wwtList);
                } else {
                    tabPos = 1;
                    initLinkList();
                    adapter2.addLinks(linkList, queryList);
                }
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        listRating.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onRating();
            }
        });

        googlePlay.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openGooglePlay();
            }
        });

        backToMyLists.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                switchFragment(Fragments.LISTS_AND_FOLDERS);
            }
        });

    }

    private void downloadList() {
        // Always saves with sync set to true.
        saveToDB(true);
    }

    private void openGooglePlay() {
        // Builds the store request from the list's name and type. Any failure, including wordList
        // still being null, shows a toast.
        try {
            DownloadOnGooglePlay
                    .Builder()
                    .name(wordList.getName())
                    .type(wordList.getType())
                    .build()
                    .go(getContext());
        } catch (Exception e) {
            e.printStackTrace();
            toast(R.string.something_went_wrong);
        }
    }

    private void onRating() {
        // The dialog reports the chosen rating as an Integer, which is sent to the server
        // unchanged.
        ListRateDialog listRateDialog = ListRateDialog.make(getContext(), new ICommand<Integer>() {
            @Override public void exec(Integer integer) {
                rateList(integer);
            }
        });
        listRateDialog.show();
    }

    private void rateList(int r) {
        Api.Request.rateList(wordlistID, r).subscribe(new Api.DataSubscriber<SimpleStatusResponse>() {
            @Override public void onNext(SimpleStatusResponse simpleStatusResponse) {
                // Only status 1 counts as success; any other status shows the generic failure
                // toast.
                if (simpleStatusResponse.status == 1) toast(R.string.thank_you);
                else toast(R.string.something_went_wrong);
            }

            @Override public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException) {
                    HttpException he = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(he.message(), he.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    private void onReply() {
        Bundle bundle = new Bundle();
        // Passes this list's id to the feedback screen under the same key that onCreate reads.
        bundle.putInt("wordlist_id", wordlistID);
        switchFragment(Fragments.FEEDBACK, bundle);
    }

    /**
     * Runs on a new background thread and opens the default Realm instance on that thread. The
     * strings are read up front, while still on that thread and before the save starts. ld and
     * wordList must already be set, so the save button only appears after a successful fetch.
     */
    private void saveToDB(final boolean sync) {
        new Thread(new Runnable() {
            @Override public void run() {
                final Realm realm = Realm.getDefaultInstance();
                final String text = getString(R.string.load_list_ok);
                final String ok = getString(R.string.ok);
                final String goToList = getString(R.string.go_to_list);
                WordlistFromSearch.testSaveToDBv4(realm, new ICommand<Integer>() {
                    @Override public void exec(final Integer newId) {
                        final Bundle b = new Bundle();
                        Log.i(TAG, "exec: " + newId);
                        b.putInt("wordlist_id", newId);
                        // The bundle carries the id of the newly saved local list, with sync
                        // enabled, for the word list screen.
                        b.putBoolean("SYNC", true);
                        DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                            }
                        };
                        DialogInterface.OnClickListener onGoToList = new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                switchFragment(Fragments.WORDLIST, SwitchFragmentEvent.Direction.REPLACE, b);
                            }
                        };
                        // Views may only be changed on the main thread, so the progress bar is
                        // hidden through the main-thread handler. It is skipped if the fragment is
                        // detached.
                        if (!isDetached())
                            handler.post(new Runnable() {
                                @Override public void run() {
                                    progressDownload.setVisibility(View.GONE);
                                }
                            });
                        // The confirmation is posted as a sticky event so it can be shown by
                        // whatever receives it, even after this fragment has left the screen. Only
                        // the message and OK button are supplied.
                        CreateAlertDialog cad = new CreateAlertDialog(text, ok, onOk, null, null, null, null);
                        EventBus.getDefault().postSticky(cad);
                    }
                }, ld.listId, wordList, new ICommand<Void>() {
                    @Override public void exec(Void aVoid) {
                    }
                }, sync);
            }
        }).start();
    }
}
