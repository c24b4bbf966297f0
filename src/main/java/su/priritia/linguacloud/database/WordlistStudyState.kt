/*
 * Names the two study states, STUDY and REPEAT.
 */
package su.priritia.linguacloud.database

enum class WordlistStudyState {
    STUDY,
    REPEAT
}
