// Stands in for Realm's Kotlin extensions (io.realm.kotlin): Realm's core is native Android code
// that cannot load on the JVM.
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery

inline fun <reified T : RealmModel> Realm.where(): RealmQuery<T> = this.where(T::class.java)
