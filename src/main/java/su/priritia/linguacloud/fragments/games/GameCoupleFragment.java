/*
 * Runs a matching game in which the player pairs word cards with translation cards laid out in a
 * two-column RecyclerView grid. onCreate reads the game mode from the arguments, and onCreateView
 * wires the views, adapter and animator before setContent builds a GameController. That controller
 * comes either from the current word list or, in a champ game, from the next stored page of words.
 * Taps on cards go to GameController.add and then to check. Its listeners push item lists,
 * removals and reorderings into the adapter, while the finish listener either ends the game or
 * loads the next champ page.
 */
package su.priritia.linguacloud.fragments.games;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.CustomLayoutManager;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Translate;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.game.BaseGameController;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.VocabularySync;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.icommand.ICommand2;
import su.priritia.linguacloud.model.ChampStats;
import su.priritia.linguacloud.model.Range;
import su.priritia.linguacloud.model.couple.CoupleItem;
import su.priritia.linguacloud.model.couple.CoupleTranslate;
import su.priritia.linguacloud.model.couple.CoupleWord;
import su.priritia.linguacloud.view.ToolbarView;
import su.priritia.linguacloud.view.game.CoupleItemView;
import su.priritia.linguacloud.view.game.GameIndicatorsView;
import su.priritia.linguacloud.view.game.GameTimerScoresView;

public class GameCoupleFragment extends BaseGameFragment {
    /**
     * Delay in milliseconds between a correct pair being shown and the selection being cleared and
     * the board refreshed.
     */
    public static final int REFRESH_TIME = 800;
    private CustomLayoutManager gridLayoutManager;
    private ItemsAdapter<CoupleItem, CoupleItemView> adapter;

    private ToolbarView toolbar;
    private FrameLayout frameLock;
    private RecyclerView rvCoupleItems;
    private GameIndicatorsView indicatorsView;
    private GameTimerScoresView timerScoresView;

    /**
     * Carries the delayed refresh runnables posted by check; onDestroyView clears them.
     */
    private Handler uiHandler = new Handler();
    private TextToSpeech TTS;
    private GameController gameController;
    private boolean blocked;

    /**
     * Champ fields are filled from the fragment arguments in onCreate; words is the raw string
     * that Utils.getWordsFromWords splits, and listID limits the database lookup.
     */
    private boolean champGame;
    private int champID;
    private String words;
    private int listID;

    private static final String TAG = GameCoupleFragment.class.toString();

