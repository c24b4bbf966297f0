/*
 * Hint dialog that shows dialog_hint_cloud_list; setup, fades and the continue button all come
 * from BaseHintDialog, and each constructor only forwards to the matching base constructor.
 */
package su.priritia.linguacloud.dialog.hints;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import su.priritia.linguacloud.R;

public class CloudListHintDialog extends BaseHintDialog {

    public CloudListHintDialog(@NonNull Context context) {
        super(context);
    }

    public CloudListHintDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CloudListHintDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected int getLayoutRes() {
        // Called from the base constructor before this class's constructor body runs, so it must
        // stay a constant.
        return R.layout.dialog_hint_cloud_list;
    }
}
