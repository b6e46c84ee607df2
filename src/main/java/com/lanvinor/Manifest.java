package com.lanvinor;

/**
 * Permission name constants. C2D_MESSAGE is named under com.privilia, not this package.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.privilia.permission.C2D_MESSAGE";
    }
}
