/*
 * Binds one filter entry to a row whose checkbox label is the filter title and whose state is the
 * entry's checked flag. Click listeners are redirected to the inner clRoot layout, and
 * check-change listeners go straight to the checkbox.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.ListsFilters;

public class FilterItemView extends CustomListItemView<CheckableItem<ListsFilters>> {

    private ConstraintLayout clRoot;
    private CheckBox checkBox;

    public FilterItemView(@NonNull Context context) {
        super(context);
        // Only the one-argument constructor exists, so this view cannot be inflated from XML and
        // is always created in code.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        clRoot.setOnClickListener(l);
    }

    @Override
    protected void build(FrameLayout layout) {
        clRoot = (ConstraintLayout) layout.findViewById(R.id.clRoot);
        checkBox = (CheckBox) layout.findViewById(R.id.cbFilter);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_filter_item;
    }

    @Override
    public void setData(CheckableItem<ListsFilters> data) {
        setText(data.getItem().title);
        // CheckBox.setChecked fires the listener registered through setOnCheckedChangeListener
        // when the state changes, so binding data while a listener is set will trigger it.
        setChecked(data.isChecked());
    }

    public void setText(String text) {
        checkBox.setText(text);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }
}
