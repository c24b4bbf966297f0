/*
 * Holds one process-wide object of mutable state that screens and helpers share: the login session
 * and user, premium expiry, teacher and student lists, championship data, list filters, the picked
 * image, the text-to-speech engine and various UI flags. Callers reach it through getInstance and
 * read or replace each field with plain getters and setters. Two getters clear their value on
 * read, and two create their helper on first use. clearLogin resets the session-related fields
 * together when a user logs out.
 */
package su.priritia.linguacloud;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.database.model.Folder;
import su.priritia.linguacloud.database.model.Group;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.helper.LinkPatternsMap;
import su.priritia.linguacloud.helper.MediaLinkHelper2;
import su.priritia.linguacloud.helper.PremiumListsChecker;
import su.priritia.linguacloud.helper.RuntimeUpdater;
import su.priritia.linguacloud.model.ChampStats;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.CreateChamp;
import su.priritia.linguacloud.model.ImageToCrop;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.model.ListsFilters;
import su.priritia.linguacloud.model.UserProfile;
import su.priritia.linguacloud.model.Vocabulary;
import su.priritia.linguacloud.test.StudentsData;

/**
 * Fields carry no synchronisation apart from the volatile syncEnd; every reader and writer shares
 * them through the one instance.
 */
public class Controller {
    private static final String TAG = "Controller";
    /**
     * Created eagerly when the class loads, so getInstance always returns this same object; the
     * private constructor keeps other code from making a second one.
     */
    private static final Controller instance = new Controller();
    private Bundle wordDuplicate;
    private String sessionToken;
    private UserProfile user;
    private List<UserProfile> studentList;
    private List<UserProfile> requestList;
    private List<List<Word>> champWords;
    /**
     * Starts as an empty list, unlike the other list fields, which stay null until a setter runs,
     * so callers of their getters must expect null.
     */
    private List<CheckableItem<ListsFilters>> filters = new ArrayList<>();
    private List<ChampStats> champStats;
    private List<Vocabulary> offlineVocabulary;
    private List<ListsAndFoldersItem> teacherGroups;
    private List<ListsAndFoldersItem> movingItems;
    /**
     * Expiry moment in milliseconds on the System.currentTimeMillis clock; 0, as set by
     * clearLogin, or any past value makes isPremium false.
     */
    private long premium;
    private StudentsData studentsData;
    private Group teacherGroup;
    private boolean autoPlay;
    private MediaLinkHelper2 meHelper;
    private ImageToCrop pickedImage;
    private TextToSpeech TTS;
    private List<ListsAndFoldersItem> searched;
    private CreateChamp createChamp;
    private List<Word> checkedWords;
    private boolean isSearchState = false;
    private Folder folder;
    private boolean isListsInGrid = false;
    private int chosenCover;
    /**
     * Not touched by clearLogin, so it keeps the previous user's id after logout.
     */
    private int lastUserID;
    private boolean runtimeStudentUpdate;
    /**
     * Set to true by clearLogin and stays true until setSomeoneLogout(false) is called.
     */
    private boolean someoneLogout;
    /**
     * The only volatile field, so a value written by one thread is seen by reads on other threads.
     */
    private volatile boolean syncEnd;
    private boolean backToTextEditor;
    private boolean runtimeUpdate;
    /**
     * Set to true by clearLogin; otherwise only setRuntimeLock changes it.
     */
    private boolean runtimeLock;
    private boolean writingToDB;
    private PremiumListsChecker premiumChecker;
    private boolean isLiked;
    private boolean showLikeApp;
    private LinkPatternsMap linkPatternsMap;
    private List<Link> youtubeLinks;
    private WordList wordList;

    private Controller() {
    }

    /**
     * Resets session state on logout: drops the token and user, marks that someone logged out,
     * marks sync as not finished, locks runtime updates, stops student updates, clears premium and
     * its checker, and turns off RuntimeUpdater. Other fields, such as student lists, filters and
     * wordList, keep their values.
     */
    public void clearLogin() {
        sessionToken = null;
        setSomeoneLogout(true);
        setSyncEnd(false);
        user = null;
        runtimeLock = true;
        runtimeStudentUpdate = false;
        setPremium(0);
        // Nulled rather than replaced, so the next getPremiumChecker call builds a fresh one.
        premiumChecker = null;
        RuntimeUpdater.getInstance().off();
    }

