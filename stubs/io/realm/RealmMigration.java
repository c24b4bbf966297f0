// Stands in for Realm's RealmMigration (io.realm): Realm's core is native Android code that cannot
// load on the JVM.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
