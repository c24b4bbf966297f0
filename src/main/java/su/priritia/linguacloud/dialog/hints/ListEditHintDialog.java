/*
 * Hint dialog built from the dialog_edit_list layout; every constructor delegates straight to
 * BaseHintDialog, which supplies the window setup, the continue button handling and both fade
 * animations.
 */
package su.priritia.linguacloud.dialog.hints;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import su.priritia.linguacloud.R;

public class ListEditHintDialog extends BaseHintDialog {

    public ListEditHintDialog(@NonNull Context context) {
        super(context);
    }

    public ListEditHintDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ListEditHintDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected int getLayoutRes() {
        // The base constructor inflates this id, so the layout must contain the continue button
        // and root ids the base class looks up.
        return R.layout.dialog_edit_list;
    }
}