    public List<Vocabulary> getOfflineVocabulary() {
        return offlineVocabulary;
    }
    public void setOfflineVocabulary(List<Vocabulary> offlineVocabulary) {
        this.offlineVocabulary = offlineVocabulary;
    }
    public boolean isWriteToDB() {
        return writingToDB;
    }
    public void setWriteToDB (boolean writingToDB) {
        this.writingToDB = writingToDB;
    }

    /**
     * Compares the stored expiry with the current time: with premium set to now plus 86,400,000 ms
     * it returns true for one day, then false with no further call needed.
     */
    public boolean isPremium() {
        return premium > System.currentTimeMillis();
    }
    /**
     * Takes the expiry as an absolute time, not a duration; passing 0 ends premium at once.
     */
    public void setPremium(long premium) {
        this.premium = premium;
    }
    @NonNull
    public PremiumListsChecker getPremiumChecker() {
        // Created on first use, so this getter never returns null, also after clearLogin has set
        // the field to null.
        if (premiumChecker == null) premiumChecker = new PremiumListsChecker();
        return premiumChecker;
    }
    /**
     * Always replaces the checker, even one already built, so any state held in the old one is
     * dropped.
     */
    public void resetPremiumChecker() {
        premiumChecker = new PremiumListsChecker();
    }

    public boolean isShowLikeApp() {
        return showLikeApp;
    }
    public void setShowLikeApp(boolean showLikeApp) {
        this.showLikeApp = showLikeApp;
    }

    public boolean isLiked() {
        return isLiked;
    }
    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public boolean isSomeoneLogout() {
        return someoneLogout;
    }
    public void setSomeoneLogout(boolean someoneLogout) {
        this.someoneLogout = someoneLogout;
    }
    public boolean isSyncEnd() {
        return syncEnd;
    }
    public void setSyncEnd(boolean syncEnd) {
        this.syncEnd = syncEnd;
    }
    public boolean isRuntimeStudentUpdate() {
        return runtimeStudentUpdate;
    }
    public void setRuntimeStudentUpdate(boolean runtimeStudentUpdate) {
        this.runtimeStudentUpdate = runtimeStudentUpdate;
    }

    /**
     * Read-once flag: returns the stored value and clears it, so after setBackToTextEditor(true)
     * the first call gives true and later calls give false until it is set again.
     */
    public boolean isBackToTextEditor() {
        boolean backToTextEditor = this.backToTextEditor;
        this.backToTextEditor = false;
        return backToTextEditor;
    }
    public void setBackToTextEditor(boolean backToTextEditor) {
        this.backToTextEditor = backToTextEditor;
    }

    public boolean isRuntimeLock() {
        return runtimeLock;
    }
    public void setRuntimeLock(boolean runtimeLock) {
        this.runtimeLock = runtimeLock;
    }

    public boolean isRuntimeUpdate() {
        return runtimeUpdate;
    }
    public void setRuntimeUpdate(boolean runtimeUpdate) {
        this.runtimeUpdate = runtimeUpdate;
    }

    public Bundle getWordDuplicate() {
        return wordDuplicate;
    }
    public void setWordDuplicate(Bundle wordDuplicate) {
        this.wordDuplicate = wordDuplicate;
    }

    public List<ChampStats> getChampStats() {
        return champStats;
    }
    public void setChampStats(List<ChampStats> champStats) {
        this.champStats = champStats;
    }

