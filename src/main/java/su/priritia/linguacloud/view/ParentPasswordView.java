/*
 * Entry for a four-character code: an EditText collects the characters and four dot views mirror
 * how many have been typed. Each text change hides all dots and then shows the first length of
 * them. When the length is exactly four, the text is parsed as an Integer and passed to the
 * listener set by setPpListener. clear empties the field, which through the same watcher hides
 * every dot.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.SimpleTextWatcher;
import su.priritia.linguacloud.helper.icommand.ICommand;

public class ParentPasswordView extends CustomView {

    private static final String TAG = "ParentPasswordView";

    private EditText input;

    private View dot1;
    private View dot2;
    private View dot3;
    private View dot4;

    private List<View> dots;

    private ICommand<Integer> ppListener;

    public ParentPasswordView(
            @NonNull Context context) {
        this(context, null);
    }

    public ParentPasswordView(
            @NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParentPasswordView(
            @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setWrapWrap();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_parent_password;
    }

    @Override
    protected void build(FrameLayout v) {
        input = v.findViewById(R.id.tvInputPassword);

        dot1 = v.findViewById(R.id.dot1);
        dot2 = v.findViewById(R.id.dot2);
        dot3 = v.findViewById(R.id.dot3);
        dot4 = v.findViewById(R.id.dot4);

        initDots();

        // Attached once in build, so it fires on typing as well as on clear and on any setText
        // made through getET.
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                setDotVisible(editable.toString().length());
            }
        });
    }

    /**
     * Exposes the input field so callers can configure or read it directly; text they set still
     * passes through the dot watcher.
     */
    public EditText getET() {
        return input;
    }

    private void initDots() {
        dots = new ArrayList<>();
        dots.add(dot1);
        dots.add(dot2);
        dots.add(dot3);
        dots.add(dot4);
    }

    /**
     * E.g. a third typed character gives length 3: all four dots are hidden, dots 1 to 3 are shown
     * again, and the listener is not called.
     */
    private void setDotVisible(int length) {
        hideDots();
        for (int i = 0; i < length; i++) {
            dots.get(i).setVisibility(View.VISIBLE);
        }

        // The listener fires only at length 4, so deleting back to three characters and typing a
        // fourth notifies it again with the new value.
        if (length == 4) {
            if (ppListener != null) {
                // Integer.valueOf drops leading zeros, so an input of 0123 reaches the listener as
                // 123.
                ppListener.exec(Integer.valueOf(input.getText().toString()));
            }
        }
    }

    private void hideDots() {
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Empty text reaches the watcher as length 0, which hides all dots without calling the
     * listener.
     */
    public void clear() {
        input.setText("");
    }

    public void setPpListener(ICommand<Integer> ppListener) {
        this.ppListener = ppListener;
    }
}
