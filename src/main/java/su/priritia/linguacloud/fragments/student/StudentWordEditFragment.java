/*
 * Shows the words of one stored word list so a student can tick them and act on the ticked or
 * unticked set. onCreateView finds the views, wires the toolbar and footbar, and builds a
 * checkable sticky-header adapter, then loads each word and its translations from the local
 * database. Tapping a word queues it and its translation for speech, and a second gesture flips
 * its checked flag. The footbar opens dialogs for bulk selection by score, sorting, and actions
 * that mark words known or unknown or copy them into a new list. The checked state lives on the
 * WordWithTranslate objects inside the adapter's list, which every helper reaches through
 * getWwtList.
 */
package su.priritia.linguacloud.fragments.student;

import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.brandongogetap.stickyheaders.StickyLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.functions.Func1;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.WordsAdapterCheckable;
import su.priritia.linguacloud.command.AddListOrFolder;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.ListUploader;
import su.priritia.linguacloud.helper.PlayedMarks;
import su.priritia.linguacloud.helper.RetrofitMultipart;
import su.priritia.linguacloud.helper.TranslateWordComparator;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.VocabularySync;
import su.priritia.linguacloud.helper.WordSaver;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.model.UploadWord2;
import su.priritia.linguacloud.model.WordItem;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.model.WordsDesc;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.network.SyncApi;
import su.priritia.linguacloud.view.FootbarView;
import su.priritia.linguacloud.view.ToolbarView;

public class StudentWordEditFragment extends BaseFragment {

    private final static String TAG = "StudentWordEditFragment";

    private int listID;
    private Handler handler;

    private ToolbarView toolbar;
    private FootbarView footbar;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private WordsAdapterCheckable adapter;
    private TextToSpeech TTS;
    /**
     * Hands out an utterance id for each speak call in playWithListener, and builds the progress
     * listener that is given the handler and the adapter.
     */
    private final PlayedMarks playedMarks = new PlayedMarks();

    /**
     * Indices of the items in the actions() dialog; they must stay in the same order as that
     * dialog's string array, since actionsBy switches on the tapped index.
     */
    private static final int NEW_FROM_SELECTED = 0;
    private static final int UNCHECKED_AS_KNOWN = 1;
    private static final int CHECKED_AS_UNKNOWN = 2;
    private static final int CHECKED_AS_KNOWN = 3;



