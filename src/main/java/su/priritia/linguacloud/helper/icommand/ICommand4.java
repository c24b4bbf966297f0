/*
 * Callback interface whose exec receives four values of independent generic types.
 */
package su.priritia.linguacloud.helper.icommand;

public interface ICommand4<I, T, V, L> {
    void exec(I obj0, T obj1, V obj2, L obj3);
}
