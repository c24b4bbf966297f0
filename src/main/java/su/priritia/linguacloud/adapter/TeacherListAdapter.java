/*
 * Shows a two-page tabbed view for a teacher, built on StudentListAdapter's view binding. Each
 * page comes from one ListEnum constant, so the page count equals the number of constants.
 * instantiateItem inflates the page layout, attaches it and then calls the inherited setViews for
 * that page index. setDataContent fills the inherited views from the shared data.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.view.words.WordsAndGamesView;

@Deprecated
public class TeacherListAdapter
        extends StudentListAdapter {
    public TeacherListAdapter(Context context) {
        super(context);
    }

    //teacher list tabbed layout variants
    private enum ListEnum {
        /**
         * Declaration order sets page order: index 0 is the words-and-games layout and index 1 the
         * media-links layout.
         */
        WORDS_N_GAMES(R.layout.teacher_list_tab1), MEDIALINKS(R.layout.teacher_list_tab2);

        @LayoutRes
        private int layout;

        ListEnum(@LayoutRes int lay) {
            this.layout = lay;
        }
    }

    @Override
    public int getCount() {
        return ListEnum.values().length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position must be below getCount(), or values() indexing throws
        // ArrayIndexOutOfBoundsException.
        ListEnum tab = ListEnum.values()[position];
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(tab.layout, container, false);
        // Inflated with attachToRoot false, so the page must be added here by hand before setViews
        // runs for it.
        container.addView(view);
        setViews(container, position);
        return view;
    }

    @Override
    protected void setDataContent() {
        // Forces the words-list state before any stats are pushed, so a reused editor view never
        // keeps a previous state.
        listEditor.setState(WordsAndGamesView.WordsAndGameState.WORDS_LIST);
        listEditor.setListEditorStats(data);
        playNLearn.setPlayNLearnStats(data);
        champ.setChampStats(data);
        photo.setImageResource(data.author.avatar);
    }

    @Override
    protected void setListeners0() {
        super.setListeners0();
    }
}
