/*
 * Shows a word with some letter slots blanked out and lets the player fill those slots with Letter
 * objects, one slot at a time. setData supplies the word and the slot indices. edit places a
 * letter in the current slot, and checkForCurrentPosition then moves the cursor to the first
 * unfilled slot or, once none remain, passes the finished text to the finish listener. Filled
 * slots live in letterMap, keyed by character index, and onDraw rebuilds the displayed text from
 * it on every draw. In the default state, tapping a filled letter calls its setSelected(false),
 * and the select listener registered in edit frees the slot when it receives false.
 */
package su.priritia.linguacloud.view.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.collect.Letter;

public class GameCompleteTextView extends TextView {

    private static final String TAG = GameCompleteTextView.class.toString();
    protected Word currentWord;
    /**
     * True until setErrorState or setRightState is called; onDraw uses it to choose between
     * tappable spans and plain text.
     */
    protected boolean isDefault = true;
    /**
     * Character indices of the blanked slots in the upper-cased word; getGeneratedText needs them
     * in ascending order and below the word length.
     */
    protected List<Integer> letterPositions;

    /**
     * Maps a slot index to the letter placed there; a null value and a missing key both mean the
     * slot is empty.
     */
    protected Map<Integer, Letter> letterMap;
    /**
     * Slot that the next edit fills.
     */
    protected int currentPosition;
    /**
     * Must be set before the last slot is filled, and before setData when the position list is
     * empty, because checkForCurrentPosition calls it without a null check.
     */
    protected ICommand<String> finishListener;

    public GameCompleteTextView(Context context) {
        this(context, null);
    }

    public GameCompleteTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameCompleteTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Monospace gives letters and the underscore the same width, so the word keeps its layout
        // as slots fill.
        setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Text is regenerated from letterMap on each draw, so edits appear once the view redraws,
        // with no separate text update.
        if (currentWord == null) {
            setText("");
        } else {
            if (isDefault) {
                setText(getSpan(getGeneratedText()));
                // LinkMovementMethod delivers taps to the ClickableSpans; the other states set
                // plain text, so filled letters cannot be tapped there.
                setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                setText(getGeneratedText());
            }
        }