    /**
     * Indices of the items in the smartChoice() dialog, in the order of its string array: select
     * all, the five knowledge bands, then uncheck all.
     */
    private static final int CHECK_ALL = 0;
    private static final int UNKNOWN = 1;
    private static final int LOW_KNOWN = 2;
    private static final int MID_KNOWN = 3;
    private static final int GOOD_KNOWN = 4;
    private static final int FULL_KNOWN = 5;
    private static final int UNCHECK_ALL = 6;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments carrying "wordlist_id"; if the key is absent, Bundle.getInt returns
        // 0. getArguments() returning null would throw here.
        listID = getArguments().getInt("wordlist_id");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.WORDS_EDIT_ST;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_word_edit_st, container, false);

        // A single TTS engine shared through Controller; play and playWithListener change its
        // language and listener for every caller.
        TTS = Controller.getInstance().getTTS();
        // Created on the thread running onCreateView, so work the utterance listener posts to it
        // runs on that thread's looper.
        handler = new Handler();

        // Order matters: setViews assigns the fields the next three calls use, and initList
        // triggers getData, which hides progressBar.
        setViews(view);
        setToolbar();
        setFootbarListeners();
        initList();

        return view;
    }

    private void initList() {
        adapter = new WordsAdapterCheckable();
        recyclerView.setAdapter(adapter);
        // The sticky layout manager takes the adapter, so the adapter must exist and be set before
        // this line.
        recyclerView.setLayoutManager(new StickyLayoutManager(getContext(), adapter));
        adapter.setItemClickListener(new ICommand<WordItem>() {
            @Override
            public void exec(WordItem value) {
                // type 2 is a word with its translation
                if (value.getType() == 2) {
                    playWithListener(((WordWithTranslate)value));
                }
            }
        });
        adapter.setItemSecondListener(new ICommand<WordItem>() {
            @Override
            public void exec(WordItem value) {
                // Only word rows can be toggled; header rows of other types ignore the gesture.
                // The whole list is redrawn because no position is known here.
                if (value.getType() == 2) {
                    ((WordWithTranslate)value).checked = !((WordWithTranslate)value).checked;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        getData();
    }

    /**
     * Speaks the word in English and then the translation in Russian. QUEUE_FLUSH drops anything
     * already queued before the word. No utterance id is passed, so playedMarks is not involved.
     */
    public void play(final WordWithTranslate wwt){
        TTS.setLanguage(new Locale("en"));
        TTS.speak(wwt.word, TextToSpeech.QUEUE_FLUSH, null);
        TTS.setLanguage(new Locale("ru"));
        TTS.speak(wwt.translate, TextToSpeech.QUEUE_ADD, null);
    }

    /**
     * Unlike play, both utterances use QUEUE_ADD, so repeated taps queue up instead of cutting off
     * the current speech.
     */
    private void playWithListener(final WordWithTranslate wwt) {
        // Each speak call gets its own utterance id from playedMarks.
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, playedMarks.add(wwt));
        TTS.setLanguage(new Locale("en"));
        // Replaces any listener set earlier on the shared engine, on every tap.
        TTS.setOnUtteranceProgressListener(playedMarks.listener(handler, adapter));

        TTS.speak(wwt.word, TextToSpeech.QUEUE_ADD, params);


        TTS.setLanguage(new Locale("ru"));
        // put overwrites the first id in the same map, so the translation gets the second id that
        // playedMarks.add returned.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, playedMarks.add(wwt));
        TTS.speak(wwt.translate, TextToSpeech.QUEUE_ADD, params);
    }

    /**
     * Builds the list from the database and hands it to the adapter. No scheduler is set on the
     * Observable, so the map and onNext run on the calling thread during subscribe.
     */
    private void getData() {
        Observable.from(DBController.getInstance().getWords(listID)).toList().map(new Func1<List<Word>, List<WordWithTranslate>>() {
            @Override
            public List<WordWithTranslate> call(List<Word> list) {
                // One wrapper per stored word, with its full set of translations read by word id.
                List<WordWithTranslate> result = new ArrayList<>(list.size() * 2);

                for (int i = 0; i < list.size(); i++) {
                    WordWithTranslate wwt = new WordWithTranslate(list.get(i));

                    wwt.closeState = WordWithTranslate.State.CENTER;

                    wwt.setFullTranslate(DBController.getInstance().getTranslates(list.get(i).getId()));

                    result.add(wwt);
                }

                // Initial order is by IDComparator; the sort dialog can reorder it later.
                Collections.sort(result, new WordWithTranslate.IDComparator());

                return result;
            }
        }).subscribe(new Api.DataSubscriber<List<WordWithTranslate>>() {
            @Override
            public void onNext(List<WordWithTranslate> data) {
                progressBar.setVisibility(View.GONE);
                // The WordsDesc note is passed along with the words; getWwtList later skips every
                // non-word row.
                adapter.setStudentDataEditor(data, new WordsDesc(getString(R.string.words_note)));
            }

            @Override
            public void onError(Throwable e) {
                // The error is posted as a sticky EventBus event, so a dialog subscriber that
                // registers later still receives it. HTTP errors carry their status code as well
                // as the message.
                super.onError(e);

                if(e instanceof HttpException) {
                    HttpException exp = (HttpException)e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(exp.message(), exp.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    private void setFootbarListeners() {
        footbar.setActionsListeners(new FootbarView.ActionsListener() {
            @Override
            public void onApply() {
                smartChoice();
            }

            @Override
            public void onSort() {
                sort();
            }

            @Override
            public void onDelete() {

            }
        });

        footbar.setOnTextActionListener(new FootbarView.TextActionListener() {
            @Override
            public void onAction() {
                actions();
            }
        });
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_wordlist_le_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });

        // Apply does the same as back. Actions in this screen take effect when chosen, so there is
        // nothing left to commit on leaving.
        toolbar.setApplyListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        footbar = (FootbarView) view.findViewById(R.id.footbar);
        recyclerView = (RecyclerView) view.findViewById(R.id.words_recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        footbar.nonDeleteMode();
    }


    private void actions() {
        showDialog(getString(R.string.choose_action), new String[]{
                getString(R.string.checked_as_new_list),
                getString(R.string.unchecked_as_known),
                getString(R.string.checked_as_unknown),
                getString(R.string.checked_as_known),
        }, new ICommand<Integer>() {
            @Override
            public void exec(Integer val) {
                actionsBy(val);
            }
        });
    }

    /**
     * Dispatches the index tapped in actions(); any other value runs no action but still refreshes
     * the list.
     */
    private void actionsBy(int by) {
        switch (by) {
            case NEW_FROM_SELECTED:
                createNewListFromChecked();
                break;
            case UNCHECKED_AS_KNOWN:
                uncheckedAsKnown();
                break;
            case CHECKED_AS_UNKNOWN:
                checkedAsUnknownCopy();
                break;
            case CHECKED_AS_KNOWN:
                checkedAsKnown();
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * With nothing checked, it only shows a toast. Otherwise the checked word ids are handed to
     * VocabularySync and written to the dictionary by NotMainRealm on a new thread. getData runs
     * in both branches and rebuilds the list from the database.
     */
    private void checkedAsUnknownCopy() {
        if (getAllChecked().size() == 0) {
            toast(R.string.choose_something);
        } else {
            final List<Integer> ids = getAllCheckedIDS();

            VocabularySync.setIDontKnowWithNoSyncIDS(ids);

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    NotMainRealm.myDictionarySetIDontKnowIDsCopy(ids);
                }
            });
            t.start();
        }

        getData();
    }

    /**
     * Same flow as checkedAsUnknownCopy, but it takes the words that are not checked and marks
     * them as known. For example, with 10 words and 3 checked, 7 ids are sent.
     */
    private void uncheckedAsKnown() {
        if (getAllUnchecked().size() == 0) {
            toast(R.string.choose_something);
        } else {
            final List<Integer> ids = getAllUncheckedIDS();

            VocabularySync.setWordsIKnowIdsWithNoSync(ids);

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    NotMainRealm.myDictionarySetIKnowIdsCopy(ids);
                }
            });
            t.start();

            adapter.notifyDataSetChanged();
        }
        getData();
    }

    /**
     * Marks the checked words as known, using the same VocabularySync and NotMainRealm calls as
     * uncheckedAsKnown.
     */
    private void checkedAsKnown() {
        if (getAllChecked().size() == 0) {
            toast(R.string.choose_something);
        } else {
            final List<Integer> ids = getAllCheckedIDS();

            VocabularySync.setWordsIKnowIdsWithNoSync(ids);

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    NotMainRealm.myDictionarySetIKnowIdsCopy(ids);
                }
            });
            t.start();

            adapter.notifyDataSetChanged();
        }
        getData();
    }

    /**
     * After the empty check, AddListOrFolder calls back with a string. That string becomes the
     * second argument of createList, and the new list and its copied words are uploaded with one
     * shared timestamp.
     */
    private void createNewListFromChecked() {
        if (getAllCheckedIDS().size() == 0) {
            toast(R.string.choose_something);
        } else {
            AddListOrFolder.createListWithCopyWords(getContext(), new ICommand<String>() {
                @Override
                public void exec(String value) {
                    // This local listID shadows the field, which keeps the id of the list being
                    // edited; only the new id is uploaded and opened.
                    int listID = DBController.getInstance().createList(0, value);

                    String timestamp = Utils.getTimeStampString();
                    // Server responses are ignored; the list is already created locally.
                    SyncApi.Request.saveWordList(RetrofitMultipart.getListMP2Map(listID, timestamp))
                            .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                                @Override
                                public void onNext(SyncResponse data) {

                                }
                            });

                    // The checked ids are read again here, when the callback runs, not when the
                    // menu item was chosen.
                    DBController.getInstance().makeCopyOfWordsToNewList(listID, getAllCheckedIDS());

                    List<Word> words = DBController.getInstance().getWords(listID);

                    // Splits the copied words into batches, and each batch goes out as its own
                    // saveWords request with the same timestamp.
                    List<List<UploadWord2>> words50 = WordSaver.saveWords50ByWords(words);
                    for (int i = 0; i < words50.size(); i++) {
                        SyncApi.Request.saveWords(ListUploader.toUpload(words50.get(i)), timestamp)
                                .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                                    @Override
                                    public void onNext(SyncResponse data) {

                                    }
                                });
                    }

                    // Opens the newly created list rather than returning to this screen.
                    switchFragment(Fragments.WORDLIST, bundleListID(listID));
                }
            });
        }
    }

    /**
     * Returns the checked word rows in adapter order; the result is empty when the adapter holds
     * no word rows.
     */
    private List<WordWithTranslate> getAllChecked() {
        List<WordWithTranslate> wwt = getWwtList();
        List<WordWithTranslate> checked = new ArrayList<>();

        for (int i = 0; i < wwt.size(); i++) {
            if (wwt.get(i).checked) {
                checked.add(wwt.get(i));
            }
        }

        return checked;
    }

    private List<WordWithTranslate> getAllUnchecked() {
        List<WordWithTranslate> wwt = getWwtList();
        List<WordWithTranslate> unchecked = new ArrayList<>();

        for (int i = 0; i < wwt.size(); i++) {
            if (!wwt.get(i).checked) {
                unchecked.add(wwt.get(i));
            }
        }

        return unchecked;
    }

    /**
     * Maps checked rows to word_id, in the same order as getAllChecked.
     */
    private List<Integer> getAllCheckedIDS() {
        List<WordWithTranslate> wwt = getAllChecked();
        List<Integer> ids = new ArrayList<>(wwt.size() * 2);

        for (int i = 0; i < wwt.size(); i++) {
            ids.add(wwt.get(i).word_id);
        }

        return ids;
    }

    private List<Integer> getAllUncheckedIDS() {
        List<WordWithTranslate> wwt = getAllUnchecked();
        List<Integer> ids = new ArrayList<>(wwt.size() * 2);

        for (int i = 0; i < wwt.size(); i++) {
            ids.add(wwt.get(i).word_id);
        }

        return ids;
    }

    private void smartChoice() {
        showDialog(getString(R.string.choose_action),
                new String[]{
                        getString(R.string.filter_select_all),
                        getString(R.string.unknown),
                        getString(R.string.low_known),
                        getString(R.string.mid_known),
                        getString(R.string.good_known),
                        getString(R.string.full_known),
                        getString(R.string.uncheck_all)
                },
                new ICommand<Integer>() {
                    @Override
                    public void exec(Integer value) {
                        choiceBy(value);
                    }
                });
    }

    /**
     * Each band only sets checked to true and never clears it, so choosing two bands in a row
     * combines them; only UNCHECK_ALL clears flags.
     */
    private void choiceBy(Integer value) {
        switch (value) {
            case CHECK_ALL:
                selectAll(true);
                break;
            case UNKNOWN:
                checkUnknown();
                break;
            case LOW_KNOWN:
                checkLowKnown();
                break;
            case UNCHECK_ALL:
                selectAll(false);
                break;
            case GOOD_KNOWN:
                checkGoodKnow();
                break;
            case MID_KNOWN:
                checkMidKnow();
                break;
            case FULL_KNOWN:
                checkFullKnow();
                break;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * The only band that requires known == 1. A word with known == 1 and a score of 100 or less
     * matches no band.
     */
    private void checkFullKnow() {
        List<WordWithTranslate> wwt = getWwtList();

        for (int i = 0; i < wwt.size(); i++) {
            WordWithTranslate val = wwt.get(i);
            if (val.score > 100 && val.known == 1) {
                val.checked = true;
            }
        }
    }

    private void checkGoodKnow() {
        List<WordWithTranslate> wwt = getWwtList();

        for (int i = 0; i < wwt.size(); i++) {
            WordWithTranslate val = wwt.get(i);
            // Bands split at 35, 70 and 100, each including its upper bound. For example, a word
            // with known 0 and score 70 lands in the mid band, not here.
            if (val.score > 70 && val.score <= 100 && val.known == 0) {
                val.checked = true;
            }
        }
    }

    private void checkMidKnow() {
        List<WordWithTranslate> wwt = getWwtList();

        for (int i = 0; i < wwt.size(); i++) {
            WordWithTranslate val = wwt.get(i);
            if (val.score > 35 && val.score <= 70 && val.known == 0) {
                val.checked = true;
            }
        }
    }

    private void checkLowKnown() {
        List<WordWithTranslate> wwt = getWwtList();

        for (int i = 0; i < wwt.size(); i++) {
            WordWithTranslate val = wwt.get(i);
            if (val.score > 0 && val.score <= 35 && val.known == 0) {
                val.checked = true;
            }
        }
    }

    private void checkUnknown() {
        List<WordWithTranslate> wwt = getWwtList();

        for (int i = 0; i < wwt.size(); i++) {
            WordWithTranslate val = wwt.get(i);
            // Only an exact score of 0 counts as unknown; a negative score matches no band.
            if (val.score == 0 && val.known == 0) {
                val.checked = true;
            }
        }
    }

    private void selectAll(boolean check) {
        List<WordWithTranslate> wwt = getWwtList();

        for (int i = 0; i < wwt.size(); i++) {
            wwt.get(i).checked = check;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The unchecked cast assumes every adapter item is a WordItem. Only type 2 rows are kept, but
     * they are the same objects the adapter holds, so setting checked on them changes what is
     * drawn.
     */
    private List<WordWithTranslate> getWwtList() {
        List<WordItem> l = (List<WordItem>)adapter.getList();
        List<WordWithTranslate> result = new ArrayList<>();

        for (int i = 0; i < l.size(); i++) {
            if (l.get(i).getType() == 2) {
                result.add((WordWithTranslate)l.get(i));
            }
        }

        return result;
    }

    private void sort() {
        showDialog(getString(R.string.sort_by),
                new String[]{
                        getString(R.string.sort_by_abc),
                        getString(R.string.sort_by_added_time),
                        getString(R.string.sort_by_known)
                },
                new ICommand<Integer>() {
                    @Override
                    public void exec(Integer what) {
                        sortBy(what);
                    }
                });
    }

    /**
     * Sorts the adapter's own list in place, header rows included, using comparators that take
     * WordItem. Cases 0 to 2 follow the dialog order: alphabet, time added, then knowledge; any
     * other value keeps the current order.
     */
    private void sortBy(int sortType) {
        switch (sortType) {
            case 0:
                Collections.sort(adapter.getList(), new TranslateWordComparator.AbcWI());
                break;
            case 1:
                Collections.sort(adapter.getList(), new TranslateWordComparator.DateWI());
                break;
            case 2:
                Collections.sort(adapter.getList(), new TranslateWordComparator.KnownWI());
                break;
        }

        adapter.notifyDataSetChanged();
    }
}
