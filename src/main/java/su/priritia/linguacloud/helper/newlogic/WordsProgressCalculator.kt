package su.priritia.linguacloud.helper.newlogic

import su.priritia.linguacloud.database.model.Word

class WordsProgressCalculator {
    companion object {
        /**
         * Counts the learned words and the learned-or-learnable words in a list, and sums
         * totalScore over the second group only. A word can count in both groups. The three totals
         * are passed to result in one call.
         */
        fun calcLearned_or_LearnedOrCanLearned(wList: List<Word>, result: (score: Int, learned: Int, learnedOrCanLearned: Int) -> Unit){
            var learned = 0
            var canLearnWords = 0
            var score = 0

            val s = wList.size
            for(i in 0 until s) {
                if(wList[i].isLearnedInThisWordList()) learned++

                if(wList[i].isLearnInThisWordlistOrCanLearned()) {
                    canLearnWords++
                    score += wList[i].totalScore
                }
            }
            result(score, learned, canLearnWords)
        }

    }
}
