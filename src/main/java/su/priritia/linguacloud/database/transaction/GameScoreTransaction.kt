/*
 * Sums a word list's stored scores for one game type.
 */
package su.priritia.linguacloud.database.transaction

import io.realm.kotlin.where
import rx.Observable
import su.priritia.linguacloud.database.model.GameScore

class GameScoreTransaction : Transaction() {

    companion object {

        @JvmStatic
        fun getGamePointsByGameType(listId: Int, gameType: Int) : Observable<Int> = workReturnListAsync {
                it.where<GameScore>().equalTo("list_id", listId).equalTo("game", gameType).findAll()
        }.map {
                    // Each matching row adds its parseAndGetScores value; when no rows match, the
                    // result is 0.
                    var returnScore = 0
                    for (score in it) {
                        returnScore += score.parseAndGetScores()
                    }
                    returnScore
                }
    }
}
