/*
 * Shows a student one word list: its title, author, cover, media links, sticker counters and the
 * tiles that lead to the list's word editor, games, results, championship, teacher comment and
 * text editor. onCreate reads the list id and group id from the arguments, loads the WordList from
 * the local database and publishes it through Controller; onCreateView then binds views, wires
 * listeners, builds the link adapter and fills content, and later steps rely on fields set by
 * earlier ones. Progress comes from the list's local words plus a purpose percent fetched from the
 * server, and failures of these requests are posted as sticky ErrorDialogEvents on EventBus. The
 * toolbar's refresh action resets the list's game type and current portion, uploads the affected
 * word ids, reloads the list into Controller and goes back to the student lists screen.
 */
package su.priritia.linguacloud.fragments.student;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabItem;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.MediaLinksAdapter2;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.WordlistStudyState;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.database.transaction.PortionTransaction;
import su.priritia.linguacloud.database.transaction.WordListTransaction;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.event.SimpleDialogEvent;
import su.priritia.linguacloud.event.SwitchFragmentEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.StickerManager;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.newlogic.OnPlayAndLearnLogic;
import su.priritia.linguacloud.helper.newlogic.WordsProgressCalculator;
import su.priritia.linguacloud.model.DownloadOnGooglePlay;
import su.priritia.linguacloud.model.GroupsLists;
import su.priritia.linguacloud.model.GroupsResponse;
import su.priritia.linguacloud.model.Lists;
import su.priritia.linguacloud.model.NotificationResponse;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.model.medialinks.LinkItem;
import su.priritia.linguacloud.model.medialinks.MediaLinkItem;
import su.priritia.linguacloud.model.medialinks.MediaTypes;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.network.LambdaObserver;
import su.priritia.linguacloud.network.SimpleObserver;
import su.priritia.linguacloud.view.Button;
import su.priritia.linguacloud.view.OrangeStickerView;
import su.priritia.linguacloud.view.ToolbarView;
import su.priritia.linguacloud.view.words.WordsAndGamesView;

/**
 * Student screen for one word list; the listed WordList is fixed in onCreate and every handler
 * below reads it from the wordList field or from Controller.
 */
public class ListItemFragment extends BaseFragment {
    private static final String TAG = ListItemFragment.class.getSimpleName();

    private ImageView ivGooglePlay;

    private RecyclerView rvLinks;

    private Button btWarning;
    private WordsAndGamesView listEditor;
    private WordsAndGamesView playNLearn;
    private WordsAndGamesView textEditor;
    private WordsAndGamesView results;
    private WordsAndGamesView champ;
    private TabItem tab1;
    private TabItem tab2;
    private ViewGroup studentTab1;
    private ViewGroup studentTab2;
    private TextView mediaEditor;
    private SelectableRoundedImageView image;
    private TextView listTitle;
    private LinearLayout author;
    private SelectableRoundedImageView photo;
    private TextView authorName;
    private TextView teacherComment;

    private ToolbarView toolbar;

    private MediaLinksAdapter2 adapter2;
    /**
     * Id read from the "wordlist_id" argument; used for local lookups of words, links and queries
     * and passed to the word list, other links and games screens, while server-facing screens get
     * wordList.getCopy_of() instead.
     */
    private int listID;
    private WordList wordList;

    private TabLayout tabLayout;

    private OrangeStickerView champSticker;
    private OrangeStickerView purposeSticker;

    private FrameLayout framePlay;

