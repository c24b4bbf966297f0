// Stands in for Realm's RealmObject (io.realm): Realm's core is native Android code that cannot load
// on the JVM. A managed object is the instance the in-memory store holds (see Realm.java).
package io.realm;

public abstract class RealmObject implements RealmModel {
    // The store holding this object and its key there; null while unmanaged. Transient, so Gson
    // and the store's own field copies skip them.
    transient Realm.Store realm$store;
    transient Object realm$key;

    public final void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm$store.remove(this);
    }

    /** True for an unmanaged object, and for a managed one until it is deleted. */
    public final boolean isValid() {
        return realm$store == null || realm$store.holds(this);
    }
}
