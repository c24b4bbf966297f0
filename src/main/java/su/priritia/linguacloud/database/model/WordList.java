/*
 * Stores one word list as a Realm record that Gson can also read and write. Every @Expose field
 * appears in JSON, and the @Ignore fields live only in memory for the UI. The class implements
 * ListsAndFoldersItem and ListItem and reports itself as the WORDLIST item type, once as the enum
 * constant and once as its int code. Its three constructors all set the same two score limits, and
 * two nested comparators sort lists in descending order of _id or of number.
 */
package su.priritia.linguacloud.database.model;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.Comparator;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.GroupResults;
import su.priritia.linguacloud.model.LibWordlist;
import su.priritia.linguacloud.model.ListItem;
import su.priritia.linguacloud.model.ListsAndFoldersItem;

public class WordList extends RealmObject implements ListsAndFoldersItem, ListItem {

    /**
     * Returns the int code of the same WORDLIST constant that getItemViewType returns, so the two
     * forms of the item type always agree.
     */
    @Override
    public int getItemType() { return Consts.ItemType.WORDLIST.getT(); }
    /**
     * This is the Realm primary key, so each stored list needs a distinct id. The LibWordlist
     * constructor leaves id at 0, so two lists built that way would clash on this key if both were
     * inserted without setting an id.
     */
    @PrimaryKey  @Index @Expose private int id;
    @Expose private String name;
    @Expose private String title;
    @Expose private String subtitle;
    @Expose private String list_author;
    @Expose private String list_author_image_url;
    @Expose private String cover_image_url;
    @Expose private String cover_media_url;
    @Expose private String cover_media_type;
    @Expose private String type;
    @Expose private String year_released;
    @Expose private String episode_name;
    @Expose private String author;
    @Expose private String group_title;
    @Expose private String youtube_links_type;
    @Expose private String books_ibook_link;
    @Expose private String books_openlibrary_link;
    @Expose private String audiobook_link;
    @Expose private String lyrics_azlyrics_link;
    @Expose private String lyrics_metrolyrics_link;
    @Expose private String scenario_link;
    @Expose private String chords_link;
    @Expose private String scenario_springfield_link;
    @Expose private String netflix_link;
    @Expose private String amediateka_link;
    @Expose private String google_link;
    @Expose private String scenario_imsdb_link;
    @Expose private String chords_uguitar_link;
    @Expose private String chords_sheetmusic_link;
    @Expose private String itunes_link;
    @Expose private String director;
    @Expose private String itunes_query;
    @Expose private String alternative_title;
    @Expose private String episode;
    @Expose private String season;
    @Ignore public GroupResults gr;
    @Ignore public int purpose;
    @Ignore public int position;
    @Ignore public Pair<Integer, Integer> progress;

    /**
     * NumberReverseComparator sorts on this value. Within this class, only setNumber assigns it.
     */
    @Expose private int number;
    /**
     * folder_id, copy_of, group_id and _id are indexed, which speeds up Realm queries that filter
     * on these columns.
     */
    @Expose @Index private int folder_id;
    @Expose private int score;
    @Expose private int loaded_from_library;
    @Expose @Index private int copy_of;
    @Expose  @Index private int group_id;
    /**
     * _id is separate from the primary key id. ServerIDReverseComparator sorts on it, and print
     * logs it next to id.
     */
    @Expose @Index private int _id;
    /**
     * Both score limits take non-zero defaults in every constructor, unlike the other int fields,
     * which start at 0.
     */
    @Expose private int score_limit_for_word;
    @Expose private int repeat_score_limit;
    /**
     * The Java field is named deleted, but in JSON it is read and written under the key
     * is_deleted.
     */
    @Expose @SerializedName("is_deleted") private int deleted;
    @Expose private int game_type;
    @Expose private int mydict_sync_type;
    @Expose private int uploaded_to_cloud;
    @Expose private int updated;

    private boolean synchronizing;
    @Ignore private boolean uiChecked = false;

    /**
     * Realm needs a public no-argument constructor to create instances. This one sets the score
     * limits to 100 and 120 and leaves every other field at its Java default.
     */
    public WordList() {
        super();
        uiChecked = false;
        score_limit_for_word = 100;
        repeat_score_limit = 120;
    }

    /**
     * Sets the primary key, name, cover and folder on top of the same defaults. The defaults are
     * repeated in all three constructors, so any change to them must be made in each one.
     */
    public WordList(int id, String name, String cover_image_url, int folder_id) {
        super();
        uiChecked = false;
        score_limit_for_word = 100;
        repeat_score_limit = 120;
        this.id = id;
        this.name = name;
        this.cover_image_url = cover_image_url;
        this.folder_id = folder_id;
    }