    /**
     * Opened in onCreateView and closed in onDestroyView, so each created view holds exactly one
     * instance.
     */
    private Realm realm;
    /**
     * Read from the "GROUP_ID" argument and used only by getPurpose; the other screens get
     * wordList.getGroup_id() instead.
     */
    private int groupID;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be set by the caller; a missing key makes getInt return 0, which
        // then goes to the database lookup.
        listID = getArguments().getInt("wordlist_id");
        wordList = DBController.getInstance(243).getWordList(listID);
        groupID = getArguments().getInt("GROUP_ID");
        // Published so clearGameType and clearCurrentPortion, and other screens, can read the
        // current list through Controller.
        Controller.getInstance().setWordList(wordList);
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.LIST_ITEMS;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_item_student, container, false);
        // The instance lives exactly as long as this view; onDestroyView closes it.
        realm = Realm.getDefaultInstance();
        setViews(view);
        setToolbar();
        initAdapter();
        setListeners();
        // Must run before setContent, because setContent reaches setLinksAndQueries, which calls
        // adapter2.addLinks on the adapter created here.
        initLinkList();
        // Last step, since it fills the views bound by setViews and uses adapter2.
        setContent();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset let onDestroyView run without a second close when the view is
        // destroyed again or realm was never opened.
        if (realm != null) {
            realm.close();
            realm = null;
        }
    }

    /**
     * The play overlay is made visible only when the list has a cover media type and at least one
     * YouTube link; otherwise framePlay keeps its layout visibility and gets no click listener.
     */
    private void checkOverlay(){
        if(wordList.getCover_media_type() != null && DBController.getInstance(244)
                .getYTLinks(wordList.getId()).size() > 0){
            framePlay.setVisibility(View.VISIBLE);
            framePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception from looking up the "YouTube" link, parsing its URL or
                    // starting the viewer is caught and shown as a generic toast.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(DBController.getInstance(245)
                                        .getLink(wordList.getId(), "YouTube").getUrl())));
                    }catch (Exception e){
                        e.printStackTrace();
                        toast(R.string.something_went_wrong);
                    }
                }
            });
        }
    }

    private void initLinkList() {
        adapter2 = new MediaLinksAdapter2();
        rvLinks.setAdapter(adapter2);
        rvLinks.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Routes a tapped row by its item type; rows of any other type do nothing.
        adapter2.setItemClickListener(new ICommand<MediaLinkItem>() {
            @Override
            public void exec(MediaLinkItem mediaLinkItem) {
                // 10101: YouTube entry, 10104: other links entry
                if (mediaLinkItem.getItemType() == 10101){
                    openYoutubeLinks();
                }
                else if (mediaLinkItem.getItemType() == 10104) {
                    switchFragment(Fragments.OTHER_LINKS, bundleListID(listID));
                } else if (mediaLinkItem.getItemType() == Consts.LinkEnum.LINK.getT()) {
                    // openLink2 can throw, for example when no activity handles the intent or no
                    // link pattern exists for the query type, so every such failure ends here as a
                    // toast.
                    try {
                        openLink2(mediaLinkItem);
                    }catch (Exception e){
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
     * Opens the URL in an external viewer unless it is null or the "AUTO" placeholder, which are
     * only logged; only ActivityNotFoundException is caught here, so other exceptions reach the
     * caller.
     */
    private void openLink(String link){
        Log.i(TAG, "openLink: " + link);
        try {
            if (link != null && !link.equals("AUTO")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            } else {

                Log.i(TAG, "openLink: null ");
            }
        }catch (ActivityNotFoundException e){
            e.printStackTrace();
            toast(getString(R.string.something_went_wrong));
        }
    }

    /**
     * Tries the link types in a fixed order: amediateka and netflix, which open an installed app
     * or the web, then the two iTunes types rewritten by Utils, then the placeholder URLs "AUTO",
     * "" and "NO", which are built from a pattern, and finally the stored URL as is.
     */
    private void openLink2(MediaLinkItem mediaLinkItem) {
        if (mediaLinkItem.getItemType() == Consts.LinkEnum.LINK.getT()){
            LinkItem item = (LinkItem)mediaLinkItem;
            Link link = item.getLink();
            if (amediaCheck(link.getType())) {
                appPackageCheck(MediaTypes.AMEDIATEKA, link.getUrl());
            } else if (netflixCheck(link.getType())) {
                appPackageCheck(MediaTypes.NETFLIX, link.getUrl());
            } else if (link.getType().equals("iTunes")) {
                openLink(Utils.makeITunesLink(link.getUrl()));
            } else if (link.getType().equals("iTunesAudioBooks")) {
                openLink(Utils.makeITunesABLink(link.getUrl()));
            } else if (link.getUrl().equals("AUTO") || link.getUrl().equals("") || link.getUrl().equals("NO")) {
                // The URL is built from the link-pattern map entry for the item's query type,
                // filled with the query text; a missing query or pattern throws, which the
                // caller's catch turns into a toast.
                String url = Controller.getInstance().getLinkPatternsMap().get(item.getQuery().getType()).getQuery(item.getQuery().getQuery());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl())));
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, so it serves as
     * the install test: an installed app is launched through its launch intent without the link
     * URL, and a missing one falls back to the browser.
     */
    private void appPackageCheck(MediaTypes mediaType, String url){
        try {
            getContext().getPackageManager().getApplicationInfo(mediaType.getPackageName(), 0);
            Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(mediaType.getPackageName());
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(TAG, "no package for: " + mediaType.getWeb());
            Uri uri;
            // "AUTO" carries no real address, so the media type's own web address is opened
            // instead of the link URL.
            if (url.equals("AUTO")) {
                uri = Uri.parse(mediaType.getWeb());
            } else
                uri = Uri.parse(url);

            getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    private boolean amediaCheck(String mediaType){
        return mediaType.equals("amediateka");
    }

    private boolean netflixCheck(String mediaType){
        return mediaType.equals("netflix");
    }

    private void setViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        image = view.findViewById(R.id.image);
        listTitle = view.findViewById(R.id.tvTitle);
        ivGooglePlay = view.findViewById(R.id.ivGooglePlay);
        btWarning = view.findViewById(R.id.btWarning);
        tabLayout = view.findViewById(R.id.tabLayout);
        tab1 = view.findViewById(R.id.liTab1);
        tab2 = view.findViewById(R.id.liTab2);
        studentTab1 = view.findViewById(R.id.studentTab1);
        studentTab2 = view.findViewById(R.id.studentTab2);
        listEditor = view.findViewById(R.id.wgListEditor);
        playNLearn = view.findViewById(R.id.wgPlayNLearn);
        textEditor = view.findViewById(R.id.wgTextEditor);
        results = view.findViewById(R.id.wgResults);
        champ = view.findViewById(R.id.wgChamp);
        author = view.findViewById(R.id.llAuthorRoot);
        authorName = view.findViewById(R.id.tvAuthorName);
        teacherComment = view.findViewById(R.id.tvDesc);
        photo = view.findViewById(R.id.photo);
        // Each tile gets the state that selects its look for its role on this screen.
        listEditor.setState(WordsAndGamesView.WordsAndGameState.LIST_EDIT);
        playNLearn.setState(WordsAndGamesView.WordsAndGameState.PLAY_N_LEARN_RED);
        textEditor.setState(WordsAndGamesView.WordsAndGameState.TEXT_EDITOR);
        results.setState(WordsAndGamesView.WordsAndGameState.RESULTS);
        champ.setState(WordsAndGamesView.WordsAndGameState.CHAMP);
        rvLinks = view.findViewById(R.id.rvLinks);
        mediaEditor = view.findViewById(R.id.btMediaEditor);
        // Hidden here, so its listener set in setListeners cannot be reached while it stays gone.
        mediaEditor.setVisibility(View.GONE);
        champSticker = view.findViewById(R.id.champSticker);
        purposeSticker = view.findViewById(R.id.purposeSticker);
        framePlay = view.findViewById(R.id.framePlay);

        // The badge shows how many entries StickerManager.getFor returns for this list's group and
        // copy_of id in the NEW_CHAMP state; it is set once now and recounted on every checkObs
        // emission.
        champSticker.setData(StickerManager.getFor(wordList.getGroup_id(), wordList.getCopy_of(),
                StickerManager.State.NEW_CHAMP).size());
        // Emissions are moved to the main thread because onNext writes to a view; the emitted
        // response is ignored and the count is read again from StickerManager.
        StickerManager.checkObs()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Api.DataSubscriber<NotificationResponse>() {

                    @Override
                    public void onNext(NotificationResponse notificationResponse) {
                        champSticker.setData(StickerManager.getFor(wordList.getGroup_id(), wordList.getCopy_of(),
                                StickerManager.State.NEW_CHAMP).size());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (e instanceof HttpException) {
                            HttpException exception = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                        } else EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                    }
                });

        // Same scheme as the champ badge, counting PURPOSE entries instead.
        purposeSticker.setData(StickerManager.getFor(wordList.getGroup_id(), wordList.getCopy_of(),
                StickerManager.State.PURPOSE).size());
        StickerManager.checkObs()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Api.DataSubscriber<NotificationResponse>() {

                    @Override
                    public void onNext(NotificationResponse notificationResponse) {
                        purposeSticker.setData(StickerManager.getFor(wordList.getGroup_id(), wordList.getCopy_of(),
                                StickerManager.State.PURPOSE).size());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (e instanceof HttpException) {
                            HttpException exception = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                        } else EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                    }
                });
    }

    /**
     * Of the three values the calculator reports, the first becomes the score and the third, times
     * 100, the total, while the second is unused; for example 12, 15 and 20 give score 12 and
     * total 2000, which are then sent on to getPurpose.
     */
    private void setProgress3(List<Word> words) {
        WordsProgressCalculator.Companion.calcLearned_or_LearnedOrCanLearned(words, new Function3<Integer, Integer, Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer, Integer integer2, Integer integer3) {
                int total = integer3 * 100;
                int score = integer;
                getPurpose(total, score);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Reads the list's study state and lets the play-and-learn tile pick its text and color from
     * it.
     */
    private void updatePlayNLearn() {
        WordListTransaction.getWordListState(wordList.getId()).subscribe(new LambdaObserver<>(new Function1<WordlistStudyState, Unit>() {
            @Override
            public Unit invoke(WordlistStudyState wordlistStudyState) {
                playNLearn.updateTextAndColor(wordlistStudyState);
                return Unit.INSTANCE;
            }
        }));
    }

    /**
     * Fetches the lists of groupID, picks the entry matching this list's copy_of id through
     * Utils.findList, and hands the tile the local total and score together with that entry's
     * purpose percent.
     */
    private void getPurpose(int total, int score) {
        Api.Request.getGroupLists(groupID)
                .map(new Func1<GroupsLists, Lists>() {
                    @Override
                    public Lists call(GroupsLists groupsResponse) {
                        return Utils.findList(groupsResponse.lists, wordList.getCopy_of());
                    }
                })
                .subscribe(new Api.DataSubscriber<Lists>() {

                    @Override
                    public void onNext(Lists lists) {
                        int purpose = lists.getPurposePercent();
                        playNLearn.setPlayNLearnStats(total, score, purpose);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (e instanceof HttpException) {
                            HttpException exception = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                        } else EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                    }
                });
    }

    /**
     * Fills static text and images first, then links, overlay, word counts and study state, and
     * clears PURPOSE sticker entries last.
     */
    private void setContent() {
        listTitle.setText(wordList.getName());
        authorName.setText(wordList.getAuthor());
        Utils.loadImage(getContext(), wordList.getCover_image_url(), image, R.drawable.cover_default);
        loadTeacherAvatar(wordList);
        getLinksAndQueries(listID);
        checkOverlay();

        // Observable.just reads the words at once on the calling thread; the map step starts the
        // progress calculation as a side effect and passes only the word count on to the list
        // editor tile.
        Observable.just(DBController.getInstance(246).getWords(listID)).map(new Func1<List<Word>, Integer>() {
            @Override
            public Integer call(List<Word> words) {
                setProgress3(words);
                return calcWords(words);
            }
        })
                .subscribe(new Api.DataSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        listEditor.setListEditorStats(integer);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (e instanceof HttpException) {
                            HttpException exception = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                        } else EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                    }
                });

        updatePlayNLearn();

        // Removes this list's PURPOSE sticker entries after the content is set; purposeSticker got
        // its count earlier in setViews, and the next checkObs emission recounts it.
        StickerManager.deleteNots(StickerManager.getFor(wordList.getGroup_id(), wordList.getCopy_of(),
                StickerManager.State.PURPOSE));
    }

    // counts the words in the 3010 and 3012 states
    private Integer calcWords(List<Word> word) {
        // Each Word is wrapped because the state compared in calcCategory is read from
        // WordWithTranslate.
        List<WordWithTranslate> words = new ArrayList<>(word.size());
        for (int i = 0; i < word.size(); i++)
            words.add(new WordWithTranslate(word.get(i)));
        // For example, 5 words in state 3010 and 2 in state 3012 give 7; words in any other state
        // are not counted.
        return calcCategory(3010, words) + calcCategory(3012, words);
    }

    /**
     * Counts the words whose state equals value, but only for 3010 and 3012; any other value
     * returns 0 because nothing is added to the filtered list.
     */
    private int calcCategory(int value, List<WordWithTranslate> words) {
        List<WordWithTranslate> filtered = new ArrayList<>();
        for (WordWithTranslate wordWithTranslate : words) {
            if (value == 3012) {
                if (wordWithTranslate.state == value)
                    filtered.add(wordWithTranslate);
            } else if (value == 3010) {
                if (wordWithTranslate.state == value)
                    filtered.add(wordWithTranslate);
            }
        }
        return filtered.size();
    }

    /**
     * Requests the list's group by group id and shows the first group's owner picture.
     */
    private void loadTeacherAvatar(WordList wordList) {
        Api.Request.getGroup(wordList.getGroup_id())
                .subscribe(new Api.DataSubscriber<GroupsResponse>() {

                    @Override
                    public void onNext(GroupsResponse groupsResponse) {
                        // The picture is loaded only on status 1 with at least one group;
                        // otherwise photo keeps the image from the layout.
                        if (groupsResponse.status == 1 && groupsResponse.groups.size() > 0) {
                            Utils.loadImage(getContext(), groupsResponse.groups.get(0).getOwnerPic(), photo, R.drawable.avatar_default);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (e instanceof HttpException) {
                            HttpException exception = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                        } else EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                    }
                });
    }

    /**
     * Reads the list's links and queries from the local database once and shares them between the
     * Google Play check and the link adapter.
     */
    private void getLinksAndQueries(int listId) {
        List<Link> links = DBController.getInstance(247).getLinks(listId);
        List<Query> queries = DBController.getInstance(248).getQueries(listId);
        checkMainLink(links, queries);
        setLinksAndQueries(links, queries);
    }

    /**
     * When several "iTunes" links exist, the last one wins, paired with the last query of the same
     * type; only whether a link was found is used below.
     */
    private void checkMainLink(List<Link> links, List<Query> queries) {
        LinkItem linkItem = new LinkItem();
        for (int i = 0; i < links.size(); i++) {
            if (links.get(i).getType().equals("iTunes")) {
                linkItem.setLink(links.get(i));

                for (int j = 0; j < queries.size(); j++) {
                    if (linkItem.getLink().getType().equals(queries.get(j).getType()))
                        linkItem.setQuery(queries.get(j));
                }
            }
        }

        // INVISIBLE keeps the icon's space in the layout; the tvGooglePlay label, found through
        // the icon's parent, copies whatever visibility the icon got.
        if (linkItem.getLink() == null)
            ivGooglePlay.setVisibility(View.INVISIBLE);
        else ivGooglePlay.setVisibility(View.VISIBLE);
        ((View) ivGooglePlay.getParent()).findViewById(R.id.tvGooglePlay).setVisibility(ivGooglePlay.getVisibility());
    }

    private void setLinksAndQueries(List<Link> links, List<Query> queries) {
        // A failure while filling the adapter is only printed, so the YouTube links below are
        // still collected and stored.
        try {
            adapter2.addLinks(links, queries);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Only links whose type is exactly "YouTube" are kept; the list, possibly empty, goes to
        // Controller even when addLinks failed.
        List<Link> youtubeLinks = new ArrayList<>();
        for (Link l : links) {
            if (l.getType().equals("YouTube"))
                youtubeLinks.add(l);
        }
        Controller.getInstance().setYoutubeLinks(youtubeLinks);
    }

    private void setListeners() {
        ivGooglePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGooglePlay();
            }
        });

        btWarning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWarning();
            }
        });

        // Position 0 shows the first student panel and any other position the second, so exactly
        // one panel is visible after each selection.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    studentTab2.setVisibility(View.GONE);
                    studentTab1.setVisibility(View.VISIBLE);
                } else {
                    studentTab1.setVisibility(View.GONE);
                    studentTab2.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mediaEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notImplemented();
            }
        });
        // Opens the word list screen for this list's local id.
        listEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFragment(Fragments.WORD_LIST_ST, bundleListID(listID));
            }
        });
        playNLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGames();
            }
        });
        results.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onResults();
            }
        });
        champ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Championship needs the network: offline, a sticky dialog event is posted and no
                // screen switch happens.
                if (Utils.isOnline(getContext()))
                    onChamp();
                else
                    EventBus.getDefault().postSticky(new SimpleDialogEvent(getString(R.string.no_internet_connection)));
            }
        });

        author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toComment();
            }
        });

        textEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toTextEditor();
            }
        });
    }
    /**
     * OnPlayAndLearnLogic chooses the target screen, transition direction and bundle for this
     * list; the callback only forwards them to switchFragment.
     */
    private void openGames() {
        new OnPlayAndLearnLogic(listID, new Function3<Fragments, SwitchFragmentEvent.Direction, Bundle, Unit>() {
            @Override
            public Unit invoke(Fragments fragments, SwitchFragmentEvent.Direction direction, Bundle bundle) {
                switchFragment(fragments, direction, bundle);
                return Unit.INSTANCE;
            }
        }).openGames();
    }

    /**
     * Passes the source list id from copy_of rather than this list's own id, with the group under
     * "MY_GROUPS_ID" and the student flag set.
     */
    private void toComment() {
        Bundle bundle = new Bundle();
        bundle.putInt("wordlist_id", wordList.getCopy_of());
        bundle.putInt("MY_GROUPS_ID", wordList.getGroup_id());
        bundle.putBoolean("IS_STUDENT", true);
        switchFragment(Fragments.TEACHER_COMMENT, bundle);
    }

    /**
     * Same bundle as toComment, sent to the text editor screen.
     */
    private void toTextEditor() {
        Bundle bundle = new Bundle();
        bundle.putInt("wordlist_id", wordList.getCopy_of());
        bundle.putInt("MY_GROUPS_ID", wordList.getGroup_id());
        bundle.putBoolean("IS_STUDENT", true);
        switchFragment(Fragments.TEXT_EDITOR, bundle);

    }

    /**
     * The championship screen gets both ids: copy_of as "wordlist_id" and this list's own id as
     * "CHAMP_WORDLIST_ID", with the group under "GROUP_ID".
     */
    private void onChamp() {
        Bundle bundle = new Bundle();
        bundle.putInt("wordlist_id", wordList.getCopy_of());
        bundle.putInt("GROUP_ID", wordList.getGroup_id());
        bundle.putInt("CHAMP_WORDLIST_ID", wordList.getId());
        switchFragment(Fragments.CHAMP_LIST, bundle);
    }

    /**
     * Results are looked up by source list id and group id.
     */
    private void onResults() {
        Bundle bundle = new Bundle();
        bundle.putInt("wordlist_id", wordList.getCopy_of());
        bundle.putInt("GROUP_ID", wordList.getGroup_id());
        switchFragment(Fragments.GROUPS_RESULTS, bundle);
    }

    /**
     * Uses wordList.get_id(), a different accessor from the getId() used elsewhere, as the
     * "wordlist_id" for the feedback screen.
     */
    private void onWarning() {
        Bundle bundle = new Bundle();
        bundle.putInt("wordlist_id", wordList.get_id());
        switchFragment(Fragments.FEEDBACK, bundle);
    }

    /**
     * Builds a Google Play request from the list's name and type; any exception while building or
     * launching it ends in a generic toast.
     */
    private void onGooglePlay() {
        try {
            DownloadOnGooglePlay.Builder()
                    .name(wordList.getName())
                    .type(wordList.getType())
                    .build()
                    .go(getContext());
        } catch (Exception e) {
            e.printStackTrace();
            toast(R.string.something_went_wrong);
        }
    }

    /**
     * Back delegates to the activity; refresh asks for confirmation first, and only OK starts the
     * reset chain.
     */
    private void setToolbar() {
        toolbar.setTitle(R.string.list);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
        toolbar.setInfoListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                onInfo();
            }
        });
        toolbar.setRefreshListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                customSimpleDialog(getString(R.string.clear_current_portion_desc), getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearGameType();
                    }
                }, getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null, null);
            }
        });
    }

    /**
     * Sets the current list's game type to 0 and starts clearCurrentPortion only when that change
     * emits, so the portion is cleared after the game type reset.
     */
    private void clearGameType() {
        WordListTransaction.changeWordListGameType(Controller.getInstance().getWordList().getId(), 0)
                .subscribe(new SimpleObserver<>(new Function1<Boolean, Unit>() {
                    @Override
                    public Unit invoke(Boolean aBoolean) {
                        clearCurrentPortion();
                        return Unit.INSTANCE;
                    }
                }));
    }

    /**
     * Clears the current portion, uploads the ids it returns, then reloads the list and stores the
     * fresh copy in Controller before going back to the student lists screen.
     */
    private void clearCurrentPortion() {
        PortionTransaction.clearCurrentPortionWithIds(Controller.getInstance().getWordList().getId())
                .subscribe(new LambdaObserver<>(new Function1<List<Integer>, Unit>() {
                    @Override
                    public Unit invoke(List<Integer> integers) {
                        OnPlayAndLearnLogic.uploadWords(integers);
                        WordListTransaction.getWordList(Controller.getInstance().getWordList().getId())
                                .subscribe(new LambdaObserver<>(new Function1<WordList, Unit>() {
                                    // The parameter shadows the wordList field, so only Controller
                                    // gets the reloaded list and the field keeps the object from
                                    // onCreate.
                                    @Override
                                    public Unit invoke(WordList wordList) {
                                        Controller.getInstance().setWordList(wordList);
                                        backToFragment2(Fragments.LISTS_AND_FOLDERS_STUDENT);
                                        return Unit.INSTANCE;
                                    }
                                }));
                        return Unit.INSTANCE;
                    }
                }));
    }

    private void onInfo() {
        notImplemented();
    }

    private void initAdapter() {

    }

}
