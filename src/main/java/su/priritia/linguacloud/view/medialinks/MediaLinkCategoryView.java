/*
 * Shows the name of a LinksCategory as one list row: build stores the text view found in the root,
 * and setData writes the category name into it, so build must have run before setData.
 */
package su.priritia.linguacloud.view.medialinks;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.medialinks.LinksCategory;
import su.priritia.linguacloud.view.CustomListItemView;

public class MediaLinkCategoryView extends CustomListItemView<LinksCategory> {

    private TextView tvCategory;

    public MediaLinkCategoryView(@NonNull Context context) {
        super(context);
        // Full parent width and content height, so every category row spans the list, however
        // short its name.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void build(FrameLayout root) {
        tvCategory = root.findViewById(R.id.tvCategory);
    }

    @Override
    public void setData(LinksCategory item) {
        tvCategory.setText(item.getName());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_media_category;
    }
}
