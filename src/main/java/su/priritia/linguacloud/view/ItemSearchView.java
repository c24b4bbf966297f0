/*
 * Base class for checkable search-result rows. It inflates view_youtube_search and binds an image,
 * a title, a description, the root layout and a checkbox into protected fields. setData is left to
 * subclasses such as ITunesSearchView, which write the item into those fields.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.CheckableItem;

abstract class ItemSearchView<T> extends CustomListItemView<CheckableItem<T>> {

    /**
     * Protected so subclasses can write to them directly; clRoot is bound but not read in this
     * class.
     */
    protected SelectableRoundedImageView image;
    protected TextView title, desc;
    protected ConstraintLayout clRoot;
    protected CheckBox cb;

    public ItemSearchView(@NonNull Context context) {
        this(context, null);
    }

    public ItemSearchView(@NonNull Context context,
                          @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemSearchView(@NonNull Context context,
                          @Nullable AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();
    }

    /**
     * Performs the lookups that every subclass setData depends on; reading image, title, desc or
     * cb before build has run finds null fields.
     */
    @Override
    protected void build(FrameLayout layout) {
        image = layout.findViewById(R.id.ytImage);
        title = layout.findViewById(R.id.tvTitle);
        desc = layout.findViewById(R.id.tvDesc);
        clRoot = layout.findViewById(R.id.clRoot);
        cb = layout.findViewById(R.id.cbYoutube);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_youtube_search;
    }
}
