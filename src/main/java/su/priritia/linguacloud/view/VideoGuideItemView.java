/*
 * Renders one VideoGuideData2 as a list item with a title and an image from view_video_guide.
 * setData sets the title text and passes the image reference and the image view to
 * Utils.loadImage. Click listeners go to the clRoot child found in build rather than to this view
 * itself.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.fragments.VideoGuideFragment.VideoGuideData2;
import su.priritia.linguacloud.helper.Utils;

public class VideoGuideItemView extends CustomListItemView<VideoGuideData2> {
    private static final String TAG = VideoGuideItemView.class.getSimpleName();

    private TextView title;
    private ImageView image;

    private View background;

    /**
     * Only a Context constructor exists, so instances are created in code rather than inflated
     * from XML.
     */
    public VideoGuideItemView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_video_guide;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        background.setOnClickListener(l);
    }

    @Override
    public void setData(VideoGuideData2 data) {
        title.setText(data.title);
        Utils.loadImage(getContext(), data.image, image);
    }

    @Override
    protected void build(FrameLayout root) {
        background = root.findViewById(R.id.clRoot);
        title = root.findViewById(R.id.tvTitle);
        image = root.findViewById(R.id.ivImage);
    }
}
