/*
 * Exposes the app-specific C2D_MESSAGE permission name as a constant for code to reference.
 */
package com.telvolin.visualscheduleandstorymaker;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.telvolin.visualscheduleandstorymaker.permission.C2D_MESSAGE";
    }
}
