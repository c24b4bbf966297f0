/*
 * Request body that pairs a route with a typed data payload and turns both into one JSON string.
 */
package su.priritia.linguacloud.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BigDataPost2<T> {
    @Expose @SerializedName("route")
    public String route;
    @Expose @SerializedName("data")
    public T data;

    public BigDataPost2(String route, T data) {
        this.route = route;
        this.data = data;
    }

    public String makeBody() {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.toJson(this);
    }

}
