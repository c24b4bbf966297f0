/*
 * Hint dialog showing dialog_how_it_1; the three constructors mirror BaseHintDialog's and add
 * nothing, so all setup, animation and continue-button behaviour is inherited from the base class.
 */
package su.priritia.linguacloud.dialog.hints;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import su.priritia.linguacloud.R;

public class HowItWorks1HintDialog extends BaseHintDialog {
    public HowItWorks1HintDialog(@NonNull Context context) {
        super(context);
    }

    public HowItWorks1HintDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected HowItWorks1HintDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected int getLayoutRes() {
        // The base constructor inflates this id before the subclass constructor body runs, so it
        // must not depend on instance state.
        return R.layout.dialog_how_it_1;
    }
}
