/*
 * STAND-IN for Crashlytics (com.crashlytics.android:crashlytics), which no registry here serves.
 * It has only the members the app calls and reports nothing; it keeps the last user name in memory.
 */
package com.crashlytics.android;

public class Crashlytics {

    private static String userName;

    public Crashlytics() {
    }

    public static void setUserName(String name) {
        userName = name;
    }

    /** Not in the real API: the last name given to setUserName, for tests. */
    public static String getUserName() {
        return userName;
    }
}
