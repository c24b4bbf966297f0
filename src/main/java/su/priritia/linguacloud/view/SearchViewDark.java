/*
 * The same search widget as SearchView with a different layout; the parent's build still looks up
 * etSearch, frameMic, btMic and ivSearch, so the dark layout must define all four ids.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import su.priritia.linguacloud.R;

public class SearchViewDark extends SearchView {

    public SearchViewDark(@NonNull Context context) {
        super(context);
    }

    public SearchViewDark(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchViewDark(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_search_dark;
    }
}
