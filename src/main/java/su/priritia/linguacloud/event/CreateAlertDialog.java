/*
 * Immutable bundle of the parts of an alert: a message text plus a label and a click listener for
 * each of three buttons. The getters hand these on to whoever builds the alert. Any argument may
 * be null and is stored as given, with no checks.
 */
package su.priritia.linguacloud.event;

import android.content.DialogInterface;

public class CreateAlertDialog {
    private String text;

    private String ok;
    private DialogInterface.OnClickListener okListener;

    private String no;
    private DialogInterface.OnClickListener noListener;

    private String neutral;
    private DialogInterface.OnClickListener neutralListener;

    /**
     * Arguments come in label and listener pairs in the order ok, no, neutral; all pairs share the
     * same types, so swapped pairs compile and silently attach actions to the wrong buttons.
     */
    public CreateAlertDialog(String text, String ok, DialogInterface.OnClickListener okListener, String no, DialogInterface.OnClickListener noListener, String neutral, DialogInterface.OnClickListener neutralListener){
        this.text = text;
        this.ok = ok;
        this.okListener = okListener;
        this.no = no;
        this.noListener = noListener;
        this.neutral = neutral;
        this.neutralListener = neutralListener;
    }

    public String getText() {
        return text;
    }

    public String getOk() {
        return ok;
    }

    public DialogInterface.OnClickListener getOkListener() {
        return okListener;
    }

    public String getNo() {
        return no;
    }

    public DialogInterface.OnClickListener getNoListener() {
        return noListener;
    }

    public String getNeutral() {
        return neutral;
    }

    public DialogInterface.OnClickListener getNeutralListener() {
        return neutralListener;
    }
}
