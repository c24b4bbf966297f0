// Stands in for the interface Realm's annotation processor generates for database.model.Folder:
// Realm's core is native Android code that cannot load on the JVM.
package io.realm;

public interface su_priritia_linguacloud_database_model_FolderRealmProxyInterface {
    int realmGet$folder_id();
    void realmSet$folder_id(int value);
    int realmGet$id();
    void realmSet$id(int value);
    String realmGet$name();
    void realmSet$name(String value);
    int realmGet$number();
    void realmSet$number(int value);
}
