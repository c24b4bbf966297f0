// Stands in for the interface Realm's annotation processor generates for database.model.ImportedWord:
// Realm's core is native Android code that cannot load on the JVM.
package io.realm;

public interface su_priritia_linguacloud_database_model_ImportedWordRealmProxyInterface {
    int realmGet$id();
    void realmSet$id(int value);
    int realmGet$list_id();
    void realmSet$list_id(int value);
    String realmGet$user_uid();
    void realmSet$user_uid(String value);
    String realmGet$word();
    void realmSet$word(String value);
}