    /**
     * Builds a list from a library entry. lw.listId goes into loaded_from_library rather than id,
     * so the new list keeps id 0 and only records which library list it came from.
     */
    public WordList(LibWordlist lw) {
        super();
        uiChecked = false;
        score_limit_for_word = 100;
        repeat_score_limit = 120;
        // Only four values are copied from the library entry. Titles, links, score and the other
        // fields stay null, zero or at their defaults.
        setLoaded_from_library(lw.listId);
        setFolder_id(lw.folderId);
        setCover_image_url(lw.coverImageUrl);
        setName(lw.name);
    }

    /**
     * Meets the list-item interface by returning the same flag as isUiChecked.
     */
    @Override
    public boolean isChecked() {
        return uiChecked;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * A boolean getter named with get instead of is. It reads the locally stored flag that
     * setSynchronizing changes.
     */
    public boolean getSynchronizing() {
        return synchronizing;
    }

    public void setSynchronizing(boolean synchronizing) {
        this.synchronizing = synchronizing;
    }

    public boolean isUiChecked() {
        return uiChecked;
    }

    public void setUiChecked(boolean uiChecked) {
        this.uiChecked = uiChecked;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFolder_id() {
        return folder_id;
    }

    public void setFolder_id(int folder_id) {
        this.folder_id = folder_id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getList_author() {
        return list_author;
    }

    public void setList_author(String list_author) {
        this.list_author = list_author;
    }

    public String getList_author_image_url() {
        return list_author_image_url;
    }

    public void setList_author_image_url(String list_author_image_url) {
        this.list_author_image_url = list_author_image_url;
    }

    public String getCover_image_url() {
        return cover_image_url;
    }

    public void setCover_image_url(String cover_image_url) {
        this.cover_image_url = cover_image_url;
    }

    public String getCover_media_url() {
        return cover_media_url;
    }

    public void setCover_media_url(String cover_media_url) {
        this.cover_media_url = cover_media_url;
    }

    public String getCover_media_type() {
        return cover_media_type;
    }

    public void setCover_media_type(String cover_media_type) {
        this.cover_media_type = cover_media_type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getYear_released() {
        return year_released;
    }

    public void setYear_released(String year_released) {
        this.year_released = year_released;
    }

    public String getEpisode_name() {
        return episode_name;
    }

    public void setEpisode_name(String episode_name) {
        this.episode_name = episode_name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getGroup_title() {
        return group_title;
    }

    public void setGroup_title(String group_title) {
        this.group_title = group_title;
    }

    public String getYoutube_links_type() {
        return youtube_links_type;
    }

    public void setYoutube_links_type(String youtube_links_type) {
        this.youtube_links_type = youtube_links_type;
    }

    public String getBooks_ibook_link() {
        return books_ibook_link;
    }

    public void setBooks_ibook_link(String books_ibook_link) {
        this.books_ibook_link = books_ibook_link;
    }

    public String getBooks_openlibrary_link() {
        return books_openlibrary_link;
    }

    public void setBooks_openlibrary_link(String books_openlibrary_link) {
        this.books_openlibrary_link = books_openlibrary_link;
    }

    public String getAudiobook_link() {
        return audiobook_link;
    }

    public void setAudiobook_link(String audiobook_link) {
        this.audiobook_link = audiobook_link;
    }

    public String getLyrics_azlyrics_link() {
        return lyrics_azlyrics_link;
    }

    public void setLyrics_azlyrics_link(String lyrics_azlyrics_link) {
        this.lyrics_azlyrics_link = lyrics_azlyrics_link;
    }

    public String getLyrics_metrolyrics_link() {
        return lyrics_metrolyrics_link;
    }

    public void setLyrics_metrolyrics_link(String lyrics_metrolyrics_link) {
        this.lyrics_metrolyrics_link = lyrics_metrolyrics_link;
    }

    public String getScenario_link() {
        return scenario_link;
    }

    public void setScenario_link(String scenario_link) {
        this.scenario_link = scenario_link;
    }

    public String getChords_link() {
        return chords_link;
    }

    public void setChords_link(String chords_link) {
        this.chords_link = chords_link;
    }

    public String getScenario_springfield_link() {
        return scenario_springfield_link;
    }

    public void setScenario_springfield_link(String scenario_springfield_link) {
        this.scenario_springfield_link = scenario_springfield_link;
    }

    public String getNetflix_link() {
        return netflix_link;
    }

    public void setNetflix_link(String netflix_link) {
        this.netflix_link = netflix_link;
    }

    public String getAmediateka_link() {
        return amediateka_link;
    }

    public void setAmediateka_link(String amediateka_link) {
        this.amediateka_link = amediateka_link;
    }

    public String getGoogle_link() {
        return google_link;
    }

    public void setGoogle_link(String google_link) {
        this.google_link = google_link;
    }

    public String getScenario_imsdb_link() {
        return scenario_imsdb_link;
    }

    public void setScenario_imsdb_link(String scenario_imsdb_link) {
        this.scenario_imsdb_link = scenario_imsdb_link;
    }

    public String getChords_uguitar_link() {
        return chords_uguitar_link;
    }

    public void setChords_uguitar_link(String chords_uguitar_link) {
        this.chords_uguitar_link = chords_uguitar_link;
    }

    public String getChords_sheetmusic_link() {
        return chords_sheetmusic_link;
    }

    public void setChords_sheetmusic_link(String chords_sheetmusic_link) {
        this.chords_sheetmusic_link = chords_sheetmusic_link;
    }

    public String getItunes_link() {
        return itunes_link;
    }

    public void setItunes_link(String itunes_link) {
        this.itunes_link = itunes_link;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getItunes_query() {
        return itunes_query;
    }

    public void setItunes_query(String itunes_query) {
        this.itunes_query = itunes_query;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getLoaded_from_library() {
        return loaded_from_library;
    }

    public void setLoaded_from_library(int loaded_from_library) {
        this.loaded_from_library = loaded_from_library;
    }

    public int getCopy_of() {
        return copy_of;
    }

    public void setCopy_of(int copy_of) {
        this.copy_of = copy_of;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public int getMydict_sync_type() {
        return mydict_sync_type;
    }

    public void setMydict_sync_type(int mydict_sync_type) {
        this.mydict_sync_type = mydict_sync_type;
    }

    public int getUploaded_to_cloud() {
        return uploaded_to_cloud;
    }

    public void setUploaded_to_cloud(int uploaded_to_cloud) {
        this.uploaded_to_cloud = uploaded_to_cloud;
    }

    public String getAlternative_title() {
        return alternative_title;
    }

    public void setAlternative_title(String alternative_title) {
        this.alternative_title = alternative_title;
    }

    public int getScore_limit_for_word() {
        return score_limit_for_word;
    }

    public void setScore_limit_for_word(int score_limit_for_word) {
        this.score_limit_for_word = score_limit_for_word;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getGame_type() {
        return game_type;
    }

    public void setGame_type(int game_type) {
        this.game_type = game_type;
    }

    public int getRepeat_score_limit() {
        return repeat_score_limit;
    }

    public void setRepeat_score_limit(int repeat_score_limit) {
        this.repeat_score_limit = repeat_score_limit;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getUpdated() {
        return updated;
    }

    public void setUpdated(int updated) {
        this.updated = updated;
    }

    /**
     * Returns true when the stored updated mark is not later than Utils.getTimeStamp(), so updated
     * must be kept in the same unit as that timestamp. For example, updated 0 gives true whenever
     * the timestamp is zero or more, while a mark ahead of the current timestamp gives false.
     * getUpdated, by contrast, returns the raw mark.
     */
    public boolean isUpdated() {
        return this.updated <= Utils.getTimeStamp();
    }

    /**
     * Returns the enum constant itself, the counterpart of the int code from getItemType.
     */
    @NotNull
    @Override
    public Consts.ItemType getItemViewType() {
        return Consts.ItemType.WORDLIST;
    }

    /**
     * Writes a one-line summary to the Android info log under the tag WL. In it, cof, lfl, del,
     * gid and syn stand for copy_of, loaded_from_library, deleted, group_id and synchronizing.
     */
    public void print() {
        Log.i("WL", "print: " + "name:"+this.name+" | " +
                "id " + this.id + " | " +
                "_id " + this._id + " | " +
                "cof " + this.copy_of + " | " +
                "lfl " + this.loaded_from_library + " | " +
                "del " + this.deleted + " | " +
                "gid " + this.group_id + " | " +
                "syn " + this.synchronizing);
    }

    /**
     * Sorts lists by _id from largest to smallest. With _id 5 for wl1 and 9 for wl2, compare
     * returns 9 - 5 = 4, a positive result, so the list with 9 comes first.
     */
    public static class ServerIDReverseComparator implements Comparator<WordList> {
        @Override
        public int compare(WordList wl1, WordList wl2) {
            return wl2.get_id()  - wl1.get_id();
        }
    }

    /**
     * Sorts lists by number from highest to lowest by subtracting the first argument's number from
     * the second's. For numbers 3 and 7 it returns 7 - 3 = 4, so 7 sorts first. Equal numbers
     * compare as 0, so a stable sort keeps their existing order.
     */
    public static class NumberReverseComparator implements Comparator<WordList> {
        @Override
        public int compare(WordList wordList, WordList t1) {
            return t1.getNumber() - wordList.getNumber();
        }
    }
}
