/*
 * Base state for one card that is either a word or a translation: word id, texts, and selected,
 * closed, disabled and blocked flags. Selected, disabled and closed each have two setters. The
 * plain setter stores the flag and then calls its single listener, and the NoListener variant only
 * stores it. Error, shake and state-transition requests keep no state of their own and only
 * forward to their listeners. Subclasses report which kind of card they are through isTranslate.
 */
package su.priritia.linguacloud.model.couple;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.icommand.ICommand4;

public abstract class CoupleItem {
    public int word_id;
    public String text;
    public String enText;
    public boolean isSelected = false;
    public boolean isClosed = false;
    public boolean isDisabled = false;
    /**
     * Unlike the other flags, blocked is private and has no listener, so only setBlocked changes
     * it and nothing is told.
     */
    private boolean blocked = false;

    public CoupleItem() {

    }

    public CoupleItem(int word_id, String text) {
        this.word_id = word_id;
        this.text = text;
    }

    public CoupleItem(int word_id, String text, String enText) {
        this.word_id = word_id;
        this.text = text;
        this.enText = enText;
    }

    public void setSelected(boolean flag) {

        // The flag is stored before the listener runs, so a listener that calls isSelected() sees
        // the new value.
        isSelected = flag;

        if (selectListener != null) {
            selectListener.exec(flag);
        }
    }

    public void setSelectedNoListener(boolean flag) {

        isSelected = flag;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isClosed() {
        return isClosed;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public boolean isBlocked() {
        return this.blocked;
    }

    public void setBlocked(boolean flag) {
        this.blocked = flag;
    }

    public void setDisabled(boolean flag) {

        isDisabled = flag;

        if (disabledListener != null) {
            disabledListener.exec(flag);
        }
    }

    public void setDisabledNoListener(boolean flag) {
        isDisabled = flag;
    }

    public void setClosed(boolean flag) {

        isClosed = flag;

        if (closeListener != null) {
            closeListener.exec(flag);
        }
    }

    public void setClosedNoListener(boolean flag) {
        isClosed = flag;
    }

    public void setErrorSelect() {

        // Leaves isSelected and the other flags unchanged and only signals the error listener with
        // true.
        if (errorListener != null) {
            errorListener.exec(true);
        }
    }

    public void cancelSelect() {
        // Same effect as setSelectedNoListener(false): the select listener is not called.
        isSelected = false;
    }

    /**
     * Сработает анимация тряски
     */
    public void shake() {
        if (shakeListener != null) {
            shakeListener.exec(true);
        }
    }

    public abstract boolean isTranslate();

    /**
     * Изменение состояния
     */
    public void changeState(CoupleItem couple, Consts.GameCardState fromState, Consts.GameCardState toState, ICommand<Void> commandEnd) {
        // The couple argument is passed through as given and need not be this object. commandEnd
        // is not run here, so with no transition listener set the caller's completion step never
        // runs.
        if (transitionListener != null) {
            transitionListener.exec(couple, fromState, toState, commandEnd);
        }
    }

    /**
     * Each slot holds one callback. A new setter call replaces the old one, and null leaves the
     * matching event unreported.
     */
    private ICommand<Boolean> selectListener;
    private ICommand<Boolean> closeListener;
    private ICommand<Boolean> errorListener;
    private ICommand<Boolean> shakeListener;
    private ICommand<Boolean> disabledListener;
    private ICommand4<CoupleItem, Consts.GameCardState, Consts.GameCardState, ICommand<Void>> transitionListener;

    public void setSelectListener(ICommand<Boolean> selectListener) {
        this.selectListener = selectListener;
    }

    public void setCloseListener(ICommand<Boolean> closeListener) {
        this.closeListener = closeListener;
    }

    public void setErrorListener(ICommand<Boolean> errorListener) {
        this.errorListener = errorListener;
    }

    public void setShakeListener(ICommand<Boolean> shakeListener) {
        this.shakeListener = shakeListener;
    }

    public void setDisabledListener(ICommand<Boolean> disabledListener) {
        this.disabledListener = disabledListener;
    }

    public void setTransitionListener(ICommand4<CoupleItem, Consts.GameCardState, Consts.GameCardState, ICommand<Void>> transitionListener) {
        this.transitionListener = transitionListener;
    }
}
