/*
 * Backs a recycler view of mixed word rows, descriptions and headers that supports sticky headers,
 * picking each row view from the item's type. Selection uses the checked flag of the
 * word-with-translation entries. getWords filters those entries out of the adapter's items,
 * getNewWords narrows them to the ones flagged as new, and the check and uncheck methods set the
 * flag on those subsets. The optional bindListener is told each position after the base class has
 * bound it.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.ItemsAndHeaders;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.words.NewWordsView;
import su.priritia.linguacloud.view.words.OldWordsView;
import su.priritia.linguacloud.view.words.SimpleWordsDescView;
import su.priritia.linguacloud.view.words.WordViewCheckableView;

public class ChampWordListAdapter extends ItemsAdapter<ItemsAndHeaders, CustomListItemView> implements StickyHeaderHandler {

	private static final String TAG = "ChampWordListAdapter";
	/**
	 * Optional callback that runs with each position after its row is bound; when it is null,
	 * binding skips it.
	 */
	public ICommand<Integer> bindListener;

	@Override
	protected CustomListItemView getCustomView(Context context, int viewType) {

		if (viewType == Consts.ItemType.NEW_WORD.getT()) {
			return new NewWordsView(context);
		}
		if (viewType == Consts.ItemType.OLD_WORD.getT()) {
			return new OldWordsView(context);
		}
		if (viewType == Consts.ItemType.DESC.getT()) {
			return new SimpleWordsDescView(context);
		}
		// Any other type, including a word with translation, gets the checkable word view.
		return new WordViewCheckableView(context);
	}

	@Override
	public void onBindViewHolder(ItemHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		if (bindListener != null)
			bindListener.exec(position);
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).getItemType().getT();
	}

	@Override
	public List<?> getAdapterData() {
		return items;
	}

	public List<WordWithTranslate> getNewWords() {
		List<WordWithTranslate> newWords = new ArrayList<>();
		List<WordWithTranslate> wordsWithTranslate = getWords();
		for (int i = 0; i < wordsWithTranslate.size(); i++) {
			if (wordsWithTranslate.get(i).newWord) {
				newWords.add(wordsWithTranslate.get(i));
			}
		}
		return newWords;
	}

	public List<WordWithTranslate> getAllWords() {
		return getWords();
	}

	private List<WordWithTranslate> getWords() {
		List<WordWithTranslate> wordsWithTranslate = new ArrayList<>();
		for ( int i = 0; i < items.size(); i++ ) {
			// Only entries whose type is WORD_WITH_TRANSLATE are cast, so header and description
			// items are skipped.
			if ( items.get(i).getItemType() == Consts.ItemType.WORD_WITH_TRANSLATE ) {
				wordsWithTranslate.add((WordWithTranslate)items.get(i));
			}
		}
		return wordsWithTranslate;
	}

	/**
	 * Only the flags change here, and no notify call is made, so rows already on screen refresh
	 * only when the caller triggers it.
	 */
	public void checkAllWords() {
		List<WordWithTranslate> wordsWithTranslate = getAllWords();
		for (int i = 0; i < wordsWithTranslate.size(); i++) {
			wordsWithTranslate.get(i).checked = true;
		}
	}

	public void checkAllNewWords() {
		List<WordWithTranslate> newWords = getNewWords();
		for (int i = 0; i < newWords.size(); i++) {
			newWords.get(i).checked = true;
		}
	}

	/**
	 * Clears the flag on every word entry, new or old, and leaves header and description items
	 * untouched.
	 */
	public void uncheckAll() {
		List<WordWithTranslate> wordsWithTranslate = getWords();
		for (int i = 0; i < wordsWithTranslate.size(); i++) {
			wordsWithTranslate.get(i).checked = false;
		}
	}
}
