/*
 * Shows a two-button notice about text-to-speech voice speed and reports which button was tapped
 * as a Boolean. Each constructor runs build, which sets up the window, inflates the layout and
 * then attaches handlers to the buttons it found. make stores the callback and shows the dialog.
 * The settings button sends true and the OK button sends false, each after closing the dialog.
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

public class TtsVoiceSpeedDialog extends Dialog {
    private static final String TAG = "TtsVoiceSpeedDialog";
    private static final String GOOGLE_TTS_PACKAGE = "com.google.android.tts";
    private ICommand<Boolean> buttonsListener;
    private TextView toSettings, ok;


    public TtsVoiceSpeedDialog(@NonNull Context context) {
        super(context);
        build();
    }

    public TtsVoiceSpeedDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        build();
    }

    protected TtsVoiceSpeedDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        build();
    }

    private void build() {
        backg();
        buildUI();
        setListeners();
    }

    /**
     * The listener is annotated non-null. With null, both buttons do nothing and the dialog stays
     * open, so only the back key or an outside touch would close it.
     */
    public void make(@NonNull ICommand<Boolean> buttonsListener) {
        setListener(buttonsListener);
        show();
    }

    private void setListener(ICommand<Boolean> buttonsListener) {
        this.buttonsListener = buttonsListener;
    }

    private void setListeners() {
        toSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonsListener != null) {
                    // Dismissing first means the callback runs with the dialog already closed.
                    dismiss();
                    buttonsListener.exec(true);
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonsListener != null) {
                    dismiss();
                    buttonsListener.exec(false);
                }
            }
        });
    }

    private void buildUI() {
        setContentView(R.layout.dialog_google_tts_speed);
        toSettings = findViewById(R.id.tvButtonToSettings);
        ok = findViewById(R.id.tvButtonOK);
    }

    private void backg() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cancelling with the back key or an outside touch closes the dialog without calling
        // buttonsListener, so the caller gets no answer in that case.
        setCancelable(true);
    }
}
