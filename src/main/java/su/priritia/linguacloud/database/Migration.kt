/*
 * Upgrades the Realm schema. Only an upgrade from version 2 does anything: it creates a Text class
 * keyed by list_id with a text field. Upgrades from any other version leave the schema unchanged.
 */
package su.priritia.linguacloud.database

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration

class Migration: RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        val schema = realm.schema
        if (oldVersion == 2L) {
            schema.create("Text")
                    .addField("list_id", Int::class.java, FieldAttribute.PRIMARY_KEY)
                    .addField("text", String::class.java)
        }
    }
}
