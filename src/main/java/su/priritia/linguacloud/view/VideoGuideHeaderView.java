/*
 * Shows a section header in a video guide list. build finds the header title view in
 * view_video_guide_header, and setData copies the title of a VideoGuideHeader into it. The
 * constructor applies the inherited setMatchWrap to every instance.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.VideoGuideHeader;

public class VideoGuideHeaderView extends CustomListItemView<VideoGuideHeader> {
    private static final String TAG = VideoGuideHeaderView.class.getSimpleName();

    private TextView title;

    public VideoGuideHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public VideoGuideHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoGuideHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_video_guide_header;
    }

    @Override
    public void setData(VideoGuideHeader data) {
        title.setText(data.title);
    }

    @Override
    protected void build(FrameLayout root) {
        title = root.findViewById(R.id.tvHeaderTitle);
    }
}
