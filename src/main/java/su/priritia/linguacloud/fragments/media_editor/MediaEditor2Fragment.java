/*
 * Edits the media metadata and links of the word list given by the "wordlist_id" argument.
 * onCreateView binds the views and the toolbar, and gets a MediaLinkHelper2 kept in Controller,
 * which is reused when it already targets the same list id. It then wires the tabs and click
 * handlers, and loads the list from Realm. Loading selects the content-type tab, fills the title
 * and description fields, and marks each link row SET or NOPE. Picking a tab stores the type
 * through the helper and saves the list with a timestamp. Each link row opens another fragment,
 * and toolbar apply renames the list through the helper when the name field changed, then goes
 * back.
 */
package su.priritia.linguacloud.fragments.media_editor;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.MediaLinkHelper2;
import su.priritia.linguacloud.helper.SimpleTabSelectedListener;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.MediaEditorLink;
import su.priritia.linguacloud.view.ToolbarView;

public class MediaEditor2Fragment extends BaseFragment {
    private static final String TAG = "MediaEditor2Fragment";
    /**
     * Starting content type until getData2 reads the stored type; the type field is initialised
     * from it.
     */
    private static Consts.ContentType DEF_STATE = Consts.ContentType.FILM;

    /**
     * Helper held by Controller, so later fragments and a recreated view reach the same instance
     * for the same list id; it supplies the word list, the link flags, saving and renaming.
     */
    private MediaLinkHelper2 meh;

    private TabLayout tabLayout;
    private MediaEditorLink meGP, meCover, meYT, meNetflix, meAmediateka, meGoogle, meAB, meLyrics,
            meScenarios, meSheets, meOther, meBooks;
    private EditText etName, etDesc, listName;
    private TextView tvName, tvDesc, mainDesc, done;
    private ToolbarView toolbar;

    /**
     * Read in onCreate from the arguments; getInt yields 0 when the key is absent.
     */
    private int wordlistID;
    /**
     * Current content type, written by setType and the tab listener, and read by setTypeDesc and
     * updateType.
     */
    private Consts.ContentType type = DEF_STATE;

