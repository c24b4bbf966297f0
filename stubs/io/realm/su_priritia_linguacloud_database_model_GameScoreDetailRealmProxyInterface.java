// Stands in for the interface Realm's annotation processor generates for database.model.GameScoreDetail:
// Realm's core is native Android code that cannot load on the JVM.
package io.realm;

public interface su_priritia_linguacloud_database_model_GameScoreDetailRealmProxyInterface {
    int realmGet$game_score_id();
    void realmSet$game_score_id(int value);
    int realmGet$id();
    void realmSet$id(int value);
    int realmGet$score();
    void realmSet$score(int value);
    int realmGet$word_id();
    void realmSet$word_id(int value);
}
