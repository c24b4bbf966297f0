/*
 * Shows a Link as a video row in view_youtube_video with a cover image, a title and a published
 * line. build finds the views, and setData loads the cover URL through Utils.loadImage and sets
 * the title. setOnClickListener is redirected to the vgBackground child.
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
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.helper.Utils;

public class YoutubeVideoItemView extends CustomListItemView<Link> {

    private TextView tvName;
    private TextView tvPublished;
    private ImageView ivCover;

    private View vgBackground;

    public YoutubeVideoItemView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_youtube_video;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        vgBackground.setOnClickListener(l);
    }

    @Override
    protected void build(FrameLayout root) {
        vgBackground = root.findViewById(R.id.vgBackground);
        ivCover = root.findViewById(R.id.ivCover);
        tvPublished = root.findViewById(R.id.tvPublished);
        tvName = root.findViewById(R.id.tvName);
    }

    @Override
    public void setData(Link data) {
        Utils.loadImage(getContext(), data.getCover_url(), ivCover);
        tvName.setText(data.getTitle());
        // The published line is always set to empty text, which clears whatever an earlier setData
        // call or the layout left there.
        tvPublished.setText("");
    }
}
