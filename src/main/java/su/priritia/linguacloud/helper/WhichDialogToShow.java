/*
 * Holds only a log tag taken from the class name, with no behavior.
 */
package su.priritia.linguacloud.helper;

public class WhichDialogToShow {

    private final static String TAG = WhichDialogToShow.class.getSimpleName();

}
