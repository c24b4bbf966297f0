/*
 * Lets the user pick a rating on a ListSetRatingView and hands the chosen value to a callback on
 * OK. buildUI inflates the layout, finds the views and wires the handlers, starting the rating at
 * DEF_RATE. The rating view's own callback keeps rate and the displayed rating in step. make
 * builds a non-cancelable dialog, stores the listener and returns it without showing it, so the
 * caller must call show().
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

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.view.ListSetRatingView;

public class ListRateDialog extends Dialog {
    private final static String TAG = "ListRateDialog";
    /**
     * The initial rating; it is shown and returned if the user presses OK without touching the
     * rating.
     */
    private final static int DEF_RATE = 4;

    private TextView title, tvCancel, tvOK;
    private ListSetRatingView rating;
    private ICommand<Integer> listener;
    /**
     * The last value the rating view reported; this is what OK delivers.
     */
    private int rate;


    public ListRateDialog(@NonNull Context context) {
        super(context);
        buildUI();
    }

    public ListRateDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        buildUI();
    }

    protected ListRateDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        buildUI();
    }

    private void buildUI() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate_list);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        title = findViewById(R.id.tvTitle);
        tvCancel = findViewById(R.id.tvCancel);
        tvOK = findViewById(R.id.tvOK);
        rating = findViewById(R.id.listRating);
        setListeners();
    }

    private void setListeners() {
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener OK does nothing and the dialog stays open. Cancel always
                // closes it without calling back.
                if (listener != null) {
                    dismiss();
                    listener.exec(rate);
                }
            }
        });
        rating.setListener(new ICommand<Integer>() {
            @Override
            public void exec(Integer arg) {
                // rate is stored and the view is told to display the same value, so what is shown
                // matches what OK will send.
                rate = arg;
                rating.setRating(arg);
            }
        });
        rating.setRating(DEF_RATE);
        rate = DEF_RATE;
    }

    public static ListRateDialog make(Context context, ICommand<Integer> listener) {
        // Passes cancelable false, so the back key and touches outside don't close the dialog.
        ListRateDialog res = new ListRateDialog(context, false, null);
        res.setListener(listener);
        return res;
    }

    private void setListener(ICommand<Integer> listener) {
        this.listener = listener;
    }
}
