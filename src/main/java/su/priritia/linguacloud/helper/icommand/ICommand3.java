/*
 * Callback interface whose exec receives three values of independent generic types.
 */
package su.priritia.linguacloud.helper.icommand;

public interface ICommand3<T, V, L> {
    void exec(T obj1, V obj2, L obj3);
}
