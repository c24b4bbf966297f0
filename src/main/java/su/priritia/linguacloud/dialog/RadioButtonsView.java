/*
 * Wraps a RecyclerView from the dialog_radio_buttons layout in a CustomView and exposes only its
 * adapter and layout manager to callers. getLayoutRes names the layout, and build looks up the
 * list inside it.
 */
package su.priritia.linguacloud.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.view.CustomView;

public class RadioButtonsView extends CustomView {
    private final static String TAG = "RadioButtonsView";
    private RecyclerView rv;


    public RadioButtonsView(@NonNull Context context) {
        this(context, null);
    }

    public RadioButtonsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioButtonsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setWrapWrap runs only after the superclass constructor has finished.
        setWrapWrap();
    }

    @Override
    protected void build(FrameLayout bg) {
        // rv is assigned only here, so setAdapter and setLayoutManager need build to have run
        // first.
        rv = findViewById(R.id.rvRadioButtons);
    }

    /**
     * A RecyclerView lays out nothing until it has both an adapter and a layout manager, so
     * callers set both.
     */
    public void setAdapter(ItemsAdapter adapter) {
        rv.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        rv.setLayoutManager(manager);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_radio_buttons;
    }


}