    /**
     * getArguments() must be non-null here, so the fragment has to be created with an arguments
     * bundle.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        champGame = getArguments().getBoolean("CHAMP_GAME");
        words = getArguments().getString("CHAMP_WORDS");
        listID = getArguments().getInt("wordlist_id");
        champID = getArguments().getInt("CHAMP_ID");

    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.GAME_COUPLE;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_couple, container, false);
        TTS = Controller.getInstance().getTTS();
        // setViews must run first because every later step uses its fields, and initList must
        // precede setContent because generating items calls back into the adapter.
        setViews(view);
        setToolbar();
        initList();
        setContent();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops any pending REFRESH_TIME runnables so they cannot touch views or the adapter after
        // the view hierarchy is gone.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.couple);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                if(getActivity()!=null) {
                    // Champ data is cleared before going back, so leaving mid-champ doesn't keep
                    // stored pages or stats for a later game.
                    clearChampData();
                    getActivity().onBackPressed();
                }
            }
        });
        toolbar.setHintListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                showHint();
            }
        });
    }


    @Override
    public void onDetach() {
        // gameController is null until setContent has run, hence the check.
        if (gameController != null) gameController.setGameActive(false);
        super.onDetach();
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        frameLock = (FrameLayout) view.findViewById(R.id.frameLock);
        rvCoupleItems = (RecyclerView) view.findViewById(R.id.rvCoupleItems);
        indicatorsView = (GameIndicatorsView) view.findViewById(R.id.indicatorsView);
        timerScoresView = (GameTimerScoresView) view.findViewById(R.id.timerScoresView);
    }

    private void initList() {
        // The adapter builds one CoupleItemView per card, whatever the view type.
        adapter = new ItemsAdapter<CoupleItem, CoupleItemView>() {
            @Override
            protected CoupleItemView getCustomView(Context context, int viewType) {
                return new CoupleItemView(context);
            }
        };
        final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.game_couple_bounce);
        // A custom animator: removed cards are hidden at once, moved cards play the bounce
        // animation in place, and adds and changes are not animated.
        SimpleItemAnimator animator = new SimpleItemAnimator() {
            @Override
            public boolean animateRemove(final RecyclerView.ViewHolder holder) {
                // Returning true after hiding the view means the removed card vanishes with no
                // fade.
                holder.itemView.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean animateAdd(RecyclerView.ViewHolder holder) {
                return false;
            }

            @Override
            public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
                // A moved card starts the bounce animation at its new slot rather than sliding
                // from its old one.
                holder.itemView.startAnimation(anim);
                return true;
            }

            @Override
            public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
                return false;
            }

            @Override
            public void runPendingAnimations() {

            }

            @Override
            public void endAnimation(RecyclerView.ViewHolder item) {

            }

            @Override
            public void endAnimations() {
                rvCoupleItems.invalidate();
            }

            @Override
            public boolean isRunning() {
                return false;
            }
        };
        rvCoupleItems.setItemAnimator(animator);
        rvCoupleItems.setAdapter(adapter);

        // Two columns, so each row holds one word card at an even position and one translation
        // card at the odd position after it.
        gridLayoutManager = new CustomLayoutManager(getActivity(), 2);
        rvCoupleItems.setLayoutManager(gridLayoutManager);
        // Clicks reach gameController, which setContent creates right after this method returns.
        adapter.setItemClickListener(new ICommand<CoupleItem>() {
            @Override
            public void exec(CoupleItem data) {
                gameController.add(data);
            }
        });
    }

    private void test(int fx, int fy, int tx, int ty) {
        Log.i(TAG, "test: fx " + fx + " |" + "fy " + fy + " |" + "tx " + tx + " |" + "ty " + ty);
    }

    /**
     * Champ games play one page of words per GameController. The first stored page is taken and
     * removed, and pages are rebuilt and retried when none remain. makeChampsWords always leaves
     * at least one page, so this retries once at most.
     */
    private void setContent() {
        // Outside champ mode, the whole current word list is played through a single controller.
        if (!champGame) {
            setWords(Controller.getInstance().getWordList().getId(), DBController.getInstance().getWordsForGameByGameType(Controller.getInstance().getWordList().getId()));
        } else {
            if (Controller.getInstance().getChampWords() != null) {
                if (Controller.getInstance().getChampWords().size() != 0) {
                    // The first page is removed from the shared list, so each call plays the next
                    // page and the finish listener can tell when none remain.
                    List<Word> words = Controller.getInstance().getChampWords().get(0);
                    Controller.getInstance().getChampWords().remove(0);
                    setChampWords2(words);
                } else {
                    makeChampsWords();
                    setContent();

                }
            } else {
                makeChampsWords();
                setContent();
            }
        }
    }

