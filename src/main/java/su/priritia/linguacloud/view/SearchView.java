/*
 * Wraps a search field, a microphone button and a search icon, inflated from a layout, into one
 * composite view. getLayoutRes names the layout and build binds the child views, and the
 * constructor reads an optional icon from XML only after the super constructor returns. Callers
 * watch typing and focus through listeners passed straight to the inner EditText, and mic taps
 * through MicListener. setNoText and setCursor switch the field between idle and ready for input.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import su.priritia.linguacloud.R;

public class SearchView extends CustomView {
    protected EditText text;
    protected FrameLayout mic;
    protected Button btMic;
    protected ImageView ivSearch;
    /**
     * Read at click time, so it can be set or replaced after build; while it is null, mic taps do
     * nothing.
     */
    protected MicListener listener;

    public SearchView(@NonNull Context context) {
        this(context, null);
    }

    public SearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // ivSearch must already be bound by build when this runs. With no drawable at styleable
        // index 10, the icon stays as inflated.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SearchView, defStyleAttr, 0);
        Drawable search = array.getDrawable(10);
        if (search != null)
            setSearchImage(search);
        array.recycle();

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_search;
    }

    @Override
    protected void build(FrameLayout root) {
        text = (EditText) root.findViewById(R.id.etSearch);
        mic = (FrameLayout) root.findViewById(R.id.frameMic);
        btMic = (Button) root.findViewById(R.id.btMic);
        ivSearch = (ImageView) root.findViewById(R.id.ivSearch);

        btMic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick();
            }
        });
    }

    public void setSearchImage(@DrawableRes int resource) {
        ivSearch.setImageResource(resource);
    }

    public void setSearchImage(Drawable drawable) {
        ivSearch.setImageDrawable(drawable);
    }

    public void setMicListener(MicListener listener) {
        this.listener = listener;
    }

    public void setTextWatcher(TextWatcher watcher) {
        // Each call adds one more watcher rather than replacing the earlier one, because that is
        // how EditText.addTextChangedListener works.
        text.addTextChangedListener(watcher);
    }

    public void setFocusListener(View.OnFocusChangeListener focusListener) {
        text.setOnFocusChangeListener(focusListener);
    }

    /**
     * Empties the field, hides the cursor and drops focus; setCursor undoes the last two steps.
     */
    public void setNoText() {
        text.setText("");
        text.setCursorVisible(false);
        text.clearFocus();
    }

    public void setCursor() {
        text.setCursorVisible(true);
        text.requestFocus();
    }

    public EditText getET() {
        return text;
    }

    public void setText(String string) {
        text.setText(string);
    }

    public String getText() {
        return text.getText().toString();
    }

    public interface MicListener {
        void onClick();
    }
}
