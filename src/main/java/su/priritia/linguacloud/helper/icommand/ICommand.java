/*
 * One-argument callback, used here for list-created and words-inserted notifications.
 */
package su.priritia.linguacloud.helper.icommand;

public interface ICommand<T> {
    void exec(T object);
}
