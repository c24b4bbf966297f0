/*
 * Lets the user pick one of three pronunciation modes with radio buttons and reports the choice as
 * 0, 1 or 2. The constructors set up the window, inflate the layout and attach click handlers.
 * make pre-checks the button that matches the current state, stores the callback and shows the
 * dialog. Its two overloads accept the state enum from either cards fragment and map WORD,
 * TRANSLATE and WORD_TRANSLATE to the first, second and third buttons alike. A tap reports the
 * button's index and closes the dialog.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.fragments.games.GameCardsFragment;
import su.priritia.linguacloud.fragments.games.NewGameCardsFragment;
import su.priritia.linguacloud.helper.icommand.ICommand;

public class PronunDialog extends Dialog {
    private final static String TAG = "PronunDialog";
    private RadioButton rb1, rb2, rb3;
    private ICommand<Integer> pListener;
    private RadioGroup rg;
    /**
     * The indices sent to the callback for the first, second and third radio buttons.
     */
    private static final int P1 = 0, P2 = 1, P3 = 2;


    public PronunDialog(@NonNull Context context) {
        super(context);
        build();
    }

    public PronunDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        build();
    }

    protected PronunDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        build();
    }

    private void build() {
        backg();
        buildUI();
        setListeners();
    }

    /**
     * pronun must be non-null, because a Java switch on a null enum throws NullPointerException.
     */
    @Deprecated
    public void make(GameCardsFragment.PronunState pronun, ICommand<Integer> pListener) {
        switch (pronun) {
            case WORD:
                // setChecked only marks the current state and does not fire the click listeners,
                // so opening the dialog reports nothing.
                rb1.setChecked(true);
                break;
            case TRANSLATE:
                rb2.setChecked(true);
                break;
            case WORD_TRANSLATE:
                rb3.setChecked(true);
                break;
        }
        this.pListener = pListener;
        show();
    }

    /**
     * Same mapping as the deprecated overload, applied to the other fragment's enum.
     */
    public void make(NewGameCardsFragment.PronunState pronun, ICommand<Integer> pListener) {
        switch (pronun) {
            case WORD:
                rb1.setChecked(true);
                break;
            case TRANSLATE:
                rb2.setChecked(true);
                break;
            case WORD_TRANSLATE:
                rb3.setChecked(true);
                break;
        }
        this.pListener = pListener;
        show();
    }

    private void setListeners() {
        rb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other dialogs, the callback runs before dismiss, while the dialog is
                // still showing; with no listener the tap only closes it.
                if (pListener != null)
                    pListener.exec(P1);
                dismiss();
            }
        });
        rb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pListener != null)
                    pListener.exec(P2);
                dismiss();
            }
        });
        rb3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pListener != null)
                    pListener.exec(P3);
                dismiss();
            }
        });
    }

    private void buildUI() {
        setContentView(R.layout.dialog_pronun);
        rb1 = findViewById(R.id.cbPronun1);
        rb2 = findViewById(R.id.cbPronun2);
        rb3 = findViewById(R.id.cbPronun3);
    }

    private void backg() {
        // This has to run before setContentView in buildUI, which is why build calls backg first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);
    }
}
