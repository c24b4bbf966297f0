/*
 * Five-value enum of main sections; ordinals follow declaration order from LISTS.
 */
package su.priritia.linguacloud;

public enum MainSection {
    LISTS,
    SEARCH,
    STUDENT,
    TEACHER,
    SETTINGS
}
