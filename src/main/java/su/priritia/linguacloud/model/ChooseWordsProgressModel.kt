/*
 * Pages through a word pool for selection. Each getNextWords call files the previous page's items
 * into checked or iKnow, then builds the next maxValue words with translations and removes them
 * from the pool. tryNext and updateCheckedCount compare the checked total across pages with
 * maxValue.
 */
package su.priritia.linguacloud.model

import su.priritia.linguacloud.database.DBController
import su.priritia.linguacloud.database.model.Word
import su.priritia.linguacloud.helper.utils.UtilsTransform

class ChooseWordsProgressModel {
    enum class State {NEXT, FINISH}
    /**
     * Serves as both page size and goal; at 0 pages are empty and the goal counts as reached.
     */
    var maxValue = 0

    var updater: (ChooseWordsProgressModel) -> Unit = {}
    var clickListener: (State) -> Unit = {}
    var maxValueListener: (goalReached: Boolean) -> Unit = {}

    inner class Data() {
        var allWords: MutableList<Word> = ArrayList()
        val checked = ArrayList<CheckableItem<WordWithTranslate>>()   // отмеченные слова
        val iKnow = mutableListOf<WordWithTranslate>()
        var current: MutableList<CheckableItem<WordWithTranslate>> = ArrayList()
    }

    val data = Data()

    fun updateCheckedCount() {
        updater(this)
        // Example: maxValue 5, three checked earlier plus two now gives 5 >= 5, so the listener
        // gets true.
        maxValueListener(getChecked() >= maxValue)
    }

    fun getNextWords() : List<CheckableItem<WordWithTranslate>> {
        // Must run before data.current is replaced, or the last page's choices would be lost.
        filterPrevWords()
        data.current = makeCheckableData(makeWwtData(data.allWords.take(maxValue)))
        popCurrent()
        return data.current
    }

    // Removes the words now shown in the current page from the remaining pool
    private fun popCurrent() {
        data.allWords = data.allWords
            .filter { word -> !data.current.any { it.item.word_id == word.id }}
            .toMutableList()
    }

    private fun filterPrevWords() {
        if (data.current.isNotEmpty())
            // Unchecked items are kept as known words, unwrapped from their CheckableItem.
            data.current.forEach { if (it.isChecked) data.checked.add(it) else data.iKnow.add(it.item) }
    }

    fun getCheckedIds() : Set<Int> {
        // The current page is not yet in data.checked, so both are merged.
        val container = data.current.filter { it.isChecked }
            .plus(data.checked)
        return HashSet(container.map { it.item.word_id })
    }

    private fun makeWwtData(l: List<Word>) : List<WordWithTranslate> {
        return l.map {
            val wwt = WordWithTranslate(it)
            val translates = DBController.getInstance().getTranslates(wwt.word_id)
            if (translates.isEmpty()) {
                // Words without stored translations get a separate state; the empty list is still
                // passed on.
                wwt.state = 3014
            }
            wwt.setFullTranslate(translates)
            wwt.closeState = WordWithTranslate.State.CENTER
            wwt
        }.toList()
    }

    private fun <T> makeCheckableData(l: List<T>?): MutableList<CheckableItem<T>> {
        return UtilsTransform.asCheckableItems(l)
    }

    fun addAllWords(l: MutableList<Word>) { data.allWords = l }

    fun getChecked() = data.checked.size + data.current.count { it.isChecked }
    fun tryNext() {
        // Same threshold as updateCheckedCount, so both agree for equal counts.
        if (getChecked() >= maxValue) {
            clickListener(State.FINISH)
        } else {
            clickListener(State.NEXT)
        }
    }
}
