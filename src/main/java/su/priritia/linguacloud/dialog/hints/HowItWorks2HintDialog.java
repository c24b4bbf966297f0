/*
 * Hint dialog showing dialog_how_it_2; the constructors only pass their arguments to
 * BaseHintDialog, which inflates this layout, attaches the continue handler and runs the fades.
 */
package su.priritia.linguacloud.dialog.hints;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import su.priritia.linguacloud.R;

public class HowItWorks2HintDialog extends BaseHintDialog {
    public HowItWorks2HintDialog(@NonNull Context context) {
        super(context);
    }

    public HowItWorks2HintDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected HowItWorks2HintDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected int getLayoutRes() {
        // Used by the base constructor while this object is still being built, so only a constant
        // id is returned here.
        return R.layout.dialog_how_it_2;
    }
}
