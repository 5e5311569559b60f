/*
 * Contract between the main screen and its presenter; load reports back through View callbacks
 * that carry projects and an event count.
 */
package com.veldaria.android.activity.main;

import com.veldaria.android.unit.MyProject;

import java.util.List;

public interface MainInteractor {

    interface View {
        void onLoadSuccess(List<MyProject> myProjects,int eventCount);
        void onNoItem(int eventCount);
        void onWrongToken();
        void onLoadFailed();

    }

    interface Presenter {
        void load();
    }

}
