// Stands in for Realm's FieldAttribute (io.realm): Realm's core is native Android code that cannot
// load on the JVM.
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY
}
