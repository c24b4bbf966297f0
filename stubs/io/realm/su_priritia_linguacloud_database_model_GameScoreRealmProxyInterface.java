// Stands in for the interface Realm's annotation processor generates for database.model.GameScore:
// Realm's core is native Android code that cannot load on the JVM.
package io.realm;

public interface su_priritia_linguacloud_database_model_GameScoreRealmProxyInterface {
    int realmGet$creation_date();
    void realmSet$creation_date(int value);
    int realmGet$game();
    void realmSet$game(int value);
    int realmGet$id();
    void realmSet$id(int value);
    int realmGet$list_id();
    void realmSet$list_id(int value);
    String realmGet$scores();
    void realmSet$scores(String value);
    int realmGet$spent_time();
    void realmSet$spent_time(int value);
    String realmGet$words_ids();
    void realmSet$words_ids(String value);
}
