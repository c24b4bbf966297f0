/*
 * Tracks reading progress through two sections of a sticky-header list, old words and new words.
 * The command from getBindHelper, when executed, reads the first visible position from the layout
 * manager and, for each section whose range holds it, stores a percentage in that section's data
 * object and fires its updateListener. The percentage is the position's offset into the section
 * relative to the section's count.
 */
package su.priritia.linguacloud.helper;

import com.brandongogetap.stickyheaders.StickyLayoutManager;

import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.test.NewWordsData;
import su.priritia.linguacloud.test.OldWordsData;

public class OldNewWordsPercentHelper {
    private StickyLayoutManager stickyLayoutManager;
    /**
     * Stays false when the three-argument constructor is used, so percentages are not rounded.
     */
    private boolean roundToTens;
    private ICommand<Integer> bindHelper;
    private OldWordsData oldWords;
    private NewWordsData newWords;


    public OldNewWordsPercentHelper(OldWordsData oldWords, NewWordsData newWords, StickyLayoutManager stickyLayoutManager) {
        this.oldWords = oldWords;
        this.newWords = newWords;
        this.stickyLayoutManager = stickyLayoutManager;
        bindLayoutManager();
    }

    public OldNewWordsPercentHelper(OldWordsData oldWords, NewWordsData newWords, StickyLayoutManager stickyLayoutManager, boolean roundToTens) {
        this.oldWords = oldWords;
        this.newWords = newWords;
        this.stickyLayoutManager = stickyLayoutManager;
        this.roundToTens = roundToTens;
        bindLayoutManager();
    }

    private void bindLayoutManager() {
        bindHelper = new ICommand<Integer>() {
            @Override
            public void exec(Integer obj) {
                // The Integer passed to exec is ignored; the position always comes from the layout
                // manager.
                int pos = stickyLayoutManager.findFirstVisibleItemPosition();
                checkPositions(pos);
            }
        };
    }

    private void checkPositions(int pos) {
        checkOld(pos);
        checkNew(pos);
    }

    private void checkNew(int pos) {
        // The range includes startPos + count, one past the last item, so that position reports
        // 100.
        if (pos >= newWords.startPos && pos <= newWords.startPos + newWords.count) {
            if (newWords.updateListener != null) {
                newWords.percent = calcPercentage(newWords.startPos, newWords.count, pos);
                newWords.updateListener.exec(null);
            }
        }
    }

    private void checkOld(int pos) {
        if (pos >= oldWords.startPos && pos <= oldWords.startPos + oldWords.count) {
            if (oldWords.updateListener != null) {
                oldWords.percent = calcPercentage(oldWords.startPos, oldWords.count, pos);
                oldWords.updateListener.exec(null);
            }
        }
    }

    /**
     * Integer arithmetic, e.g. startPos 10, count 40, pos 23 gives 13 * 100 / 40 = 32, or 30 when
     * rounding to tens; count 0 returns 0 to avoid dividing by zero.
     */
    private Integer calcPercentage(int startPos, int count, int pos) {
        if (count == 0) return 0;
        int percent = (pos - startPos) * 100 / count;
        if (roundToTens) return percent/10*10;
        return percent;
    }

    public ICommand<Integer> getBindHelper() {
        return bindHelper;
    }
}
