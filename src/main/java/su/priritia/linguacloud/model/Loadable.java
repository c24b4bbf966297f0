/*
 * Progress contract: callers set or grow a maximum and a progress value, then mark completion.
 */
package su.priritia.linguacloud.model;

public interface Loadable {
    void setMax(int max);

    void setProgress(int progress);

    void increaseMax();

    void increaseMax(int max);

    void increaseProgress();

    void increaseProgress(int progress);

    void setComplete();
}
