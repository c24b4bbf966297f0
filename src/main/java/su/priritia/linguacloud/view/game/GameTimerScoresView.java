/*
 * Shows the countdown, a progress bar and the score for a running game by subscribing to a
 * BaseGameController's time-state, time-update and score-update listeners. Nothing is shown from
 * the controller until setGameController is called; after that, this class changes the text and
 * the bar only through those callbacks.
 */
package su.priritia.linguacloud.view.game;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.game.BaseGameController;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.view.CustomView;

public class GameTimerScoresView extends CustomView {

    /**
     * Length in milliseconds of the run-down animation that plays on interruption.
     */
    private static final int SMOOTH_TIME = 250;
    private TextView tvTimer;
    private TextView tvScores;
    private ProgressBar progressBar;

    public GameTimerScoresView(@NonNull Context context) {
        super(context);
    }

    public GameTimerScoresView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GameTimerScoresView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void build(FrameLayout root) {
        tvTimer = (TextView) root.findViewById(R.id.tvTimer);
        tvScores = (TextView) root.findViewById(R.id.tvScores);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
    }

    public void setGameController(final BaseGameController controller) {

        // Progress uses a 0 to 1000 scale, so getCurrentProgressTime must report in that range;
        // ProgressBar clamps any value outside it.
        progressBar.setMax(1000);

        controller.setTimeOverListener(new ICommand<BaseGameController.TimeState>() {
            @Override
            public void exec(BaseGameController.TimeState state) {
                switch (state) {
                    case TIME_CONTINUE:
                        tvTimer.setTextColor(getResources().getColor(R.color.white));
                        break;

                    case TIME_OVER:
                        // Time-out and interruption both use app_color_20, the same colour
                        // GameCompleteTextView uses for its error state.
                        tvTimer.setTextColor(getResources().getColor(R.color.app_color_20));
                        break;

                    case TIME_INTERRUPTED:
                        tvTimer.setTextColor(getResources().getColor(R.color.app_color_20));
                        // Interruption animates the bar down from wherever it stood and forces the
                        // label to zero seconds, without waiting for further time updates.
                        smoothTimeOver(progressBar.getProgress());
                        tvTimer.setText(getResources().getQuantityString(R.plurals.seconds, 0, 0));
                        break;
                }
            }
        });

        controller.setUpdateTimeListener(new ICommand<Integer>() {
            @Override
            public void exec(Integer value) {
                // The quantity argument chooses the plural form and the same value fills the
                // format; for example, a value of 5 selects the plural category for 5 and is also
                // printed as 5.
                tvTimer.setText(getResources().getQuantityString(R.plurals.seconds, value, value));

                progressBar.setProgress(controller.getCurrentProgressTime());
            }
        });

        controller.setUpdateScoresListener(new ICommand<Integer>() {
            @Override
            public void exec(Integer value) {
                // A score change also recolours the timer with app_color_21, the colour of the
                // right-answer state.
                tvTimer.setTextColor(getResources().getColor(R.color.app_color_21));
                tvScores.setText(getResources().getQuantityString(R.plurals.points, value, value));
            }
        });

    }


    /**
     * The "progress" property name makes the animator call setProgress on each frame, and the
     * linear interpolator makes the drop even over SMOOTH_TIME.
     */
    private void smoothTimeOver(int progress) {
        // smoothly run the progress bar down to zero
        ObjectAnimator timeOverAnimator = ObjectAnimator.ofInt(progressBar, "progress", progress, 0);
        timeOverAnimator.setDuration(SMOOTH_TIME);
        timeOverAnimator.setInterpolator(new LinearInterpolator());
        timeOverAnimator.start();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_game_timer_scores;
    }
}
