/*
 * Shows the user's dictionary as a header with the total word count, then the 3012 section built
 * by addCategory, then a 3013 section holding every word whose state is 3013 or 3011.
 * getCustomView picks a view per row type. For word rows it makes a swipeable view, wired to the
 * know listener, or a checkable one, depending on editMode. The ViewBinderHelper shared by all
 * swipeable rows is set to open only one row at a time.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;

import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.helper.icommand.ICommand2;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.model.WordsCategory;
import su.priritia.linguacloud.model.WordsHeader;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.words.WordItemView;
import su.priritia.linguacloud.view.words.WordItemViewCheckable;
import su.priritia.linguacloud.view.words.WordsCategoryView;
import su.priritia.linguacloud.view.words.WordsHeaderView;

public class MyDictionaryAdapter extends WordsAdapter {
    public static final int I_KNOW = 1;
    public static final int I_DONT_KNOW = 2;
    private boolean editMode;
    private final ViewBinderHelper binderHelper ;
    /**
     * Handed to each swipeable word view when it is created, so it should be set before rows are
     * built; views made earlier keep the value they received.
     */
    private ICommand2<WordWithTranslate, SwipeWordAdapter.KnowState> listener;

    public MyDictionaryAdapter() {
        binderHelper = new ViewBinderHelper();
        binderHelper.setOpenOnlyOne(true);
    }

    public void setKnowListener(ICommand2<WordWithTranslate, SwipeWordAdapter.KnowState> listener) { this.listener = listener; }

    @Override
    protected CustomListItemView getCustomView(Context context, int viewType) {
        // 0 - header, 1 - category, 2 - word
        switch (viewType) {
            case 0:
                return new WordsHeaderView(context);
            case 1:
                return new WordsCategoryView(context);
            case 2:
                // editMode is read only when a view is created. setEditMode sends no change
                // notification, so callers must refresh the list before existing rows switch view
                // kind.
                if (!editMode)
                    return new WordItemView(context, binderHelper, listener);
                else
                    return new WordItemViewCheckable(context);
            default:
                return new WordItemView(context);
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode resets every word's checked flag, so the next edit session starts with
        // nothing selected.
        if (!editMode) clearAllChecks();
    }

    public boolean isEditMode() {
        return editMode;
    }

    private void clearAllChecks() {
        for (int i = 0; i < items.size(); i++) {
            // Only type-2 items are word rows, which makes the cast safe for these items alone.
            if (items.get(i).getType() == 2) {
                ((WordWithTranslate)items.get(i)).checked = false;
            }
        }
    }

    @Override
    public void setWordsWithTranslates(List<WordWithTranslate> wordsWithTranslates) {
        items = new ArrayList<>();
        // The header counts every input word, including those that go into the already-known
        // section.
        items.add(new WordsHeader(wordsWithTranslates.size()));

        addCategory(3012, wordsWithTranslates);

        addAlreadyKnownCategory(wordsWithTranslates);

        notifyDataSetChanged();
    }

    /**
     * Gathers the words in state 3013 or 3011, in input order, under a single 3013 category whose
     * count is their number. If there are none, neither the header nor any rows are added.
     */
    private void addAlreadyKnownCategory(List<WordWithTranslate> wordsWithTranslates) {
        List<WordWithTranslate> words = new ArrayList<>();
        for (WordWithTranslate item: wordsWithTranslates){
            if (item.state == 3013 || item.state == 3011){
                words.add(item);
            }
        }
        if (words.size() > 0 ) {
            items.add(new WordsCategory(3013, words.size()));
            items.addAll(words);
        }
    }
}
