/*
 * A selectable tile for one game type. setState fills the icon and name from Consts.GameType, and
 * a tap on the tile's root passes that type to the ICommand listener. The checked mark is set only
 * from outside through setChecked. Tapping does not toggle it, so the listener or its owner must
 * call setChecked to show a choice.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.icommand.ICommand;

public class SimpleGameTypeView extends CustomView {
    private static final String TAG = SimpleGameTypeView.class.getSimpleName();
    private ConstraintLayout root;
    private ImageView icon;
    private TextView name;
    private FrameLayout frame;

    /**
     * Stays null until setState runs; a tap before that passes null to the listener.
     */
    private Consts.GameType state;
    private boolean checked;

    private ICommand<Consts.GameType> listener;

    public SimpleGameTypeView(@NonNull Context context) {
        this(context, null);
    }

    public SimpleGameTypeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleGameTypeView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_simple_game_type;
    }

    @Override
    protected void build(FrameLayout root) {
        icon = root.findViewById(R.id.ivIcon);
        name = root.findViewById(R.id.tvName);
        frame = root.findViewById(R.id.frameChecked);
        this.root = root.findViewById(R.id.clRoot);

        // Clicks are taken on the inner clRoot layout, not on this view itself. The listener is
        // read on each tap, so it can be attached after build.
        this.root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.exec(state);
            }
        });
    }

    public void setCheckedListener(ICommand<Consts.GameType> listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // GONE takes the frame out of the layout rather than only hiding it.
        frame.setVisibility(this.checked ? VISIBLE : GONE);
    }

    public void setState(Consts.GameType state) {
        this.state = state;

        icon.setImageResource(state.getIcon());
        name.setText(state.getName());
    }

    public boolean isChecked() {
        return checked;
    }
}
