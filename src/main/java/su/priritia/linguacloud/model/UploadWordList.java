/*
 * Plain holder for a WordList's columns, filled by transform, which copies each getter into the
 * field of the same name. The fields carry no serialization annotations, so a reflective
 * serializer sees their snake_case names as written.
 */
package su.priritia.linguacloud.model;

import su.priritia.linguacloud.database.model.WordList;

public class UploadWordList {
    public int id;

    public int folder_id;

    public int number;

    public String name;

    public String title;

    public String subtitle;

    public String list_author;

    public String list_author_image_url;

    public String alternative_title;

    public String cover_image_url;

    public String cover_media_url;

    public String cover_media_type;

    public String type;

    public String year_released;

    public String author;

    public String episode_name;

    public String group_title;

    public String game_type;

    public int loaded_from_library;

    public int repeat_score_limit;

    /**
     * Overwrites all twenty fields from the given list, so a second call leaves only the second
     * list's data. A null wordList throws NullPointerException at the first getter.
     */
    public void transform(WordList wordList) {
        id = wordList.getId();
        folder_id = wordList.getFolder_id();
        number = wordList.getNumber();
        name = wordList.getName();
        title = wordList.getTitle();
        subtitle = wordList.getSubtitle();
        list_author = wordList.getList_author();
        list_author_image_url = wordList.getList_author_image_url();
        cover_image_url = wordList.getCover_image_url();
        cover_media_url = wordList.getCover_media_url();
        cover_media_type = wordList.getCover_media_type();
        type = wordList.getType();
        year_released = wordList.getYear_released();
        episode_name = wordList.getEpisode_name();
        author = wordList.getAuthor();
        group_title = wordList.getGroup_title();
        loaded_from_library = wordList.getLoaded_from_library();
        alternative_title = wordList.getAlternative_title();
        // game_type is stored as text: String.valueOf converts whatever getGame_type returns, so
        // for a number such as 2 this gives "2".
        game_type = String.valueOf(wordList.getGame_type());
        repeat_score_limit = wordList.getRepeat_score_limit();
    }
}
