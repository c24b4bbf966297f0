// Stands in for Realm's RealmModel (io.realm): Realm's core is native Android code that cannot load
// on the JVM; see Realm.java for the in-memory store.
package io.realm;

public interface RealmModel {
}
