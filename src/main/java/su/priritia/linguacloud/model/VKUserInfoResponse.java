/*
 * Gson model for a JSON object whose response array holds user entries. Each entry has an id,
 * first and last name, a has_photo flag as an int and a photo_200 image address.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VKUserInfoResponse {
    @SerializedName("response")
    @Expose
    public List<Response> response = null;

    public class Response {

        @SerializedName("id")
        @Expose
        public int id;
        @SerializedName("first_name")
        @Expose
        public String firstName;
        @SerializedName("last_name")
        @Expose
        public String lastName;
        @SerializedName("has_photo")
        @Expose
        public int hasPhoto;
        @SerializedName("photo_200")
        @Expose
        public String photo200;

    }
}