    private void makeChampsWords() {
        // Splits the champ words into shuffled pages of up to ten and stores them on Controller
        // for setContent to consume one at a time.
        List<String> strings = Utils.getWordsFromWords(words);
        List<Word> words = DBController.getInstance().getWordsByStrings(strings, listID);
        Collections.shuffle(words);
        int perPage = 10;
        List<List<Word>> res = new ArrayList<>();
        // Example: 23 words give 2 full pages and rest 3, so a third page of 3 follows; 21 words
        // give 2 pages and rest 1, making the last page 11 long. perPage and these literals must
        // stay equal.
        int pagesCount = words.size() / 10;
        int rest = words.size() % 10;
        for (int i = 0; i < pagesCount; i++) {
            List<Word> page = new ArrayList<>();
            for (int j = 0; j < perPage; j++) {
                int position = 0;
                Word word = words.get(position);
                words.remove(position);
                page.add(word);
            }
            res.add(page);
        }
        // Full pages always took words from the head of the shuffled list, so whatever is left
        // here is the remainder.
        switch (rest) {
            case 0: {
                // With no words at all, one empty page keeps setContent from retrying forever.
                if (res.isEmpty()) res.add(new ArrayList<Word>());
                break;
            }
            case 1: {
                // a single leftover word joins the last page
                int position = 0;
                Word word = words.get(0);
                words.remove(position);
                if (res.isEmpty()) res.add(new ArrayList<Word>());
                res.get(res.size() - 1).add(word);
                break;
            }
            // Two to nine leftover words form their own short page.
            default: {
                List<Word> page = new ArrayList<>();
                page.addAll(words);
                res.add(page);
                break;
            }
        }
        // Replaces any earlier pages with the new set.
        Controller.getInstance().setChampWords(res);
    }

    /**
     * Unlike setChampWords2, this plays every champ word on one board and uses the four-argument
     * constructor.
     */
    private void setChampWords() {
        List<String> strings = Utils.getWordsFromWords(words);
        List<Word> words = DBController.getInstance().getWordsByStrings(strings, listID);
        Collections.shuffle(words);
        gameController = new GameController(listID, words, uiHandler, true);
        indicatorsView.setData(gameController.getIndicators());
        initBaseGameControllerListeners();
        initGameControllerListeners(true);
        gameController.generateItems();
        gameController.refresh();
    }

    private void setChampWords2(List<Word> words) {
        // Plays one stored page; the fifth constructor argument is false here and in setWords.
        gameController = new GameController(listID, words, uiHandler, true, false);
        indicatorsView.setData(gameController.getIndicators());
        initBaseGameControllerListeners();
        initGameControllerListeners(true);
        gameController.generateItems();
        gameController.refresh();
    }


    private void setWords(int id, List<Word> words) {
        gameController = new GameController(id, words, uiHandler, false, false);
        // VocabularySync gets the controller before items are generated or the timer starts.
        VocabularySync.updateAfterGames(gameController, getContext());
        indicatorsView.setData(gameController.getIndicators());
        initBaseGameControllerListeners();
        initGameControllerListeners(false);
        gameController.generateItems();
        gameController.refresh();
    }

    private void play(int id) {
        // Language is set to English on every call, and QUEUE_FLUSH cuts off any word still being
        // spoken.
        TTS.setLanguage(Locale.ENGLISH);
        String word = DBController.getInstance().getWord(id).getWord();
        TTS.speak(word, TextToSpeech.QUEUE_FLUSH, null);
    }

    private void initBaseGameControllerListeners() {
        timerScoresView.setGameController(gameController);
    }

