/*
 * Holds one piece of letter text and a selection flag, and lets other code subscribe to selection
 * changes and shake requests through ICommand callbacks. setSelected logs, stores the flag, then
 * calls every registered select listener in the order they were added. cancelSelect clears the
 * flag without notifying anyone, and shake reaches only the single listener set by
 * setShakeListener.
 */
package su.priritia.linguacloud.model.collect;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.helper.icommand.ICommand;

public class Letter {
    public String text;
    public boolean isSelected = false;

    /**
     * Created on the first addSelectListener call, so it stays null until then and setSelected
     * skips notification while it is null.
     */
    private List<ICommand<Boolean>> selectListeners;

    public Letter() {

    }

    public Letter(char letter) {
        text = String.valueOf(letter);
    }

    public Letter(String letter) {
        text = letter;
    }

    public void setSelected(boolean flag) {
        Log.v(TAG, "Game setSelected: " + flag);
        isSelected = flag;
        if (selectListeners != null) {
            for (ICommand<Boolean> command : selectListeners) {
                command.exec(flag);
            }
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void cancelSelect() {
        // Unlike setSelected(false), no select listener hears of this change.
        isSelected = false;
    }

    private static final String TAG = Letter.class.toString();

    public void addSelectListener(ICommand<Boolean> selectListener) {
        if (selectListeners == null) {
            selectListeners = new ArrayList<>();
        }
        selectListeners.add(selectListener);
    }

    /**
     * Сработает анимация тряски, если это поле с литерой
     */
    public void shake() {
        if (shakeListener != null) {
            shakeListener.exec(true);
        }
    }

    private ICommand<Boolean> shakeListener;

    public void setShakeListener(ICommand<Boolean> shakeListener) {
        this.shakeListener = shakeListener;
    }
}
