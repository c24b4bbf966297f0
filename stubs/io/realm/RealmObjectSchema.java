// Stands in for Realm's RealmObjectSchema (io.realm): Realm's core is native Android code that
// cannot load on the JVM. See RealmSchema.java.
package io.realm;

public class RealmObjectSchema {
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        return this;
    }
}
