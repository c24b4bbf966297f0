/*
 * Flattens a WordList into public String fields plus an extra key, one field per list attribute
 * under a column-style name. Text attributes are turned into empty strings when null. Id-like,
 * numeric and flag attributes are converted with String.valueOf.
 */
package su.priritia.linguacloud.model.pseudo;

import su.priritia.linguacloud.database.model.WordList;

public class PseudoWordList {

    public String id;
    public String _id;
    public String copy_of;
    public String folder_id;
    public String number;
    public String name;
    public String title;
    public String subtitle;
    public String list_author;
    public String list_author_image_url;
    public String cover_image_url;
    public String cover_media_url;
    public String cover_media_type;
    public String type;
    public String year_released;
    public String episode_name;
    public String author;
    public String group_title;
    public String group_id;
    public String loaded_from_library;
    public String alternative_title;
    public String game_type;
    public String repeat_score_limit;
    public String is_deleted;
    public String key;

    public PseudoWordList(WordList wordList, String key) {
        this.key = key;
        // String.valueOf handles both primitive and boxed results. If one of these getters returns
        // a null object, the field holds the four-letter text null rather than an empty string,
        // unlike the guarded text fields.
        this.id = String.valueOf(wordList.getId());
        this._id = String.valueOf(wordList.get_id());
        this.copy_of = String.valueOf(wordList.getCopy_of());
        this.folder_id = String.valueOf(wordList.getFolder_id());
        this.number = String.valueOf(wordList.getNumber());
        // Each text attribute follows the same null-to-empty rule, so consumers see an empty
        // string for anything missing. For example, a list with no subtitle gets subtitle equal to
        // the empty string.
        this.name = wordList.getName() == null ? "" : wordList.getName();
        this.title = wordList.getTitle() == null ? "" : wordList.getTitle();
        this.subtitle = wordList.getSubtitle() == null ? "" : wordList.getSubtitle();
        this.list_author = wordList.getList_author() == null ? "" : wordList.getList_author();
        this.list_author_image_url = wordList.getList_author_image_url() == null ? "" : wordList.getList_author_image_url();
        this.cover_image_url = wordList.getCover_image_url() == null ? "" : wordList.getCover_image_url();
        this.cover_media_url = wordList.getCover_media_url() == null ? "" : wordList.getCover_media_url ();
        this.cover_media_type = wordList.getCover_media_type() == null ? "" : wordList.getCover_media_type() ;
        this.type = wordList.getType() == null ? "" : wordList.getType() ;
        this.year_released = wordList.getYear_released() == null ? "" : wordList.getYear_released();
        this.episode_name = wordList.getEpisode_name() == null ? "" : wordList.getEpisode_name();
        this.author = wordList.getAuthor() == null ? "" : wordList.getAuthor();
        this.group_title = wordList.getGroup_title() == null ? "" : wordList.getGroup_title();
        // group_id and loaded_from_library are converted, not guarded. For example, a numeric 0
        // becomes the text 0.
        this.group_id = String.valueOf(wordList.getGroup_id());
        this.loaded_from_library = String.valueOf(wordList.getLoaded_from_library());
        this.alternative_title = wordList.getAlternative_title() == null ? "" : wordList.getAlternative_title();
        this.game_type = String.valueOf(wordList.getGame_type());
        this.repeat_score_limit = String.valueOf(wordList.getRepeat_score_limit());
        // The field is named is_deleted while the source getter is getDeleted. Serialization uses
        // the field name.
        this.is_deleted = String.valueOf(wordList.getDeleted());
    }

}
