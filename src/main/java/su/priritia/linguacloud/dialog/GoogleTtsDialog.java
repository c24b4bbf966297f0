/*
 * Offers a download action for a text-to-speech engine package and provides a static check for
 * whether that package is installed. Each constructor runs build, which sets up the window,
 * inflates the layout and attaches the click handler. make stores the callback and shows the
 * dialog; the callback is read only when the download image is tapped.
 */
package su.priritia.linguacloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.icommand.ICommand;

public class GoogleTtsDialog extends Dialog {
    private static final String TAG = "GoogleTtsDialog";
    private static final String GOOGLE_TTS_PACKAGE = "com.google.android.tts";
    private ImageView download;
    private ICommand<Void> downloadListener;

    public GoogleTtsDialog(@NonNull Context context) {
        super(context);
        build();
    }

    public GoogleTtsDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        build();
    }

    protected GoogleTtsDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        build();
    }

    /**
     * Order matters here: backg requests the window feature before any content exists, and
     * setListeners needs the download view that buildUI finds.
     */
    private void build() {
        backg();
        buildUI();
        setListeners();
    }

    public void make(@Nullable ICommand<Void> downloadListener) {
        setListener(downloadListener);
        show();
    }

    private void setListener(ICommand<Void> downloadListener) {
        this.downloadListener = downloadListener;
    }

    private void setListeners() {
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap does nothing and the dialog stays open; otherwise the
                // dialog closes before the callback runs.
                if (downloadListener != null) {
                    dismiss();
                    downloadListener.exec(null);
                }
            }
        });
    }

    private void buildUI() {
        setContentView(R.layout.dialog_google_tts);
        download = findViewById(R.id.ivDownloadGP);
    }

    private void backg() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);
    }

    /**
     * Reports through the callback rather than a return value. It sends true if the package
     * manager knows GOOGLE_TTS_PACKAGE and false if the lookup throws NameNotFoundException. A
     * NullPointerException anywhere in the try block also yields false.
     */
    public static void googleTtsPackageCheck(Context context, ICommand<Boolean> callback) {
        try {
            // Flag 0 asks for no extra metadata; only whether the lookup succeeds is used.
            context.getPackageManager().getApplicationInfo(GOOGLE_TTS_PACKAGE, 0);
            callback.exec(true);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            callback.exec(false);
        }
    }
}
