/*
 * Shows a single WordList as its cover image, loaded from the list's cover URL when setData is
 * called.
 */
package su.priritia.linguacloud.view.moving;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ImageView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.view.CustomListItemView;

public class MovingWordListView extends CustomListItemView<WordList> {

    private ImageView ivCover;

    public MovingWordListView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void build(FrameLayout root) {
        ivCover = root.findViewById(R.id.iv_cover);
    }

    @Override
    public void setData(WordList item) {
        // Uses the loadImage overload without a placeholder, unlike the folder and checkable list
        // views.
        Utils.loadImage(getContext(), item.getCover_image_url(), ivCover);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_moving_wordlist;
    }
}
