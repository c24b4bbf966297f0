/*
 * Contract for views that can be shown and hidden on request.
 */
package su.priritia.linguacloud.helper;

public interface Synchronizable {
    void show();

    void hide();
}