        super.onDraw(canvas);
    }


    /**
     * Spans are placed by slot index, which matches the text from getGeneratedText only while each
     * placed letter's text is one character long.
     */
    protected SpannableString getSpan(String text) {
        final SpannableString spannableString = new SpannableString(text);

        for (int i = 0; i < letterPositions.size(); i++) {
            int pos = letterPositions.get(i);

            if (letterMap.get(pos) != null) {
                addClickableSpan(spannableString, letterMap.get(pos), pos);
            } else {
                // Only the empty slot at the cursor is coloured; other empty slots get no span.
                if (pos == currentPosition) {
                    addCurrentBlinkSpan(spannableString, pos);
                }
            }

        }
        return spannableString;
    }

    private void addCurrentBlinkSpan(SpannableString spannableString, int pos) {

        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(Utils.getBackgroundColor())), pos, pos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

    protected void addClickableSpan(SpannableString spannableString, final Letter letter, int pos) {
        spannableString.setSpan(getClickableSpan(letter), pos, pos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    protected ClickableSpan getClickableSpan(final Letter letter) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.v(TAG, "clickableSpan onClick");
                letter.setSelected(false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overrides the default draw state without calling super, so neither the link
                // colour nor the underline is applied and the letter keeps the view's text colour.
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * Called from the select listener set in edit; it moves the cursor back to the freed slot so
     * the next edit fills it.
     */
    private void clearPosition(int position) {
        letterMap.put(position, null);
        currentPosition = position;
    }

    /**
     * Reuses the existing map when there is one; letterPositions is left unchanged here and is
     * replaced by setData.
     */
    protected void clearData() {
        currentWord = null;
        if (letterMap == null) {
            letterMap = new HashMap<>();
        } else {
            letterMap.clear();
        }
        setText("");
    }


    /**
     * Example: the word "cats" with positions [1] and no letters gives "C" then "_", with
     * lastIndex 2; since 2 < 4, the tail "TS" is appended, producing "C_TS". For "cat" with
     * positions [0, 2], the result is "_", "A", then an en quad, and nothing is appended because
     * the length already matches.
     */
    public String getGeneratedText() {
        String word = currentWord.getWord().toUpperCase();
        StringBuffer stringBuffer = new StringBuffer();

        // only the first empty position shows an underscore, the rest are blank
        boolean isUnderscore = false;
        int lastIndex = 0;
        for (int i = 0; i < letterPositions.size(); i++) {
            int pos = letterPositions.get(i);
            // Copies the unblanked characters between the previous slot and this one; a position
            // below lastIndex would make substring throw.
            stringBuffer.append(word.substring(lastIndex, pos));


            if (letterMap.get(pos) != null) {
                stringBuffer.append(letterMap.get(pos).text.toUpperCase());
            } else if (isUnderscore) {
                stringBuffer.append("\u2000");

            } else {
                isUnderscore = true;
                stringBuffer.append("_");
            }

            lastIndex = pos + 1;
        }


        // Adds whatever follows the last slot; the length comparison assumes each placed letter
        // added exactly one character.
        if (stringBuffer.length() < word.length()) {
            stringBuffer.append(word.substring(lastIndex, word.length()));
        }


        return stringBuffer.toString();
    }

    public void edit(final Letter letter) {
        // Captured before the map changes, so the listener below refers to the slot this letter
        // fills and not to the later cursor.
        final int letterPosition = currentPosition;

        letter.addSelectListener(new ICommand<Boolean>() {
            @Override
            public void exec(Boolean value) {
                // The identity check ignores the deselection of a letter that no longer occupies
                // this slot, so a newer letter there is not cleared.
                if (!value && letterMap.get(letterPosition) == letter) {
                    clearPosition(letterPosition);
                }
            }
        });

        letterMap.put(currentPosition, letter);
        checkForCurrentPosition();
    }

    public void checkForCurrentPosition() {
        // Scans in list order, so the cursor goes to the earliest empty slot rather than to the
        // slot after the last edit.
        for (Integer pos : letterPositions) {
            if (letterMap.get(pos) == null) {
                currentPosition = pos;
                return;
            }
        }

        // Reached only when every slot holds a letter; an empty position list reaches it at once.
        finishListener.exec(getGeneratedText());

    }

    public void setData(Word word, List<Integer> letterPositions) {
        // Clearing first drops the letters of a previous word before the new positions are
        // scanned.
        clearData();
        currentWord = word;
        this.letterPositions = letterPositions;
        checkForCurrentPosition();

    }

    /**
     * Test for check ui behaviour
     */
    private void test() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int n = 0;
                while (true) {
                    n++;

                    Utils.printItems(letterPositions, "letters pos");
                    Utils.printItems(letterMap, "letter map");

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (n >= 50) return;
                }
            }
        }).start();
    }

    /**
     * The callback receives the refreshed cursor; if every slot is filled, the finish listener
     * runs first and the cursor keeps its last value.
     */
    public void checkForHint(ICommand<Integer> callback) {
        checkForCurrentPosition();
        callback.exec(currentPosition);
    }

    public void setFinishListener(ICommand<String> finishListener) {
        this.finishListener = finishListener;
    }

    public void setDefaultState() {
        isDefault = true;
        setColor(R.color.white);
    }

    /**
     * Error and right states show plain coloured text; setDefaultState brings tappable letters
     * back on the next draw.
     */
    public void setErrorState() {
        isDefault = false;
        setColor(R.color.app_color_20);
    }

    public void setRightState() {
        isDefault = false;
        setColor(R.color.app_color_21);
    }

    private void setColor(@ColorRes int color) {
        setTextColor(getResources().getColor(color));
    }
}
