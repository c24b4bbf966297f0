/*
 * Full word-list details parsed from JSON: identity, media metadata, cover, authors and adult
 * flag, plus nested links, queries and the list's words. Every field carries @Expose, so it is
 * read even by a Gson built to require that annotation.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.Query;

public class ListData {

    @Expose
    @SerializedName("list_id")
    public int listId;

    @Expose
    @SerializedName("folder_id")
    public int folderId;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("author")
    public String author;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("alternative_title")
    public String alternativeTitle;

    /**
     * Year, season and episode are kept as strings, so any numeric use must parse them and handle
     * empty or missing values.
     */
    @Expose
    @SerializedName("year_released")
    public String yearReleased;

    @Expose
    @SerializedName("episode_name")
    public String episodeName;

    @Expose
    @SerializedName("season")
    public String season;

    @Expose
    @SerializedName("episode")
    public String episode;

    @Expose
    @SerializedName("group_title")
    public String groupTitle;

    @Expose
    @SerializedName("subtitle")
    public String subtitle;

    @Expose
    @SerializedName("cover_image_url")
    public String coverImageUrl;

    @Expose
    @SerializedName("cover_media_url")
    public String coverMediaUrl;

    @Expose
    @SerializedName("cover_media_type")
    public String coverMediaType;

    @Expose
    @SerializedName("list_author")
    public String listAuthor;

    @Expose
    @SerializedName("list_author_image_url")
    public String listAuthorImageUrl;

    /**
     * Adult flag as an int from is_adult; it is zero when the key is absent.
     */
    @Expose
    @SerializedName("is_adult")
    public int isAdult;

    /**
     * The nested lists stay null when their key is missing, so callers need to check them before
     * iterating.
     */
    @Expose
    @SerializedName("links")
    public List<Link> links;

    @Expose
    @SerializedName("queries")
    public List<Query> queries;

    @Expose
    @SerializedName("words")
    public List<WordsByListID> words;


}
