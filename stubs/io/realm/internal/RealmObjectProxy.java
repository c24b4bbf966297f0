// Stands in for Realm's generated-proxy marker (io.realm.internal): Realm's core is native Android
// code that cannot load on the JVM. The in-memory store makes no proxy subclasses, so no model is one.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
