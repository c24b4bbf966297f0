/*
 * Editable list row for one link: shows its position, lets the user edit its URL, and offers a
 * delete button inside a swipe layout. The four-argument constructor stores a ViewBinderHelper and
 * two callbacks; setData then binds the swipe layout through the helper, wires the delete click to
 * the delete callback, and replaces the text watcher so edits report the bound link with its new
 * text. The link field is reassigned on each setData, and both listeners read it when they fire,
 * so they always act on the latest bound item.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chauthai.swipereveallayout.ViewBinderHelper;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.helper.SimpleTextWatcher;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.icommand.ICommand2;
import su.priritia.linguacloud.model.OtherLinkLink;

public class OtherLinkLinkView extends CustomListItemView<OtherLinkLink> {

    private static final String TAG = "OtherLinkLinkView";

    private TextView pos;
    private EditText et;
    private FrameLayout delete;
    private ICommand2<Link, String> linkWatcher;
    private Link link;
    private FixedSwipeLayout2 swipeLayout;
    private ViewBinderHelper vbh;
    private ICommand<Link> delListener;
    private SimpleTextWatcher urlWatcher;

    public OtherLinkLinkView(@NonNull Context context, ViewBinderHelper vbh,
            ICommand<Link> delListener, ICommand2<Link, String> linkWatcher) {
        // The helper and callbacks are assigned only after the chained constructors return, so
        // they are still null while those run; the listeners test the callbacks for null when they
        // fire.
        this(context, null);
        this.vbh = vbh;
        this.delListener = delListener;
        this.linkWatcher = linkWatcher;
    }

    public OtherLinkLinkView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OtherLinkLinkView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_other_link_view;
    }

    @Override
    protected void build(FrameLayout v) {
        swipeLayout = v.findViewById(R.id.swipeLayout);
        pos = v.findViewById(R.id.tvOtherLinkPos);
        et = v.findViewById(R.id.tvOtherLinkLink);
        delete = v.findViewById(R.id.delete);
    }

    @Override
    public void setData(OtherLinkLink otherLinkLink) {
        link = otherLinkLink.link;

        pos.setText(String.valueOf(otherLinkLink.pos));
        // This runs while the watcher from the previous setData is still attached and after link
        // has been reassigned, so that watcher reports the new link with its own URL.
        et.setText(otherLinkLink.link.getUrl());

        // The item's toString is the key under which the helper keeps this row's open or closed
        // state; without a helper, drag is locked and the row cannot be swiped.
        if (vbh != null) {
            vbh.bind(swipeLayout, otherLinkLink.toString());
        } else {
            swipeLayout.setLockDrag(true);
        }

        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delListener != null) {
                    delListener.exec(link);
                }
            }
        });

        // Removing the previous watcher first leaves a single watcher on the field; otherwise a
        // rebound row would notify once for each earlier setData call.
        if (urlWatcher != null) {
            et.removeTextChangedListener(urlWatcher);
        }
        urlWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (linkWatcher != null) {
                    linkWatcher.exec(link, editable.toString());
                }
            }
        };
        et.addTextChangedListener(urlWatcher);
    }
}
