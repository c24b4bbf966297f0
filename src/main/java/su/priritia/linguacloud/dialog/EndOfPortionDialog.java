/*
 * Shows a title-less modal that reports a finished portion as "all of limit", with a headline
 * count and a congratulation sentence, and runs a callback when the continue button is tapped.
 * Every constructor inflates the layout and wires the button through buildUI, so the views exist
 * before any setter runs. The static make overloads build, configure, show and return the dialog
 * in one call. They differ in whether the callback is an ICommand or a Kotlin Function0, whether
 * cancelability is given, and whether an attempt number selects the sentence wording. The callback
 * is held in cListener and read only when the button is clicked.
 */
package su.priritia.linguacloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import kotlin.Unit;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.icommand.ICommand;

public class EndOfPortionDialog extends Dialog {
    private final static String TAG = "EndOfPortionDialog";
    private TextView tvContinue, desc, inGreen;
    private ICommand<Void> cListener;


    public EndOfPortionDialog(@NonNull Context context) {
        super(context);
        buildUI();
    }

    public EndOfPortionDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        buildUI();
    }

    protected EndOfPortionDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        buildUI();
    }

    /**
     * Sets cancelability and text before show(), so the first frame already has its final content;
     * the returned dialog is already visible.
     */
    public static EndOfPortionDialog make(Context context, int all, int limit, boolean cancelable, final ICommand<Void> listener) {
        EndOfPortionDialog res = new EndOfPortionDialog(context);
        res.setCancelable(cancelable);
        res.setData(all, limit);
        res.setListener(listener);
        res.show();
        return res;
    }

    /**
     * Adapts a Kotlin Function0 to ICommand. The wrapper is always stored, so the click handler's
     * null check never filters a null listener, and a null listener must not be passed.
     */
    public static EndOfPortionDialog make(Context context, int all, int limit, boolean cancelable, final kotlin.jvm.functions.Function0<Unit> listener) {
        EndOfPortionDialog res = new EndOfPortionDialog(context);
        res.setCancelable(cancelable);
        res.setData(all, limit);
        res.setListener(new ICommand<Void>() {
            @Override
            public void exec(Void arg) {
                listener.invoke();
            }
        });
        res.show();
        return res;
    }

    /**
     * Same as the Function0 variant above, with attempt forwarded so setDesc can choose between
     * the repeated and studied wording.
     */
    public static EndOfPortionDialog make(Context context, int attempt, int all, int limit, boolean cancelable, final kotlin.jvm.functions.Function0<Unit> listener) {
        EndOfPortionDialog res = new EndOfPortionDialog(context);
        res.setCancelable(cancelable);
        res.setData(attempt, all, limit);
        res.setListener(new ICommand<Void>() {
            @Override
            public void exec(Void arg) {
                listener.invoke();
            }
        });
        res.show();
        return res;
    }

    /**
     * Defaults cancelable to true, unlike the two Function0 shortcuts below, which default it to
     * false.
     */
    public static EndOfPortionDialog make(Context context, int all, int limit, ICommand<Void> listener) {
        return make(context, all, limit, true, listener);
    }

    public static EndOfPortionDialog make(Context context, int all, int limit, final kotlin.jvm.functions.Function0<Unit> listener) {
        return make(context, all, limit, false, listener);
    }

    public static EndOfPortionDialog make(Context context, int attempt, int all, int limit, final kotlin.jvm.functions.Function0<Unit> listener) {
        return make(context, attempt, all, limit, false, listener);
    }

    private void buildUI() {
        // requestWindowFeature must run before setContentView; the platform rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_end_of_portion);
        inGreen = findViewById(R.id.tvInGreen);
        desc = findViewById(R.id.tvDesc);
        tvContinue = findViewById(R.id.tvButtonContinue);
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so the callback runs after it has closed; with no
                // listener the button still closes it.
                dismiss();
                if (cListener != null)
                    cListener.exec(null);
            }
        });

    }

    private void setListener(ICommand<Void> listener) {
        cListener = listener;
    }

    private void setData(int all, int limit) {
        setInGreen(all, limit);
        setDesc(all, limit);
    }

    /**
     * Only the description depends on attempt; the headline stays the same "all of limit" count.
     */
    private void setData(int attempt, int all, int limit) {
        setInGreen(all, limit);
        setDesc(attempt, all, limit);
    }

    private void setDesc(int all, int limit) {
        desc.setText("Поздравляем, вы изучили " + all + " порцию из " + limit);
    }

    private void setDesc(int attempt, int all, int limit) {
        StringBuilder desc = new StringBuilder();
        // An attempt equal to 3 picks the "you repeated" sentence. Any other value, including 0,
        // gives the same "you studied" sentence as the two-argument setDesc. Example: attempt 3,
        // all 2 and limit 5 give the repeated wording with 2 and 5 filled in.
        if (attempt == 3) {
            desc.append("Поздравляем, вы повторили ").append(all).append(" порцию из ").append(limit);
        } else {
            desc.append("Поздравляем, вы изучили ").append(all).append(" порцию из ").append(limit);
        }
        this.desc.setText(desc.toString());
    }

    private void setInGreen(int all, int limit) {
        // Example: all 2 and limit 5 show "2 из 5". Nothing checks the range, so an all above
        // limit is shown as given.
        inGreen.setText(all + " из " + limit);
    }

}
