/*
 * Shows the user's vocabulary as a list built from stored dictionary rows, and lets the user mark
 * entries as known or unknown, hear them spoken, sort them and select them in bulk. onCreateView
 * wires the views, toolbar, footbar and adapter, then getData loads the rows that have a score or
 * a known flag and hands them to the adapter. Dialog choices from the footbar come back as integer
 * positions, which actionsBy, choiceBy and sortBy map onto operations. Every change to a word's
 * known state updates the local database through VocabularySync and then sends the dictionary row
 * to the server with a fresh timestamp. After that it reloads the list with getData. Selection is
 * the checked flag on the WordWithTranslate objects held by the adapter, which each bulk action
 * reads back through getAllChecked.
 */
package su.priritia.linguacloud.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.MyDictionaryAdapter;
import su.priritia.linguacloud.adapter.SwipeWordAdapter;
import su.priritia.linguacloud.command.AddListOrFolder;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.MyDictionary;
import su.priritia.linguacloud.database.model.Translate;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.helper.ListUploader;
import su.priritia.linguacloud.helper.RetrofitMultipart;
import su.priritia.linguacloud.helper.TranslateWordComparator;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.VocabularySync;
import su.priritia.linguacloud.helper.WordSaver;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.icommand.ICommand2;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.model.UploadWord2;
import su.priritia.linguacloud.model.WordItem;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.network.SyncApi;
import su.priritia.linguacloud.view.FootbarView;
import su.priritia.linguacloud.view.ToolbarView;

/**
 * Fragment for the vocabulary screen; its fields are assigned in onCreateView and used by every
 * listener registered there.
 */
public class MyVocabularyFragment extends BaseFragment {


    /**
     * These values match the positions of the entries in the smartChoice dialog: "select all" is
     * entry 0 and "uncheck all" is the last of seven entries, so it is 6, while the knowledge
     * levels take 1 to 5 in between.
     */
    private static final int CHECK_ALL = 0;
    private static final int UNCHECK_ALL = 6;
    private static final int UNKNOWN = 1;
    private static final int LOW_KNOWN = 2;
    private static final int MID_KNOWN = 3;
    private static final int GOOD_KNOWN = 4;
    private static final int FULL_KNOWN = 5;

    /**
     * These values match the order of the entries in the actions dialog: delete 0, new list 1,
     * unknown 2, known 3. They overlap the selection constants above, which is harmless because
     * each set is read by its own switch.
     */
    private static final int CHECKED_AS_UNKNOWN = 2;
    private static final int CHECKED_AS_KNOWN = 3;
    private static final int NEW_FROM_SELECTED = 1;
    private static final int DELETE = 0;
    private static final String TAG = "MyVocabularyFragment";
    private RecyclerView recyclerView;

    private FootbarView footbar;
    private ToolbarView toolbarView;
    private MyDictionaryAdapter adapter;
    /**
     * Text-to-speech engine shared through Controller; this fragment replaces its progress
     * listener on every playback.
     */
    private TextToSpeech TTS;
    /**
     * Created in onCreateView, so it posts to the thread that builds the view; TTS progress
     * callbacks use it to reach that thread before touching the adapter.
     */
    private Handler handler;
    

    @Nullable
    @Override
    public View onCreateView
            (LayoutInflater inflater,
             @Nullable ViewGroup container,
             @Nullable Bundle savedInstanceState) {
        // The order of the calls below matters: setViews must assign the view fields before the
        // toolbar, footbar and list setup use them, and the adapter must exist before getData
        // fills it.
        View view = inflater.inflate(R.layout.fragment_vocabulary, container, false);
        TTS = Controller.getInstance().getTTS();
        handler = new Handler();

        setViews(view);
        setToolbar();
        setFootbar();
        initList();
        getData();

        return view;
    }

