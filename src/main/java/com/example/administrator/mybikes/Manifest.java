/*
 * Exposes the app's custom JPush message permission name as a constant for code to reference.
 */
package com.example.administrator.mybikes;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.example.administrator.mybikes.permission.JPUSH_MESSAGE";
    }
}
