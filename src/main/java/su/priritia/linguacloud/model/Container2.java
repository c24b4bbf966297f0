/*
 * Generic holder for two values of any types, exposed as public fields.
 */
package su.priritia.linguacloud.model;

public class Container2<T, O> {
    public T obj1;
    public O obj2;

    public Container2() {

    }

    public Container2(T obj1, O obj2) {
        this.obj1 = obj1;
        this.obj2 = obj2;
    }
}
