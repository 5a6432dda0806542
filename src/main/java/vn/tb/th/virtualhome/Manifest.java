/*
 * Declares the full name of the app's C2D_MESSAGE permission as a constant.
 */
package vn.tb.th.virtualhome;

public final class Manifest {
    public static final class permission {

        public static final String C2D_MESSAGE = "vn.tb.th.virtualhome.permission.C2D_MESSAGE";
    }
}
