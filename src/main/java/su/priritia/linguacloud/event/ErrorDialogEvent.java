/*
 * Holds an error message and an optional int code.
 */
package su.priritia.linguacloud.event;

public class ErrorDialogEvent {
    private String error;
    private int num;

    /**
     * num stays 0 here, so getFull on ("x") gives "x | 0".
     */
    public ErrorDialogEvent(String error){
        this.error = error;
    }

    public ErrorDialogEvent(String error, int num){
        this.error = error;
        this.num = num;
    }

    public String getError() {
        return error;
    }

    public int getNum() {
        return num;
    }

    /**
     * Joins message and code, e.g. ("x", 3) gives "x | 3"; a null error prints as "null".
     */
    public String getFull() {
        return error + " | " + num;
    }

}
