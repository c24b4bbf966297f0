/*
 * Deprecated hub screen for a single word list, offering learning modes and mini-games.
 * onCreateView takes the current list from the Controller and loads the user's lives. It then
 * fills the word-progress bar and each game tile from DBController queries keyed by the list id,
 * and shows a hint dialog on the first visit only. When a game tile is clicked, the number of
 * words available for games is counted and checked before anything else happens. Most games then
 * go through playWithLive, which spends a free try for non-premium users or sends them to the
 * premium screen once none are left. The student flag chooses which word-list screen the points
 * row opens.
 */
package su.priritia.linguacloud.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.dialog.hints.GameHintDialog;
import su.priritia.linguacloud.helper.Preferences;
import su.priritia.linguacloud.helper.PremiumManager;
import su.priritia.linguacloud.model.Lives;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.view.Button;
import su.priritia.linguacloud.view.ProgressLinearView;
import su.priritia.linguacloud.view.game.GameTypeView;

@Deprecated
public class PlayAndLearnFragment extends BaseFragment {

    private static final String TAG = "PlayAndLearnFragment";
    private WordList wordList;
    private Button btBack;
    private View btProgress;
    private TextView tvWordsCount;
    private ProgressLinearView progressWords;
    private TextView tvPointsCount;
    private ProgressLinearView progressPoints;
    private GameTypeView vLearnCards;
    private GameTypeView vLearnClose;
    private GameTypeView vGameCouple;
    private GameTypeView vGameSelect;
    private GameTypeView vGameCollect;
    private GameTypeView vGameComplete;
    private GameTypeView vGameSay;
    private GameTypeView vGameHear;
    private View btGameMode;
    private TextView tvGameMode;
    private LinearLayout llPoints;
    private LinearLayout llWords;
    /**
     * From the "IS_STUDENT" argument; it only changes which screen onPoints opens.
     */
    private boolean student;
    /**
     * Loaded each time the view is created; playWithLive changes it and saves it back, so the
     * tiles show the new lives count only after the view is rebuilt.
     */
    private Lives lives;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        student = getArguments().getBoolean("IS_STUDENT");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.PLAY_AND_LEARN;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_and_learn, container, false);
        // Must be set before setContent and before any click, because every database query here
        // uses wordList.getId(); a null list would throw at the first query.
        wordList = Controller.getInstance().getWordList();
        lives = Lives.getMyLives(getContext());

        setViews(view);
        setListeners();
        setContent();
        setGameMode();

        showHintDialog();

        return view;
    }

    private void showHintDialog() {
        // The flag is saved before the dialog is shown, so the dialog appears only on the first
        // visit, keyed by the dialog class's simple name.
        if (!Preferences.getHintDialog(GameHintDialog.class.getSimpleName(), getContext())) {
            Preferences.saveHintDialog(GameHintDialog.class.getSimpleName(), getContext());
            new GameHintDialog(getContext()).make(null);
        }
    }

    private void setGameMode() {
    }

    private void setViews(View view) {
        btBack = (Button) view.findViewById(R.id.btBack);
        btProgress = view.findViewById(R.id.btProgress);
        tvWordsCount = (TextView) view.findViewById(R.id.tvWordsCount);
        progressWords = (ProgressLinearView) view.findViewById(R.id.progressWords);
        tvPointsCount = (TextView) view.findViewById(R.id.tvPointsCount);
        progressPoints = (ProgressLinearView) view.findViewById(R.id.progressPoints);
        vLearnCards = (GameTypeView) view.findViewById(R.id.vLearnCards);
        vLearnClose = (GameTypeView) view.findViewById(R.id.vLearnClose);
        vGameCouple = (GameTypeView) view.findViewById(R.id.vGameCouple);
        vGameSelect = (GameTypeView) view.findViewById(R.id.vGameSelect);
        vGameCollect = (GameTypeView) view.findViewById(R.id.vGameCollect);
        vGameComplete = (GameTypeView) view.findViewById(R.id.vGameComplete);
        vGameSay = (GameTypeView) view.findViewById(R.id.vGameSay);
        vGameHear = (GameTypeView) view.findViewById(R.id.vGameHear);
        btGameMode = view.findViewById(R.id.btGameMode);
        tvGameMode = (TextView) view.findViewById(R.id.tvGameMode);
        llPoints = (LinearLayout) view.findViewById(R.id.llPoints);
        llWords = (LinearLayout) view.findViewById(R.id.llWords);
    }

    private void setListeners() {
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        btProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openListEditor();
            }
        });
        vLearnCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                learnCards();
            }
        });
        vLearnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                learnClose();
            }
        });
        vGameCouple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Couple needs at least two game words, while the other games need just one. For
                // example, with one word Couple shows the not-enough-words dialog but Select
                // opens.
                if (checkWordsCountAtPortion() >= 2) {
                    playWithLive(Fragments.GAME_COUPLE);
                } else {
                    notEnoughWordsDialog();
                }
            }
        });
        vGameSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select goes straight to gameSelect rather than playWithLive, so it neither needs
                // nor spends a life.
                if (checkWordsCountAtPortion() != 0) {
                    gameSelect();
                } else {
                    notEnoughWordsDialog();
                }


            }
        });
        vGameCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkWordsCountAtPortion() != 0) {
                    playWithLive(Fragments.GAME_COLLECT);
                } else {
                    notEnoughWordsDialog();
                }


            }
        });
        vGameComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkWordsCountAtPortion() != 0) {
                    playWithLive(Fragments.GAME_COMPLETE);
                } else {
                    notEnoughWordsDialog();
                }


            }
        });
        vGameSay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkWordsCountAtPortion() != 0) {
                    playWithLive(Fragments.GAME_SAY);
                } else {
                    notEnoughWordsDialog();
                }


            }
        });
        vGameHear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkWordsCountAtPortion() != 0) {
                    playWithLive(Fragments.GAME_HEAR);
                } else {
                    notEnoughWordsDialog();
                }


            }
        });
        btGameMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePlayMode();
            }
        });
        llPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPoints();
            }
        });
        llWords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWords();
            }
        });
    }

    private void notEnoughWordsDialog() {
        customSimpleDialog(getString(R.string.not_enough_words), getString(R.string.ok)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }, null, null, null, null);
    }

    private void notEnoughWordsDialog2() {
        customSimpleDialog(getString(R.string.not_enough_words_2), getString(R.string.ok)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }, null, null, null, null);
    }

    @Deprecated
    private int checkWordsCountAtPortion() {
        // Queried fresh on each click, so the check reflects the database at that moment rather
        // than when the view was built.
        List<Word> words = DBController.getInstance().getWordsForGame(wordList.getId());
        return words.size();
    }

    private void learnCards() {
        switchFragment(Fragments.GAME_CARDS);
    }

    private void learnClose() {
        // Uses the current-portion count rather than the game word count; when that count is zero,
        // the second not-enough-words text is shown.
        int count = DBController.getInstance().getCurrentPortionInfo(wordList.getId());
        if (count == 0) {
            notEnoughWordsDialog2();
        } else {
            switchFragment(Fragments.GAME_CLOSE);
        }
    }

    private void gameSelect() {
        switchFragment(Fragments.GAME_SELECT);
    }

    /**
     * Non-premium users spend one try, which is saved before the switch so it is kept even if the
     * next screen fails; when canPlay is false they go to the premium screen instead. Premium
     * users skip lives entirely.
     */
    private void playWithLive(Fragments fragmet) {
        if (!PremiumManager.isPremium()) {
            if (lives.canPlay()) {
                lives.addTry();
                Lives.save(lives, getContext());
                Log.i(TAG, "onCreateView:3 " + Preferences.getLives(getContext()));
                switchFragment(fragmet);
            } else {
                switchFragment(Fragments.PREMIUM);
            }
        } else {
            switchFragment(fragmet);
        }

    }

    private void changePlayMode() {
        switchFragment(Fragments.GAME_MODE, bundleListID(wordList.getId()));
    }

    private void onPoints() {
        // Non-students get the editable word screen and students get the student word-list screen,
        // both receiving the list id.
        if (!student) {
            switchFragment(Fragments.WORDS, bundleListID(wordList.getId()));
        } else {
            switchFragment(Fragments.WORD_LIST_ST, bundleListID(wordList.getId()));
        }
    }

    private void onWords() {
        switchFragment(Fragments.MY_ACHIEVS);
    }

    private void openListEditor() {
    }

    private void setContent() {
        // setContent2 runs first and setData second; both write progressWords and tvWordsCount, so
        // the values from setData are the ones left on screen.
        setContent2();
        setData();
    }

    private void setData() {
        List<Word> words = DBController.getInstance().getWords(wordList.getId());
        setProgress2(words);
    }

    /**
     * Counts the items that match one of three rules. For 3012, items with totalScore in [50, 100)
     * are counted; for 3010, items whose state equals 3010; for any other value, items whose state
     * equals 3012. For example, scores 40, 60 and 100 give a count of 1 for 3012.
     */
    private int calcCategory(int category, List<WordWithTranslate> items) {
        List<WordWithTranslate> newItems = new ArrayList<>();
        for (WordWithTranslate item : items) {
            if (category == 3012) { //medium
                if (item.totalScore >= 50 && item.totalScore < 100) {
                    newItems.add(item);
                }
            } else if (category == 3010) {
                if (item.state == category) {
                    newItems.add(item);
                }
            } else {
                if (item.state == 3012) {
                    newItems.add(item);
                }
            }
        }
        return newItems.size();
    }

    private void setProgress2(List<Word> words) {
        // Each Word is wrapped in a WordWithTranslate because calcCategory reads state and
        // totalScore from that type.
        List<WordWithTranslate> new_items = new ArrayList<>(words.size());
        for (int i = 0; i < words.size(); i++) {
            new_items.add(new WordWithTranslate(words.get(i)));
        }
        int full = calcCategory(3010, new_items);
        int medium = calcCategory(3012, new_items);
        int free = calcCategory(1011, new_items);

        // The bar total is full plus free, not the size of the list. For example, full 3, free 2
        // and medium 4 give setData(5, 3, 4) and the plural text for 5.
        progressWords.setData(full + free, full, medium);
        tvWordsCount.setText(getResources().getQuantityString(R.plurals.words_plurals
                , full + free, full + free));
    }

    private void setContent2() {

        int WORDS_COUNT_ALL = DBController.getInstance().getAllWordsCountFromWordList(wordList.getId());
        int WORDS_COUNT_FULL = DBController.getInstance().getFullWordsCountFromWordList(wordList.getId());
        int WORDS_COUNT_MEDIUM = DBController.getInstance().getMediumWordsCountFromWordList(wordList.getId());
        setProgressWords(WORDS_COUNT_ALL, WORDS_COUNT_FULL, WORDS_COUNT_MEDIUM);


        // Each game tile is filled from getGamePointsByGame with its numeric game key: 2 for
        // Couple, 4 Collect, 6 Say, 7 Hear, 5 Complete and 3 Select. The same value is passed as
        // both the count and the progress.
        setGameCouple(DBController.getInstance().getGamePointsByGame(2, wordList.getId()), lives.getCurrentLives(), DBController.getInstance().getGamePointsByGame(2, wordList.getId()));
        setGameCollect(DBController.getInstance().getGamePointsByGame(4, wordList.getId()), lives.getCurrentLives(), DBController.getInstance().getGamePointsByGame(4, wordList.getId()));
        setGameSay(DBController.getInstance().getGamePointsByGame(6, wordList.getId()), lives.getCurrentLives(), DBController.getInstance().getGamePointsByGame(6, wordList.getId()));
        setGameHear(DBController.getInstance().getGamePointsByGame(7, wordList.getId()), lives.getCurrentLives(), DBController.getInstance().getGamePointsByGame(7, wordList.getId()));
        setGameComplete(DBController.getInstance().getGamePointsByGame(5, wordList.getId()), lives.getCurrentLives(), DBController.getInstance().getGamePointsByGame(5, wordList.getId()));
        // Select gets no lives count, which matches its click path not spending lives.
        setGameSelect(DBController.getInstance().getGamePointsByGame(3, wordList.getId()), DBController.getInstance().getGamePointsByGame(3, wordList.getId()));
    }

    private void setProgressWords(int wordsCountAll, int wordsCountFull, int wordsCountMedium) {
        progressWords.setData(wordsCountAll, wordsCountFull, wordsCountMedium);
        // Builds the label by plain concatenation, so the number is not pluralised; setProgress2
        // overwrites this text afterwards with a plural resource.
        tvWordsCount.setText(Integer.toString(wordsCountAll) + " " + getResources().getString(R.string.of_words));
    }

    private void setProgressPoints2(int totalCount, int fullCount) {
        // The third bar value is fixed at 0, and the text plural is driven by fullCount alone.
        progressPoints.setData(totalCount, fullCount, 0);
        tvPointsCount.setText(getResources().getQuantityString(R.plurals.points2, fullCount, fullCount));
    }

    private void setGameCouple(int pointsCount, int livesCount, int progressCount) {
        vGameCouple.setCount(pointsCount);
        vGameCouple.setFreeGamesCount(livesCount);
        vGameCouple.setProgress(progressCount);

        // The premium mark is only ever added here, never cleared, so a tile reflects a change of
        // premium status only once the view is rebuilt.
        if (PremiumManager.isPremium()) {
            vGameCouple.setPremium();
        }
    }

    /**
     * Unlike the other tile setters, this one has no free-games count and no premium mark.
     */
    private void setGameSelect(int pointsCount, int progressCount) {
        vGameSelect.setCount(pointsCount);
        vGameSelect.setProgress(progressCount);

    }

    private void setGameCollect(int pointsCount, int livesCount, int progressCount) {
        vGameCollect.setCount(pointsCount);
        vGameCollect.setFreeGamesCount(livesCount);
        vGameCollect.setProgress(progressCount);

        if (PremiumManager.isPremium()) {
            vGameCollect.setPremium();
        }

    }

    private void setGameComplete(int pointsCount, int livesCount, int progressCount) {
        vGameComplete.setCount(pointsCount);
        vGameComplete.setFreeGamesCount(livesCount);
        vGameComplete.setProgress(progressCount);

        if (PremiumManager.isPremium()) {
            vGameComplete.setPremium();
        }

    }

    private void setGameSay(int pointsCount, int livesCount, int progressCount) {
        vGameSay.setCount(pointsCount);
        vGameSay.setFreeGamesCount(livesCount);
        vGameSay.setProgress(progressCount);

        if (PremiumManager.isPremium()) {
            vGameSay.setPremium();
        }

    }

    private void setGameHear(int pointsCount, int livesCount, int progressCount) {

        vGameHear.setCount(pointsCount);
        vGameHear.setFreeGamesCount(livesCount);
        vGameHear.setProgress(progressCount);

        if (PremiumManager.isPremium()) {
            vGameHear.setPremium();
        }

    }
}
