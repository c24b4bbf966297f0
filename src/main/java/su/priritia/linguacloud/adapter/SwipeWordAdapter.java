/*
 * Holds a flat list of word rows for a RecyclerView with sticky headers. setWordsWithTranslates
 * rebuilds the list in a fixed order: an optional description, a header with a count, categories
 * 3014, 3012 and 3010, then states 3013 and 3011 together. Each item then gets its index. Word
 * rows share one ViewBinderHelper that allows only one open swipe, and they report swipe choices
 * as KnowState values through the listener. setWordsGameClose instead fills the list
 * asynchronously with a portion description followed by the words.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.helper.icommand.ICommand2;
import su.priritia.linguacloud.helper.newlogic.OnGameEndDialogLogic;
import su.priritia.linguacloud.model.PortionDesc;
import su.priritia.linguacloud.model.WordItem;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.model.WordsCategory;
import su.priritia.linguacloud.model.WordsDesc;
import su.priritia.linguacloud.model.WordsHeader;
import su.priritia.linguacloud.network.LambdaObserver;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.PortionDescView;
import su.priritia.linguacloud.view.words.WordItemView;
import su.priritia.linguacloud.view.words.WordsCategoryView;
import su.priritia.linguacloud.view.words.WordsDescView;
import su.priritia.linguacloud.view.words.WordsHeaderView;

public class SwipeWordAdapter extends ItemsAdapter<WordItem, CustomListItemView> implements StickyHeaderHandler {

    /**
     * Shared by every WordItemView so that opening one row closes any other.
     */
    protected final ViewBinderHelper binderHelper = new ViewBinderHelper();
    protected ICommand2<WordWithTranslate, KnowState> listener;
    public int pos;

    @Override
    public List<?> getAdapterData() {
        // The sticky-headers library reads the same list the adapter displays.
        return items;
    }

    public enum KnowState {
        I_KNOW, I_DONT_KNOW, DELETE
    }

    public SwipeWordAdapter() {
        binderHelper.setOpenOnlyOne(true);
    }

    public void setKnowListener(ICommand2<WordWithTranslate, KnowState> l) {
        listener = l;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    protected CustomListItemView getCustomView(Context ctx, int type) {
        // Type codes come from WordItem.getType; any unknown code falls back to a word row.
        switch (type) {
            case 0:
                return new WordsHeaderView(ctx);
            case 1:
                return new WordsCategoryView(ctx);
            case 2:
                return new WordItemView(ctx, binderHelper, listener);
            case 3:
                return new WordsDescView(ctx);
            case 4:
                return new PortionDescView(ctx);
            default:
                return new WordItemView(ctx, binderHelper, listener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    public void setWordsGameClose(final List<WordWithTranslate> data, int portion) {
        final List l = new ArrayList(data.size() * 2);

        // The list is filled only when the portion count emits, so the adapter keeps its old items
        // until then.
        OnGameEndDialogLogic.getPortionsCount(Controller.getInstance().getWordList())
                .subscribe(new LambdaObserver(
                        new Function1<Pair<Integer, Integer>, Unit>() {
                            @Override
                            public Unit invoke(Pair<Integer, Integer> pair) {
                                // The portion description always comes first, followed by the
                                // words in the caller's order.
                                l.add(new PortionDesc(pair));
                                l.addAll(data);
                                setItems(l);

                                return Unit.INSTANCE;
                            }
                        }
                ));
    }

    public void setWordsWithTranslates(List<WordWithTranslate> data, boolean needDesc) {
        // Example: with states 3014, 3012, 3011 and 3013, the list is the optional description, a
        // header with count 3, category 3014 with one word, category 3012 with one word, then
        // category 3013 with two words. No 3010 category is added.
        items = new ArrayList<>();

        if (needDesc) {
            items.add(new WordsDesc());
        }

        // The header counts every word not in state 3014. A word in a state outside 3010 through
        // 3014 is counted but appears in no category.
        items.add(new WordsHeader(withTranslatesCount(data)));

        // words grouped by state code
        addCategory(3014, data);
        addCategory(3012, data);
        addCategory(3010, data);

        addLearned(data);

        initPos();
        // A full refresh, since the whole list object was swapped.
        notifyDataSetChanged();
    }

    protected int withTranslatesCount(List<WordWithTranslate> data) {
        int count = 0;
        for (int i = 0; i < data.size(); i++) {
            // Example: for states 3014, 3010 and 3013, the count is 2.
            if (data.get(i).state != 3014) {
                count++;
            }
        }

        return count;
    }

    /**
     * Each item stores its own index, so this must rerun after any change to the list; refreshPos
     * exposes it for that.
     */
    protected void initPos() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setPos(i);
        }
    }

    public void refreshPos() {
        initPos();
    }

    protected void addCategory(int cat, List<WordWithTranslate> data) {
        // This local list shadows the field; the adapter's list is reached through this.items.
        List<WordWithTranslate> items = new ArrayList<>();

        for (WordWithTranslate w : data) {
            if (w.state == cat)
                items.add(w);
        }

        // Categories with no words are skipped, so no empty category header appears.
        if (items.size() > 0) {
            this.items.add(new WordsCategory(cat, items.size()));
            this.items.addAll(items);
        }
    }

    protected void addLearned(List<WordWithTranslate> data) {
        List<WordWithTranslate> items = new ArrayList<>();

        // states 3013 and 3011 are shown together under category 3013
        for (WordWithTranslate w : data) {
            if (w.state == 3013 || w.state == 3011)
                items.add(w);
        }

        if (items.size() > 0) {
            // The combined group is labeled with category 3013, whether its words are in state
            // 3013 or 3011.
            this.items.add(new WordsCategory(3013, items.size()));
            this.items.addAll(items);
        }
    }
}
