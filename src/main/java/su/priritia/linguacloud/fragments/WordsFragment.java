/*
 * Shows the words of one word list in a swipeable RecyclerView with sticky headers, and handles
 * swipes, taps and toolbar actions on it. onCreate reads the list id and online flag from the
 * arguments. onCreateView then binds the views, wires the toolbar and button, builds the adapter,
 * fills it from DBController through setContent2, and may show a one-time hint dialog chain. A
 * swipe updates local storage first, runs the network sync on a background thread, and then
 * reloads the list. Tapping a word speaks it through the shared TextToSpeech instance, whose
 * callbacks post row refreshes back through the handler.
 */
package su.priritia.linguacloud.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brandongogetap.stickyheaders.StickyLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.SwipeWordAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.Translate;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.dialog.GoogleTtsDialog;
import su.priritia.linguacloud.dialog.TtsVoiceSpeedDialog;
import su.priritia.linguacloud.dialog.hints.ListEditHintDialog;
import su.priritia.linguacloud.helper.Preferences;
import su.priritia.linguacloud.helper.VocabularySync;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.icommand.ICommand2;
import su.priritia.linguacloud.model.WordItem;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.view.Button;
import su.priritia.linguacloud.view.ToolbarView;

public class WordsFragment extends BaseFragment {
    private static final String TAG = WordsFragment.class.toString();

