/*
 * Displays a list name and its word count from DataListEditor in view_list_editor. Only the
 * one-argument constructor sets full-width, wrap-height layout params; the other two keep whatever
 * the attributes and parent provide.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.test.DataListEditor;

public class ListEditorItem extends CustomListItemView<DataListEditor> {

    private TextView title, count;

    public ListEditorItem(@NonNull Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public ListEditorItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ListEditorItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Writes into the views bound in build, so build must have run; wordsCount is turned into text
     * with String.valueOf.
     */
    @Override
    public void setData(DataListEditor data) {
        title.setText(data.name);
        count.setText(String.valueOf(data.wordsCount));
    }

    /**
     * Binds the two text views that setData fills on every call.
     */
    @Override
    protected void build(FrameLayout layout) {
        title = layout.findViewById(R.id.tvTitle);
        count = layout.findViewById(R.id.tvCount);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_list_editor;
    }
}
