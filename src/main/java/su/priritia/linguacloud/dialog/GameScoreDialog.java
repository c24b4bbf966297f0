/*
 * Shows a title-less modal with a game score in large text and a sentence naming the points and
 * the game, then runs a callback when continue is tapped. The constructors inflate and wire the
 * layout through buildUI. The make overloads set cancelability and data, store the callback, show
 * the dialog and return it. The callback may be an ICommand or a Kotlin Function0, and both
 * four-argument shortcuts default to non-cancelable.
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
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;

public class GameScoreDialog extends Dialog {
    private final static String TAG = "GameScoreDialog";
    private TextView tvContinue, desc, inOrange;
    private ICommand<Void> cListener;


    public GameScoreDialog(@NonNull Context context) {
        super(context);
        buildUI();
    }

    public GameScoreDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        buildUI();
    }

    protected GameScoreDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        buildUI();
    }

    public static GameScoreDialog make(Context context, int score, int gameId, boolean cancelable, final ICommand<Void> listener) {
        GameScoreDialog res = new GameScoreDialog(context);
        res.setCancelable(cancelable);
        res.setData(score, gameId);
        res.setListener(listener);
        res.show();
        return res;
    }

    /**
     * Wraps the Function0 in an ICommand. The wrapper is always non-null, so the listener passed
     * here must itself be non-null.
     */
    public static GameScoreDialog make(Context context, int score, int gameId, boolean cancelable, final kotlin.jvm.functions.Function0<Unit> listener) {
        GameScoreDialog res = new GameScoreDialog(context);
        res.setCancelable(cancelable);
        res.setData(score, gameId);
        res.setListener(new ICommand<Void>() {
            @Override
            public void exec(Void arg) {
                listener.invoke();
            }
        });
        res.show();
        return res;
    }

    public static GameScoreDialog make(Context context, int score, int gameId, ICommand<Void> listener) {
        return make(context, score, gameId, false, listener);
    }

    public static GameScoreDialog make(Context context, int score, int gameId, final kotlin.jvm.functions.Function0<Unit> listener) {
        return make(context, score, gameId, false, listener);
    }

    private void buildUI() {
        // The feature request comes before setContentView, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_game_score);
        inOrange = findViewById(R.id.tvInOrange);
        desc = findViewById(R.id.tvDesc);
        tvContinue = findViewById(R.id.tvButtonContinue);
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling back, so the callback sees a closed dialog; with a null
                // listener the button only closes it.
                dismiss();
                if (cListener != null)
                    cListener.exec(null);
            }
        });

    }

    private void setListener(ICommand<Void> listener) {
        cListener = listener;
    }

    /**
     * The same score feeds both the headline number and the sentence.
     */
    private void setData(int score, int gameId) {
        setInOrange(score);
        setDesc(score, gameId);
    }

    private void setDesc(int score, int gameId) {
        // The quantity argument picks the locale's plural form and the second score fills its
        // format, so the word for points agrees with the number; score 1 and score 5 can get
        // different forms.
        String points = getContext().getResources().getQuantityString(R.plurals.points2, score, score);
        // gameId is passed to Utils.getGameName unchecked, and the name is placed between
        // guillemets.
        String gameName = Utils.getGameName(gameId);
        desc.setText("Вы набрали " + points + " в игре «" + gameName + "»");
    }

    private void setInOrange(int score) {
        inOrange.setText(String.valueOf(score));
    }

}