    private void initGameControllerListeners(final boolean champGame) {
        gameController.setGenerateItemsListener(new ICommand<Boolean>() {
            @Override
            public void exec(Boolean data) {
                // Hands the controller's list to the adapter; clearClosed relies on adapter
                // removals shrinking this same list.
                adapter.setItems(gameController.getItems());
            }
        });
        gameController.setRemoveItemListener(new ICommand<Integer>() {
            @Override
            public void exec(Integer data) {
                adapter.removeAt(data);
            }
        });
        gameController.setRangeChangeListener(new ICommand<Range>() {
            @Override
            public void exec(Range data) {
                // Moves each card at an odd offset inside the range one slot back. Example: after
                // a pair is removed, W0 T0 T1 W2 W3 T3 gives range 2..3, so move(3,2) yields W0 T0
                // W2 T1 W3 T3.
                int destination = data.position1;
                int i = data.position1 + 1;
                while (i <= data.position2) {
                    adapter.move(i, destination);
                    i += 2;
                    destination += 2;
                }
            }
        });
        if (!champGame){
        gameController.setGameScoreListener(getGameScoreListenerNotChamp());
        }
        else {gameController.setChampListener(new ICommand2<Map<Integer, Integer>,Integer>() {
            @Override
            public void exec(Map<Integer, Integer> data1,Integer data2) {
                List<ChampStats> champStatses = Controller.getInstance().getChampStats();
                if (champStatses==null) champStatses = new ArrayList<>();
                champStatses.add(new ChampStats(data1,data2,champID));
                Controller.getInstance().setChampStats(champStatses);

            }
        });
        }
        gameController.setFinishListener(new ICommand<Map<Integer, Integer>>() {//конец игры
            @Override
            public void exec(Map<Integer, Integer> data) {
                if (!champGame) {
                    finishIfNotChamp(gameController, data, GameCoupleFragment.this, isStudent());
                } else {
                    // getChampWords() is non-null here because setContent already read a page from
                    // it; an empty list means the last page was played.
                    if (Controller.getInstance().getChampWords().size() == 0) {
                        coupleChampEnd(champID, listID);
                    } else {
                        // Loading the next page builds a new GameController and registers all
                        // listeners on it again.
                        setContent();
                    }
                }
            }
        });
        gameController.setStartTimerListener(new ICommand<Void>() {
            @Override
            public void exec(Void data) {
                // Starting the timer also lifts the lock overlay, so cards become tappable once
                // the round is timed.
                frameLock.setVisibility(View.GONE);
            }
        });
    }

    private void showHint() {
        // A hint needs a first card selected; timeOver(true) is called before the partner card is
        // located.
        if (!gameController.isSelected()) return;
        gameController.timeOver(true);
        final CoupleItem item = gameController.getItem();
        final int translatePosition = getTranslatePosition(item);
        // The partner is shaken only after the smooth scroll reports completion, so the shaken
        // card is on screen.
        gridLayoutManager.setScrollCallback(new ICommand<Boolean>() {
            @Override
            public void exec(Boolean data) {
                CoupleItem d = adapter.getItem(translatePosition);
                d.shake();
            }
        });
        gridLayoutManager.smoothScrollToPosition(rvCoupleItems, null, translatePosition);

    }

