/*
 * Shows the words of the controller's current word list as a swipeable list with translations, and
 * a three-way button bar sets the close state that every item gets. Tapping an item speaks its
 * word, its translation, or both through the shared text-to-speech engine, depending on that
 * state, and toggles the item's played flag so the adapter can redraw it. Swiping an item marks it
 * known or unknown in the local dictionary, starts a background sync and reloads the list from the
 * database. The toolbar refresh, after confirmation, clears the current portion and returns to a
 * list screen. onCreateView must run before the other methods, since it creates the views, handler
 * and adapter they use.
 */
package su.priritia.linguacloud.fragments.games;

import android.content.DialogInterface;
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
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.SwipeWordAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.database.transaction.PortionTransaction;
import su.priritia.linguacloud.database.transaction.WordListTransaction;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.fragments.NewBaseFragment;
import su.priritia.linguacloud.helper.VocabularySync;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.icommand.ICommand2;
import su.priritia.linguacloud.helper.newlogic.OnPlayAndLearnLogic;
import su.priritia.linguacloud.model.WordItem;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.network.LambdaObserver;
import su.priritia.linguacloud.view.CloseButtonBar;
import su.priritia.linguacloud.view.ToolbarView;

public class GameCloseFragment extends BaseFragment {

  private TextToSpeech mTTS;
  /**
   * The screen-wide close state. changeCloseState keeps the items in step with it, and playByLang
   * reads it to choose what to speak.
   */
  private WordWithTranslate.State currentState;

  private ToolbarView toolbar;
  private CloseButtonBar buttonBar;
  private RecyclerView recyclerView;
  private SwipeWordAdapter swipeAdapter;
  private ProgressBar progressBar;

  /**
   * Created in onCreateView on the main thread, so runnables posted to it run there; speech
   * callbacks use it to touch the adapter.
   */
  private Handler handler;

  private static final String TAG = "GameCloseFragment";


  @Override
  protected Fragments getFragmentType() {
    return Fragments.GAME_CLOSE;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_game_close, container, false);
    // The engine comes from Controller and is shared, so the language set here stays on it after
    // this screen; the progress listener is cleared in onDestroyView().
    mTTS = Controller.getInstance().getTTS();
    handler = new Handler();
    // Starts at CENTER; getData() gives every item the current state.
    currentState = WordWithTranslate.State.CENTER;

