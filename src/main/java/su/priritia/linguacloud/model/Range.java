/*
 * Pair of integer positions, with no ordering enforced between them.
 */
package su.priritia.linguacloud.model;

public class Range {
    public int position1;
    public int position2;
}
