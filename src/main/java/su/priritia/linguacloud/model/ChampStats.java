/*
 * Bundles an integer-to-integer map with a time value and a championship id, each passed in
 * through the constructor.
 */
package su.priritia.linguacloud.model;

import java.util.Map;

public class ChampStats {
    public Map<Integer, Integer> map;
    public int timeSpent;
    public int champID;

    public ChampStats(Map<Integer, Integer> map, int timeSpent, int champID) {
        this.map = map;
        this.timeSpent = timeSpent;
        this.champID = champID;
    }
}