    /**
     * Name loaded from Realm; checkWordlistName compares the edited name against it to decide
     * whether to rename.
     */
    private String wordlistName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must return a Bundle here, so the fragment has to be created with
        // arguments.
        wordlistID = getArguments().getInt("wordlist_id");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.MEDIA_EDITOR;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_media_editor2, container, false);
        // setViews must run first because every later step uses the bound view fields.
        setViews(v);
        setToolbar();
        // The helper must exist before getData2, which calls meh.init() and reads the link flags
        // in continueContent.
        meHelperInit();
        // The tab listener is attached before getData2, so selecting the stored tab there can
        // already store and save the type.
        initTabs();
        setListeners();

        getData2();

        return v;
    }

    /**
     * Background thread started by testThread; null when none has been started or after a restart
     * clears it.
     */
    private Thread t;

    // Debug helper: periodically logs the word list fields, restarting the thread if already running
    private void testThread() {
        if (t == null) {
            // One-element array so the anonymous Runnable can change the count, since captured
            // locals must be effectively final; 50 passes with a 10 s sleep each run about 500 s.
            final int[] counter = {0};
            t = new Thread(new Runnable() {
                @Override
                public void run() {
                    do {
                        // Each pass opens and closes its own Realm on this background thread,
                        // because a Realm instance belongs to the thread that opened it.
                        Realm realm = Realm.getDefaultInstance();
                        WordList wl = NotMainRealm.getWordList(wordlistID, realm);
                        titleTest(wl);
                        realm.close();
                        counter[0]++;
                        try {
                            Thread.sleep(10*1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (counter[0]<50);
                }
            });
            t.start();
        } else {
            // Restart: the old thread is interrupted and t cleared, so the recursive call takes
            // the first branch and starts a new thread.
            t.interrupt();
            t = null;
            testThread();
        }
    }

    /**
     * Logs each descriptive field of the list; wordList must be non-null.
     */
    private void titleTest(WordList wordList) {
        Log.i(TAG, "titleTest: ===");
        Log.i(TAG, "titleTest: n "+wordList.getName());
        Log.i(TAG, "titleTest: t "+wordList.getTitle());
        Log.i(TAG, "titleTest: a "+wordList.getAuthor());
        Log.i(TAG, "titleTest: en "+wordList.getEpisode_name());
        Log.i(TAG, "titleTest: yr "+wordList.getYear_released());
        Log.i(TAG, "titleTest: gt "+wordList.getGroup_title());
        Log.i(TAG, "titleTest: ===");
    }


    /**
     * Emits the list from DBController synchronously via Observable.just and runs the same UI
     * steps as getData2; the name baseline comes from setTypeDesc here.
     */
    private void getData() {
        Observable.just(DBController.getInstance().getWordList(wordlistID))
                .subscribe(new Api.DataSubscriber<WordList>() {
                    @Override
                    public void onNext(WordList wl) {
                        listName.setText(wl.getName());

                        TabLayout.Tab tab = tabLayout
                                .getTabAt(getContentTypeInt(wl.getType()));
                        tab.select();
                        setType(tab.getPosition());
                        updateType();

                        setTypeDesc(wl);

                        continueContent();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // An HttpException posts its status message and code; any other error
                        // posts only its message, both as sticky events.
                        if (e instanceof HttpException){
                            HttpException httpException = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(
                                    httpException.message(),
                                    httpException.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(
                                    e.getMessage()));
                        }
                    }
                });
    }

    private void getData2(){
        // meh.init() runs before continueContent reads the helper's link flags below.
        meh.init();
        Realm realm = Realm.getDefaultInstance();
        // wl is a managed Realm object, usable only until realm.close() at the end, so all reads
        // from it happen before that call.
        WordList wl = NotMainRealm.getWordList(wordlistID, realm);
        listName.setText(wl.getName());
        wordlistName = wl.getName();

        // getContentTypeInt turns the stored type string into a tab index, e.g. the SONG string
        // gives 2, and any unknown value gives 0.
        TabLayout.Tab tab = tabLayout
                .getTabAt(getContentTypeInt(wl.getType()));
        // select() fires onTabSelected only when this tab is not already selected, so the explicit
        // setType and updateType calls cover the case where it already was.
        tab.select();
        setType(tab.getPosition());
        // updateType also saves the list through the helper, so opening the editor stores a fresh
        // timestamp.
        updateType();

        setTypeDesc(wl);

        continueContent();
        realm.close();
    }

    private void setTypeDesc(WordList wordList) {
        Log.i(TAG, "setTypeDesc: "+type.getType());
        // Null fields become "" and are copied into locals before subscribing. onNext uses only
        // these strings, not wordList, whose Realm getData2 closes right after this method returns
        // while onNext may still be queued for the main thread.
        String title = wordList.getTitle() == null ? "" : wordList.getTitle();
        String ep_name = wordList.getEpisode_name() == null ? "" : wordList.getEpisode_name();
        String author = wordList.getAuthor() == null ? "" : wordList.getAuthor();
        String group_title = wordList.getGroup_title() == null ? "" : wordList.getGroup_title();
        Observable.just(wordList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Api.DataSubscriber<WordList>() {
                    @Override
                    public void onNext(WordList wl) {
                        // FILM fills only the name field; SERIES, BOOK and SONG also fill the
                        // description with episode name, author or group title, and FILM leaves
                        // etDesc as it was.
                        switch (type) {
                            case FILM:
                                etName.setText(title);
                                break;
                            case SERIES:
                                etName.setText(title);
                                etDesc.setText(ep_name);
                                break;
                            case BOOK:
                                etName.setText(title);
                                etDesc.setText(author);
                                break;
                            case SONG:
                                etName.setText(title);
                                etDesc.setText(group_title);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (e instanceof HttpException){
                            HttpException httpException = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(
                                    httpException.message(),
                                    httpException.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(
                                    e.getMessage()));
                        }
                    }
                });
        // Runs right away, before onNext, and stores the list name from getName().
        // checkWordlistName compares the list-name field against this value.
        wordlistName = wordList.getName();
    }

    private void continueContent() {
        // Each row shows SET when the helper reports that link as present, otherwise NOPE.
        meGP.setState(meh.isMainLink() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
        meCover.setState(meh.isCover() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
        meYT.setState(meh.isYouTube() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
        meNetflix.setState(meh.isNetflix() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
        meAmediateka.setState(meh.isAmediateka() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
        meAB.setState(meh.isAudioBooks() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
        meGoogle.setState(meh.isGoogle() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
        meLyrics.setState(meh.isLyrics() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
        meScenarios.setState(meh.isScenarios() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
        meSheets.setState(meh.isSheets() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
        meOther.setState(meh.isOther() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
        meBooks.setState(meh.isBooks() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
    }

    /**
     * Maps a tab position to a content type in the same order as getContentTypeInt and the tab
     * listener; positions outside 0 to 3 leave type unchanged.
     */
    private void setType(int code) {
        switch (code) {
            case 0:
                type = Consts.ContentType.FILM;
                break;
            case 1:
                type = Consts.ContentType.SERIES;
                break;
            case 2:
                type = Consts.ContentType.SONG;
                break;
            case 3:
                type = Consts.ContentType.BOOK;
                break;
            default: break;
        }
    }

    private void setListeners() {
        meGP.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onGooglePlay();
            }});
        meCover.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onCover();
            }});
        meYT.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onYoutube();
            }});
        meNetflix.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onNetflix();
            }});
        meAmediateka.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onAmediateka();
            }});
        meGoogle.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onGoogle();
            }});
        meAB.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onAudioBooks();
            }});
        meLyrics.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onLyrics();
            }});
        meScenarios.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onScenarios();
            }});
        meSheets.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onSheets();
            }});
        meOther.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onOther();
            }});
        meBooks.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBooks();
            }});

        // The done label goes back without comparing the list name; the toolbar apply path calls
        // checkWordlistName first.
        done.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                done();
            }});
    }

    private void onBooks() {
        Bundle b = new Bundle();
        // The BOOKS fragment receives the BOOKS link type under the key "LINK_TYPE".
        b.putSerializable("LINK_TYPE", Consts.MELink.BOOKS);
        switchFragment(Fragments.BOOKS, b);
    }

    private void initTabs() {
        // On a tab change, the position is mapped to a type, stored through the helper, and then
        // updateType refreshes the labels and saves the list.
        tabLayout.addOnTabSelectedListener(new SimpleTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        type = Consts.ContentType.FILM;
                        break;
                    case 1:
                        type = Consts.ContentType.SERIES;
                        break;
                    case 2:
                        type = Consts.ContentType.SONG;
                        break;
                    case 3:
                        type = Consts.ContentType.BOOK;
                        break;
                    default: break;
                }
                saveType(type);
                updateType();
            }
        });
    }

    private void saveType(Consts.ContentType contentType) {
        // Storing the type goes only through the helper; this fragment writes nothing to Realm
        // itself.
        meh.updateType(contentType);
    }

    private void setViews(View v) {
        toolbar = (ToolbarView) v.findViewById(R.id.toolbar);
        tabLayout = (TabLayout) v.findViewById(R.id.t_me_type);

        etName = (EditText) v.findViewById(R.id.etName);
        etDesc = (EditText) v.findViewById(R.id.etDesc);
        tvName = (TextView) v.findViewById(R.id.tvName);
        // tvDesc is bound to tvDesc2, while mainDesc below takes the tvDesc id.
        tvDesc = (TextView) v.findViewById(R.id.tvDesc2);

        listName = (EditText) v.findViewById(R.id.etListName);

        meGP = (MediaEditorLink) v.findViewById(R.id.meLinkGooglePlay);
        meCover = (MediaEditorLink) v.findViewById(R.id.meLinkCover);
        meYT = (MediaEditorLink) v.findViewById(R.id.meLinkYoutube);
        meNetflix = (MediaEditorLink) v.findViewById(R.id.meLinkNetflix);
        meAmediateka = (MediaEditorLink) v.findViewById(R.id.meLinkAmediateka);
        meGoogle = (MediaEditorLink) v.findViewById(R.id.meLinkGoogle);
        meAB = (MediaEditorLink) v.findViewById(R.id.meLinkAudioBooks);
        meLyrics = (MediaEditorLink) v.findViewById(R.id.meLinkSongsLyrics);
        meScenarios = (MediaEditorLink) v.findViewById(R.id.meLinkScenarios);
        meSheets = (MediaEditorLink) v.findViewById(R.id.meLinkSheetMusic);
        meOther = (MediaEditorLink) v.findViewById(R.id.meLinkOther);
        meBooks = (MediaEditorLink) v.findViewById(R.id.meLinkBooks);
        mainDesc = (TextView) v.findViewById(R.id.tvDesc);

        done = (TextView) v.findViewById(R.id.tvMEDone);

    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_me_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                // Clearing the shared helper on back makes the next opening build a new one; the
                // apply path leaves it in Controller.
                Controller.getInstance().setMeHelper(null);
                getActivity().onBackPressed();
            }
        });
        toolbar.setApplyListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                checkWordlistName();
            }
        });
    }

    private void onOther() {
        // OTHER_LINKS_EDIT receives the bundle built by bundleListID from the list id.
        Bundle b = bundleListID(wordlistID);
        switchFragment(Fragments.OTHER_LINKS_EDIT, b);
    }

    public void onGooglePlay() {
        Bundle b = new Bundle();
        // Shadows the listName field. The title is used unless it is null, empty or a single
        // space, in which case the list name is used; e.g. a title of " " sends the name.
        String listName = meh.getWl().getTitle() != null
                && !meh.getWl().getTitle().equals("")
                && !meh.getWl().getTitle().equals(" ")
                ? meh.getWl().getTitle() : meh.getWl().getName();
        b.putString("LIST_NAME", listName);
        // The store search fragment also gets the helper's type string under "LIST_TYPE".
        b.putString("LIST_TYPE", meh.getType());
        switchFragment(Fragments.I_TUNES, b);
    }

    public void onCover() {
        Bundle b = bundleListID(wordlistID);
        switchFragment(Fragments.COVER_CHOOSE, b);
    }

    public void onYoutube() {
        // YouTube and audiobook searches open without arguments and rely on the shared helper.
        switchFragment(Fragments.YOUTUBE_SEARCH);
    }

    public void onNetflix() {
        Bundle b = new Bundle();
        b.putSerializable("LINK_TYPE", Consts.MELink.NETFLIX);
        // Netflix, Amediateka and Google rows differ only in the LINK_TYPE they pass; Netflix and
        // Amediateka open the same SIMPLE_SET_LINK fragment.
        switchFragment(Fragments.SIMPLE_SET_LINK, b);
    }

    public void onAmediateka() {
        Bundle b = new Bundle();
        b.putSerializable("LINK_TYPE", Consts.MELink.AMEDIATEKA);
        switchFragment(Fragments.SIMPLE_SET_LINK, b);
    }

    public void onGoogle() {
        Bundle b = new Bundle();
        b.putSerializable("LINK_TYPE", Consts.MELink.GOOGLE);
        switchFragment(Fragments.LINK_TO_GOOGLE, b);
    }

    public void onAudioBooks() {
        switchFragment(Fragments.AUDIO_BOOKS);
    }

    public void onLyrics() {
        Bundle b = new Bundle();
        b.putSerializable("LINK_TYPE", Consts.MELink.LYRICS);
        // Lyrics, scenarios and sheets share the LINKS_TO fragment and differ only in the
        // LINK_TYPE value.
        switchFragment(Fragments.LINKS_TO, b);
    }

    public void onScenarios() {
        Bundle b = new Bundle();
        b.putSerializable("LINK_TYPE", Consts.MELink.SCENARIOS);
        switchFragment(Fragments.LINKS_TO, b);
    }

    public void onSheets() {
        Bundle b = new Bundle();
        b.putSerializable("LINK_TYPE", Consts.MELink.SHEETS);
        switchFragment(Fragments.LINKS_TO, b);
    }

    /**
     * Public entry to done() so code outside the fragment can close it the same way as the done
     * label.
     */
    public void onDone() {
        done();
    }

    private void done() {
        getActivity().onBackPressed();
    }

    private void checkWordlistName() {
        // Compared with wordlistName from loading; e.g. "Friends" edited to "Friends S1" calls
        // changeName, while unchanged text skips it and only goes back.
        String newWordlistName = listName.getText().toString();
        if (! wordlistName.equals(newWordlistName)) {
            meh.changeName(newWordlistName);
        }
        done();
    }

    private void meHelperInit() {
        // A helper found in Controller is reused only when its list id matches wordlistID.
        // Otherwise a new one is registered whose failure callback shows a toast, and meh is
        // re-read from Controller so both refer to the same instance.
        meh = Controller.getInstance().getMeHelper();
        if (meh == null) {
            Controller.getInstance().setMeHelper(new MediaLinkHelper2(wordlistID,
                    new ICommand<Void>() {
                        @Override
                        public void exec(Void aVoid) {
                            toast(R.string.something_went_wrong);
                        }
                    }));
            meh = Controller.getInstance().getMeHelper();
        } else if (meh.getWl().getId() != wordlistID) {
            Controller.getInstance().setMeHelper(new MediaLinkHelper2(wordlistID,
                    new ICommand<Void>() {
                        @Override
                        public void exec(Void aVoid) {
                            toast(R.string.something_went_wrong);
                        }
                    }));
            meh = Controller.getInstance().getMeHelper();
        }
    }

    private void updateType() {
        // Labels come from the current type, so this must run after type is set.
        mainDesc.setText(type.getMainDesc());
        tvName.setText(type.getName());
        tvDesc.setText(type.getDesc());

        String timestamp = Utils.getTimeStampString();
        // Each call saves the list with a new timestamp string, on load and on every tab change.
        meh.saveWordList2(timestamp);
    }

    private int getContentTypeInt(String type) {
        // Maps each WordListType string to its tab index: FILM 0, SERIES 1, SONG 2, BOOK 3.
        Map<String, Integer> tv = new HashMap<>();
        tv.put(Consts.WordListType.FILM.getT(), 0);
        tv.put(Consts.WordListType.SERIES.getT(), 1);
        tv.put(Consts.WordListType.SONG.getT(), 2);
        tv.put(Consts.WordListType.BOOK.getT(), 3);
        // A string not in the map, including null, falls back to 0, the FILM tab.
        if (tv.get(type) == null) return 0;
        else return tv.get(type);
    }

}
