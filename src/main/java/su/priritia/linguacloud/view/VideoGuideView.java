/*
 * Deprecated view that shows a title in the view_video_guide layout. build looks up a title text
 * view and the image view, and setTitleText writes text into the title.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import su.priritia.linguacloud.R;

@Deprecated
public class VideoGuideView extends CustomView {
    private TextView title;
    private ImageView image;

    public VideoGuideView(@NonNull Context context) {
        super(context);
    }

    public VideoGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoGuideView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_video_guide;
    }

    @Override
    protected void build(FrameLayout root) {
        title = root.findViewById(R.id.title);
        image = root.findViewById(R.id.ivImage);
    }

    /**
     * Works only after build has found the title view. The lookup uses R.id.title, so that id must
     * be present in the inflated layout.
     */
    public void setTitleText(String s) {
        title.setText(s);
    }
}
