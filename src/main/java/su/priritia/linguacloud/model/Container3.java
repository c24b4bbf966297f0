/*
 * Generic holder for three values of any types, exposed as public fields.
 */
package su.priritia.linguacloud.model;

public class Container3<T, O, M> {
    public T obj1;
    public O obj2;
    public M obj3;
}
