/*
 * Holds two permission names as string constants, one defined under the app's own package.
 */
package com.velvatra.honey;

public final class Manifest {
    public static final class permission {
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
        public static final String JPUSH_MESSAGE="com.velvatra.honey.permission.JPUSH_MESSAGE";
    }
}