    /**
     * Creates the adapter and installs three callbacks: a swipe that sets known or unknown, a tap
     * that plays audio, and a second action that toggles selection in edit mode.
     */
    private void initList() {
        adapter = new MyDictionaryAdapter ();


        adapter.setKnowListener(new ICommand2<WordWithTranslate, SwipeWordAdapter.KnowState>() {
            @Override
            public void exec(WordWithTranslate words, SwipeWordAdapter.KnowState state) {
                // A single list entry may match several stored Word rows with the same text and
                // translation, so every match is updated.
                if (state == SwipeWordAdapter.KnowState.I_KNOW) {
                    List<Word> wordList = DBController.getInstance().getWordByWordAndTranslate(words.word, words.translate);
                    for (int i = 0; i < wordList.size(); i++) {
                        VocabularySync.setWordIKnow2(wordList.get(i).getId(), getContext(), false);
                    }
                    // The dictionary row is sent with the current timestamp; OfflineSubscriber
                    // handles delivery and the empty onNext ignores the server reply.
                    String time = Utils.getTimeStampString();
                    SyncApi.Request.saveDict(DBController.getInstance().getMyDictionary(words.myDictId), time)
                            .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                                @Override
                                public void onNext(SyncResponse syncResponse) {
                                }
                            });
                    // Reloads from the database so the entry's score and known flag reflect the
                    // change just made.
                    getData();
                } else {

                    // The "don't know" branch mirrors the one above but calls setIDontKnow2, which
                    // takes the Word object rather than its id.
                    List<Word> wordList = DBController.getInstance().getWordByWordAndTranslate(words.word, words.translate);
                    for (int i = 0; i < wordList.size(); i++) {
                        VocabularySync.setIDontKnow2(wordList.get(i), getContext());
                    }
                    String time = Utils.getTimeStampString();
                    SyncApi.Request.saveDict(DBController.getInstance().getMyDictionary(words.myDictId), time)
                            .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                                @Override
                                public void onNext(SyncResponse syncResponse) {

                                }
                            });
                    getData();
                }
                // getData replaces the list asynchronously, so this refresh redraws the current
                // items at once, before the reload arrives.
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setItemClickListener(new ICommand<WordItem>() {
            @Override
            public void exec(WordItem wordItem) {
                // Only items of type 2 are WordWithTranslate entries; the cast below relies on
                // this check.
                if (wordItem.getType() == 2) {
                    playWithListener((WordWithTranslate) wordItem);
                }

            }
        });

