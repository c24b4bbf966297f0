/*
 * Read-only list row for an OtherLinkLink: build finds two text views, and setData writes the
 * item's position into one and the URL of its link into the other. Nothing here listens for edits
 * or clicks.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.OtherLinkLink;

public class OtherLinkLink2View extends CustomListItemView<OtherLinkLink> {

    private static final String TAG = "OtherLinkLink2View";

    private TextView pos;
    private TextView url;

    public OtherLinkLink2View(@NonNull Context context) {
        this(context, null);
    }

    public OtherLinkLink2View(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OtherLinkLink2View(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_other_link2_view;
    }

    @Override
    protected void build(FrameLayout v) {
        pos = v.findViewById(R.id.tvOtherLinkPos);
        url = v.findViewById(R.id.tvOtherLinkLink);
    }

    @Override
    public void setData(OtherLinkLink otherLinkLink) {
        // Converting to a string first makes a numeric position display as text instead of
        // resolving to the setText overload that takes a resource id.
        pos.setText(String.valueOf(otherLinkLink.pos));
        url.setText(otherLinkLink.link.getUrl());
    }
}
