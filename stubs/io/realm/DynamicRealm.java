// Stands in for Realm's DynamicRealm (io.realm), the handle a migration gets: Realm's core is
// native Android code that cannot load on the JVM.
package io.realm;

public class DynamicRealm {
    public RealmSchema getSchema() {
        return new RealmSchema();
    }
}
