// Stands in for the interface Realm's annotation processor generates for database.model.Group:
// Realm's core is native Android code that cannot load on the JVM.
package io.realm;

public interface su_priritia_linguacloud_database_model_GroupRealmProxyInterface {
    int realmGet$confirmed();
    void realmSet$confirmed(int value);
    int realmGet$created();
    void realmSet$created(int value);
    int realmGet$groupId();
    void realmSet$groupId(int value);
    String realmGet$name();
    void realmSet$name(String value);
    int realmGet$ownerId();
    void realmSet$ownerId(int value);
    String realmGet$ownerName();
    void realmSet$ownerName(String value);
    String realmGet$ownerPic();
    void realmSet$ownerPic(String value);
    String realmGet$picture();
    void realmSet$picture(String value);
    int realmGet$students();
    void realmSet$students(int value);
}
