/*
 * Adds a data-binding contract on top of CustomView for views used as list rows: subclasses
 * implement setData to fill their inflated children from one model of type M.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public abstract class CustomListItemView<M> extends CustomView {

    public CustomListItemView(@NonNull Context context) {
        super(context);
    }

    public CustomListItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setData(M data);

    /**
     * The default does nothing; subclasses with a second clickable target can override it to take
     * the listener.
     */
    public void setSecondListener(View.OnClickListener listener) {
    }
}
