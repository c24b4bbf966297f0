/*
 * Serves as the common parent for the app's screens and as the single place that turns a Fragments
 * value plus a Bundle into a concrete fragment instance. Screens do not swap each other directly:
 * the navigation helpers post sticky SwitchFragmentEvent objects on the default EventBus, and
 * whatever subscribes to them performs the transaction. Locking, debug output and error dialogs
 * travel the same way as sticky LockEvent, DebugIntentEvent and ErrorDialogEvent posts. The only
 * per-instance state is the FragmentBehavior fetched in onCreate from the subclass's
 * getFragmentType(). The rest are stateless helpers for the soft keyboard, toasts, alert dialogs,
 * a chained shake animation and small argument bundles; most of them need the fragment attached to
 * an activity.
 */
package su.priritia.linguacloud.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.event.DebugIntentEvent;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.event.LockEvent;
import su.priritia.linguacloud.event.SwitchFragmentEvent;
import su.priritia.linguacloud.fragments.games.GameCardsFragment;
import su.priritia.linguacloud.fragments.games.GameCloseFragment;
import su.priritia.linguacloud.fragments.games.GameCollectFragment;
import su.priritia.linguacloud.fragments.games.GameCompleteFragment;
import su.priritia.linguacloud.fragments.games.GameCoupleFragment;
import su.priritia.linguacloud.fragments.games.GameHearFragment;
import su.priritia.linguacloud.fragments.games.GameModeFragment;
import su.priritia.linguacloud.fragments.games.GameSayFragment;
import su.priritia.linguacloud.fragments.games.GameSelectFragment;
import su.priritia.linguacloud.fragments.games.NewGameCardsFragment;
import su.priritia.linguacloud.fragments.media_editor.AudioBooksFragment;
import su.priritia.linguacloud.fragments.media_editor.CheckContentFragment;
import su.priritia.linguacloud.fragments.media_editor.CoverChooseFragment;
import su.priritia.linguacloud.fragments.media_editor.GooglePlaySearchFragment;
import su.priritia.linguacloud.fragments.media_editor.ITunesFragment;
import su.priritia.linguacloud.fragments.media_editor.LinkToGoogleFragment;
import su.priritia.linguacloud.fragments.media_editor.LinksToBooksFragment;
import su.priritia.linguacloud.fragments.media_editor.LinksToFragment;
import su.priritia.linguacloud.fragments.media_editor.MediaEditor2Fragment;
import su.priritia.linguacloud.fragments.media_editor.MyTextEditorFragment;
import su.priritia.linguacloud.fragments.media_editor.NewListLEFragment;
import su.priritia.linguacloud.fragments.media_editor.NewWordFragment;
import su.priritia.linguacloud.fragments.media_editor.OtherLinksEditFragment;
import su.priritia.linguacloud.fragments.media_editor.OtherLinksFragment;
import su.priritia.linguacloud.fragments.media_editor.SelectCategoryFragment;
import su.priritia.linguacloud.fragments.media_editor.SimpleSetLinkFragment;
import su.priritia.linguacloud.fragments.media_editor.StudyTextEditorFragment;
import su.priritia.linguacloud.fragments.media_editor.TextImportFragment;
import su.priritia.linguacloud.fragments.media_editor.TranslateFragment;
import su.priritia.linguacloud.fragments.media_editor.WordDuplicateFragment;
import su.priritia.linguacloud.fragments.media_editor.WordListLEFragment;
import su.priritia.linguacloud.fragments.media_editor.YouTubeFragment;
import su.priritia.linguacloud.fragments.premium.PaidFolderFragment;
import su.priritia.linguacloud.fragments.premium.StudentPaidFolderFragment;
import su.priritia.linguacloud.fragments.properties.FragmentBehavior;
import su.priritia.linguacloud.fragments.student.CardFragment;
import su.priritia.linguacloud.fragments.student.CoordinatorTest;
import su.priritia.linguacloud.fragments.student.EmptyFragment;
import su.priritia.linguacloud.fragments.student.GroupsChampFragment;
import su.priritia.linguacloud.fragments.student.GroupsResultsFragment;
import su.priritia.linguacloud.fragments.student.ListAndFoldersStFragment;
import su.priritia.linguacloud.fragments.student.ListItemFragment;
import su.priritia.linguacloud.fragments.student.MyGroupEditFragment;
import su.priritia.linguacloud.fragments.student.StudentClassFragment;
import su.priritia.linguacloud.fragments.student.StudentGroupSearch;
import su.priritia.linguacloud.fragments.student.StudentWordEditFragment;
import su.priritia.linguacloud.fragments.student.StudentWordListFragment;
import su.priritia.linguacloud.fragments.student.SubscribeToCourseFragment;
import su.priritia.linguacloud.fragments.teacher.AddListsToGroupFragment;
import su.priritia.linguacloud.fragments.teacher.ChampionatListFragament;
import su.priritia.linguacloud.fragments.teacher.CreateChampGamesFragment;
import su.priritia.linguacloud.fragments.teacher.CreateChampWordsFragment;
import su.priritia.linguacloud.fragments.teacher.DeleteListsFragment;
import su.priritia.linguacloud.fragments.teacher.EmptyTeacherFragment;
import su.priritia.linguacloud.fragments.teacher.ListAndFoldersTeaFragment;
import su.priritia.linguacloud.fragments.teacher.StudentListFragment;
import su.priritia.linguacloud.fragments.teacher.StudentRequestSelectFragment;
import su.priritia.linguacloud.fragments.teacher.StudentsListEditFragment;
import su.priritia.linguacloud.fragments.teacher.StudentsRequestFragment;
import su.priritia.linguacloud.fragments.teacher.TeacherCardFragment;
import su.priritia.linguacloud.fragments.teacher.TeacherChampResultsFragment;
import su.priritia.linguacloud.fragments.teacher.TeacherCommentFragment;
import su.priritia.linguacloud.fragments.teacher.TeacherGroupEditFragment;
import su.priritia.linguacloud.fragments.teacher.TeacherListItemFragment;
import su.priritia.linguacloud.fragments.teacher.TeacherWordListFragment;
import su.priritia.linguacloud.fragments.teacher.addlisttogroup.NewAddListToGroupFragment;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.viewlisteners.AnimationEndListener;

