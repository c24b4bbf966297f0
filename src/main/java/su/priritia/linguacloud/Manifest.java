/*
 * Holds the custom C2D_MESSAGE permission name as a compile-time constant.
 */
package su.priritia.linguacloud;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "su.priritia.linguacloud.permission.C2D_MESSAGE";
    }
}
