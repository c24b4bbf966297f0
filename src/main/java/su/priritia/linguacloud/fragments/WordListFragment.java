/*
 * Shows the detail screen for one word list. onCreate reads the list id and a sync flag from the
 * arguments, and onCreateView binds the views, wires the toolbar, tab and click listeners, builds
 * the links adapter and fills the screen through setContent, re-filling it after a background sync
 * when the flag is set. setContent loads the list from DBController into the wordList field and
 * the shared Controller, then fills the media links, word and score progress, and cover and author
 * info. Most handlers read that field afterwards, so setContent must run first. Toolbar actions
 * upload the list through the check-content screen or delete it from the cloud, and other taps
 * switch screens or open outside apps and links.
 */
package su.priritia.linguacloud.fragments;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.MediaLinksAdapter2;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.WordlistStudyState;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.database.transaction.PortionTransaction;
import su.priritia.linguacloud.database.transaction.WordListTransaction;
import su.priritia.linguacloud.dialog.ListRateDialog;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.event.SwitchFragmentEvent;
import su.priritia.linguacloud.helper.RetrofitMultipart;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.VocabularySync;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.newlogic.OnPlayAndLearnLogic;
import su.priritia.linguacloud.helper.viewlisteners.AnimationEndListener;
import su.priritia.linguacloud.model.DownloadOnGooglePlay;
import su.priritia.linguacloud.model.SimpleStatusResponse;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.model.medialinks.LinkItem;
import su.priritia.linguacloud.model.medialinks.MediaLinkItem;
import su.priritia.linguacloud.model.medialinks.MediaTypes;
import su.priritia.linguacloud.model.pseudo.PseudoWordList;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.network.LambdaObserver;
import su.priritia.linguacloud.network.SimpleObserver;
import su.priritia.linguacloud.view.Button;
import su.priritia.linguacloud.view.LibListRatingView;
import su.priritia.linguacloud.view.ProgressLinearView;
import su.priritia.linguacloud.view.ToolbarView;

public class WordListFragment extends BaseFragment {
    private final static String TAG = WordListFragment.class.getSimpleName();

