/*
 * Exposes this package's custom C2D_MESSAGE permission name as a string constant.
 */
package com.elvito.redridinghood2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.elvito.redridinghood2.permission.C2D_MESSAGE";
    }
}
