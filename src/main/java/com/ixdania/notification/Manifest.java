/*
 * Holds the C2D_MESSAGE permission name as a constant under the lorbeto package prefix.
 */
package com.ixdania.notification;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.calranor.strategy.lorbeto.permission.C2D_MESSAGE";
    }
}
