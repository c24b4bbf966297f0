/*
 * Hint dialog for the dialog_hint_game layout; each constructor forwards unchanged to
 * BaseHintDialog, which builds the window, wires the continue button and handles the fade-in and
 * fade-out.
 */
package su.priritia.linguacloud.dialog.hints;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import su.priritia.linguacloud.R;

public class GameHintDialog extends BaseHintDialog {

    public GameHintDialog(@NonNull Context context) {
        super(context);
    }

    public GameHintDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GameHintDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected int getLayoutRes() {
        // Read during base construction, before this class's constructor finishes, so it returns a
        // fixed resource id.
        return R.layout.dialog_hint_game;
    }
}