/**
 * Subclasses only have to name their own Fragments constant; everything else here is inherited.
 * Instances are normally built through newInstance so that the arguments Bundle is set before the
 * fragment is added.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Class.toString() prefixes the name with "class ", so this tag reads "class " followed by the
     * fully qualified class name rather than the simple name.
     */
    private static final String TAG = BaseFragment.class.toString();
    /**
     * Null until onCreate runs initBehavior, so it cannot be read from a constructor or from
     * newInstance; it is refreshed on every onCreate, including re-creation after a configuration
     * change.
     */
    private FragmentBehavior fragmentBehavior;

    /**
     * super.onCreate runs first so that the framework has restored the instance (arguments
     * included) before the subclass is asked for its type in initBehavior.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBehavior();
    }

    /**
     * Overridable hook; a subclass that overrides it without calling super leaves fragmentBehavior
     * null. If getFragmentType() returns null, the chained getFragmentBehavior() call throws a
     * NullPointerException inside onCreate.
     */
    protected void initBehavior() {
        fragmentBehavior = getFragmentType().getFragmentBehavior();
    }

    /**
     * Called from onCreate before any view exists, so implementations should return a constant and
     * must not touch views or late-initialised fields.
     */
    protected abstract Fragments getFragmentType();

    /**
     * Maps each handled Fragments constant to a freshly constructed fragment and attaches args
     * unchanged via setArguments, which is allowed here because the instance has never been added.
     * Example: newInstance(Fragments.FAQ, b) returns a new FAQFragment whose getArguments() is b.
     * Any constant with no case falls out of the switch to the ListsAndFoldersFragment fallback
     * below, and a null fragmentType throws a NullPointerException at the switch, since Java
     * switches on enums dereference the value. The return type is plain Fragment, so callers must
     * cast to reach subclass members.
     */
    public static Fragment newInstance(Fragments fragmentType, Bundle args) {

        switch (fragmentType) {
            case LISTS_AND_FOLDERS:
                ListsAndFoldersFragment fragment1 = new ListsAndFoldersFragment();
                fragment1.setArguments(args);
                return fragment1;
            case SEARCH_MAIN:
                MainSearchFragment fragment2 = new MainSearchFragment();
                fragment2.setArguments(args);
                return fragment2;

            case CHOOSE_WORDS:
                ChooseWordsForPortionFragment fragment3 = new ChooseWordsForPortionFragment();
                fragment3.setArguments(args);
                return fragment3;
            case STUDENT_MAIN:
                StudentMainFragment fragment4 = new StudentMainFragment();
                fragment4.setArguments(args);
                return fragment4;
            case TEACHER_MAIN:
                TeacherMainFragment fragment5 = new TeacherMainFragment();
                fragment5.setArguments(args);
                return fragment5;
            case SETTINGS_MAIN:
                SettingsMainFragment fragment6 = new SettingsMainFragment();
                fragment6.setArguments(args);
                return fragment6;

            case FOLDER:
                FolderFragment fragment7 = new FolderFragment();
                fragment7.setArguments(args);
                return fragment7;

            case EDITING:
                EditingFragment fragment8 = new EditingFragment();
                fragment8.setArguments(args);
                return fragment8;

            case MOVING:
                MovingFragment fragment9 = new MovingFragment();
                fragment9.setArguments(args);
                return fragment9;

            case WORDLIST:
                WordListFragment fragment10 = new WordListFragment();
                fragment10.setArguments(args);
                return fragment10;

            case VIDEOCLIPS:
                VideoClipsFragment fragment11 = new VideoClipsFragment();
                fragment11.setArguments(args);
                return fragment11;

            case WORDS:
                WordsFragment fragment12 = new WordsFragment();
                fragment12.setArguments(args);
                return fragment12;

            case PLAY_AND_LEARN:
                PlayAndLearnFragment fragment13 = new PlayAndLearnFragment();
                fragment13.setArguments(args);
                return fragment13;

            // NEW_PLAY_AND_LEARN and PLAY_AND_LEARN are separate constants with separate classes;
            // the deprecated endGame below still navigates to the older PLAY_AND_LEARN.
            case NEW_PLAY_AND_LEARN:
                NewPlayAndLearnFragment fragment130 = new NewPlayAndLearnFragment();
                fragment130.setArguments(args);
                return fragment130;

            case GAME_MODE:
                GameModeFragment fragment14 = new GameModeFragment();
                fragment14.setArguments(args);
                return fragment14;

            case GAME_CARDS:
                GameCardsFragment fragment15 = new GameCardsFragment();
                fragment15.setArguments(args);
                return fragment15;

            // NEW_GAME_CARDS builds a different class from GAME_CARDS, so a screen switching to
            // one of them does not reach the other.
            case NEW_GAME_CARDS:
                NewGameCardsFragment fragment151 = new NewGameCardsFragment();
                fragment151.setArguments(args);
                return fragment151;

            case GAME_COUPLE:
                GameCoupleFragment fragment16 = new GameCoupleFragment();
                fragment16.setArguments(args);
                return fragment16;

            case GAME_SELECT:
                GameSelectFragment fragment17 = new GameSelectFragment();
                fragment17.setArguments(args);
                return fragment17;

            case GAME_HEAR:
                GameHearFragment fragment18 = new GameHearFragment();
                fragment18.setArguments(args);
                return fragment18;

            case GAME_COLLECT:
                GameCollectFragment fragment19 = new GameCollectFragment();
                fragment19.setArguments(args);
                return fragment19;

            case GAME_COMPLETE:
                GameCompleteFragment fragment20 = new GameCompleteFragment();
                fragment20.setArguments(args);
                return fragment20;

            case GAME_SAY:
                GameSayFragment fragment21 = new GameSayFragment();
                fragment21.setArguments(args);
                return fragment21;

            case LOGIN_AS_USER: {
                LoginAsUserFragment loginAsUserFragment = new LoginAsUserFragment();
                loginAsUserFragment.setArguments(args);
                return loginAsUserFragment;
            }

            case VIDEO_GUIDE: {
                VideoGuideFragment videoGuideFragment = new VideoGuideFragment();
                videoGuideFragment.setArguments(args);
                return videoGuideFragment;
            }

            case INTERF_LANG: {
                InterfaceLangFragment interfaceLangFragment = new InterfaceLangFragment();
                interfaceLangFragment.setArguments(args);
                return interfaceLangFragment;
            }

            case LOGIN_PAGER: {
                LoginPagerFragment loginPagerFragment = new LoginPagerFragment();
                loginPagerFragment.setArguments(args);
                return loginPagerFragment;
            }

            case FEEDBACK: {
                FeedbackFragment feedbackFragment = new FeedbackFragment();
                feedbackFragment.setArguments(args);
                return feedbackFragment;
            }

            case MY_PROFILE: {
                MyProfileFragment myProfileFragment = new MyProfileFragment();
                myProfileFragment.setArguments(args);
                return myProfileFragment;
            }

            case USER_PHOTO: {
                UserPhotoFragment userPhotoFragment = new UserPhotoFragment();
               userPhotoFragment.setArguments(args);
                return userPhotoFragment;
            }

            case MY_ACHIEVS: {
                MyAchievementsFragment myAchievementsFragment = new MyAchievementsFragment();
                myAchievementsFragment.setArguments(args);
                return myAchievementsFragment;
            }

            case PARENT_CTRL: {
                ParentControlFragment parentControlFragment = new ParentControlFragment();
                parentControlFragment.setArguments(args);
                return parentControlFragment;
            }

            case ENTER_PASS_PC: {
                EnterPassPCFragment enterPassPCFragment = new EnterPassPCFragment();
                enterPassPCFragment.setArguments(args);
                return enterPassPCFragment;
            }

            case ENTER_EMAIL_PC: {
                EnterEmailPCFragment enterEmailPCFragment = new EnterEmailPCFragment();
                enterEmailPCFragment.setArguments(args);
                return enterEmailPCFragment;
            }

            case RESTORE_PASS_PC: {
                RestorePassPCFragment restorePassPCFragment = new RestorePassPCFragment();
                restorePassPCFragment.setArguments(args);
                return restorePassPCFragment;
            }

            case PREMIUM: {
                PremiumFragment premiumFragment = new PremiumFragment();
                premiumFragment.setArguments(args);
                return premiumFragment;
            }

            case CHANGE_PASS: {
                ChangePassFragment changePassFragment = new ChangePassFragment();
                changePassFragment.setArguments(args);
                return changePassFragment;
            }

            case GAME_CLOSE: {
                GameCloseFragment gameCloseFragment = new GameCloseFragment();
                gameCloseFragment.setArguments(args);
                return gameCloseFragment;
            }

            case NEW_LIST_LE: {
                NewListLEFragment newListLEFragment = new NewListLEFragment();
                newListLEFragment.setArguments(args);
                return newListLEFragment;
            }

            case MEDIA_EDITOR: {
                MediaEditor2Fragment mediaEditor2Fragment = new MediaEditor2Fragment();
                mediaEditor2Fragment.setArguments(args);
                return mediaEditor2Fragment;
            }

            case COVER_CHOOSE: {
                CoverChooseFragment coverChooseFragment = new CoverChooseFragment();
                coverChooseFragment.setArguments(args);
                return coverChooseFragment;
            }

            case FAQ: {
                FAQFragment faqFragment = new FAQFragment();
                faqFragment.setArguments(args);
                return faqFragment;
            }

            case FILTER: {
                FilterFragment filterFragment = new FilterFragment();
                filterFragment.setArguments(args);
                return filterFragment;
            }

            case LINKS_TO: {
                LinksToFragment linksToFragment = new LinksToFragment();
                linksToFragment.setArguments(args);
                return linksToFragment;
            }

            case WORD_DUPLICATE: {
                WordDuplicateFragment wordDuplicateFragment = new WordDuplicateFragment();
                wordDuplicateFragment.setArguments(args);
                return wordDuplicateFragment;
            }

            case NEW_WORD: {
                NewWordFragment newWordFragment = new NewWordFragment();
                newWordFragment.setArguments(args);
                return newWordFragment;
            }

            case TRANSLATE: {
                TranslateFragment translateFragment = new TranslateFragment();
                translateFragment.setArguments(args);
                return translateFragment;
            }

            case WORD_LIST_LE: {
                WordListLEFragment wordListLEFragment = new WordListLEFragment();
                wordListLEFragment.setArguments(args);
                return wordListLEFragment;
            }

            case TEXT_IMPORT: {
                TextImportFragment textImportFragment = new TextImportFragment();
                textImportFragment.setArguments(args);
                return textImportFragment;
            }

            // STUDENT_EMPTY creates the student-package EmptyFragment; the teacher side has its
            // own EmptyTeacherFragment under TEACHER_EMPTY further down.
            case STUDENT_EMPTY: {
                EmptyFragment emptyFragment = new EmptyFragment();
                emptyFragment.setArguments(args);
                return emptyFragment;
            }

            case LISTS_AND_FOLDERS_STUDENT: {
                ListAndFoldersStFragment listAndFoldersStFragment = new ListAndFoldersStFragment();
                listAndFoldersStFragment.setArguments(args);
                return listAndFoldersStFragment;
            }

            case GROUP_EDIT: {
                MyGroupEditFragment myGroupEditFragment = new MyGroupEditFragment();
                myGroupEditFragment.setArguments(args);
                return myGroupEditFragment;
            }

            // COOR_TEST is a reachable constant too; it yields a CoordinatorTest, which is
            // returned as a Fragment like every other case.
            case COOR_TEST: {
                CoordinatorTest coordinatorTest = new CoordinatorTest();
                coordinatorTest.setArguments(args);
                return coordinatorTest;
            }

            case STUDENT_CARD: {
                CardFragment fragment111 = new CardFragment();
                fragment111.setArguments(args);
                return fragment111;
            }

            case LIST_ITEMS: {
                ListItemFragment fragment112 = new ListItemFragment();
                fragment112.setArguments(args);
                return fragment112;
            }

            case WORD_LIST_ST:{
                StudentWordListFragment fragment113 = new StudentWordListFragment();
                fragment113.setArguments(args);
                return fragment113;
            }

            case WORDS_EDIT_ST:{
                StudentWordEditFragment fragment114 = new StudentWordEditFragment();
                fragment114.setArguments(args);
                return fragment114;
            }

            case STUDENT_CLASS:{
                StudentClassFragment fragment115 = new StudentClassFragment();
                fragment115.setArguments(args);
                return fragment115;
            }

            case GROUPS_RESULTS:{
                GroupsResultsFragment fragment116 = new GroupsResultsFragment();
                fragment116.setArguments(args);
                return fragment116;
            }

            case GROUPS_CHAMP:{
                GroupsChampFragment fragment117 = new GroupsChampFragment();
                fragment117.setArguments(args);
                return fragment117;
            }

            case TEACHER_EMPTY:{
                EmptyTeacherFragment fragment118 = new EmptyTeacherFragment();
                fragment118.setArguments(args);
                return fragment118;
            }

            case LISTS_N_FOLDERS_TEACHER: {
                ListAndFoldersTeaFragment fragment119 = new ListAndFoldersTeaFragment();
                fragment119.setArguments(args);
                return fragment119;
            }

            case TEACHER_EDIT: {
                TeacherGroupEditFragment fragment120 = new TeacherGroupEditFragment();
                fragment120.setArguments(args);
                return fragment120;
            }

            case TEACHER_CARD: {
                TeacherCardFragment fragment121 = new TeacherCardFragment();
                fragment121.setArguments(args);
                return fragment121;
            }

            case STUDENTS_LIST: {
                StudentListFragment fragment122 = new StudentListFragment();
                fragment122.setArguments(args);
                return fragment122;
            }

            case STUDENTS_LIST_EDIT: {
                StudentsListEditFragment fragment123 = new StudentsListEditFragment();
                fragment123.setArguments(args);
                return fragment123;
            }

            case STUDENTS_REQUESTS: {
                StudentsRequestFragment fragment124 =new StudentsRequestFragment();
                fragment124.setArguments(args);
                return fragment124;
            }

            case STUDENTS_REQUESTS_SELECT: {
                StudentRequestSelectFragment fragment125 = new StudentRequestSelectFragment();
                fragment125.setArguments(args);
                return fragment125;
            }

            case TEACHER_LIST_ITEMS: {
                TeacherListItemFragment fragment126 = new TeacherListItemFragment();
                fragment126.setArguments(args);
                return fragment126;
            }

            case TEACHER_COMMENT: {
                TeacherCommentFragment fragment127 = new TeacherCommentFragment();
                fragment127.setArguments(args);
                return fragment127;
            }

            case TEACHER_WORD_LIST: {
                TeacherWordListFragment fragment128 = new TeacherWordListFragment();
                fragment128.setArguments(args);
                return fragment128;
            }

            // The numbering of the two championship-creation constants is the reverse of the case
            // order: CREATE_CHAMP_02 builds CreateChampWordsFragment and CREATE_CHAMP_01 below
            // builds CreateChampGamesFragment.
            case CREATE_CHAMP_02: {
                CreateChampWordsFragment fragment129 = new CreateChampWordsFragment();
                fragment129.setArguments(args);
                return fragment129;
            }

            case CREATE_CHAMP_01: {
                CreateChampGamesFragment fragment1301 = new CreateChampGamesFragment();
                fragment1301.setArguments(args);
                return fragment1301;
            }

            case LISTS_AUTO_TUNING: {
                ListsAutoTuningFragment fragment131 = new ListsAutoTuningFragment();
                fragment131.setArguments(args);
                return fragment131;
            }

            case INFO: {
                InfoFragment infoFragment = new InfoFragment();
                infoFragment.setArguments(args);
                return infoFragment;
            }

            case SIMPLE_SET_LINK: {
                SimpleSetLinkFragment simpleSetLinkFragment = new SimpleSetLinkFragment();
                simpleSetLinkFragment.setArguments(args);
                return simpleSetLinkFragment;
            }

            case GPLAY_SEARCH: {
                GooglePlaySearchFragment googlePlaySearchFragment = new GooglePlaySearchFragment();
                googlePlaySearchFragment.setArguments(args);
                return googlePlaySearchFragment;
            }

            case LINK_TO_GOOGLE: {
                LinkToGoogleFragment linkToGoogleFragment = new LinkToGoogleFragment();
                linkToGoogleFragment.setArguments(args);
                return linkToGoogleFragment;
            }

            case YOUTUBE_SEARCH: {
                YouTubeFragment youTubeFragment = new YouTubeFragment();
                youTubeFragment.setArguments(args);
                return youTubeFragment;
            }

            case ADD_LISTS_TO_GROUP: {
                AddListsToGroupFragment addListsToGroupFragment = new AddListsToGroupFragment();
                addListsToGroupFragment.setArguments(args);
                return addListsToGroupFragment;
            }

            // NEW_ADD_LISTS_TO_GROUP and ADD_LISTS_TO_GROUP map to two different classes from
            // different packages, so pick the constant deliberately.
            case NEW_ADD_LISTS_TO_GROUP: {
                NewAddListToGroupFragment newAddListsToGroupFragment = new NewAddListToGroupFragment();
                newAddListsToGroupFragment.setArguments(args);
                return newAddListsToGroupFragment;
            }

            case DELETE_LISTS: {
                DeleteListsFragment deleteListsFragment = new DeleteListsFragment();
                deleteListsFragment.setArguments(args);
                return deleteListsFragment;
            }

            case FOLDER_ONLINE: {
                FolderOnlineFragment folderOnlineFragment = new FolderOnlineFragment();
                folderOnlineFragment.setArguments(args);
                return folderOnlineFragment;
            }

            case WORDLIST_ONLINE: {
                WordListOnlineFragment wordListOnlineFragment = new WordListOnlineFragment();
                wordListOnlineFragment.setArguments(args);
                return wordListOnlineFragment;
            }

            case VOCABULARY: {
                MyVocabularyFragment vocabulary = new MyVocabularyFragment();
                vocabulary.setArguments(args);
                return vocabulary;
            }

            case CHAMP_LIST: {
                ChampionatListFragament wordListFragament = new ChampionatListFragament();
                wordListFragament.setArguments(args);
                return wordListFragament;
            }

            case TEACHER_CHAMP_RES: {
                TeacherChampResultsFragment resultsFragment = new TeacherChampResultsFragment();
                resultsFragment.setArguments(args);
                return resultsFragment;
            }

            case I_TUNES: {
                ITunesFragment iTunesFragment = new ITunesFragment();
                iTunesFragment.setArguments(args);
                return iTunesFragment;
            }

            case SEARCH: {
                SearchFragment searchFragment = new SearchFragment();
                searchFragment.setArguments(args);
                return searchFragment;
            }

            case AUDIO_BOOKS: {
                AudioBooksFragment audioBooksFragment = new AudioBooksFragment();
                audioBooksFragment.setArguments(args);
                return audioBooksFragment;
            }

            case STUDENT_GROUP_SEARCH: {
                StudentGroupSearch studentGroupSearch = new StudentGroupSearch();
                studentGroupSearch.setArguments(args);
                return studentGroupSearch;
            }

            case PARENT_PASSWORD: {
                ParentPasswordFragment parentPasswordFragment = new ParentPasswordFragment();
                parentPasswordFragment.setArguments(args);
                return parentPasswordFragment;
            }

            case CHECK_CONTENT: {
                CheckContentFragment checkContentFragment = new CheckContentFragment();
                checkContentFragment.setArguments(args);
                return checkContentFragment;
            }

            case SELECT_CATEGORY: {
                SelectCategoryFragment selectCategoryFragment = new SelectCategoryFragment();
                selectCategoryFragment.setArguments(args);
                return selectCategoryFragment;
            }

            case OTHER_LINKS_EDIT: {
                OtherLinksEditFragment otherLinksEditFragment = new OtherLinksEditFragment();
                otherLinksEditFragment.setArguments(args);
                return otherLinksEditFragment;
            }

            case OTHER_LINKS: {
                OtherLinksFragment otherLinksFragment = new OtherLinksFragment();
                otherLinksFragment.setArguments(args);
                return otherLinksFragment;
            }

            // BOOKS builds LinksToBooksFragment from the media_editor package, not a class named
            // after the constant.
            case BOOKS: {
                LinksToBooksFragment linksToBooksFragment = new LinksToBooksFragment();
                linksToBooksFragment.setArguments(args);
                return linksToBooksFragment;
            }

            // TEXT_EDITOR yields StudyTextEditorFragment while TEXT_EDITOR_MY yields
            // MyTextEditorFragment; both receive the same args untouched.
            case TEXT_EDITOR: {
                StudyTextEditorFragment studyTextEditorFragment = new StudyTextEditorFragment();
                studyTextEditorFragment.setArguments(args);
                return studyTextEditorFragment;
            }

            case TEXT_EDITOR_MY: {
                MyTextEditorFragment myTextEditorFragment = new MyTextEditorFragment();
                myTextEditorFragment.setArguments(args);
                return myTextEditorFragment;
            }

            case SUBSCRIBE_TO_COURSE: {
                SubscribeToCourseFragment subscribeToCourseFragment = new SubscribeToCourseFragment();
                subscribeToCourseFragment.setArguments(args);
                return subscribeToCourseFragment;
            }

            case PAID_FOLDER: {
                PaidFolderFragment paidFolderFragment = new PaidFolderFragment();
                paidFolderFragment.setArguments(args);
                return paidFolderFragment;
            }

            case STUDENT_PAID_FOLDER: {
                StudentPaidFolderFragment studentPaidFolderFragment = new StudentPaidFolderFragment();
                studentPaidFolderFragment.setArguments(args);
                return studentPaidFolderFragment;
            }

        }
        // Reached only for constants with no case above; such constants silently open the
        // lists-and-folders screen with the given args rather than failing, so a new constant
        // needs its own case here.
        ListsAndFoldersFragment fragment1000 = new ListsAndFoldersFragment();
        fragment1000.setArguments(args);
        return fragment1000;
    }



    /**
     * Routes through the activity's own back handling, so whatever back-stack or event logic the
     * activity has applies. When the fragment is detached, getActivity() is null and the call does
     * nothing.
     */
    public void back() {
        if (getActivity()!=null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Needs the fragment attached, because getContext() is null otherwise and the cast result
     * would be dereferenced. The field's window token identifies the window whose keyboard is
     * closed; clearing focus afterwards stops the field from reopening the keyboard when it
     * regains the window.
     */
    protected void hideKeyboard(EditText editText) {
        InputMethodManager mgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(editText.getWindowToken(),0);
        editText.clearFocus();
    }

    /**
     * Focus is requested first so that the input method attaches to this field. toggleSoftInput
     * flips the current keyboard state instead of forcing it open, so a call while the keyboard is
     * already showing can close it.
     */
    protected void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
    }

    /**
     * The soft-input mode is written on the activity's window, not just this fragment, so it stays
     * ADJUST_NOTHING for every fragment in that activity until some code sets it again. With
     * ADJUST_NOTHING the keyboard is drawn over the layout without resizing or panning it. Needs
     * getActivity() non-null.
     */
    protected void showKeyboardAbove(EditText editText) {
        editText.requestFocus();
        InputMethodManager imgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        imgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
    }

    /**
     * Same sequence as showKeyboardAbove, but ADJUST_RESIZE makes the window shrink its content
     * area to fit above the keyboard. This setting also persists on the activity's window after
     * the call.
     */
    protected void showKeyboardResize(EditText editText) {
        editText.requestFocus();
        InputMethodManager imgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        imgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
    }

    /**
     * The isAdded() guard turns the call into a no-op when the fragment is not attached to an
     * activity, for example in a callback that arrives after the user has left the screen.
     */
    public void toast(String message) {
        if (isAdded()) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gives the short toast form of the not-ready message; notReady below shows the same string in
     * a modal dialog instead.
     */
    protected void notImplemented() { toast(R.string.not_ready); }
    /**
     * The resource is resolved with getString before toast(String) checks isAdded(), and
     * Fragment.getString needs the fragment attached, so this overload must only be called while
     * attached.
     */
    public void toast(@StringRes int message) { toast(getString(message)); }
    protected void somethingWentWrong() {toast(R.string.something_went_wrong);}


    /**
     * Shows a message-only dialog whose single button just dismisses it; the "OK" label is a
     * literal rather than a string resource, so it is not localised.
     */
    protected void warning(String message) {
        new AlertDialog.Builder(getContext()).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).create().show();

    }




    /**
     * Tapping OK posts a BACK switch to PLAY_AND_LEARN. The dialog keeps AlertDialog's default
     * cancelable setting, so dismissing it with the back key closes it without navigating
     * anywhere.
     */
    @Deprecated
    protected void endGame(String message) {
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                backToFragment(Fragments.PLAY_AND_LEARN);
            }
        }).create();
        dialog.show();
    }



    /**
     * One listener serves both the item list and the Cancel button. List taps report the item
     * index 0..n-1, while the negative button reports the negative constant
     * DialogInterface.BUTTON_NEGATIVE, so the which >= 0 test passes only real selections.
     * Example: items {"A","B","C"}; tapping "B" calls selectVariantListener.exec(1) and closes the
     * dialog, while Cancel closes it without calling exec. Passing -1 as the checked item leaves
     * nothing preselected, and a single tap both selects and closes.
     */
    protected void showDialog(String title, String[] items, final ICommand<Integer> selectVariantListener) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(title);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which >= 0) selectVariantListener.exec(which);
                dialog.cancel();
            }
        };
        alert.setSingleChoiceItems(items, -1, clickListener);
        alert.setNegativeButton(getResources().getString(R.string.cancel), clickListener);
        alert.create().show();
    }

    /**
     * Uses getResources(), which needs the fragment attached, and shows the message as a modal
     * dialog through warning.
     */
    protected void notReady() {
        warning(getResources().getString(R.string.not_ready));
    }

    /**
     * postSticky delivers the event to current subscribers and also keeps it as the latest sticky
     * SwitchFragmentEvent, replacing any earlier one, so a subscriber registering later with
     * sticky delivery still receives it unless it is removed from the bus. With no args and no
     * direction, both are left to SwitchFragmentEvent's defaults.
     */
    protected void switchFragment(Fragments fragmentType) {
        EventBus.getDefault().postSticky(new SwitchFragmentEvent(fragmentType));
    }

    public void switchFragment(Fragments fragmentType, Bundle args) {
        EventBus.getDefault().postSticky(new SwitchFragmentEvent(fragmentType, args));
    }

    /**
     * The method takes direction before args, but the event constructor takes args before
     * direction; keep that order when adding overloads.
     */
    public void switchFragment(Fragments fragmentType, SwitchFragmentEvent.Direction goDirection, Bundle arg) {
        EventBus.getDefault().postSticky(new SwitchFragmentEvent(fragmentType, arg, goDirection));
    }

    public void switchFragment(Fragments fragmentType, SwitchFragmentEvent.Direction goDirection) {
        EventBus.getDefault().postSticky(new SwitchFragmentEvent(fragmentType, goDirection));
    }

    /**
     * Identical to a plain switch except for the BACK direction; how BACK differs from a forward
     * switch is decided by the event's subscriber.
     */
    public void backToFragment(Fragments fragmentType) {
        EventBus.getDefault().postSticky(new SwitchFragmentEvent(fragmentType, SwitchFragmentEvent.Direction.BACK));
    }

    protected void backToFragment(Fragments fragmentType, Bundle fragmentExtras) {
        EventBus.getDefault().postSticky(new SwitchFragmentEvent(fragmentType, fragmentExtras, SwitchFragmentEvent.Direction.BACK));
    }

    /**
     * Differs from backToFragment only in posting the BACKTO direction instead of BACK; the two
     * are distinct values handled by the subscriber.
     */
    public void backToFragment2(Fragments fragmentType) {
        EventBus.getDefault().postSticky(new SwitchFragmentEvent(fragmentType, SwitchFragmentEvent.Direction.BACKTO));
    }

    protected void backToFragment2(Fragments fragmentType, Bundle fragmentExtras) {
        EventBus.getDefault().postSticky(new SwitchFragmentEvent(fragmentType, fragmentExtras, SwitchFragmentEvent.Direction.BACKTO));
    }

    /**
     * The count is read once before the loop, and each popBackStack() call queues removal of one
     * top entry, so n entries produce n queued pops. Example: three entries lead to three
     * popBackStack() calls. The pops are asynchronous and take effect when the fragment manager
     * runs pending operations, not inside this loop. Needs getActivity() non-null.
     */
    protected void clearBS() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        int backStack = fragmentManager.getBackStackEntryCount();
        if (backStack == 0) return;
        for (int i = 0; i < backStack; i++) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Runs three rotations strictly in sequence, each started from the end callback of the
     * previous one: 0 to 8 over 16, 8 to -8 over 32, then -8 back to 0 over 16, a total duration
     * of 64 passed to Utils.getRotateAnimation. The middle step covers twice the angle in twice
     * the time (16 per 32 versus 8 per 16), so the swing speed stays even, and the last step
     * leaves the view at rotation 0. endListener may be null; it is called with true only after
     * the third step ends.
     */
    protected void shake2(final View view, final ICommand<Boolean> endListener) {
        shake(view, 16, 0.0f, 8.0f, new ICommand<Boolean>() {
            @Override
            public void exec(Boolean parameter) {
                shake(view, 32, 8.0f, -8.0f, new ICommand<Boolean>() {
                    @Override
                    public void exec(Boolean parameter) {
                        shake(view, 16, -8.0f, 0.0f, new ICommand<Boolean>() {
                            @Override
                            public void exec(Boolean parameter) {
                                if (endListener != null) {
                                    endListener.exec(true);
                                }
                            }
                        });
                    }
                });
            }
        });
    }
    /**
     * endListener is dereferenced without a null check; shake2 always passes a non-null inner
     * command. startAnimation replaces any animation already running on the view, so overlapping
     * shakes restart the motion.
     */
    private void shake(View view, long duration, float from, float to, final ICommand<Boolean> endListener) {
        final RotateAnimation rotateAnimation = Utils.getRotateAnimation(duration, from, to);
        rotateAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                endListener.exec(true);
            }
        });
        view.startAnimation(rotateAnimation);
    }

    /**
     * Each bundle helper wraps one value under a fixed key, and the receiving fragment has to read
     * the same key string. Here the list id goes under "wordlist_id". This helper is public,
     * unlike its siblings, so other classes can build the bundle too.
     */
    public Bundle bundleListID(int listId) {
        Bundle b = new Bundle();
        b.putInt("wordlist_id", listId);
        return b;
    }

    /**
     * Only the flag "online_search" = true is stored; absence of the key is the offline case for a
     * reader that uses getBoolean's default of false.
     */
    protected Bundle bundleOnline() {
        Bundle b = new Bundle();
        b.putBoolean("online_search", true);
        return b;
    }

    /**
     * Stores the name under "LINK_NAME"; a null linkName is stored as a null value under that key.
     */
    protected Bundle bundleLinkName (String linkName) {
        Bundle b = new Bundle();
        b.putString("LINK_NAME", linkName);
        return b;
    }

    /**
     * Group ids go under "MY_GROUPS_ID", a different key from the folder id below, so a receiver
     * has to know which helper built its arguments.
     */
    protected Bundle bundleGroupID (int groupID) {
        Bundle b = new Bundle();
        b.putInt("MY_GROUPS_ID", groupID);
        return  b;
    }

    protected Bundle bundleFolderID(int folderID) {
        Bundle b = new Bundle();
        b.putInt("MY_FOLDER_ID", folderID);
        return b;
    }

    /**
     * Lock and unlock are the same sticky LockEvent type carrying true or false. The bus keeps
     * only the latest sticky event per type, so an unlock replaces a pending lock for late
     * subscribers, and every lock needs a matching unlock, including on error paths.
     */
    protected void lock() {
        EventBus.getDefault().postSticky(new LockEvent(true));
    }

    protected void unlock() {
        EventBus.getDefault().postSticky(new LockEvent(false));
    }

    /**
     * A button is added only when its listener is non-null, so a label passed with a null listener
     * is ignored and a dialog can show zero to three buttons in positive, negative and neutral
     * slots. Being cancelable, it can be closed with back or an outside tap without calling any
     * listener.
     */
    protected void customSimpleDialog(String message, String botName1, DialogInterface.OnClickListener onClickListener1,
                                      String botName2, DialogInterface.OnClickListener onClickListener2, String botName3, DialogInterface.OnClickListener onClickListener3) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message);
        builder.setCancelable(true);
        if (onClickListener1 != null) {
            builder.setPositiveButton(botName1, onClickListener1);
        }
        if (onClickListener2 != null) {
            builder.setNegativeButton(botName2, onClickListener2);
        }
        if (onClickListener3 != null) {
            builder.setNeutralButton(botName3, onClickListener3);
        }
        builder.create().show();
    }

    /**
     * Same rules as the overload above, plus a title line above the message.
     */
    protected void customSimpleDialog(String title, String message, String botName1, DialogInterface.OnClickListener onClickListener1,
                                      String botName2, DialogInterface.OnClickListener onClickListener2, String botName3, DialogInterface.OnClickListener onClickListener3) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        if (onClickListener1 != null) {
            builder.setPositiveButton(botName1, onClickListener1);
        }
        if (onClickListener2 != null) {
            builder.setNegativeButton(botName2, onClickListener2);
        }
        if (onClickListener3 != null) {
            builder.setNeutralButton(botName3, onClickListener3);
        }
        builder.create().show();
    }

    /**
     * Builds a support-library dialog from the supplied ctx rather than from getContext(), so
     * callers choose the context. OK passes any non-empty text to listener; a whitespace-only
     * entry such as "  " is not equal to "" and is passed on as well. An empty entry shows a toast
     * and calls this method again, opening a new dialog with a fresh field; the old one has
     * already closed because a positive button dismisses its dialog. The OK and "Отмена" labels
     * are literals, not resources.
     */
    protected void alertEnterText(final Context ctx, final String title, final String descr, final ICommand<String> listener) {
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(ctx);
        final EditText input = new EditText(ctx);
        alert.setView(input);
        if (title != null) alert.setTitle(title);
        if (descr != null) alert.setMessage(descr);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                if (!value.equals("")) {
                    listener.exec(value);
                } else {
                    // empty input: show a hint and ask again
                    String toastMessage = ctx.getResources().getString(R.string.input_something);
                    Toast.makeText(ctx, toastMessage, Toast.LENGTH_SHORT).show();
                    alertEnterText(ctx, title, descr, listener);
                }
            }
        });

        alert.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Plain concatenation, so null arguments print as "null". Example: makeInfo(5, 10, 2) returns
     * "canLearn 5\nwords in portion 10\nportionPos 2".
     */
    protected String makeInfo(Integer canLearn, Integer wordsInPortion, Integer portionPos) {
        return "canLearn " + canLearn + "\nwords in portion " + wordsInPortion + "\nportionPos "+ portionPos;
    }

    /**
     * The TAG parameter shadows the class's own TAG field, so the caller's tag is the one sent.
     */
    protected void sendDebug(String TAG, String message) {
        EventBus.getDefault().postSticky(new DebugIntentEvent(TAG, message));
    }

    /**
     * The throwable is flattened to text with Log.getStackTraceString before posting, so
     * subscribers get a String and never the exception object.
     */
    protected void sendDebug(String TAG, Throwable t) {
        String t2String = Log.getStackTraceString(t);
        EventBus.getDefault().postSticky(new DebugIntentEvent(TAG, t2String));
    }

    /**
     * Retrofit's HttpException carries the HTTP status code, which is forwarded along with the
     * message; for example, a 404 response yields an ErrorDialogEvent with code 404. Any other
     * throwable forwards only getMessage(), which may be null. A null throwable fails the
     * instanceof test and then throws a NullPointerException on getMessage().
     */
    protected void handleOnErrorByEventBus(Throwable throwable) {
        if (throwable instanceof HttpException) {
            EventBus.getDefault().postSticky(new ErrorDialogEvent(throwable.getMessage(), ((HttpException) throwable).code()));
        } else {
            EventBus.getDefault().postSticky(new ErrorDialogEvent(throwable.getMessage()));
        }
    }
}