    public List<List<Word>> getChampWords() {
        return champWords;
    }
    public void setChampWords(List<List<Word>> champWords) {
        this.champWords = champWords;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public CreateChamp getCreateChamp() {
        return createChamp;
    }
    public void setCreateChamp(CreateChamp createChamp) {
        this.createChamp = createChamp;
    }

    public int getLastUserID() {
        return lastUserID;
    }
    public void setLastUserID(int lastUserID) {
        this.lastUserID = lastUserID;
    }

    /**
     * Read-once value: returns the stored cover and resets it to 0, so after setChosenCover(5) the
     * first call gives 5 and the next gives 0.
     */
    public int getChosenCover() {
        int chosenCover = this.chosenCover;
        this.chosenCover = 0;
        return chosenCover;
    }
    public List<CheckableItem<ListsFilters>> getFilters() {
        return filters;
    }
    /**
     * Replacing the list here can also set it to null, losing the non-null start value that
     * getFilters otherwise gives.
     */
    public void setFilters (List<CheckableItem<ListsFilters>> filters) {
        this.filters = filters;
    }

    public List<ListsAndFoldersItem> getSearched() {
        return searched;
    }
    public void setSearched(List<ListsAndFoldersItem> searched) {
        this.searched = searched;
    }

    public List<Word> getCheckedWords() {
        return checkedWords;
    }
    public void setCheckedWords(List<Word> checkedWords) {
        this.checkedWords = checkedWords;
    }

    public Group getTeacherGroup() {
        return teacherGroup;
    }
    public void setTeacherGroup(Group teacherGroup) {
        this.teacherGroup = teacherGroup;
    }

    public MediaLinkHelper2 getMeHelper() {
        return meHelper;
    }
    public void setMeHelper(MediaLinkHelper2 meHelper) {
        this.meHelper = meHelper;
    }

    public ImageToCrop getImageCrop() { return pickedImage; }
    public void setImageCrop(ImageToCrop pickedImage) {
        this.pickedImage = pickedImage;
    }

    public String getSessionToken() {
        return sessionToken;
    }
    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public UserProfile getUser() {
        return user;
    }
    public void setUser(UserProfile user) {
        this.user = user;
    }

    public List<UserProfile> getStudentList() {
        return studentList;
    }
    public void setStudentList(List<UserProfile> studentList) {
        this.studentList = studentList;
    }
    public List<UserProfile> getRequestList() {
        return requestList;
    }
    public void setRequestList(List<UserProfile> requestList) {
        this.requestList = requestList;
    }

    public StudentsData getStudentsData() {
        return studentsData;
    }
    public void setStudentsData(StudentsData studentsData) {
        this.studentsData = studentsData;
    }
    public List<ListsAndFoldersItem> getTeacherGroups() {
        return teacherGroups;
    }
    public void setTeacherGroups(List<ListsAndFoldersItem> teacherGroups) {
        this.teacherGroups = teacherGroups;
    }

    public void setChosenCover(int chosenCover) {
        this.chosenCover = chosenCover;
    }
    public TextToSpeech getTTS() {
        return TTS;
    }
    public void setTTS(TextToSpeech TTS) {
        this.TTS = TTS;
    }
    public boolean isSearchState() {
        return isSearchState;
    }
    public void setSearchState(boolean searchState) {
        isSearchState = searchState;
    }
    public Folder getFolder() {
        return folder;
    }
    public void setFolder(Folder folder) {
        this.folder = folder;
    }
    public boolean isListsInGrid() {
        return isListsInGrid;
    }
    public void setListsInGrid(boolean listsInGrid) {
        isListsInGrid = listsInGrid;
    }
    public List<ListsAndFoldersItem> getMovingItems() { return movingItems; }
    public void setMovingItems(List<ListsAndFoldersItem> movingItems) { this.movingItems = movingItems; }
    /**
     * Built on first request and kept afterwards; clearLogin does not reset it.
     */
    public LinkPatternsMap getLinkPatternsMap() {
        if (linkPatternsMap == null) linkPatternsMap = new LinkPatternsMap();
        return linkPatternsMap;
    }
    public List<Link> getYoutubeLinks() {
        return youtubeLinks;
    }
    public void setYoutubeLinks(List<Link> youtubeLinks) {
        this.youtubeLinks = youtubeLinks;
    }

    public WordList getWordList() {
        return wordList;
    }

    public void setWordList(WordList wordList) {
        this.wordList = wordList;
    }

    /**
     * Static accessor for the one shared object; all getters and setters act on it.
     */
    public static Controller getInstance() {
        return instance;
    }
}
