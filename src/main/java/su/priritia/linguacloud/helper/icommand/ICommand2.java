/*
 * Callback interface whose exec receives two values of independent generic types.
 */
package su.priritia.linguacloud.helper.icommand;

public interface ICommand2<T, V> {
    void exec(T obj1, V obj2);
}
