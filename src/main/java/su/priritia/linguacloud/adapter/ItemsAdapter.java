package su.priritia.linguacloud.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.view.CustomListItemView;

/**
 * Rows of T, each shown by a V from getCustomView and filled through setData. A click on a row
 * goes to the item click listener, a click on its second target to the second listener, each with
 * the item the row shows. setItems keeps the given list itself, so the adapter's changes (removeAt,
 * move) are seen by whoever handed it in.
 */
public abstract class ItemsAdapter<T, V extends CustomListItemView> extends RecyclerView.Adapter<ItemHolder> {

    protected List<T> items = new ArrayList<>();
    private ICommand<T> itemClickListener;
    private ICommand<T> itemSecondListener;

    protected abstract V getCustomView(Context context, int viewType);

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(getCustomView(parent.getContext(), viewType));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(ItemHolder holder, int position) {
        final T item = items.get(position);
        V view = (V) holder.getItemView();
        view.setData(item);
        if (itemClickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.exec(item);
                }
            });
        }
        if (itemSecondListener != null) {
            view.setSecondListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemSecondListener.exec(item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void addItems(List<T> list) {
        items.addAll(list);
        notifyItemRangeInserted(items.size() - list.size(), list.size());
    }

    public List<T> getList() {
        return items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void removeAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Removes one by one in the given order, so each position counts after the removals before it.
     */
    public void removeAt(List<Integer> positions) {
        for (Integer position : positions) removeAt(position.intValue());
    }

    public void move(int from, int to) {
        items.add(to, items.remove(from));
        notifyItemMoved(from, to);
    }

    public void setItemClickListener(ICommand<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemSecondListener(ICommand<T> itemSecondListener) {
        this.itemSecondListener = itemSecondListener;
    }
}
