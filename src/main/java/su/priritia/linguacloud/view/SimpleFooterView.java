/*
 * Abstract base for footer rows. It sets full-width, wrap-height layout params and joins the
 * ListsAndFoldersItem type, and leaves the layout, the binding and the item type to subclasses.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import su.priritia.linguacloud.model.ListsAndFoldersItem;

abstract public class SimpleFooterView extends CustomListItemView implements ListsAndFoldersItem {
    public SimpleFooterView(@NonNull Context context) {
        this(context, null);
    }

    public SimpleFooterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleFooterView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Declared abstract again, so each concrete footer must give its own item type to code that
     * mixes it with other ListsAndFoldersItem entries.
     */
    @Override
    public abstract int getItemType();
}
