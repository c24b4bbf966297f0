/*
 * Labelled row for one media link that shows exactly one of three status labels: none, auto search
 * or set. The label text comes from the LinkME styleable attribute in XML, and build starts the
 * row in the NOPE state.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;

public class MediaEditorLink extends CustomView {
    private String linkName;
    private TextView title, nope, autoSearch, set;
    private LinkState state;

    public MediaEditorLink(@NonNull Context context) {
        this(context, null);
    }

    public MediaEditorLink(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaEditorLink(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The first LinkME attribute must be present. getText returns null for a missing
        // attribute, and toString would then throw.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.LinkME, defStyleAttr, 0);

        linkName = arr.getText(0).toString();

        arr.recycle();

        // Works here because build, which assigns title and state, runs inside the superclass
        // constructor. Giving those fields initializers would reset them after super returns.
        setName();
    }

    private void setName() {
        title.setText(linkName);
    }

    @Override
    protected void build(FrameLayout container) {
        title = container.findViewById(R.id.tvNameME);
        nope = container.findViewById(R.id.tvNope);
        autoSearch = container.findViewById(R.id.tvAutoSearch);
        set = container.findViewById(R.id.tvSet);

        state = LinkState.NOPE;
        setState(state);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_media_editor_link;
    }

    public LinkState getState() {
        return state;
    }

    /**
     * Shows the label for the given state and hides the other two. A null state throws from the
     * switch.
     */
    public void setState(LinkState state) {
        switch (state) {
            case NOPE:
                nope.setVisibility(VISIBLE);
                autoSearch.setVisibility(GONE);
                set.setVisibility(GONE);
                break;
            case AUTO:
                autoSearch.setVisibility(VISIBLE);
                nope.setVisibility(GONE);
                set.setVisibility(GONE);
                break;
            case SET:
                set.setVisibility(VISIBLE);
                autoSearch.setVisibility(GONE);
                nope.setVisibility(GONE);
                break;
        }
    }

    public enum LinkState {
        AUTO, NOPE, SET
    }
}
