// Stands in for the interface Realm's annotation processor generates for database.model.Link:
// Realm's core is native Android code that cannot load on the JVM.
package io.realm;

public interface su_priritia_linguacloud_database_model_LinkRealmProxyInterface {
    String realmGet$cover_url();
    void realmSet$cover_url(String value);
    int realmGet$id();
    void realmSet$id(int value);
    int realmGet$list_id();
    void realmSet$list_id(int value);
    String realmGet$title();
    void realmSet$title(String value);
    String realmGet$type();
    void realmSet$type(String value);
    String realmGet$url();
    void realmSet$url(String value);
}
