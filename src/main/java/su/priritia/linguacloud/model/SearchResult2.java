/*
 * Search reply holding matched folders and word lists. The lists arrive under the JSON key
 * "lists".
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResult2 {
    public List<LibFolder> folders;
    @SerializedName("lists")
    public List<LibWordlist> wordlists;
}