    /**
     * Set once in onCreate from the "wordlist_id" argument and used for database lookups and for
     * the bundles passed to the next screens.
     */
    private int wordlistID;
    /**
     * True only when the "SYSC"-free "SYNC" argument was set; onCreateView clears it before
     * calling syncWords, so a later rebuild of the view on the same fragment instance does not
     * sync again.
     */
    private boolean sync;
    private static final int LINKS = 0;
    private static final int QUERIES = 1;
    /**
     * Replaced on every setContent call through getWordlist and null before the first one, so
     * every listener that reads it depends on onCreateView having run setContent.
     */
    private WordList wordList;
    private TabLayout tabLayout;
    private Button warning;
    private SelectableRoundedImageView ivCover;
    private TextView tvName;
    private TextView tvInfo;
    private ImageView btGooglePlay;
    private Button btReply;
    private LibListRatingView ratingView;
    private SelectableRoundedImageView ivAvatar;
    private TextView tvAuthor;
    private RecyclerView rvLinks;
    private TextView btMediaEditor;
    private View vgTextEditor;
    private View vgPlayAndLearn;
    private ImageView ivPlayAndLearn;
    private TextView tvPointsCount;
    private ProgressLinearView playAndLearnProgress;
    private ImageView ivListEditor;
    private TextView tvWordsCount;
    private ProgressLinearView listEditorProgress;
    private View vgListEditor;
    private ToolbarView toolbar;
    private FrameLayout framePlay;
    private View llWordsAndGames;
    private TextView tvPlayAndLearn;
    private MediaLinksAdapter2 linksAdapter;
    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * creates the fragment; onResume uses it to space out the icon shakes.
     */
    private final Handler handler = new Handler();
    /**
     * Holds 0 or 1 as written by the tab listener; because it lives on the fragment instance,
     * onCreateView can reselect the same tab when the view is rebuilt. It starts at 0.
     */
    private int tabNumber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle getters return 0 and false for absent keys, so a missing id yields list 0 and a
        // missing flag skips the sync; the arguments bundle itself must be present.
        wordlistID = getArguments().getInt("wordlist_id");
        sync = getArguments().getBoolean("SYNC");
    }

    @Override protected Fragments getFragmentType() {
        return Fragments.WORDLIST;
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: setViews fills every view field that the later calls dereference, and
        // initLinkList must create linksAdapter before setContent reaches loadMediaData, which
        // adds links to it.
        View view = inflater.inflate(R.layout.fragment_wordlist_3, container, false);
        setViews(view);
        setToolbar();
        setListeners();
        initLinkList();
        setContent();
        // setContent has already shown the locally stored data at this point; syncWords locks the
        // UI and fills the screen again once the copy sync finishes.
        if (sync) {
            sync = false;
            syncWords();
        }

        // Restores the tab stored in tabNumber; the listener added in setListeners switches
        // between the words panel and the links panel when the selection changes.
        tabLayout.getTabAt(tabNumber).select();

        return view;
    }

    /**
     * Holds the UI with lock() while words sync on a worker thread. The completion is posted to
     * the main looper because setContent and unlock touch views; setContent runs only while this
     * screen is still shown (back still works during the lock), and unlock always.
     */
    private void syncWords() {
        lock();
        new Thread(new Runnable() {
            @Override public void run() {
                // The command passed here is the only route back to the UI, and its completion
                // step unlocks the screen even when the fragment is no longer added.
                VocabularySync.syncWordsCopy(wordlistID, new ICommand<Void>() {
                    @Override public void exec(Void v) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override public void run() {
                                if (isAdded()) setContent();
                                unlock();
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Sets the title and the info, back and refresh actions; the upload and cloud-delete buttons
     * are handled separately by whichButton, which runs on each setContent.
     */
    private void setToolbar() {
        toolbar.setTitle(R.string.list);

        toolbar.setInfoListener(new ToolbarView.ToolbarListener() {
            @Override public void onClick() {
                openInfo();
            }
        });

        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override public void onClick() {
                // The click can arrive after the fragment has been detached, when getActivity
                // returns null, so back is forwarded only while an activity is attached.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        toolbar.setRefreshListener(new ToolbarView.ToolbarListener() {
            @Override public void onClick() {
                // Progress is reset only after the user confirms: OK runs clearGameType, "no" just
                // dismisses, and the trailing nulls leave the remaining text and listener pair of
                // customSimpleDialog empty.
                customSimpleDialog(getString(R.string.clear_current_portion_desc), getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        clearGameType();
                    }
                }
                        , getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                        , null, null
                );
            }
        });
    }

    /**
     * Sets the list's game type to 0 and, only after that transaction emits, clears the current
     * portion, so the two database steps always run in this order.
     */
    private void clearGameType() {
        WordListTransaction.changeWordListGameType(wordList.getId(), 0)
                .subscribe(new SimpleObserver(new Function1<Boolean, kotlin.Unit>() {
                    @Override public kotlin.Unit invoke(Boolean aBoolean) {
                        clearCurrentPortion();
                        return Unit.INSTANCE;
                    }
                }));
    }

    private void clearCurrentPortion() {
        // The transaction emits a list of integer ids, which are handed on to
        // OnPlayAndLearnLogic.uploadWords; on failure a toast is shown only while the fragment is
        // still added, because toast needs a context.
        PortionTransaction.clearCurrentPortionWithIds(wordList.getId())
                .subscribe(new LambdaObserver(new Function1<List<Integer>, kotlin.Unit>() {
                    @Override public kotlin.Unit invoke(List<Integer> integers) {
                        OnPlayAndLearnLogic.uploadWords(integers);

                        return Unit.INSTANCE;
                    }
                }, new Function1<Throwable, kotlin.Unit>() {
                    @Override public kotlin.Unit invoke(Throwable throwable) {
                        if (isAdded()) {
                            toast(R.string.something_went_wrong);
                        }
                        return Unit.INSTANCE;
                    }
                }));
    }

    /**
     * Each resume starts a new chain of four shakes. Each shake lasts 230 + 350 + 230 = 810 ms, so
     * the list editor icon shakes from about 1000 to 1810 ms and the play icon from about 2810 to
     * 3620 ms. After the 4000 ms pause the list editor icon shakes from about 7620 to 8430 ms and
     * the play icon from about 9430 to 10240 ms.
     */
    @Override public void onResume() {
        super.onResume();
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                shake(ivListEditor, new ICommand<Boolean>() {
                    @Override public void exec(Boolean obj) {
                        handler.postDelayed(new Runnable() {
                            @Override public void run() {
                                shake(ivPlayAndLearn, new ICommand<Boolean>() {
                                    @Override public void exec(Boolean obj) {
                                        handler.postDelayed(new Runnable() {
                                            @Override public void run() {
                                                shake(ivListEditor, new ICommand<Boolean>() {
                                                    @Override public void exec(Boolean obj) {
                                                        handler.postDelayed(new Runnable() {
                                                            @Override public void run() {
                                                                shake(ivPlayAndLearn, null);
                                                            }
                                                        }, 1000);
                                                    }
                                                });
                                            }
                                        }, 4000);

                                    }
                                });
                            }
                        }, 1000);
                    }
                });
            }
        }, 1000);
    }

    /**
     * Runs three rotations back to back: 0 to 60, then 60 to -60, then -60 back to 0, over 230,
     * 350 and 230 ms. Each step starts from the end listener of the step before it, so the icon
     * finishes at rest. endListener may be null, and only the last step checks it.
     */
    private void shake(final View view, final ICommand<Boolean> endListener) {
        shake(view, 230, 0, 60, new ICommand<Boolean>() {
            @Override public void exec(Boolean obj) {
                shake(view, 350, 60, -60, new ICommand<Boolean>() {
                    @Override public void exec(Boolean obj) {
                        shake(view, 230, -60, 0, new ICommand<Boolean>() {
                            @Override public void exec(Boolean obj) {
                                if (endListener != null) {
                                    endListener.exec(true);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * endListener must not be null here, since onAnimationEnd calls it without a check; the
     * three-step overload always passes a non-null command.
     */
    private void shake(View view, long duration, float from, float to, final ICommand<Boolean> endListener) {
        RotateAnimation animation = Utils.getRotateAnimation(duration, from, to);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override public void onAnimationEnd(Animation animation) {
                endListener.exec(true);
            }
        });

        view.startAnimation(animation);
    }

    /**
     * getWordlist must come first because the other three steps read the wordList field it
     * refreshes. This method also runs again after a sync and after a cloud delete, to bring the
     * toolbar, links and counts up to date.
     */
    private void setContent() {
        getWordlist();
        loadMediaData();
        setInfo();
        checkOverlay();
    }

    /**
     * Scans all links and keeps the last one whose type is "iTunes", pairing it with the last
     * query of the same type. Only whether such a link was found decides visibility. For example,
     * links [YouTube, iTunes] show the store button, while [YouTube] alone makes it INVISIBLE,
     * which still keeps its layout space.
     */
    private void checkMainLink(List<Link> links, List<Query> queries) {
        LinkItem item = new LinkItem();
        for (int i = 0; i < links.size(); i++) {
            if (links.get(i).getType().equals("iTunes")) {
                item.setLink(links.get(i));
                for (int j = 0; j < queries.size(); j++) {
                    if (item.getLink().getType().equals(queries.get(j).getType())) {
                        item.setQuery(queries.get(j));
                    }
                }
            }
        }

        if (item.getLink() == null) {
            btGooglePlay.setVisibility(View.INVISIBLE);
        } else {
            btGooglePlay.setVisibility(View.VISIBLE);
        }
        ((View) btGooglePlay.getParent()).findViewById(R.id.tvGooglePlay).setVisibility(btGooglePlay.getVisibility());
    }

    private void checkOverlay() {
        // The play overlay is shown only when the list has a cover media type and the database
        // holds at least one YouTube link for it.
        if (wordList.getCover_media_type() != null && DBController.getInstance(122).getYTLinks(wordList.getId()).size() > 0) {
            framePlay.setVisibility(View.VISIBLE);
            framePlay.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    try {
                        // The "YouTube" link is read from the database at click time, not when the
                        // overlay was set up. Any exception while building or starting the intent
                        // is caught and shown as a toast instead of crashing.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DBController.getInstance(123).getLink(wordlistID, "YouTube").getUrl())));
                    } catch (Exception e) {
                        e.printStackTrace();
                        toast(R.string.something_went_wrong);
                    }
                }
            });
        }
    }

    private void getWordlist() {
        // The freshly loaded list is stored both here and on the Controller singleton, so other
        // screens that read Controller see the same object.
        wordList = DBController.getInstance(124).getWordList(wordlistID);
        Controller.getInstance().setWordList(wordList);

        whichButton();
        new PseudoWordList(wordList, "ts");
    }

    private void setWordlist(WordList list) {
        wordList = list;
        Controller.getInstance().setWordList(wordList);

        whichButton();
    }

    /**
     * Chooses the toolbar cloud action from two fields. With uploaded_to_cloud 0 and
     * loaded_from_library 0, the delete button is hidden and upload is wired. With a non-zero
     * uploaded_to_cloud (for example 57) and loaded_from_library 0, the upload button is hidden
     * and delete is wired. A list with a non-zero loaded_from_library gets neither listener set
     * here.
     */
    private void whichButton() {
        if (wordList.getUploaded_to_cloud() == 0 && wordList.getLoaded_from_library() == 0) {
            toolbar.hideCloudDelete();
            toolbar.setUploadListener(new ToolbarView.ToolbarListener() {
                @Override public void onClick() {
                    uploadList();
                }
            });
        } else if (wordList.getUploaded_to_cloud() != 0 && wordList.getLoaded_from_library() == 0) {
            toolbar.hideUploadButton();
            toolbar.setCloudDeleteListener(new ToolbarView.ToolbarListener() {
                @Override public void onClick() {
                    customSimpleDialog(
                            getString(R.string.confirm_delete_from_cloud),
                            getString(R.string.delete),
                            new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    // Sends the server id from getServerID. On status 1 it shows a
                                    // toast and takes a copy of the list through a new Realm
                                    // before resetting the local cloud state to 0. It then
                                    // re-saves the list with a fresh timestamp and calls
                                    // setContent, so whichButton now offers upload. Any other
                                    // status only shows an error toast.
                                    Api.Request.deleteCloudList(getServerID(wordlistID))
                                            .subscribe(new Api.DataSubscriber<SimpleStatusResponse>() {
                                                @Override public void onNext(SimpleStatusResponse value) {
                                                    if (value.status == 1) {
                                                        toast(R.string.done);
                                                        WordList wordList = NotMainRealm.getWordListCopyWithNewRealm(wordlistID);

                                                        DBController.getInstance(126).updateWordlistCloudState(wordlistID, 0);

                                                        String timestamp = Utils.getTimeStampString();
                                                        Api.Request.saveWordList(RetrofitMultipart.getListMP2Map(wordList.getId(), timestamp))
                                                                .subscribe(new Api.DataSubscriber<SyncResponse>() {
                                                                    @Override public void onNext(SyncResponse syncResponse) {
                                                                    }

                                                                    @Override public void onError(Throwable t) {
                                                                        super.onError(t);
                                                                        // An HTTP failure is posted as a sticky
                                                                        // ErrorDialogEvent with its message and status code,
                                                                        // and any other error with its message only. Because
                                                                        // the events are sticky, a subscriber that registers
                                                                        // later still receives the last one.
                                                                        if (t instanceof HttpException) {
                                                                            HttpException e = (HttpException) t;
                                                                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.message(), e.code()));
                                                                        } else {
                                                                            EventBus.getDefault().postSticky(new ErrorDialogEvent(t.getMessage()));
                                                                        }
                                                                    }
                                                                });
                                                        setContent();
                                                    } else {
                                                        toast(R.string.something_went_wrong);
                                                    }
                                                }

                                                @Override public void onError(Throwable t) {
                                                    super.onError(t);
                                                    if (t instanceof HttpException) {
                                                        HttpException e = (HttpException) t;
                                                        EventBus.getDefault().postSticky(new ErrorDialogEvent(e.message(), e.code()));
                                                    } else {
                                                        EventBus.getDefault().postSticky(new ErrorDialogEvent(t.getMessage()));
                                                    }
                                                }
                                            });
                                }
                            },
                            null,
                            null,
                            getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                }
            });
        }
    }

    private int getServerID(int wordListID) {
        // Reads the list again from the database instead of using the wordList field; the stored
        // uploaded_to_cloud value is what gets sent as the server id.
        return DBController.getInstance(127).getWordList(wordListID).getUploaded_to_cloud();
    }

    private void loadMediaData() {
        getLinksAndQueries(wordlistID);
    }

    private void setCounts() {
        // Counts are rebuilt from the words that getWordsRefresh returns for the loaded list.
        setProgress2(DBController.getInstance(128).getWordsRefresh(wordList.getId()));
    }

    private void setProgress2(List<Word> words) {
        // Only words with at least one translation count, at a cost of one translation query per
        // word. For example, take A (state 3010, score 20), B (state 3012, score 70) and C (state
        // 3012, score 100). That gives yellow 1 (A), blue 1 (B) and orange 2 (B and C). So the bar
        // receives setData(3, 1, 1) and the label shows the plural text for 3.
        List<WordWithTranslate> wordsWithTranslate = new ArrayList<>(words.size());
        for (int i = 0; i < words.size(); i++) {
            if (!DBController.getInstance(129).getTranslates(words.get(i).getId()).isEmpty()) {
                wordsWithTranslate.add(new WordWithTranslate(words.get(i)));
            }
        }

        int yellowCount = calcCategory(3010, wordsWithTranslate);
        int blueCount = calcCategory(3012, wordsWithTranslate);
        int orangeCount = calcCategory(1011, wordsWithTranslate);

        // The blue count tests the score rather than the state, so a word can be counted in blue
        // and in one of the other two at once. Only orange and yellow are added into the total
        // shown.
        int words1Count = orangeCount + yellowCount;

        listEditorProgress.setData(words1Count, yellowCount, blueCount);
        tvWordsCount.setText(getResources().getQuantityString(R.plurals.words_plurals, words1Count, words1Count));
    }

    /**
     * Counts the words matching a code. For 3012 it counts a totalScore from 50 up to but not
     * including 100, for 3010 it counts state equal to 3010, and for any other code, 1011
     * included, it counts state equal to 3012. The list is built only so that its size can be
     * returned.
     */
    protected int calcCategory(int c, List<WordWithTranslate> wordsWithTranslate) {
        List<WordWithTranslate> translatesList = new ArrayList<>();
        for (WordWithTranslate wordWithTranslate : wordsWithTranslate) {
            if (c == 3012) {
                if (wordWithTranslate.totalScore >= 50 && wordWithTranslate.totalScore < 100) {
                    translatesList.add(wordWithTranslate);
                }
            } else if (c == 3010) {
                if (wordWithTranslate.state == c) {
                    translatesList.add(wordWithTranslate);
                }
            } else {
                if (wordWithTranslate.state == 3012) {
                    translatesList.add(wordWithTranslate);
                }
            }
        }

        return translatesList.size();
    }

    /**
     * Fills the cover, title, word counts, play progress, study-mode label and author block from
     * the wordList loaded by getWordlist.
     */
    private void setInfo() {
        Utils.loadImage(getActivity(), wordList.getCover_image_url(), ivCover);
        setTitleAndInfo();
        setCounts();

        //Play&Score
        int wrCount = DBController.getInstance(130).getAllScoresCountFromWordList(wordList.getId());
        int rCount = DBController.getInstance(131).getAllScoresCountFromWordList2(wordList.getId());
        // The middle segment of the play progress bar is always 0 here; the points label below
        // uses the same rCount as the last segment.
        playAndLearnProgress.setData(wrCount, 0, rCount);
        WordListTransaction.getWordListState(wordList.getId())
                .subscribe(new LambdaObserver(new Function1<WordlistStudyState, kotlin.Unit>() {
                    @Override public kotlin.Unit invoke(WordlistStudyState wordlistStudyState) {
                        // Only STUDY and REPEAT change the label; any other state leaves whatever
                        // text tvPlayAndLearn already shows.
                        if (wordlistStudyState == WordlistStudyState.STUDY) {
                            tvPlayAndLearn.setText(R.string.play_and_learn);
                        } else if (wordlistStudyState == WordlistStudyState.REPEAT) {
                            tvPlayAndLearn.setText(R.string.game_mode_repeat);
                        }
                        return Unit.INSTANCE;
                    }
                }));

        tvPointsCount.setText(getResources().getQuantityString(R.plurals.points2, rCount, rCount));

        tvAuthor.setText(wordList.getList_author());
        // A null or empty author image URL shows the placeholder avatar directly; any other URL is
        // loaded with the same placeholder passed along to the loader.
        if (wordList.getList_author_image_url() == null) {
            ivAvatar.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.no_avatar_small));
        } else if (wordList.getList_author_image_url().equals("")) {
            ivAvatar.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.no_avatar_small));
        } else {
            Utils.loadImage(getContext(), wordList.getList_author_image_url(), ivAvatar, R.drawable.no_avatar_small);
        }
    }

    private void setTitleAndInfo() {
        // The title wins when it is non-null and non-empty, and otherwise the list name is shown,
        // even when the name is null itself.
        if (wordList.getTitle() != null && !wordList.getTitle().equals("")) {
            tvName.setText(wordList.getTitle());
        } else {
            tvName.setText(wordList.getName());
        }

        additInfo();
    }

    private void additInfo() {
        // The subtitle depends on the list type. A book shows the author, a song the group title,
        // a series the episode name and a film the release year, with null values shown as empty
        // text. A null or unmatched type leaves tvInfo unchanged.
        if (wordList.getType() != null) {
            if (wordList.getType().equals(Consts.WordListType.BOOK.getT())) {
                tvInfo.setText(wordList.getAuthor() == null ? "" : wordList.getAuthor());
            } else if (wordList.getType().equals(Consts.WordListType.SONG.getT())) {
                tvInfo.setText(wordList.getGroup_title() == null ? "" : wordList.getGroup_title());
            } else if (wordList.getType().equals(Consts.WordListType.SERIES.getT())) {
                tvInfo.setText(wordList.getEpisode_name() == null ? "" : wordList.getEpisode_name());
            } else if (wordList.getType().equals(Consts.WordListType.FILM.getT())) {
                tvInfo.setText(wordList.getYear_released() == null ? "" : wordList.getYear_released());
            }
        }
    }

    private void getLinksAndQueries(int id) {
        // Both lists are read once and shared by the store-button check and the links adapter, so
        // the two always agree.
        List<Link> links = DBController.getInstance(132).getLinks(id);
        List<Query> queries = DBController.getInstance(133).getQueries(id);

        checkMainLink(links, queries);
        setLinksAndQueries(links, queries);
    }

    private void setLinksAndQueries(List<Link> links, List<Query> queries) {
        linksAdapter.addLinks(links, queries);

        // Every link of type "YouTube" is collected and stored on the shared Controller, replacing
        // the earlier set each time setContent runs.
        List<Link> link = new ArrayList<>();
        for (Link l : links) {
            if (l.getType().equals("YouTube")) {
                link.add(l);
            }
        }
        Controller.getInstance().setYoutubeLinks(link);
    }

    private void setViews(View view) {
        // Each lookup assumes fragment_wordlist_3 contains that id with a view of the cast type;
        // an id missing from the layout leaves its field null for the later steps.
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        vgListEditor = view.findViewById(R.id.vgListEditor);
        ivListEditor = (ImageView) view.findViewById(R.id.ivListEditor);
        tvWordsCount = (TextView) view.findViewById(R.id.tvWordsCount);
        listEditorProgress = (ProgressLinearView) view.findViewById(R.id.listEditorProgress);
        vgPlayAndLearn = view.findViewById(R.id.vgPlayAndLearn);
        vgTextEditor = view.findViewById(R.id.vgTextEditor);
        ivPlayAndLearn = (ImageView) view.findViewById(R.id.ivPlayAndLearn);
        tvPointsCount = (TextView) view.findViewById(R.id.tvPointsCount);
        playAndLearnProgress = (ProgressLinearView) view.findViewById(R.id.playAndLearnProgress);
        btMediaEditor = (TextView) view.findViewById(R.id.btMediaEditor);
        rvLinks = (RecyclerView) view.findViewById(R.id.rvLinks);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        tvAuthor = (TextView) view.findViewById(R.id.tvAuthor);
        ivAvatar = (SelectableRoundedImageView) view.findViewById(R.id.ivAvatar);
        ratingView = (LibListRatingView) view.findViewById(R.id.ratingView);
        btReply = (Button) view.findViewById(R.id.btReply);
        btGooglePlay = (ImageView) view.findViewById(R.id.btGooglePlay);
        tvInfo = (TextView) view.findViewById(R.id.tvInfo);
        tvName = (TextView) view.findViewById(R.id.tvName);
        ivCover = (SelectableRoundedImageView) view.findViewById(R.id.ivCover);
        warning = (Button) view.findViewById(R.id.btWarning);
        framePlay = (FrameLayout) view.findViewById(R.id.framePlay);
        llWordsAndGames = view.findViewById(R.id.llWordsAndGames);
        tvPlayAndLearn = (TextView) view.findViewById(R.id.tvPlayAndLearn);
    }

    private void initLinkList() {
        linksAdapter = new MediaLinksAdapter2();
        rvLinks.setAdapter(linksAdapter);
        rvLinks.setLayoutManager(new LinearLayoutManager(getActivity()));

        linksAdapter.setItemClickListener(new ICommand<MediaLinkItem>() {
            @Override public void exec(MediaLinkItem obj) {
                // Item type 10101 opens the clips screen and 10104 opens the other-links screen
                // for this list. Items of the LINK type go through openLink2 inside a try, so a
                // failure such as no activity for the URL becomes a toast. Any other type is
                // ignored.
                if (obj.getItemType() == 10101) {
                    openYoutubeLinks();
                } else if (obj.getItemType() == 10104) {
                    switchFragment(Fragments.OTHER_LINKS, bundleListID(wordlistID));
                } else if (obj.getItemType() == Consts.LinkEnum.LINK.getT()) {
                    try {
                        openLink2(obj);

                    } catch (Exception e) {
                        e.printStackTrace();
                        toast(R.string.something_went_wrong);
                    }
                }
            }
        });
    }

    private void setListeners() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 shows the words-and-games panel and hides the links list and
                // media-editor button; any other position does the reverse. The position is saved
                // in tabNumber for the next view rebuild.
                if (tab.getPosition() == 0) {
                    tabNumber = 0;
                    rvLinks.setVisibility(View.GONE);
                    btMediaEditor.setVisibility(View.GONE);
                    llWordsAndGames.setVisibility(View.VISIBLE);
                } else {
                    tabNumber = 1;
                    llWordsAndGames.setVisibility(View.GONE);
                    rvLinks.setVisibility(View.VISIBLE);
                    btMediaEditor.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        vgListEditor.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openListEditor();
            }
        });
        vgPlayAndLearn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openGames();
            }
        });
        vgTextEditor.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openTextEditor();
            }
        });
        btMediaEditor.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openMediaEditor();
            }
        });
        btReply.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                reply();
            }
        });
        btGooglePlay.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openGooglePlay();
            }
        });
        ratingView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onRating();
            }
        });
        warning.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onWarning();
            }
        });
    }

    private void onWarning() {
        Bundle data = new Bundle();
        // Takes the id from the loaded list's get_id(), not from wordlistID, and passes it under
        // the same "wordlist_id" key that this fragment itself reads.
        data.putInt("wordlist_id", wordList.get_id());
        switchFragment(Fragments.FEEDBACK, data);
    }

    private void onRating() {
        // The rating chosen in the dialog goes straight to rateList, with no local validation of
        // the value.
        ListRateDialog.make(getContext(), new ICommand<Integer>() {
            @Override public void exec(Integer value) {
                rateList(value);
            }
        }).show();
    }

    private void rateList(int value) {
        Api.Request.rateList(wordlistID, value)
                .subscribe(new Api.DataSubscriber<SimpleStatusResponse>() {
                    @Override public void onNext(SimpleStatusResponse value) {
                        // Status 1 thanks the user and any other status shows the generic error
                        // toast; transport and HTTP errors follow the same sticky-event path used
                        // by the cloud delete.
                        if (value.status == 1) {
                            toast(R.string.thank_you);
                        } else {
                            toast(R.string.something_went_wrong);
                        }
                    }

                    @Override public void onError(Throwable t) {
                        super.onError(t);
                        if (t instanceof HttpException) {
                            HttpException e = (HttpException) t;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.message(), e.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(t.getMessage()));
                        }
                    }
                });
    }

    private void uploadList() {
        // A list with an iTunes link or any YouTube link goes straight to the content check.
        // Otherwise a dialog lets the user continue anyway or open the media editor to add links
        // first.
        if (checkMediaLinks2()) {
            toCheckContent();
        } else {
            customSimpleDialog(
                    getString(R.string.no_links_title),
                    getString(R.string.no_links_desc),
                    getString(R.string.pc_continue),
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            toCheckContent();
                        }
                    },
                    null,
                    null,
                    getString(R.string.add),
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            openMediaEditor();
                        }
                    }
            );
        }
    }

    private void toCheckContent() {
        switchFragment(Fragments.CHECK_CONTENT, bundleListID(wordlistID));
    }

    private boolean checkMediaLinks() {
        return wordList.getCover_media_type() == null && !wordList.getCover_media_type().equals("");
    }

    private boolean checkMediaLinks2() {
        Link link = DBController.getInstance(134).getLink(wordlistID, "iTunes");
        List<Link> ytLinks = DBController.getInstance(135).getYTLinks(wordlistID);

        // True when at least one of the two exists. For example, no iTunes link with two YouTube
        // links gives true, and neither gives false.
        return !(link == null && ytLinks.size() == 0);
    }

    private void openYoutubeLinks() {
        switchFragment(Fragments.VIDEOCLIPS);
    }

    private void openLink(String content) {
        Log.i(TAG, "openLink: " + content);
        try {
            // A null content or the "AUTO" placeholder is only logged. ActivityNotFoundException
            // is turned into a toast, and other exceptions reach the caller.
            if (content != null && !content.equals("AUTO")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(content)));
            } else {
                Log.i(TAG, "openLink: null ");
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            toast(getString(R.string.something_went_wrong));
        }
    }

    private void openLink2(MediaLinkItem item) {
        // The first matching rule wins. Amediateka and Netflix links try to launch their apps, and
        // iTunes and audiobook links are rewritten by Utils. A URL of "AUTO", "" or "NO" is
        // replaced by a search URL built from the pattern for the query's type. Anything else
        // opens the stored URL directly.
        if (item.getItemType() == Consts.LinkEnum.LINK.getT()) {
            LinkItem item1 = (LinkItem) item;
            Link link = item1.getLink();
            if (amediaCheck(link.getType())) {
                appPackageCheck(MediaTypes.AMEDIATEKA, link.getUrl());
            } else if (netflixCheck(link.getType())) {
                appPackageCheck(MediaTypes.NETFLIX, link.getUrl());
            } else if ((link.getType().equals("iTunes"))) {
                openLink(Utils.makeITunesLink(link.getUrl()));
            } else if (link.getType().equals("iTunesAudioBooks")) {
                openLink(Utils.makeITunesABLink(link.getUrl()));
            } else if (link.getUrl().equals("AUTO") || link.getUrl().equals("") ||
                    link.getUrl().equals("NO")) {
                // The pattern map is keyed by the query's type and fills in the query text. For
                // example, a link with URL "AUTO" whose query has type T opens the URL the pattern
                // for T builds from that query text.
                String url = Controller.getInstance().getLinkPatternsMap().get(item1.getQuery().getType()).getQuery(item1.getQuery().getQuery());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl())));
            }
        }
    }

    private void appPackageCheck(MediaTypes mediaTypes, String link) {
        Log.i(TAG, "appPackageCheck: " + link);
        try {
            // getApplicationInfo throws NameNotFoundException when the package is not installed.
            // When it is installed, the app's own launch intent is started and the given link is
            // not used.
            getContext().getPackageManager().getApplicationInfo(mediaTypes.getPackageName(), 0);
            this.startActivity(getContext().getPackageManager().getLaunchIntentForPackage(mediaTypes.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package for: " + mediaTypes.getWeb());
            // Without the app installed, the given link is opened unless it is null, "AUTO" or
            // empty, in which case the media type's web address is opened instead.
            Uri uri = link != null && !link.equals("AUTO") && !link.equals("") ? Uri.parse(link) : Uri.parse(mediaTypes.getWeb());
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    private boolean amediaCheck(String type) {
        return (type.equals("amediateka"));
    }

    private boolean netflixCheck(String type) {
        return type.equals("netflix");
    }

    private void openInfo() {
        Bundle data = new Bundle();
        // The FAQ screen is opened with "p1" under the "FAQ_TYPE" key.
        data.putString("FAQ_TYPE", "p1");
        switchFragment(Fragments.FAQ, data);
    }

    private void openGooglePlay() {
        try {
            // Builds the store request from the list's title and type; any exception from building
            // it or starting it becomes a toast.
            DownloadOnGooglePlay.Builder()
                    .name(wordList.getTitle())
                    .type(wordList.getType())
                    .build()
                    .go(getContext());
        } catch (Exception e) {
            e.printStackTrace();
            toast(R.string.something_went_wrong);
        }
    }

    private void reply() {
        // Wraps a text/plain ACTION_SEND carrying the share link from Utils.makeShareLinkToList in
        // a chooser with no title.
        Intent shareIntent = Intent.createChooser(makeIntent(wordList), null);
        startActivity(shareIntent);
    }

    private Intent makeIntent(WordList list) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, Utils.makeShareLinkToList(list));
        intent.setType("text/plain");
        return intent;
    }

    private void openGames() {
        // OnPlayAndLearnLogic chooses the target screen, direction and bundle for this list id and
        // hands them back through this callback to switchFragment.
        OnPlayAndLearnLogic onPlayAndLearnLogic = new OnPlayAndLearnLogic(wordlistID, new Function3<Fragments, SwitchFragmentEvent.Direction, Bundle, kotlin.Unit>() {
            @Override public kotlin.Unit invoke(Fragments fragments, SwitchFragmentEvent.Direction direction, Bundle bundle) {
                switchFragment(fragments, direction, bundle);
                return Unit.INSTANCE;
            }
        });
        onPlayAndLearnLogic.openGames();
    }

    private void openListEditor() {
        // The list editor, text editor and media editor screens all receive the same bundle built
        // by bundleListID from wordlistID.
        switchFragment(Fragments.WORDS, bundleListID(wordlistID));
    }

    private void openTextEditor() {
        switchFragment(Fragments.TEXT_EDITOR_MY, bundleListID(wordlistID));
    }

    private void openMediaEditor() {
        switchFragment(Fragments.MEDIA_EDITOR, bundleListID(wordlistID));
    }
}
