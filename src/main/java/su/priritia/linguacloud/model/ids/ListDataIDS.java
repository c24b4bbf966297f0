/*
 * Gson model of one word list: its words, links and saved queries plus metadata fields mapped from
 * snake_case JSON keys. The three collections start null and are created empty on the first getter
 * call. Callers therefore get a list even when the JSON lacked the key, and items added to it
 * change this object. The ListsAndFoldersItem methods return fixed values that ignore the parsed
 * data: item type 0, a null name and unchecked.
 */
package su.priritia.linguacloud.model.ids;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.model.ListsAndFoldersItem;

public class ListDataIDS  implements ListsAndFoldersItem {

    /**
     * Null after parsing when the key is absent; read it through getWords rather than directly.
     */
    @SerializedName("words")
    @Expose
    private List<WordIDS> words = null;
    @SerializedName("links")
    @Expose
    private List<LinkIDS> links = null;
    @SerializedName("queries")
    @Expose
    private List<QueryIDS> queries = null;
    /**
     * Gson leaves int fields at 0 when their key is absent, so 0 in any of these fields can also
     * mean missing.
     */
    @SerializedName("copy_of")
    @Expose
    public int copyOf;
    @SerializedName("uploaded_to_cloud")
    @Expose
    public int uploadedToCloud;
    @SerializedName("loaded_from_library")
    @Expose
    public int loadedFromLibrary;
    @SerializedName("list_author")
    @Expose
    public String listAuthor;
    @SerializedName("cover_media_url")
    @Expose
    public String coverMediaUrl;
    @SerializedName("cover_media_type")
    @Expose
    public String coverMediaType;
    @SerializedName("list_author_image_url")
    @Expose
    public String listAuthorImageUrl;
    @SerializedName("cover_image_url")
    @Expose
    public String coverImageUrl;
    @SerializedName("mydict_sync_type")
    @Expose
    public int mydictSyncType;
    @SerializedName("folder_id")
    @Expose
    public int folderId;
    @SerializedName("score_limit_for_word")
    @Expose
    public int scoreLimitForWord;
    @SerializedName("repeat_score_limit")
    @Expose
    public int repeatScoreLimit;
    @SerializedName("episode_name")
    @Expose
    public String episodeName;
    @SerializedName("year_released")
    @Expose
    public String yearReleased;
    @SerializedName("alternative_title")
    @Expose
    public String alternativeTitle;
    @SerializedName("episode")
    @Expose
    public String episode;
    @SerializedName("season")
    @Expose
    public String season;
    @SerializedName("game_type")
    @Expose
    public int gameType;
    @SerializedName("group_id")
    @Expose
    public int groupId;
    @SerializedName("group_title")
    @Expose
    public String groupTitle;
    /**
     * _id and id come from separate keys and are never derived from each other.
     */
    @SerializedName("_id")
    @Expose
    public int _id;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("user_id")
    @Expose
    public int userId;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("subtitle")
    @Expose
    public String subtitle;
    @SerializedName("score")
    @Expose
    public int score;
    @SerializedName("number")
    @Expose
    public int number;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("author")
    @Expose
    public String author;
    @SerializedName("is_deleted")
    @Expose
    public int isDeleted;

    public List<WordIDS> getWords() {
        // Creates the list only once, so later calls return the same list instance.
        if (words == null) {
            words = new ArrayList<>();
        }
        return words;
    }

    public List<LinkIDS> getLinks() {
        if (links == null) {
            links = new ArrayList<>();
        }
        return links;
    }

    public List<QueryIDS> getQueries() {
        if (queries == null) {
            queries = new ArrayList<>();
        }
        return queries;
    }

    @Override
    public int getItemType() {
        // Constant 0 whatever the contents.
        return 0;
    }

    @Override
    public String getName() {
        // Returns null, not title or name, even when those are set.
        return null;
    }

    @Override
    public boolean isChecked() {
        return false;
    }
}
