/*
 * Lists every screen the app can show, and pairs each one with its own FragmentBehavior object
 * that is built when the enum class loads. Each screen has one of three behaviors: MainBehavior
 * with a MainSection, ChildWithButtonBar with a MainSection, or ChildWithoutButtonBar with no
 * section. Callers read the object through getFragmentBehavior. Fragments such as InfoFragment
 * return their constant from getFragmentType.
 */
package su.priritia.linguacloud.fragments;

import su.priritia.linguacloud.MainSection;
import su.priritia.linguacloud.fragments.properties.ChildWithButtonBar;
import su.priritia.linguacloud.fragments.properties.ChildWithoutButtonBar;
import su.priritia.linguacloud.fragments.properties.FragmentBehavior;
import su.priritia.linguacloud.fragments.properties.MainBehavior;

public enum Fragments {

    /**
     * MainBehavior constants each name a MainSection. Five constants in the list use it, and two
     * of them (STUDENT_MAIN and STUDENT_EMPTY) share MainSection.STUDENT.
     */
    LISTS_AND_FOLDERS(new MainBehavior(MainSection.LISTS)),
    STUDENT_MAIN(new MainBehavior(MainSection.STUDENT)),
    TEACHER_MAIN(new MainBehavior(MainSection.TEACHER)),
    SETTINGS_MAIN(new MainBehavior(MainSection.SETTINGS)),
    /**
     * ChildWithButtonBar constants also carry a MainSection. Here LISTS covers FOLDER, FILTER and
     * SEARCH, and SEARCH_MAIN is the only constant that uses MainSection.SEARCH.
     */
    FOLDER(new ChildWithButtonBar(MainSection.LISTS)),
    SEARCH_MAIN(new ChildWithButtonBar(MainSection.SEARCH)),
    /**
     * ChildWithoutButtonBar takes no arguments, so these screens carry no MainSection. Most
     * constants in the list use it.
     */
    EDITING(new ChildWithoutButtonBar()),
    MOVING(new ChildWithoutButtonBar()),
    WORDLIST(new ChildWithoutButtonBar()),
    VIDEOCLIPS(new ChildWithoutButtonBar()),
    WORDS(new ChildWithoutButtonBar()),
    PLAY_AND_LEARN(new ChildWithoutButtonBar()),
    GAME_MODE(new ChildWithoutButtonBar()),
    GAME_CARDS(new ChildWithoutButtonBar()),
    GAME_COUPLE(new ChildWithoutButtonBar()),
    GAME_SELECT(new ChildWithoutButtonBar()),
    GAME_HEAR(new ChildWithoutButtonBar()),
    GAME_COLLECT(new ChildWithoutButtonBar()),
    GAME_COMPLETE(new ChildWithoutButtonBar()),
    GAME_SAY(new ChildWithoutButtonBar()),
    LOGIN_AS_USER(new ChildWithoutButtonBar()),
    VIDEO_GUIDE(new ChildWithoutButtonBar()),
    INTERF_LANG(new ChildWithoutButtonBar()),
    LOGIN_PAGER(new ChildWithoutButtonBar()),
    FEEDBACK(new ChildWithoutButtonBar()),
    MY_PROFILE(new ChildWithoutButtonBar()),
    USER_PHOTO(new ChildWithoutButtonBar()),
    MY_ACHIEVS(new ChildWithoutButtonBar()),
    PARENT_CTRL(new ChildWithoutButtonBar()),
    ENTER_PASS_PC(new ChildWithoutButtonBar()),
    ENTER_EMAIL_PC(new ChildWithoutButtonBar()),
    RESTORE_PASS_PC(new ChildWithoutButtonBar()),
    PREMIUM(new ChildWithoutButtonBar()),
    GAME_CLOSE(new ChildWithoutButtonBar()),
    NEW_LIST_LE(new ChildWithoutButtonBar()),
    MEDIA_EDITOR(new ChildWithoutButtonBar()),
    COVER_CHOOSE(new ChildWithoutButtonBar()),
    FAQ(new ChildWithoutButtonBar()),
    FILTER(new ChildWithButtonBar(MainSection.LISTS)),
    LINKS_TO(new ChildWithoutButtonBar()),
    WORD_DUPLICATE(new ChildWithoutButtonBar()),
    NEW_WORD(new ChildWithoutButtonBar()),
    TRANSLATE(new ChildWithoutButtonBar()),
    WORD_LIST_LE(new ChildWithoutButtonBar()),
    TEXT_IMPORT(new ChildWithoutButtonBar()),
    /**
     * STUDENT_EMPTY gets MainBehavior for STUDENT, the same as STUDENT_MAIN, so the two share the
     * same kind of behavior and section.
     */
    STUDENT_EMPTY(new MainBehavior(MainSection.STUDENT)),
    CHANGE_PASS(new ChildWithoutButtonBar()),
    GROUP_EDIT(new ChildWithoutButtonBar()),
    STUDENT_SEARCH(new ChildWithButtonBar(MainSection.STUDENT)),
    LISTS_AND_FOLDERS_STUDENT(new ChildWithButtonBar(MainSection.STUDENT)),
    COOR_TEST(new ChildWithButtonBar(MainSection.STUDENT)),
    STUDENT_CARD(new ChildWithButtonBar(MainSection.STUDENT)),
    LIST_ITEMS(new ChildWithoutButtonBar()),
    WORD_LIST_ST(new ChildWithoutButtonBar()),
    WORDS_EDIT_ST(new ChildWithoutButtonBar()),
    STUDENT_CLASS(new ChildWithoutButtonBar()),
    GROUPS_RESULTS(new ChildWithoutButtonBar()),
    GROUPS_CHAMP(new ChildWithoutButtonBar()),
    /**
     * TEACHER_EMPTY gets ChildWithButtonBar for TEACHER. It does not get MainBehavior, unlike
     * STUDENT_EMPTY.
     */
    TEACHER_EMPTY(new ChildWithButtonBar(MainSection.TEACHER)),
    LISTS_N_FOLDERS_TEACHER(new ChildWithButtonBar(MainSection.TEACHER)),
    TEACHER_EDIT(new ChildWithoutButtonBar()),
    TEACHER_CARD(new ChildWithButtonBar(MainSection.TEACHER)),
    STUDENTS_LIST(new ChildWithoutButtonBar()),
    STUDENTS_LIST_EDIT(new ChildWithoutButtonBar()),
    STUDENTS_REQUESTS(new ChildWithoutButtonBar()),
    STUDENTS_REQUESTS_SELECT(new ChildWithoutButtonBar()),
    TEACHER_LIST_ITEMS(new ChildWithoutButtonBar()),
    TEACHER_COMMENT(new ChildWithoutButtonBar()),
    TEACHER_WORD_LIST(new ChildWithoutButtonBar()),
    CREATE_CHAMP_01(new ChildWithoutButtonBar()),
    CREATE_CHAMP_02(new ChildWithoutButtonBar()),
    LISTS_AUTO_TUNING(new ChildWithoutButtonBar()),
    INFO(new ChildWithoutButtonBar()),
    SIMPLE_SET_LINK(new ChildWithoutButtonBar()),
    GPLAY_SEARCH(new ChildWithoutButtonBar()),
    LINK_TO_GOOGLE(new ChildWithoutButtonBar()),
    YOUTUBE_SEARCH(new ChildWithoutButtonBar()),
    ADD_LISTS_TO_GROUP(new ChildWithoutButtonBar()),
    NEW_ADD_LISTS_TO_GROUP(new ChildWithoutButtonBar()),
    DELETE_LISTS(new ChildWithoutButtonBar()),
    WORDLIST_ONLINE(new ChildWithoutButtonBar()),
    FOLDER_ONLINE(new ChildWithoutButtonBar()),
    VOCABULARY(new ChildWithoutButtonBar()),
    CHAMP_LIST(new ChildWithoutButtonBar()),
    TEACHER_CHAMP_RES(new ChildWithoutButtonBar()),
    I_TUNES(new ChildWithoutButtonBar()),
    SEARCH(new ChildWithButtonBar(MainSection.LISTS)),
    AUDIO_BOOKS(new ChildWithoutButtonBar()),
    STUDENT_GROUP_SEARCH(new ChildWithButtonBar(MainSection.STUDENT)),
    PARENT_PASSWORD(new ChildWithoutButtonBar()),
    CHECK_CONTENT(new ChildWithoutButtonBar()),
    SELECT_CATEGORY(new ChildWithoutButtonBar()),
    OTHER_LINKS_EDIT(new ChildWithoutButtonBar()),
    OTHER_LINKS(new ChildWithoutButtonBar()),
    BOOKS(new ChildWithoutButtonBar()),
    CHOOSE_WORDS(new ChildWithoutButtonBar()),
    NEW_GAME_CARDS(new ChildWithoutButtonBar()),
    NEW_PLAY_AND_LEARN(new ChildWithoutButtonBar()),
    TEXT_EDITOR(new ChildWithoutButtonBar()),
    TEXT_EDITOR_MY(new ChildWithoutButtonBar()),
    SUBSCRIBE_TO_COURSE(new ChildWithoutButtonBar()),
    PAID_FOLDER(new ChildWithoutButtonBar()),
    STUDENT_PAID_FOLDER(new ChildWithoutButtonBar()),
    ADD_LIST_TO_GROUP_FOLDER(new ChildWithoutButtonBar()),
    /**
     * ordinal() values follow declaration order, so inserting a constant above this line shifts
     * the ordinal of every later constant. Adding constants just before the semicolon keeps the
     * existing ordinals.
     */
    ;
    /**
     * Set once in the constructor and never reassigned here. Each constant holds its own behavior
     * instance, built by its own new expression.
     */
    private FragmentBehavior fragmentBehavior;

    /**
     * Enum constructors run once for each constant, when the class is initialised, so every
     * behavior object exists before any caller can read one.
     */
    Fragments(FragmentBehavior fragmentBehavior) {
        this.fragmentBehavior = fragmentBehavior;
    }

    /**
     * The same instance is returned on every call for a given constant.
     */
    public FragmentBehavior getFragmentBehavior() {
        return fragmentBehavior;
    }
}
