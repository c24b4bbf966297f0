/*
 * Runs a multiple-choice word round. Each refresh moves to the next position, shows a question
 * card for that word, and offers six shuffled answer cards built from the word and from
 * distractors pulled from the database. The screen is driven only through listener callbacks,
 * which receive the question, the variants, text to speak and lock/unlock signals. check compares
 * the tapped card's word_id with the question's, plays the right or error animations, and keeps
 * input locked until they finish. A right answer moves on to the next word after 800 ms.
 */
package su.priritia.linguacloud.game;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.couple.CoupleItem;
import su.priritia.linguacloud.model.couple.CoupleTranslate;

public class GameSelectController extends BaseGameController {
    private static final String TAG = GameSelectController.class.toString();

    private ICommand<CoupleItem> nextWordSelectListener;
    private ICommand<List<CoupleTranslate>> nextVariantsSelectListener;
    private ICommand<String> ttsListener;
    private ICommand<Boolean> lockListener;

    private List<CoupleTranslate> currentVariants;
    private CoupleTranslate currentItem;
    /**
     * Selects hearing mode: game type 7, a fixed direction in refresh(), and speech when each new
     * question appears instead of after a right answer.
     */
    private boolean isGameHear = false;
    /**
     * Index into both indicators and words for the word being asked; it starts at -1 so the first
     * refresh lands on 0.
     */
    private int currentPosition;


    public GameSelectController(int list_id, boolean isGameHear, List<Word> words, Handler uiHandler, boolean isTimerNeed) {
        super(list_id, words, uiHandler, isTimerNeed);
        this.isGameHear = isGameHear;
        currentPosition = -1;
    }

    /**
     * Same as the other constructor, but forwards the extra ordering flag to the base controller.
     */
    public GameSelectController(int list_id, boolean isGameHear, List<Word> words, Handler uiHandler, boolean isTimerNeed, boolean gameType7OrderByOrder) {
        super(list_id, words, uiHandler, isTimerNeed, gameType7OrderByOrder);
        this.isGameHear = isGameHear;
        currentPosition = -1;
    }

    public void setLockListener(ICommand<Boolean> lockListener) {
        this.lockListener = lockListener;
    }

