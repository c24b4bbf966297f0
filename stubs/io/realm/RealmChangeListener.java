// Stands in for Realm's RealmChangeListener (io.realm): Realm's core is native Android code that
// cannot load on the JVM. Realm calls it after each commit.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
