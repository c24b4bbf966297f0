/*
 * A footer bar of action controls whose clicks go to three optional listener interfaces. Delete,
 * apply and sort go to ActionsListener, the photo-change text to PhotoChangeListener, and the
 * actions text to TextActionListener. Handlers are wired once in build and read the listener
 * fields at click time, so listeners can be set or replaced at any point, and a click with no
 * listener set is ignored. The mode methods only change visibility, and none of them makes delete,
 * apply or sort visible again, so calls add up rather than reset.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;

public class FootbarView extends CustomView {
    private static final String TAG = FootbarView.class.getSimpleName();

    private Button delete;
    private Button apply;
    private Button sort;
    private TextView actions;
    private TextView photoChange;

    private ActionsListener listener;
    private PhotoChangeListener photoListener;
    private TextActionListener onTextActionListener;

    public FootbarView(@NonNull Context context) {
        this(context, null);
    }

    public FootbarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FootbarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_footbar;
    }

    @Override
    protected void build(FrameLayout layout) {
        delete = (Button) layout.findViewById(R.id.btDelete);
        apply = (Button) layout.findViewById(R.id.btApply);
        sort = (Button) layout.findViewById(R.id.btSort);
        actions = (TextView) layout.findViewById(R.id.tvActions);
        photoChange = (TextView) layout.findViewById(R.id.tvPhotoChange);
        // Wiring happens in build, inside the CustomView constructor, while all three listener
        // fields are still null; that is why each handler checks its field on every click.
        setListeners();
    }

    private void setListeners() {
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDelete();
            }
        });

        apply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onApply();
            }
        });

        sort.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onSort();
            }
        });

        photoChange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoListener != null) photoListener.onChange();
            }
        });

        actions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTextActionListener != null) onTextActionListener.onAction();
            }
        });
    }

    /**
     * Hides apply, sort and actions; delete and photoChange keep whatever visibility they already
     * have.
     */
    public void onlyDeleteMode() {
        apply.setVisibility(GONE);
        sort.setVisibility(GONE);
        actions.setVisibility(GONE);
    }

    public void changePhotoAndDeleteMode() {
        // Starts from onlyDeleteMode, then shows the photo-change text, which is the only control
        // this class ever makes visible.
        onlyDeleteMode();
        photoChange.setVisibility(VISIBLE);
    }

    public void deleteAndActionsMode() {
        // Starts from onlyDeleteMode, then shows actions again, so apply and sort stay hidden.
        onlyDeleteMode();
        actions.setVisibility(VISIBLE);
    }

    /**
     * Hides only delete; the other controls are left as they are.
     */
    public void nonDeleteMode() {
        delete.setVisibility(GONE);
    }

    /**
     * Passing null detaches the listener, and these clicks then do nothing.
     */
    public void setActionsListeners(ActionsListener listener) {
        this.listener = listener;
    }

    public void setPhotoListener(PhotoChangeListener listener) {
        this.photoListener = listener;
    }

    public void setOnTextActionListener(TextActionListener listener) {
        this.onTextActionListener = listener;
    }

    public interface PhotoChangeListener {
        void onChange();
    }

    public interface TextActionListener {
        void onAction();
    }

    public interface ActionsListener {
        void onDelete();

        void onApply();

        void onSort();
    }
}
