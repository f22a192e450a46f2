package com.fenlabex.oppoengagelyee;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name built from the app package, presumably for C2D messaging.
         */
        public static final String C2D_MESSAGE="com.fenlabex.oppoengagelyee.permission.C2D_MESSAGE";
    }
}
