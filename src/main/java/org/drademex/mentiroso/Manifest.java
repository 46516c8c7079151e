/*
 * Holds the C2D_MESSAGE permission name as a code constant.
 */
package org.drademex.mentiroso;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "org.drademex.mentiroso.permission.C2D_MESSAGE";
    }
}