    /**
     * Judges a tapped variant by word_id alone, so any card carrying the question's word id counts
     * as right.
     */
    public void check(final CoupleTranslate item) {
        // Input is locked from the tap until the answer's animation or delay ends, so the screen
        // can block taps while the cards change.
        lock(true);
        if (item.word_id == currentItem.word_id) {
            //если пользователь угадал
            item.setClosedNoListener(true);
            item.changeState(item, Consts.GameCardState.DEFAULT, Consts.GameCardState.RIGHT, null);
            rightIndicator2(item.getTranslateIds(), item.word_id);

            // Speak the answer only outside hearing mode, because hearing mode already spoke it
            // when the question appeared.
            if(ttsListener != null && !isGameHear)
                ttsListener.exec(item.enText);

            // The 800 ms delay lets the RIGHT state show before the next question replaces the
            // cards. Unlocking after refresh means taps land on the new variants.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                    lock(false);
                }
            }, 800);
        } else {
             //если пользователь НЕ угадал
            if (currentIndicator != null) {
                errorIndicator();
            }

            // A wrong card animates from DEFAULT to ERROR and then from ERROR to DISABLED. Input
            // unlocks only in the last callback, and the round stays on the same question.
            item.changeState(item, Consts.GameCardState.DEFAULT, Consts.GameCardState.ERROR, new ICommand<Void>() {
                @Override
                public void exec(Void value) {
                    item.changeState(item, Consts.GameCardState.ERROR, Consts.GameCardState.DISABLED, new ICommand<Void>() {
                        @Override
                        public void exec(Void value) {
                            lock(false);
                        }
                    });
                }
            });

            timeOver(true);
            item.isClosed = true;
        }
    }

    private void lock(boolean b) {
        if(lockListener != null)
            lockListener.exec(b);
    }

    /**
     * Hearing mode always passes false. Otherwise each question gets a random direction, so one
     * session mixes both directions.
     */
    public void refresh() {
        if(isGameHear) {
            refresh(false);
        } else {
            refresh(new Random().nextBoolean());
        }
    }

    /**
     * The question and its variants use opposite directions. With direct false, the question gets
     * the word text and the variants do not; with direct true, it is the other way round. Both
     * listeners are called without a null check, so they must be set before the first call.
     */
    public void refresh(boolean direct) {
        currentPosition++;
        // Once every indicator has been used, the game ends. For example, with three indicators
        // the fourth call gives position 3 >= 3. words must hold at least as many entries as
        // indicators.
        if (currentPosition >= indicators.size()) {
            finishGame();
        } else {
            startTimerByType();
            currentIndicator = indicators.get(currentPosition);
            currentIndicator.setState(102);

            Word w = words.get(currentPosition);
            currentItem = getVariant(w, !direct);
            Log.v(TAG, "currentItem.text = " + currentItem.text);
            nextWordSelectListener.exec(currentItem);

            currentVariants = getVariants(w, direct);
            nextVariantsSelectListener.exec(currentVariants);
            if(isGameHear) {
                if(ttsListener != null) {
                    ttsListener.exec(currentItem.enText);
                }
            }
        }
    }

    /**
     * Picks the time per question from the game type: 25 for type 7, and 20 for type 3 or any
     * other. It passes that value times 1000 to startTimer, e.g. 25000 in hearing mode.
     */
    private void startTimerByType() {
        final int type = getGameType();

        int time = 20;

        switch(type) {
            case 7:
                time = 25;
                break;
            case 3:
            default:
                time = 20;
                break;
        };
        startTimer(1000 * time);
    }

    /**
     * Builds exactly six cards. Each pass of the loop adds one card, and each distractor is picked
     * against the cards already present, so their texts are filtered out. Collections.shuffle then
     * puts the right card at a random position.
     */
    private List<CoupleTranslate> getVariants(Word word, boolean direct) {
        List<CoupleTranslate> variants = new ArrayList<CoupleTranslate>();
        // первым добавляем правильный вариант
        variants.add(getVariant(word, direct));

        while(variants.size() < 6) {
            Word w2 = getRandomWord3(word, list_id, variants);
            variants.add(getVariant(w2, direct));
        }

        Collections.shuffle(variants);
        return variants;
    }

    private void test(int var){
        Log.i(TAG, "test: "+var);
    }

    /**
     * Searches five word sources from narrowest to widest: this list's current portion, its
     * learnable words and its learned words, then learnable and learned words across all lists.
     * Each copy is stripped of words already used as variants, shuffled, and scanned for the first
     * word that passes checkWord2. The distractor is therefore random within the first source that
     * yields one.
     */
    private Word getRandomWord3(Word w, int list_id, List<CoupleTranslate> variants) {

        Word w2;
        int i;
        List<Word> current = DBController.getInstance().getCurrentPortion2Copy(list_id);
        remove2(current, variants); //убираем те, что уже в вариантах
        Collections.shuffle(current);
        // The current portion is used only if, after filtering, it still holds more words than
        // there are variants. For example, with 4 variants placed it needs at least 5 words left.
        if (current.size() > 0  &&  current.size() > variants.size()) {
            for(i = 0; i < current.size(); i++) {
                w2 = current.get(i);
                if (checkWord2(w, w2)) return w2;
            }
        }

        List<Word> current2 = DBController.getInstance().getWordsCanToLearnInListCopy(list_id);
        remove2(current2, variants); //убираем те, что уже в вариантах
        Collections.shuffle(current2);
        if (current2.size() > 0) {
            for(i = 0; i < current2.size(); i++) {
                w2 = current2.get(i);
                if (checkWord2(w, w2)) return w2;
            }
        }
        
        List<Word> current3 = DBController.getInstance().getWordsAlreadyLearnedInListCopy(list_id);
        remove2(current3, variants); //убираем те, что уже в вариантах
        Collections.shuffle(current3);
        if (current3.size() > 0) {
            for(i = 0; i < current3.size(); i++) {
                w2 = current3.get(i);
                if (checkWord2(w, w2)) return w2;
            }
        }

        List<Word> current4 = DBController.getInstance().getWordsCanToLearnCopy();
        remove2(current4, variants); //убираем те, что уже в вариантах
        Collections.shuffle(current4);
        if (current4.size() > 0) {
            for(i = 0; i < current4.size(); i++) {
                w2 = current4.get(i);
                if (checkWord2(w, w2)) return w2;
            }
        }

        List<Word> current5 = DBController.getInstance().getWordsAlreadyLearnedCopy();
        remove2(current5, variants); //убираем те, что уже в вариантах
        Collections.shuffle(current5);
        if (current5.size() > 0) {
            for(i = 0; i < current5.size(); i++) {
                w2 = current5.get(i);
                if (checkWord2(w, w2)) return w2;
            }
        }

        return w; //бывает такое, что возвращает то же слово
    }

    private void remove(List<Word> list, List<CoupleTranslate> uncmp) {
        //убираем дубли из перечня кандидатов
        int i = 0;
        while (i < list.size()) {
            for (int j = 0; j < uncmp.size(); j++) {
                if (list.get(i).getWord().toLowerCase().equals(uncmp.get(j).enText.toLowerCase()) ) {
                    list.remove(i);
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * Compares each word's text with each variant's enText, ignoring case, and removes every match
     * in place, including several equal entries.
     */
    private void remove2(List<Word> list, List<CoupleTranslate> uncmp) {
        //убираем дубли из перечня кандидатов
        for (int j = 0; j < uncmp.size(); j++) {
            // The index advances only when nothing was removed, because a removal shifts the next
            // entry into position i.
            for (int i = 0; i < list.size();) {
                if (list.get(i).getWord().toLowerCase().equals(uncmp.get(j).enText.toLowerCase()) ) {
                    //убираем кандидата из перечня - он уже выбран
                    list.remove(i);
                } else {
                    i++; //берём следующих кандидатов
                }
            }
        }
    }

    private boolean checkWord(Word w, Word w2) {
        return (
                w == null ||
                DBController.getInstance().getTranslates(w.getId()).size() == 0 ||
                 w.getWord().toLowerCase().equals(w2.getWord().toLowerCase())
                ) ? true : false;
    }

    /**
     * Accepts a candidate only if it is non-null, has at least one translation, and differs from
     * the target word ignoring case. For example, "Run" is rejected for the target "run".
     */
    private boolean checkWord2(Word w, Word w2) {
        if (w2 == null) return false;
        if (DBController.getInstance().getTranslates(w2.getId()).size() == 0) return false;
        return (w.getWord().toLowerCase().equals(w2.getWord().toLowerCase())) ? false : true;
    }

    private int getRandomWordID() {

        final int w_id = DBController.getInstance().getUniqID(Word.class);
        return new Random().nextInt(w_id - 1) + 1;
    }

    private boolean isAvailable( List<CoupleTranslate> variants, int word_id) {
        for(CoupleItem item : variants) {
            if(item.word_id == word_id) return false;
        }
        return true;
    }

    /**
     * Builds a card from the word's translations and text and records the id that check and
     * showHint match on. text is overwritten with the word itself only when direct is true;
     * otherwise it keeps what the constructor set.
     */
    private CoupleTranslate getVariant(Word word, boolean direct) {
        final CoupleTranslate ct = new CoupleTranslate(DBController.getInstance().getTranslates(word.getId()), word.getWord());
        ct.word_id = word.getId();

        if (direct) {
            ct.text = word.getWord();
        }
        return ct;
    }

    @Override
    public int getGameType() {
        return (isGameHear) ? 7 : 3;
    }

    public void setNextWordSelectListener(ICommand<CoupleItem> nextWordSelectListener) {
        this.nextWordSelectListener = nextWordSelectListener;
    }

    public void setNextVariantsSelectListener(ICommand<List<CoupleTranslate>> nextVariantsSelectListener) {
        this.nextVariantsSelectListener = nextVariantsSelectListener;
    }

    public void setTtsListener(ICommand<String> ttsListener) {
        this.ttsListener = ttsListener;
    }

    /**
     * A hint calls timeOver(true), the same call a wrong answer makes, then shakes the first
     * variant whose word_id matches the question.
     */
    public void showHint() {
        timeOver(true);
        for (CoupleItem item : currentVariants) {
            if (item.word_id == currentItem.word_id) {
                item.shake();
                break;
            }
        }
    }
}
