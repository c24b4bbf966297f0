package su.priritia.linguacloud.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds one row view of ItemsAdapter or ItemAdapter.
 */
public class ItemHolder extends RecyclerView.ViewHolder {

    public ItemHolder(View itemView) {
        super(itemView);
    }

    public View getItemView() {
        return itemView;
    }
}
