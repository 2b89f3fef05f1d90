/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.calranor.strategy.lorbeto;

public final class Manifest {
    public static final class permission {
            public static final java.lang.String C2D_MESSAGE="com.calranor.strategy.lorbeto.permission.C2D_MESSAGE";
    }
}
