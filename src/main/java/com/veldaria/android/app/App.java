/*
 * Holds application-wide static handles, set once in onCreate: the application context and one
 * SessionManager built on it.
 */
package com.veldaria.android.app;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

public class App extends MultiDexApplication {

    public static Context context;
    public static SessionManager session;

    @Override
    public void onCreate() {
        super.onCreate();

        context = this.getApplicationContext();
        session = new SessionManager(context);
    }

}