    /**
     * Finds the card with the same word_id on the opposite side, so for a selected translation it
     * returns the word card; it returns -1 when there is none.
     */
    private int getTranslatePosition(CoupleItem item) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            CoupleItem d = adapter.getItem(i);
            if (item.word_id == d.word_id && item.isTranslate() == !d.isTranslate()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void lock() {
        // frameLock is an overlay over the grid; while visible it keeps taps away from cards
        // during check animations.
        frameLock.setVisibility(View.VISIBLE);
    }

    @Override
    protected void unlock() {
        frameLock.setVisibility(View.GONE);
    }

    /**
     * Holds the board state: the shuffled card list, up to two selected cards and the position in
     * the indicator list that refresh advances.
     */
    private class GameController extends BaseGameController {
        /**
         * item1 is the first selected card and stays set after a mismatch; item2 is the
         * opposite-side card being checked and is cleared once check's animations end.
         */
        private CoupleItem item1, item2;
        private List<CoupleItem> items;
        /**
         * Starts at -1 so the first refresh, made during setup, lands on indicator 0.
         */
        private int currentPosition = -1;

        private ICommand<Boolean> generateItemsListener;
        private ICommand<Integer> removeItemListener;
        private ICommand<Range> rangeChangeListener;

        public GameController(int wordListID, List<Word> list, Handler uiHandler, boolean champGame, boolean champStats) {
            super(wordListID, list, uiHandler, champGame,champStats);
        }

        public GameController(int wordListID, List<Word> list, Handler uiHandler, boolean champGame) {
            super(wordListID, list, uiHandler, champGame);
        }

        /**
         * Only words that have at least one translation get cards, so 10 words with one lacking
         * translations give 18 cards.
         */
        public void generateItems() {
            this.items = new ArrayList<>();
            List<CoupleWord> l1 = new ArrayList<>();
            List<CoupleTranslate> l2 = new ArrayList<>();
            for (Word word : words) {
                List<Translate> translates = DBController.getInstance().getTranslates(word.getId());
                if (translates != null) {
                    if (translates.size() != 0) {
                        l1.add(new CoupleWord(word.getId(), word.getWord()));
                        l2.add(new CoupleTranslate(DBController.getInstance().getTranslates(word.getId())));
                    }
                }
            }
            // The two lists are shuffled separately, so a row pairs a random word with a random
            // translation and the player must search for the match.
            Collections.shuffle(l1);
            Collections.shuffle(l2);
            // Interleaving puts words at even and translations at odd positions, the layout that
            // isRightPosition checks and clearClosed restores.
            for (int i = 0; i < l1.size(); i++) {
                items.add(l1.get(i));
                items.add(l2.get(i));
            }
            // The generate listener fills the adapter; without it the grid stays empty.
            if (generateItemsListener != null) generateItemsListener.exec(true);
        }

        private void check() {
            // The board stays locked until the delayed refresh or the mismatch animation ends, so
            // no third card can be tapped in between.
            GameCoupleFragment.this.lock();
            if (item1.word_id == (item2.word_id)) {//right english to russian or russian to english

                // blocked is set when item1 was part of a wrong attempt; only a first-try match
                // counts through rightIndicator2.
                if (!item1.isBlocked()) {//simple right

                    item1.setClosedNoListener(true);
                    item1.changeState(item1, Consts.GameCardState.SELECTED, Consts.GameCardState.RIGHT, new ICommand<Void>() {
                        @Override
                        public void exec(Void data) {

                        }
                    });
                    item2.setClosedNoListener(true);
                    item2.changeState(item2, item2.isTranslate() ? Consts.GameCardState.DEFAULT_TRANSLATE : Consts.GameCardState.DEFAULT, Consts.GameCardState.RIGHT, new ICommand<Void>() {
                        @Override
                        public void exec(Void data) {
                        }
                    });

                    GameCoupleFragment.this.play(item1.word_id);
                    // getTranslateID2 and getWordID read whichever of the two cards is the
                    // translation, so the order of the taps does not matter.
                    rightIndicator2(getTranslateID2(item1,item2), getWordID(item1,item2));//if right for Game

                    // Nulling the selection and refreshing wait REFRESH_TIME so the RIGHT
                    // animation can play before closed cards are removed.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            item1 = null;
                            item2 = null;

                            GameCoupleFragment.this.unlock();
                            refresh();
                        }
                    }, REFRESH_TIME);

                } else {
                    // A match after a mistake calls timeOver(true) and marks both cards disabled
                    // rather than closed, with RIGHT then DISABLED shown in turn and no right
                    // indicator recorded.
                    timeOver(true);

                    item1.setSelectedNoListener(false);
                    item1.setDisabledNoListener(true);
                    item1.changeState(item1, Consts.GameCardState.SELECTED, Consts.GameCardState.RIGHT, new ICommand<Void>() {
                        @Override
                        public void exec(Void data) {
                            item1.changeState(item1, Consts.GameCardState.RIGHT, Consts.GameCardState.DISABLED, new ICommand<Void>() {
                                @Override
                                public void exec(Void data) {

                                }
                            });
                        }
                    });
                    // Each disabled card is left out of available(), which shortens the next
                    // timer.
                    item2.setDisabledNoListener(true);

                    item2.changeState(item2, item2.isTranslate() ? Consts.GameCardState.DEFAULT_TRANSLATE : Consts.GameCardState.DEFAULT, Consts.GameCardState.RIGHT, new ICommand<Void>() {
                        @Override
                        public void exec(Void data) {
                            item2.changeState(item2, Consts.GameCardState.RIGHT, Consts.GameCardState.DISABLED, new ICommand<Void>() {
                                @Override
                                public void exec(Void data) {

                                }
                            });
                        }
                    });
                    GameCoupleFragment.this.play(item1.word_id);

                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            item1 = null;
                            item2 = null;
                            GameCoupleFragment.this.unlock();
                            refresh();
                        }
                    }, REFRESH_TIME);


                }

            } else {
                // After a mismatch, item1 stays selected but is blocked, so add ignores same-side
                // taps and the player must find its true partner.
                item1.setBlocked(true);

                item1.changeState(item1, item1.isSelected() ? Consts.GameCardState.SELECTED : item1.isTranslate() ? Consts.GameCardState.DEFAULT_TRANSLATE : Consts.GameCardState.DEFAULT, Consts.GameCardState.ERROR, new ICommand<Void>() {
                    @Override
                    public void exec(Void data) {
                        item1.changeState(item1, Consts.GameCardState.ERROR, Consts.GameCardState.SELECTED, null);
                    }
                });
                // item2 flashes ERROR, returns to its default look and is deselected; only then is
                // the board unlocked.
                item2.changeState(item2, item2.isSelected() ? Consts.GameCardState.SELECTED : item2.isTranslate() ? Consts.GameCardState.DEFAULT_TRANSLATE : Consts.GameCardState.DEFAULT, Consts.GameCardState.ERROR, new ICommand<Void>() {
                    @Override
                    public void exec(Void data) {
                        item2.changeState(item2, Consts.GameCardState.ERROR, item2.isTranslate() ? Consts.GameCardState.DEFAULT_TRANSLATE : Consts.GameCardState.DEFAULT, new ICommand<Void>() {
                            @Override
                            public void exec(Void data) {
                                item2.cancelSelect();
                                item2 = null;
                                GameCoupleFragment.this.unlock();
                            }
                        });
                    }
                });
                // A wrong pair also calls timeOver(true), and refresh is not called, so the
                // indicator does not advance.
                timeOver(true);
            }
        }

        private int getTranslateID(CoupleItem item1, CoupleItem item2) {
            return (item1.isTranslate() ? (CoupleTranslate) item1 : (CoupleTranslate) item2).getTranslate_id();
        }

        /**
         * Both this and getWordID cast the card whose isTranslate() is true to CoupleTranslate, so
         * one of the pair must be a translation card.
         */
        private List<Integer> getTranslateID2(CoupleItem item1, CoupleItem item2) {
            return (item1.isTranslate() ? (CoupleTranslate) item1 : (CoupleTranslate) item2).getTranslateIds();
        }

        private int getWordID(CoupleItem item1, CoupleItem item2) {
            return (item1.isTranslate() ? (CoupleTranslate) item1 : (CoupleTranslate) item2).word_id;
        }

        private boolean isOneLanguage(CoupleItem item1, CoupleItem item2) {
            return item1.isTranslate() == item2.isTranslate();
        }


        public List<CoupleItem> getItems() {
            return items;
        }

        private int getCurrentMaximumTime() {
            return items.size() + 10;
        }

        /**
         * The time is 30 seconds minus 2 for each pair fewer than ten. Example: 10 pairs give 30,
         * 4 pairs give 18, and an 11-card page gives 32.
         */
        private int getCurrentMaximumTime2() {
            final int START_TIME = 30;
            final int STEP = 2;
            int d = 10 - available();
            return START_TIME - d * STEP;
        }


        /**
         * Counts non-disabled cards and halves them with integer division to get pairs.
         */
        private int available() {
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (!items.get(i).isDisabled()) count++;
            }
            return count / 2;
        }

        public void refresh() {
            // Each completed pair calls refresh once, so after n pairs currentPosition is n.
            currentPosition++;
            // Closed cards are removed before the timer length is computed, so the matched pair no
            // longer counts toward available().
            clearClosed();
            startTimer(getCurrentMaximumTime2() * 1000);
            // When every indicator has been used, the just-started timer is stopped, the time is
            // shown as zero and finishGame runs.
            if (currentPosition == indicators.size()){
                stopTimer();
                currentTime = 0;
                updateTime();
                finishGame();
            }
            else{
                currentIndicator = indicators.get(currentPosition);
                // Marks the indicator for the round now starting.
                currentIndicator.setState(102);

            }
        }

        private void clearClosed() {
            // i is not advanced after a removal because the listener's adapter removal shifts the
            // next card into slot i; without a listener, closed cards are skipped.
            for (int i = 0; i < items.size(); ) {
                if (items.get(i).isClosed() && removeItemListener != null) {
                    removeItemListener.exec(i);
                } else i++;
            }
            // Only the first misplaced run is reported, and a single move pass in the range
            // listener restores the layout.
            for (int i = 0; i < items.size(); i++) {
                if (!isRightPosition(i)) {
                    if (rangeChangeListener != null) {
                        Range range = new Range();
                        range.position1 = i;
                        range.position2 = getLastRangePosition(i);
                        rangeChangeListener.exec(range);
                        return;
                    }
                }
            }
        }

        /**
         * A slot is right when an even position holds a word card or an odd position holds a
         * translation card.
         */
        private boolean isRightPosition(int n) {
            int r = n % 2;
            if (r == 0 && items.get(n).isTranslate()) return false;
            else return r == 0 || items.get(n).isTranslate();
        }

        /**
         * Scans back from the end for the last misplaced card after startRange and falls back to
         * startRange itself.
         */
        private int getLastRangePosition(int startRange) {
            for (int i = items.size() - 1; i > startRange; i--) {
                if (!isRightPosition(i)) return i;
            }
            return startRange;
        }

        public void add(CoupleItem item) {
            // The first tap selects a card; a second tap on the same side moves the selection
            // unless item1 is blocked.
            if (item1==null) {
                item1 = item;
                item1.setSelectedNoListener(true);
                item1.changeState(item1, item1.isTranslate() ? Consts.GameCardState.DEFAULT_TRANSLATE : Consts.GameCardState.DEFAULT, Consts.GameCardState.SELECTED, null);
            } else {
                // Tapping the already selected card again deselects and reselects it, since it is
                // on the same side.
                if (isOneLanguage(item1, item)) {

                    if (!item1.isBlocked()) {
                        item1.setSelectedNoListener(false);
                        item1.changeState(item1, Consts.GameCardState.SELECTED, item1.isTranslate() ? Consts.GameCardState.DEFAULT_TRANSLATE : Consts.GameCardState.DEFAULT, null);
                        item1 = item;
                        item1.setSelectedNoListener(true);
                        item1.changeState(item1, item1.isTranslate() ? Consts.GameCardState.DEFAULT_TRANSLATE : Consts.GameCardState.DEFAULT, Consts.GameCardState.SELECTED, null);
                    }
                } else {
                    // A tap on the opposite side completes the pair and is judged at once by
                    // check.
                    item2 = item;
                    check();
                }
            }
        }

        /**
         * True while a first card is selected, including a blocked card after a mismatch.
         */
        public boolean isSelected() {
            return item1 != null;
        }

        public CoupleItem getItem() {
            return item1;
        }

        public void setGenerateItemsListener(ICommand<Boolean> generateItemsListener) {
            this.generateItemsListener = generateItemsListener;
        }

        public void setRemoveItemListener(ICommand<Integer> removeItemListener) {
            this.removeItemListener = removeItemListener;
        }

        public void setRangeChangeListener(ICommand<Range> rangeChangeListener) {
            this.rangeChangeListener = rangeChangeListener;
        }

        @Override
        public int getGameType() {
            return 2;
        }
    }
}
