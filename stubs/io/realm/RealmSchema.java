// Stands in for Realm's RealmSchema (io.realm): Realm's core is native Android code that cannot load
// on the JVM. The in-memory store takes its tables from the model classes and starts empty, so no
// migration ever runs against it; the schema calls only have to chain.
package io.realm;

public class RealmSchema {
    public RealmObjectSchema create(String className) {
        return new RealmObjectSchema();
    }
}
