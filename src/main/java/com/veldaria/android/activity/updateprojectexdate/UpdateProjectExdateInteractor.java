/*
 * Defines the contract for the screen that changes a project's exdate. The presenter side starts
 * three server requests, and the view side receives their outcomes.
 */
package com.veldaria.android.activity.updateprojectexdate;

import com.veldaria.android.unit.ProjectDetail;

import java.util.List;

public interface UpdateProjectExdateInteractor {

    interface presenter {
        void LoadCredit();
        void LoadProject(int project_id);
        void setNewExdate(int project_id,String new_exdate,String description);
    }

    interface view {

        void on_TokenInvalid();
        void onLoadCredit_Failed();
        /**
         * Only credit loading reports a rejected token here; the project load and the exdate
         * change use on_TokenInvalid instead.
         */
        void onLoadCredit_TokenInvalid();
        void onLoadProject_Failed();
        void onLoadProject_NoItem();
        void onSetNewExdate_Failed();
        void onSetNewExdate_NoItem();
        void setProject(ProjectDetail p);
        void setCredit(int credit,int off);
        void onSetNewExdateErrors(List<String> o);
        void NewExdateUpdated();
    }


}
