/*
 * A fixed catalogue of two streaming services, read through getters. Each constant pairs a website
 * URL, an Android package name and an app store listing URL.
 */
package su.priritia.linguacloud.model.medialinks;

public enum  MediaTypes {
    NETFLIX("https://www.netflix.com/ru/", "com.netflix.mediaclient",
            "https://play.google.com/store/apps/details?id=com.netflix.mediaclient&hl=ru"),
    AMEDIATEKA("https://www.amediateka.ru/", "com.spbtv.tv4.amedia",
            "https://play.google.com/store/apps/details?id=com.spbtv.tv4.amedia&hl=ru");
    private String web;
    private String packageName;
    private String gPlay;
    /**
     * The arguments are web, package name, then store URL. Swapping two of them in a constant
     * would silently change what getWeb, getPackageName and getgPlay return.
     */
    MediaTypes(String web, String packageName, String gPlay) {
        this.web = web;
        this.packageName = packageName;
        this.gPlay = gPlay;
    }

    public String getWeb() {
        return web;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getgPlay() {
        return gPlay;
    }
}
