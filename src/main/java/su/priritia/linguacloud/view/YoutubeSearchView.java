/*
 * Binds a CheckableItem of SearchResult into the image, title and checkbox views inherited from
 * ItemSearchView. Clicks are split between two targets: setOnClickListener goes to the image view
 * and setSecondListener goes to clRoot. A tap on the thumbnail and a tap on the row can therefore
 * do different things.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.SearchResult;

public class YoutubeSearchView extends ItemSearchView<SearchResult> {
    private static final String TAG = YoutubeSearchView.class.getSimpleName();

    public YoutubeSearchView(@NonNull Context context) {
        super(context);
    }

    public YoutubeSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public YoutubeSearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setData(CheckableItem<SearchResult> data) {
        Utils.loadImage(getContext(), data.getItem().image, image);
        title.setText(data.getItem().title);
        cb.setChecked(data.isChecked());
    }

    @Override
    public void setSecondListener(OnClickListener l) {
        clRoot.setOnClickListener(l);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        image.setOnClickListener(l);
    }
}