    private TextView btAddWord;
    private RecyclerView rvWords;
    private SwipeWordAdapter adapter;
    /**
     * Id of the shown list, read from the "wordlist_id" argument; it drives the database query and
     * is passed to every fragment this screen opens.
     */
    private int wordlistID;
    private Button btInfo;
    private ToolbarView toolbar;
    /**
     * Shared engine taken from Controller; playWithListener replaces its progress listener on each
     * tap.
     */
    private TextToSpeech mTTS;
    /**
     * Created in onCreateView, so it is bound to the main thread's Looper and can move TTS
     * callbacks back to the UI thread.
     */
    private Handler handler;
    /**
     * When true, the add-word button is hidden in setViews.
     */
    private boolean online;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here or this throws; absent keys fall back to 0 and
        // false.
        wordlistID = getArguments().getInt("wordlist_id");
        online = getArguments().getBoolean("online_search");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.WORDS;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_words2, container, false);

        mTTS = Controller.getInstance().getTTS();
        handler = new Handler();

        // setViews must run first because the calls that follow use the view fields, and initList
        // must run before setContent2 because it creates the adapter.
        setViews(rootView);
        setToolbar();
        setListeners();
        initList();
        setContent2();
        showHintDialog();

        return rootView;
    }

    private void showHintDialog() {
        // The flag is saved right away, before the user answers, so the dialog chain is not
        // started again once the flag is stored.
        if (!Preferences.getHintDialog(ListEditHintDialog.class.getSimpleName(), getContext())) {
            Preferences.saveHintDialog(ListEditHintDialog.class.getSimpleName(), getContext());
            new ListEditHintDialog(getContext()).make(new ICommand<Void>() {
                @Override
                public void exec(Void param) {
                    // After the hint is confirmed, this checks for the Google TTS package: if it
                    // is missing, a dialog offers to open its install page; if it is present, the
                    // speech-speed dialog follows.
                    GoogleTtsDialog.googleTtsPackageCheck(getContext(), new ICommand<Boolean>() {
                        @Override
                        public void exec(Boolean param) {
                            if (!param) {
                                new GoogleTtsDialog(getContext()).make(new ICommand<Void>() {
                                    @Override
                                    public void exec(Void param) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts")));
                                    }
                                });
                            } else {
                                showTtsSpeed();
                            }
                        }
                    });
                }
            });
        }
    }

    private void showTtsSpeed() {
        new TtsVoiceSpeedDialog(getContext()).make(new ICommand<Boolean>() {
            @Override
            public void exec(Boolean param) {
                // A true answer opens the accessibility settings with request code 1542; false
                // does nothing.
                if (param) {
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivityForResult(intent, 1542);
                }
            }
        });
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.list_of_words);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
        toolbar.setEditListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                editList();
            }
        });
    }

    private void setViews(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        btInfo = rootView.findViewById(R.id.btInfo34);
        btAddWord = rootView.findViewById(R.id.btAddWord);
        rvWords = rootView.findViewById(R.id.rvWords);
        // Online search results cannot take new words, so the add button is removed from layout
        // rather than just disabled.
        btAddWord.setVisibility(online ? View.GONE : View.VISIBLE);
    }

    private void initList() {
        adapter = new SwipeWordAdapter();
        adapter.setKnowListener(new ICommand2<WordWithTranslate, SwipeWordAdapter.KnowState>() {
            @Override
            public void exec(final WordWithTranslate data, SwipeWordAdapter.KnowState state) {
                // I_KNOW marks the word locally and in the dictionary table, then runs the
                // networked setWordIKnow (with false as the flag) off the main thread, and finally
                // rebuilds the list from the database.
                if (state == SwipeWordAdapter.KnowState.I_KNOW) {
                    VocabularySync.setWordIKnowWithNoSync(data.word_id);
                    DBController.getInstance().myDictionarySetIKnow(data.word_id);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            VocabularySync.setWordIKnow(data.word_id, getContext(), false);
                        }
                    }).start();
                    setContent2();
                } else if (state == SwipeWordAdapter.KnowState.I_DONT_KNOW) {
                        VocabularySync.setIDontKnowWithNoSync(DBController.getInstance().getWord(data.word_id));
                        // The callback passed here only returns Unit.INSTANCE and takes no further
                        // action.
                        NewBaseFragment.checkForGameTypeChanged(wordlistID, new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                return Unit.INSTANCE;
                            }
                        });
                        DBController.getInstance().myDictionarySetIDontKnow(data.word_id);
                        // Mirrors I_KNOW: local changes come first, then the sync runs on a
                        // background thread while setContent2 reloads right away.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                VocabularySync.setIDontKnow(data.word_id, getContext());
                            }
                        }).start();
                        setContent2();
                } else if (state == SwipeWordAdapter.KnowState.DELETE) {
                    // DELETE removes the row at the position stored on the item and calls
                    // refreshPos before the database delete. Unlike the other two states, it does
                    // not reload the list from the database.
                    adapter.removeAt(data.getPos());
                    adapter.refreshPos();
                    NotMainRealm.deleteWordWithNewRealm(data.word_id);
                }
            }
        });
        adapter.setItemClickListener(new ICommand<WordItem>() {
            @Override
            public void exec(WordItem param) {
                // Items of type 2 are WordWithTranslate and are spoken aloud; type 3 opens the
                // FAQ; any other type is ignored.
                if (param.getType() == 2) {
                    Log.i(TAG, "exec: " + param.getPos());
                    playWithListener((WordWithTranslate) param);
                } else if (param.getType() == 3) {
                    onInfo();
                }
            }
        });
        adapter.setItemSecondListener(new ICommand<WordItem>() {
            @Override
            public void exec(WordItem param) {
                // The secondary action opens TRANSLATE in edit mode, passing the list id, word id
                // and word text so that screen can load the entry.
                if (param.getType() == 2) {
                    Bundle b = new Bundle();
                    b.putBoolean("WORD_EDIT", true);
                    b.putInt("wordlist_id", wordlistID);
                    WordWithTranslate word = (WordWithTranslate) param;
                    b.putInt("WORD_ID", word.word_id);
                    b.putString("NEW_WORD", word.word);
                    switchFragment(Fragments.TRANSLATE, b);
                }
            }
        });
        rvWords.setAdapter(adapter);
        // The adapter is also passed to StickyLayoutManager, which uses it to find the header
        // items.
        rvWords.setLayoutManager(new StickyLayoutManager(getContext(), adapter));

    }

    private void setListeners() {
        btAddWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addWord();
            }
        });
    }

    private void onInfo() {
        Bundle b = new Bundle();
        b.putString("FAQ_TYPE", "p2");
        switchFragment(Fragments.FAQ, b);
    }

    private void editList() {
        // bundleListID wraps the list id so the edit screen works on the same list.
        switchFragment(Fragments.WORD_LIST_LE, bundleListID(wordlistID));
    }

    private void addWord() {
        switchFragment(Fragments.NEW_WORD, bundleListID(wordlistID));
    }

    /**
     * Rebuilds the whole list each call, with one getTranslates query per word. For example, 3
     * words cost 1 getWords call plus 3 translate lookups.
     */
    private void setContent2() {
        List items = new ArrayList<>();

        List<Word> words = DBController.getInstance().getWords(wordlistID);
        for (int i = 0; i < words.size(); i++) {
            WordWithTranslate item = new WordWithTranslate(words.get(i));
            List<Translate> translates = DBController.getInstance().getTranslates(item.word_id);
            // A word with no translations is given state 3014; every item is reset to closeState
            // CENTER before it is shown.
            if (translates.size() == 0) {
                item.state = 3014;
            }
            item.setFullTranslate(translates);
            item.closeState = WordWithTranslate.State.CENTER;
            items.add(item);
        }
        // Items are sorted with IDComparator before they are handed over, so display order does
        // not depend on database order.
        Collections.sort(items, new WordWithTranslate.IDComparator());

        adapter.setWordsWithTranslates(items, true);
    }

    /**
     * Speaks the word in English and toggles its played flag so the row can redraw while the word
     * is sounding.
     */
    private void playWithListener(final WordWithTranslate wwt) {
        final HashMap<String, String> map = new HashMap<>();
        // An utterance id must be set in the params map for UtteranceProgressListener callbacks to
        // fire with this speak overload; an empty id is enough.
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "");
        mTTS.setLanguage(new Locale("en"));

        mTTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
                // TTS callbacks arrive off the main thread, so the flag changes here but the
                // adapter refresh is posted to the handler. Tapping a row at position 4 sets
                // played true and refreshes row 4; onDone or onError sets it false and refreshes
                // row 4 again.
                wwt.played = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(wwt.getPos());
                    }
                });
            }

            @Override
            public void onDone(String s) {
                wwt.played = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(wwt.getPos());
                    }
                });
            }

            @Override
            public void onError(String s) {
                wwt.played = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(wwt.getPos());
                    }
                });
            }
        });

        // QUEUE_FLUSH drops any utterance still playing, so a new tap interrupts the previous
        // word.
        mTTS.speak(wwt.word, TextToSpeech.QUEUE_FLUSH, map);
    }


}
