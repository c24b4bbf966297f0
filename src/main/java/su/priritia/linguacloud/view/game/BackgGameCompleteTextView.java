/*
 * Shows a word with chosen letters replaced by underscores for a fill-in-the-gap game; setData
 * stores the word and the hidden positions and rebuilds the text.
 */
package su.priritia.linguacloud.view.game;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.util.List;

import su.priritia.linguacloud.database.model.Word;

public class BackgGameCompleteTextView extends TextView {

    private static final String TAG = "BackgGameCompleteTextView";

    protected Word currentWord;
    protected List<Integer> letterPositions;

    public BackgGameCompleteTextView(Context context) {
        this(context,null);
    }

    public BackgGameCompleteTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BackgGameCompleteTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Monospace gives each underscore the same width as a letter, so the gaps line up with the
        // letters they hide.
        this.setTypeface(Typeface.create(Typeface.MONOSPACE,Typeface.NORMAL));
    }

    public void setData(Word word, List<Integer> letterPositions){
        clearData();

        this.currentWord = word;
        this.letterPositions = letterPositions;

        makeText();

    }

    private void makeText() {
        StringBuilder sb = new StringBuilder();
        String word = currentWord.getWord();
        for (int a = 0; a < word.length(); a++) {
            // The int index is boxed to Integer for contains; with the word "cat" and positions
            // [1] the text becomes "c_t", and positions past the end of the word are never
            // reached.
            if (letterPositions.contains(a)) {
                sb.append("_");
            } else {
                sb.append(word.charAt(a));
            }
        }
        setText(sb.toString());
        Log.i(TAG, "makeText: "+sb.toString());

    }

    /**
     * Resets the word and the shown text; letterPositions is left as it is until the next setData
     * overwrites it.
     */
    protected void clearData() {
        currentWord = null;
        setText("");
    }

}
