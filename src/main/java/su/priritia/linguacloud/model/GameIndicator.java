/*
 * Observable state for one game indicator, holding one of five distinct codes and starting at
 * DEFAULT.
 */
package su.priritia.linguacloud.model;

import su.priritia.linguacloud.helper.icommand.ICommand;

public class GameIndicator {
    public static final int DEFAULT = 101;
    public static final int CURRENT = 102;
    public static final int RIGHT = 103;
    public static final int ERROR = 104;
    public static final int DISABLED = 105;

    private int state = DEFAULT;

    private ICommand<Integer> stateChangeListener;

    /**
     * Accepts any int. The field is updated before the optional listener runs, so the listener and
     * getState both see the new value.
     */
    public void setState(int state) {
        this.state = state;
        if(stateChangeListener != null)
            stateChangeListener.exec(this.state);
    }

    public int getState() {
        return state;
    }

    public void setStateChangeListener(ICommand<Integer> stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }
}
