/*
 * Folder contents from JSON: child folders and word lists. The id, parentFolderID and name fields
 * carry no serialization annotations.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListsAndFolders {

    @Expose
    @SerializedName("folders")
    public List<LibFolder> folders;

    @Expose
    @SerializedName("lists")
    public List<LibWordlist> lists;

    public int id, parentFolderID;
    public String name;
}