        adapter.setItemSecondListener(new ICommand<WordItem>() {
            @Override
            public void exec(WordItem wordItem) {
                if (wordItem.getType() == 2) {
                    // Selection toggles only while edit mode is on; outside it the second action
                    // does nothing.
                    if (adapter.isEditMode()) {
                        (((WordWithTranslate) wordItem).checked) = !(((WordWithTranslate) wordItem).checked);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

    }


    /**
     * Speaks the word and then its translation, and keeps wwt.played true while speech runs so the
     * adapter can mark the row being played.
     */
    private void playWithListener(final WordWithTranslate wwt) {
        HashMap<String, String> hl = new HashMap<String, String>();
        // Both utterances share this params map, so both report the word as their utterance id;
        // the listener ignores the id and updates the same wwt either way.
        hl.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, wwt.word);
        TTS.setLanguage(new Locale("en"));
        // Replacing the listener on each call means only the most recently played entry gets its
        // played flag updated by later callbacks.
        TTS.setOnUtteranceProgressListener
                (new UtteranceProgressListener() {
                    @Override
                    public void onStart(String s) {
                        wwt.played = true;
                        // Progress callbacks arrive off the view's thread, so the adapter refresh
                        // is posted through handler instead of being called here.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onDone(String s) {
                        wwt.played = false;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onError(String s) {
                        wwt.played = false;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
        // QUEUE_FLUSH drops any speech still pending from an earlier tap; the translation is then
        // queued behind the word with QUEUE_ADD, after the language is switched.
        TTS.speak(wwt.word, TextToSpeech.QUEUE_FLUSH, hl);
        TTS.setLanguage(new Locale("ru"));
        TTS.speak(wwt.translate, TextToSpeech.QUEUE_ADD, hl);
    }

    /**
     * Loads dictionary rows, keeps those with a nonzero score or a nonzero known flag, wraps each
     * in a WordWithTranslate and gives the result to the adapter. For example, a row with score 0
     * and known 0 is left out, while a row with score 0 and known 1 is kept.
     */
    private void getData() {
        Observable
                .just(DBController.getInstance().getMyDictionary())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<List<MyDictionary>, Observable<MyDictionary>>() {
                             @Override
                             public Observable<MyDictionary> call(List<MyDictionary> myDictionaries) {
                                 return Observable.from(myDictionaries);
                             }
                         }
                )
                .filter(new Func1<MyDictionary, Boolean>() {
                    @Override
                    public Boolean call(MyDictionary myDictionary) {
                        return myDictionary.getScore() != 0 || myDictionary.getKnown() != 0;
                    }
                })
                .toList()
                .map(new Func1<List<MyDictionary>, List<WordWithTranslate>>() {
                    @Override
                    public List<WordWithTranslate> call(List<MyDictionary> myDictionaries) {
                        List<WordWithTranslate> words =
                                new ArrayList<>(myDictionaries.size() * 2);
                        for (int i = 0; i < myDictionaries.size(); i++) {
                            WordWithTranslate wwt = new WordWithTranslate(myDictionaries.get(i));
                            wwt.setTranslate(myDictionaries.get(i).getTranslate());
                            // New entries start in the CENTER close state, so none appears swiped
                            // after a reload.
                            wwt.closeState = WordWithTranslate.State.CENTER;
                            words.add(wwt);
                        }
                        return words;
                    }
                })
                .subscribe(new Api.DataSubscriber<List<WordWithTranslate>>() {
                    @Override
                    public void onNext(List<WordWithTranslate> wordWithTranslates) {
                        // Replaces the adapter's contents, which drops every checked flag and any
                        // sort order chosen before the reload.
                        adapter.setWordsWithTranslates(wordWithTranslates);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are reported through a sticky ErrorDialogEvent, so a dialog
                        // subscriber registered later still gets it; HTTP errors also carry their
                        // status code.
                        super.onError(e);
                        if (e instanceof HttpException) {
                            HttpException exception = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
    }

    private void setToolbar() {
        toolbarView.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
        toolbarView.setTitle(R.string.frg_vocabulary_title);
        setEditListener();
    }

    /**
     * Installs the edit toggle. Pressing edit turns on edit mode and shows the footbar, then puts
     * the apply button in place; pressing apply reverses this and calls this method again to
     * restore the edit button.
     */
    private void setEditListener() {
        toolbarView.setEditListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                toolbarView.hideEditButton();
                adapter.setEditMode(true);
                // The adapter is set again so the RecyclerView binds all rows anew in the changed
                // mode.
                recyclerView.setAdapter(adapter);
                footbar.setVisibility(View.VISIBLE);
                toolbarView.setApplyListener(new ToolbarView.ToolbarListener() {
                    @Override
                    public void onClick() {
                        toolbarView.hideApplyButton();
                        adapter.setEditMode(false);
                        recyclerView.setAdapter(adapter);
                        footbar.setVisibility(View.GONE);
                        setEditListener();
                    }
                });


            }
        });
    }


    /**
     * Connects the footbar's buttons: apply opens the selection dialog, sort opens the sort
     * dialog, and the text action opens the actions dialog.
     */
    private void setFootbar() {
        footbar.nonDeleteMode();
        footbar.setActionsListeners(new FootbarView.ActionsListener() {
            @Override
            public void onDelete() {
                delete();
            }

            @Override
            public void onApply() {
                smartChoice();
            }

            @Override
            public void onSort() {
                sort();
            }
        });
        footbar.setOnTextActionListener(new FootbarView.TextActionListener() {
            @Override
            public void onAction() {
                actions();
            }
        });

    }

    /**
     * Offers the bulk actions in the order that actionsBy's constants expect; the chosen position
     * is passed to actionsBy.
     */
    private void actions() {
        showDialog(
                getString(R.string.choose_action),
                new String[]{
                        getString(R.string.delete),
                        getString(R.string.checked_as_new_list),
                        getString(R.string.checked_as_unknown),
                        getString(R.string.checked_as_known),
                },
                new ICommand<Integer>() {
                    @Override
                    public void exec(Integer integer) {
                        actionsBy(integer);
                    }
                }
        );

    }

    /**
     * Positions outside 0 to 3 match no case and only refresh the adapter.
     */
    private void actionsBy(int integer) {
        switch (integer) {
            case DELETE:
                delete();
                break;
            case NEW_FROM_SELECTED:
                createNewListFromChecked();
                break;
            case CHECKED_AS_UNKNOWN:
                checkedAsUnknown();
                break;
            case CHECKED_AS_KNOWN:
                checkedAsKnown();
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks every checked entry as unknown in the database and sends each entry's dictionary row.
     * With nothing checked it shows a hint instead, but still reloads.
     */
    private void checkedAsUnknown() {
        List<WordWithTranslate> wordWithTranslates = getAllChecked();
        if (wordWithTranslates.size() == 0) {
            toast(R.string.choose_something);
        } else {

            for (int i = 0; i < wordWithTranslates.size(); i++) {
                // Looks up all stored Word rows matching this entry; each one is printed and then
                // marked as not known.
                List<Word> wordList = DBController.getInstance().getWordByWordAndTranslate(wordWithTranslates.get(i));
                for (int j = 0; j < wordList.size(); j++) {
                    wordList.get(j).print();
                    VocabularySync.setIDontKnow(wordList.get(j), getContext());
                }
                // One save request is sent per checked entry, not one for the whole batch.
                String time = Utils.getTimeStampString();
                SyncApi.Request.saveDict(DBController.getInstance().getMyDictionary(wordWithTranslates.get(i).myDictId), time)
                        .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                            @Override
                            public void onNext(SyncResponse syncResponse) {

                            }
                        });
            }
        }
        getData();
    }

    /**
     * Counterpart of checkedAsUnknown that marks every matching Word as known through
     * setWordIKnow, and likewise reloads even when nothing is checked.
     */
    private void checkedAsKnown() {
        List<WordWithTranslate> wordWithTranslates = getAllChecked();
        if (wordWithTranslates.size() == 0) {
            toast(R.string.choose_something);
        } else {

            for (int i = 0; i < wordWithTranslates.size(); i++) {
                List<Word> wordList = DBController.getInstance().getWordByWordAndTranslate(wordWithTranslates.get(i));
                for (int j = 0; j < wordList.size(); j++) {
                    wordList.get(j).print();
                    VocabularySync.setWordIKnow(wordList.get(j).getId(), getContext(), false);
                }
                String time = Utils.getTimeStampString();
                SyncApi.Request.saveDict(DBController.getInstance().getMyDictionary(wordWithTranslates.get(i).myDictId), time)
                        .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                            @Override
                            public void onNext(SyncResponse syncResponse) {

                            }
                        });
            }
        }
        getData();
    }

    /**
     * Asks for a list name, creates the list and copies the checked words into it, uploads the
     * list and its words, then opens the new list. Nothing happens without a checked entry.
     */
    private void createNewListFromChecked() {
        final List<WordWithTranslate> wordWithTranslates = getAllChecked();
        if (wordWithTranslates.size() == 0) {
            toast(R.string.choose_something);
        } else {
            AddListOrFolder.createListWithCopyWords(getContext(), new ICommand<String>() {
                @Override
                public void exec(String name) {
                    // The new list's id returned here is used for the upload, the word copy and
                    // the navigation below.
                    int listId = DBController.getInstance().createList(0, name);
                    String time = Utils.getTimeStampString();
                    SyncApi.Request.saveWordList(RetrofitMultipart.getListMP2Map(listId, time))
                            .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                                @Override
                                public void onNext(SyncResponse syncResponse) {

                                }
                            });

                    // Copies only the pairs that makeWordTranslateMap can resolve, so unresolved
                    // entries are absent from the new list.
                    DBController.getInstance().createNewWordsFrommyDictionary(
                            listId, makeWordTranslateMap(wordWithTranslates)
                    );
                    // The list's words are read back from the database and split into batches by
                    // WordSaver; each batch goes out as a separate request with the same timestamp
                    // as the list.
                    List<List<UploadWord2>> list = WordSaver.saveWords50ByWords(DBController.getInstance().getWords(listId));

                    for (int i = 0; i < list.size(); i++) {
                        SyncApi.Request.saveWords(ListUploader.toUpload(list.get(i)), time)
                                .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                                    @Override
                                    public void onNext(SyncResponse syncResponse) {

                                    }
                                });
                    }

                    switchFragment(Fragments.WORDLIST, bundleListID(listId));
                }
            });
        }


    }

    /**
     * Resolves each entry's word text and translation text to stored Word and Translate objects
     * and pairs them. Entries where either lookup returns null are skipped, and a later entry
     * whose Word is an equal key replaces the earlier pair.
     */
    private Map<Word, Translate> makeWordTranslateMap(List<WordWithTranslate> wordWithTranslates) {
        Map<Word, Translate> map = new HashMap<>();
        for (int i = 0; i < wordWithTranslates.size(); i++) {
            Word word = DBController.getInstance().getWordByWord(wordWithTranslates.get(i).word);
            Translate translate = DBController.getInstance().getTranslateByTranslate(wordWithTranslates.get(i).translate);
            if (word == null || translate == null) continue;
            map.put(word, translate);
        }

        return map;
    }

    private void delete() {

    }

    /**
     * Collects the word_id of every checked entry in list order.
     */
    private List<Integer> getAllCheckedIDS() {
        List<WordWithTranslate> wordWithTranslates1 = getAllChecked();
        List<Integer> ids = new ArrayList<Integer>(wordWithTranslates1.size() * 2);
        for (int i = 0; i < wordWithTranslates1.size(); i++) {
            ids.add(wordWithTranslates1.get(i).word_id);
        }
        return ids;
    }

    /**
     * Returns the checked entries in adapter order; the result is a new list, but its elements are
     * the same objects the adapter shows.
     */
    private List<WordWithTranslate> getAllChecked() {
        List<WordWithTranslate> wordWithTranslates = getWwtList();
        List<WordWithTranslate> wordWithTranslates1 = new ArrayList<>();
        for (int i = 0; i < wordWithTranslates.size(); i++) {
            if (wordWithTranslates.get(i).checked) {
                wordWithTranslates1.add(wordWithTranslates.get(i));
            }
        }

        return wordWithTranslates1;
    }

    /**
     * Offers the sort options in the order sortBy expects: 0 alphabetical, 1 by time added, 2 by
     * known state.
     */
    private void sort() {
        showDialog(
                getString(R.string.sort_by),
                new String[]{
                        getString(R.string.sort_by_abc),
                        getString(R.string.sort_by_added_time),
                        getString(R.string.sort_by_known),
                },
                new ICommand<Integer>
                        () {
                    @Override
                    public void exec(Integer integer) {
                        sortBy(integer);
                    }
                }
        );
    }

    /**
     * Sorts the list returned by adapter.getList() in place with the chosen comparator; any other
     * value leaves the order unchanged but still refreshes.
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


    /**
     * Offers bulk selection: select all at position 0, the five knowledge levels at 1 to 5 and
     * uncheck all at 6, matching the constants used by choiceBy.
     */
    private void smartChoice() {
        showDialog(
                getString(R.string.choose_action),
                new String[]{
                        getString(R.string.filter_select_all),
                        getString(R.string.unknown),
                        getString(R.string.low_known),
                        getString(R.string.mid_known),
                        getString(R.string.good_known),
                        getString(R.string.full_known),
                        getString(R.string.uncheck_all),
                },
                new ICommand<Integer>() {
                    @Override
                    public void exec(Integer integer) {
                        choiceBy(integer);
                    }
                }
        );
    }

    /**
     * The level filters only set checked flags and never clear them, so picking two levels in a
     * row selects both groups; only UNCHECK_ALL clears.
     */
    private void choiceBy(Integer integer) {
        switch (integer) {
            case CHECK_ALL:
                selectAll(true);
                break;
            case UNCHECK_ALL:
                selectAll(false);
                break;
            case UNKNOWN:
                checkUnknown();
                break;

            case FULL_KNOWN:
                checkFullKnow();
                break;
            case GOOD_KNOWN:
                checkGoodKnow();
                break;
            case LOW_KNOWN:
                checkLowKnown();
                break;
            case MID_KNOWN:
                checkMidKnow();
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets or clears checked on every entry, including entries that belong to no knowledge level.
     */
    private void selectAll(boolean check) {
        List<WordWithTranslate> wordWithTranslates = getWwtList();
        for (int i = 0; i < wordWithTranslates.size(); i++) {
            wordWithTranslates.get(i).checked = check;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Selects entries with score above 100 that are flagged known. For example, score 120 and
     * known 1 is selected, while score 120 and known 0 matches no level.
     */
    private void checkFullKnow() {
        List<WordWithTranslate> wordWithTranslates = getWwtList();
        for (int i = 0; i < wordWithTranslates.size(); i++) {
            WordWithTranslate wwt = wordWithTranslates.get(i);
            if (wwt.score > 100 && wwt.known == 1) {
                wwt.checked = true;
            }
        }
    }


    /**
     * Selects unflagged entries with score in 71 to 100. For example, score 100 and known 0 is
     * selected here, while 101 is not.
     */
    private void checkGoodKnow() {
        List<WordWithTranslate> wordWithTranslates = getWwtList();
        for (int i = 0; i < wordWithTranslates.size(); i++) {
            WordWithTranslate wwt = wordWithTranslates.get(i);
            if (wwt.score > 70 && wwt.score <= 100) {
                if (wwt.known == 0) {
                    wwt.checked = true;
                }
            }
        }
    }

    /**
     * Selects unflagged entries with score in 36 to 70. For example, score 50 and known 0 falls
     * here, while 35 belongs to the low level.
     */
    private void checkMidKnow() {
        List<WordWithTranslate> wordWithTranslates = getWwtList();
        for (int i = 0; i < wordWithTranslates.size(); i++) {
            WordWithTranslate wwt = wordWithTranslates.get(i);
            if (wwt.score > 35 && wwt.score <= 70) {
                if (wwt.known == 0) {
                    wwt.checked = true;
                }
            }
        }
    }

    /**
     * Selects unflagged entries with score in 1 to 35. Score 0 is left to checkUnknown.
     */
    private void checkLowKnown() {
        List<WordWithTranslate> wordWithTranslates = getWwtList();
        for (int i = 0; i < wordWithTranslates.size(); i++) {
            WordWithTranslate wwt = wordWithTranslates.get(i);
            if (wwt.score > 0 && wwt.score <= 35) {
                if (wwt.known == 0) {
                    wwt.checked = true;
                }
            }
        }
    }

    /**
     * Selects entries with score exactly 0 that are not flagged known.
     */
    private void checkUnknown() {
        List<WordWithTranslate> wordWithTranslates = getWwtList();
        for (int i = 0; i < wordWithTranslates.size(); i++) {
            WordWithTranslate wwt = wordWithTranslates.get(i);
            if (wwt.score == 0) {
                if (wwt.known == 0) {
                    wwt.checked = true;
                }
            }
        }
    }

    /**
     * Filters the adapter's items down to type 2 entries and casts them. The returned list is new,
     * but changing an element's checked flag changes the object the adapter displays.
     */
    private List<WordWithTranslate> getWwtList() {
        List<WordItem> wordItems = adapter.getList();
        List<WordWithTranslate> wordWithTranslates = new ArrayList<>();

        for (int i = 0; i < wordItems.size(); i++) {
            if (wordItems.get(i).getType() == 2) {
                wordWithTranslates.add(((WordWithTranslate) (wordItems.get(i))));
            }
        }
        return wordWithTranslates;
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.VOCABULARY;
    }

    /**
     * Looks up the toolbar, list and footbar in the inflated layout; all later setup depends on
     * these fields being assigned here first.
     */
    private void setViews(View view) {
        toolbarView = (ToolbarView) view.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) view.findViewById(R.id.frg_vocabulary_rv);

        footbar = (FootbarView) view.findViewById(R.id.footbar);

    }
}
