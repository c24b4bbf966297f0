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

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.StudentWordsAdapter;
import su.priritia.linguacloud.adapter.SwipeWordAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.fragments.NewBaseFragment;
import su.priritia.linguacloud.helper.PlayedMarks;
import su.priritia.linguacloud.helper.VocabularySync;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.icommand.ICommand2;
import su.priritia.linguacloud.model.WordItem;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.model.WordsDesc;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.ToolbarView;

public class StudentWordListFragment extends BaseFragment {
    private final static String TAG = "StudentWordListFragment";

    private ToolbarView toolbar;

    // содержимое экрана
    private RecyclerView recyclerView;
    private StudentWordsAdapter swipeAdapter;
    private ProgressBar progressBar;

    private int listID;

    private TextToSpeech TTS;
    /**
     * Created once per fragment instance, so it outlives view recreation, unlike handler and the
     * views.
     */
    private final PlayedMarks playedMarks = new PlayedMarks();

    private Handler handler;

    /**
     * The current database load. It is kept so that a new load or onDestroyView can cancel the
     * previous one.
     */
    private Subscription dataSubscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments bundle; getArguments() returning null would throw here. A missing
        // "wordlist_id" key yields 0.
        listID = getArguments().getInt("wordlist_id");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.WORD_LIST_ST;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_wordlist_st, container, false);

        // The TextToSpeech engine is shared through Controller, so any listener set on it must be
        // cleared again in onDestroyView.
        TTS = Controller.getInstance().getTTS();

        // The no-argument Handler binds to the looper of the thread that runs onCreateView, which
        // is the main thread.
        handler = new Handler();

        // Must run first: setToolbar and initSwipeList dereference the view fields it assigns.
        setViews(view);
        setToolbar();
        initSwipeList();

        return view;
    }

    @Override
    public void onDestroyView() {
        if (dataSubscription != null) {
            // Stops onNext from touching progressBar and the adapter after their views are gone.
            dataSubscription.unsubscribe();
        }
        // The shared engine would otherwise keep a listener that holds this fragment's handler and
        // adapter.
        TTS.setOnUtteranceProgressListener(null);
        // A null token removes every pending callback and message posted to this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void initSwipeList() {
        swipeAdapter = new StudentWordsAdapter();

        // кнопки "i don't know" и "I know"
        swipeAdapter.setKnowListener(new ICommand2<WordWithTranslate, SwipeWordAdapter.KnowState>() {
            @Override
            public void exec(final WordWithTranslate data, SwipeWordAdapter.KnowState knowState) {
                if (knowState == SwipeWordAdapter.KnowState.I_KNOW) {
                    // Local state is updated first without network sync; the synced call below
                    // runs on its own thread so the UI thread is not blocked.
                    VocabularySync.setWordIKnowWithNoSync(data.word_id);
                    DBController.getInstance().myDictionarySetIKnow(data.word_id);

                    {
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                VocabularySync.setWordIKnow(data.word_id, getContext(), false);
                            }
                        });
                        t.start();
                    }

                    // Reloads the list from the database, which now reflects the new state.
                    getData();
                } else {
                    VocabularySync.setIDontKnowWithNoSync(DBController.getInstance().getWord(data.word_id));
                    // The callback passed here does nothing; only the check itself is wanted.
                    NewBaseFragment.checkForGameTypeChanged(listID, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            return Unit.INSTANCE;
                        }
                    });
                    DBController.getInstance().myDictionarySetIDontKnow(data.word_id);

                    {
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                VocabularySync.setIDontKnow(data.word_id, getContext());
                            }
                        });
                        t.start();
                    }

                    getData();
                }
                // This redraws the adapter right away with its current data; the reload started by
                // getData replaces that data when onNext fires.
                swipeAdapter.notifyDataSetChanged();
            }
        });

        swipeAdapter.setItemClickListener(new ICommand<WordItem>() {
            @Override
            public void exec(WordItem data) {
                // Only items whose getType() is 2 are spoken, and the cast relies on those items
                // being WordWithTranslate; all other item types ignore the click.
                if (data.getType() == 2) {
                    playWithListener((WordWithTranslate) data);
                }
            }
        });

        recyclerView.setAdapter(swipeAdapter);
        // The sticky layout manager is given the adapter so it can find out which items act as
        // headers.
        recyclerView.setLayoutManager(new StickyLayoutManager(getContext(), swipeAdapter));

        getData(); // получение данных
    }

    private void getData() {
        if (dataSubscription != null) {
            dataSubscription.unsubscribe();
        }
        // Observable.just evaluates getWords at once on the calling thread. Because observeOn
        // comes before flatMap and map, the per-word translation lookups also run on the main
        // thread.
        dataSubscription = rx.Observable.just(DBController.getInstance().getWords(listID))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<List<Word>, rx.Observable<Word>>() {
                    @Override
                    public rx.Observable<Word> call(List<Word> wordsItems) {
                        return rx.Observable.from(wordsItems);
                    }
                })
                .map(new Func1<Word, WordWithTranslate>() { // добавляем поле переводов
                    @Override
                    public WordWithTranslate call(Word word) {
                        WordWithTranslate wwt = new WordWithTranslate(word);
                        // Every word starts in the CENTER state, so reloaded rows start from that
                        // state.
                        wwt.closeState = WordWithTranslate.State.CENTER;
                        wwt.setFullTranslate(DBController.getInstance().getTranslates(word.getId()));
                        return wwt;
                    }
                })
                .toList()
                .map(new Func1<List<WordWithTranslate>, List<WordWithTranslate>>() { // сортируем слова
                    @Override
                    public List<WordWithTranslate> call(List<WordWithTranslate> wordWithTranslates) {
                        // Sorting is done after toList because it needs the whole list;
                        // IDComparator fixes the display order.
                        Collections.sort(wordWithTranslates, new WordWithTranslate.IDComparator());
                        return wordWithTranslates;
                    }
                })
                .subscribe(new Api.DataSubscriber<List<WordWithTranslate>>() {
                    @Override
                    public void onNext(final List<WordWithTranslate> wordWithTranslates) {
                        // The progress bar is hidden only on success, so it stays visible if
                        // loading fails.
                        progressBar.setVisibility(View.GONE);
                        swipeAdapter.setWordsWithTranslates(wordWithTranslates,
                                new WordsDesc(getString(R.string.fragment_wordlist_le_desc)));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (e instanceof retrofit2.HttpException) {
                            retrofit2.HttpException httpError = (retrofit2.HttpException) e;
                            // HTTP errors carry their status message and code into the dialog
                            // event. postSticky keeps the event for subscribers that register
                            // after it is posted.
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(httpError.message(), httpError.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
    }

    /**
     * Озвучка слова
     */
    public void play(WordWithTranslate wwt) {
        // QUEUE_FLUSH drops anything already queued on the shared engine. The translation is then
        // queued behind the word with the language switched to Russian.
        TTS.setLanguage(new Locale("en"));
        TTS.speak(wwt.word, TextToSpeech.QUEUE_FLUSH, null);

        TTS.setLanguage(new Locale("ru"));
        TTS.speak(wwt.translate, TextToSpeech.QUEUE_ADD, null);
    }

    /**
     * Проигрывание
     */
    private void playWithListener(final WordWithTranslate wwt) {
        // Each utterance below gets its own ID from playedMarks, so callbacks can tell word from
        // translation.
        HashMap<String, String> params = new HashMap<>();
        // playedMarks.add returns the ID string that the progress listener later receives back for
        // this utterance.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, playedMarks.add(wwt));

        TTS.setLanguage(new Locale("en"));
        // The listener is replaced on every tap. It gets the main-thread handler and the adapter
        // so that utterance progress can reach the list.
        TTS.setOnUtteranceProgressListener(playedMarks.listener(handler, swipeAdapter));
        // QUEUE_ADD means repeated taps queue up behind the current speech instead of cutting it
        // off, unlike play.
        TTS.speak(wwt.word, TextToSpeech.QUEUE_ADD, params);

        TTS.setLanguage(new Locale("ru"));
        // The same params map is reused; this put replaces the word's ID with a fresh one for the
        // translation.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, playedMarks.add(wwt));
        TTS.speak(wwt.translate, TextToSpeech.QUEUE_ADD, params);
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_wordlist_le_title);

        // кнопка назад
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });

        // переход к редактированию
        toolbar.setEditListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                toEditWords();
            }
        });
    }

    private void toEditWords() {
        // Opens the edit screen for the same list, passing listID in a bundle.
        switchFragment(Fragments.WORDS_EDIT_ST, bundleListID(listID));
    }

    private void refresh() {
        notImplemented();
    }

    private void setViews(View mainView) {
        toolbar = (ToolbarView) mainView.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) mainView.findViewById(R.id.rvWordList);
        progressBar = (ProgressBar) mainView.findViewById(R.id.progressBar);
    }
}
