/*
 * Gson fills this from the JSON keys folder_id, lists_id, android and ios, and absent keys keep
 * their defaults.
 */
package su.priritia.linguacloud.model

import com.google.gson.annotations.SerializedName

class PremiumListModel {
    @SerializedName("folder_id")
    var folderId:Int = 0

    @SerializedName("lists_id")
    var listId:Int? = null

    var android:String? = null
    var ios: String? = null

}