    setViews(view);
    setToolbar();
    setButtonBarListener();
    initListWithSwipe();

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Detaching the listener keeps speech that ends after the view is gone from calling into this
    // fragment's adapter.
    if (mTTS != null) {
      mTTS.setOnUtteranceProgressListener(null);
    }
  }

  /**
   * Builds the adapter, wires the swipe and tap callbacks, and then does the first load;
   * recyclerView must already be set by setViews.
   */
  private void initListWithSwipe() {
    swipeAdapter = new SwipeWordAdapter();
    swipeAdapter.setKnowListener(new ICommand2<WordWithTranslate, SwipeWordAdapter.KnowState>() {
      @Override
      public void exec(WordWithTranslate data1, SwipeWordAdapter.KnowState data2) {
        // For a known word, the local state is written first (the sync helper's no-sync variant,
        // then the dictionary table), so the reload by getData sees it before the network sync
        // finishes.
        if (data2 == SwipeWordAdapter.KnowState.I_KNOW) {
          VocabularySync.setWordIKnowWithNoSync(data1.word_id);
          DBController.getInstance().myDictionarySetIKnow(data1.word_id);
          // The network sync runs on a plain thread so the swipe handler does not wait on it; it
          // reads getContext() when it runs, not when it is started.
          new Thread(new Runnable() {
            @Override
            public void run() {
              VocabularySync.setWordIKnow(data1.word_id, getContext(), false);
            }
          }).start();
          getData();

        } else if (data2 == SwipeWordAdapter.KnowState.I_DONT_KNOW) {
          VocabularySync.setIDontKnowWithNoSync(DBController.getInstance().getWord(data1.word_id));
          // The callback passed here does nothing and only returns Unit.
          NewBaseFragment.checkForGameTypeChanged(data1.list_id, new Function0<Unit>() {
            @Override
            public Unit invoke() {
              return Unit.INSTANCE;
            }
          });
          DBController.getInstance().myDictionarySetIDontKnow(data1.word_id);
          new Thread(new Runnable() {
            @Override
            public void run() {
              VocabularySync.setIDontKnow(data1.word_id, getContext());
            }
          }).start();
          getData();
        }
        // This runs for every KnowState, including any value other than the two handled above.
        swipeAdapter.notifyDataSetChanged();
      }
    });
    recyclerView.setAdapter(swipeAdapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    swipeAdapter.setItemClickListener(new ICommand<WordItem>() {
      @Override
      public void exec(WordItem data) {
        // Only type-2 items are cast to WordWithTranslate here, so this check guards the cast.
        if (data.getType() == 2 && data.getType() == 2) {
          playByLang((WordWithTranslate) data);
        }
      }
    });

    getData();
  }

  /**
   * LEFT speaks the word in the EN locale, RIGHT speaks the translation in the RU locale, and
   * CENTER queues both.
   */
  private void playByLang(WordWithTranslate wordWithTranslate) {
    switch (currentState) {
      case LEFT:
        setTtsLang(Consts.Lang.EN);
        playWithListener(wordWithTranslate, wordWithTranslate.word);
        break;
      case CENTER:
        playWordAndTranslate(wordWithTranslate);
        break;
      case RIGHT:
        setTtsLang(Consts.Lang.RU);
        playWithListener(wordWithTranslate, wordWithTranslate.translate);
    }
  }

  private void playWordAndTranslate(final WordWithTranslate wordWithTranslate) {
    HashMap<String, String> params = new HashMap<>();
    // Both speak calls below pass this same params map, so both utterances carry the same
    // utterance id.
    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "");
    mTTS.setLanguage(new Locale("en"));
    mTTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
      @Override
      public void onStart(String utteranceId) {
        wordWithTranslate.played = true;
        // Progress callbacks can arrive off the main thread, so the adapter refresh is posted to
        // the handler.
        handler.post(new Runnable() {
          @Override
          public void run() {
            swipeAdapter.notifyDataSetChanged();
          }
        });
      }

      @Override
      public void onDone(String utteranceId) {
      }

      @Override
      public void onError(String utteranceId) {

      }
    });
    // QUEUE_ADD appends the utterance to whatever is already queued instead of interrupting it, so
    // repeated taps queue up.
    mTTS.speak(wordWithTranslate.word, TextToSpeech.QUEUE_ADD, params);

    mTTS.setLanguage(new Locale("ru"));
    // This call replaces the listener set above on the shared engine, so later callbacks for both
    // queued utterances reach this one; played is cleared only by its onDone or onError.
    mTTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
      @Override
      public void onStart(String utteranceId) {
        wordWithTranslate.played = true;
        handler.post(new Runnable() {
          @Override
          public void run() {
            swipeAdapter.notifyDataSetChanged();
          }
        });
      }

      @Override
      public void onDone(String utteranceId) {
        wordWithTranslate.played = false;
        handler.post(new Runnable() {
          @Override
          public void run() {
            swipeAdapter.notifyDataSetChanged();
          }
        });
      }

      @Override
      public void onError(String utteranceId) {
        wordWithTranslate.played = false;
        handler.post(new Runnable() {
          @Override
          public void run() {
            swipeAdapter.notifyDataSetChanged();
          }
        });
      }
    });
    mTTS.speak(wordWithTranslate.translate, TextToSpeech.QUEUE_ADD, params);
  }

  /**
   * Speaks one string in the language already set by the caller, and marks the item played from
   * start until done or error.
   */
  private void playWithListener(final WordWithTranslate wwt, final String word) {
    HashMap<String, String> params = new HashMap<>();
    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "");
    mTTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
      @Override
      public void onStart(String utteranceId) {
        wwt.played = true;
        handler.post(new Runnable() {
          @Override
          public void run() {
            swipeAdapter.notifyDataSetChanged();
          }
        });
      }

      @Override
      public void onDone(String utteranceId) {
        wwt.played = false;
        handler.post(new Runnable() {
          @Override
          public void run() {
            swipeAdapter.notifyDataSetChanged();
          }
        });
      }

      @Override
      public void onError(String utteranceId) {
        wwt.played = false;
        handler.post(new Runnable() {
          @Override
          public void run() {
            swipeAdapter.notifyDataSetChanged();
          }
        });
      }
    });
    mTTS.speak(word, TextToSpeech.QUEUE_ADD, params);
  }

  /**
   * Builds the locale from the enum's locale string and sets it on the engine used by later speak
   * calls.
   */
  private void setTtsLang(Consts.Lang lang) {
    mTTS.setLanguage(new Locale(lang.getLocale()));
  }

  /**
   * Reads the words and their translations synchronously on the calling thread, so every swipe
   * reloads the whole list before the adapter is refreshed.
   */
  private void getData() {
    List<Word> words = DBController.getInstance().getWordsForGameClose(Controller.getInstance().getWordList().getId());
    List<WordWithTranslate> wordWithTranslates = new ArrayList<>();
    for (Word word : words) {
      WordWithTranslate wordWithTranslate = new WordWithTranslate(word);
      // Rebuilt items start at the screen's current close state.
      wordWithTranslate.closeState = currentState;
      wordWithTranslate.setFullTranslate(DBController.getInstance().getTranslates(word.getId()));
      wordWithTranslates.add(wordWithTranslate);
    }
    // The bar is hidden after the first load and stays hidden on later reloads.
    progressBar.setVisibility(View.GONE);
    // The list id is passed along with the items so the adapter knows which list they belong to.
    swipeAdapter.setWordsGameClose(wordWithTranslates, Controller.getInstance().getWordList().getId());
  }

  private void setButtonBarListener() {
    buttonBar.setCloseListener(new CloseButtonBar.CloseListener() {
      @Override
      public void onLeft() {
        changeCloseState(WordWithTranslate.State.LEFT);
      }

      @Override
      public void onCenter() {
        changeCloseState(WordWithTranslate.State.CENTER);
      }

      @Override
      public void onRight() {
        changeCloseState(WordWithTranslate.State.RIGHT);
      }
    });
  }

  /**
   * Only type-2 items get the new state; other row types keep theirs. If the state is unchanged,
   * the items and currentState are left as they are.
   */
  private void changeCloseState(WordWithTranslate.State state) {
    List<WordItem> items = swipeAdapter.getList();
    if (currentState != state) {
      for (int i = 0; i < items.size(); i++) {
        if (items.get(i).getType() == 2) {
          ((WordWithTranslate) items.get(i)).closeState = state;
        }
      }
      currentState = state;
    }
    // Setting the same adapter again makes the RecyclerView rebind every visible row, so the new
    // close state is shown even without a data-change notification.
    recyclerView.setAdapter(swipeAdapter);
  }

  /**
   * Back delegates to the activity. Refresh asks for confirmation first, and only OK clears the
   * portion.
   */
  private void setToolbar() {
    toolbar.setTitle(R.string.close);
    toolbar.setBackListener(new ToolbarView.ToolbarListener() {
      @Override
      public void onClick() {
        getActivity().onBackPressed();
      }
    });
    toolbar.setRefreshListener(new ToolbarView.ToolbarListener() {
      @Override
      public void onClick() {
        customSimpleDialog(getString(R.string.clear_current_portion_desc),
            getString(R.string.ok), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                clearCurrentPortion();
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

  private void setViews(View view) {
    toolbar = view.findViewById(R.id.toolbar);
    buttonBar = view.findViewById(R.id.closeButtonBar);
    recyclerView = view.findViewById(R.id.recyclerViewSwipe);
    progressBar = view.findViewById(R.id.closeProgressBar);
  }

  /**
   * Clears the current portion of the controller's word list, then uploads the returned word ids.
   * It reloads the list into Controller before navigating, so the next screen reads the updated
   * list.
   */
  private void clearCurrentPortion() {
    PortionTransaction.clearCurrentPortionWithIds(Controller.getInstance().getWordList().getId())
        .subscribe(new LambdaObserver<>(new Function1<List<Integer>, Unit>() {
          @Override
          public Unit invoke(List<Integer> list) {
            OnPlayAndLearnLogic.uploadWords(list);
            WordListTransaction.getWordList(Controller.getInstance().getWordList().getId())
                .subscribe(new LambdaObserver<>(new Function1<WordList, Unit>() {
                  @Override
                  public Unit invoke(WordList wordList) {
                    Controller.getInstance().setWordList(wordList);
                    // A group id of 0 returns to the word list screen; any other value returns to
                    // the lists-and-folders screen.
                    if (wordList.getGroup_id() == 0) {
                      backToFragment2(Fragments.WORDLIST);
                    } else {
                      backToFragment2(Fragments.LISTS_AND_FOLDERS_STUDENT);
                    }
                    return Unit.INSTANCE;
                  }
                }));
            return Unit.INSTANCE;
          }
        }));
  }
}
