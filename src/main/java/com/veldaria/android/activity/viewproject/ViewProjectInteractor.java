/*
 * Lists the requests the project-detail screen can make and the outcome callbacks for each.
 * ViewProjectPresenter implements the first half and calls the second.
 */
package com.veldaria.android.activity.viewproject;

import com.veldaria.android.unit.ProjectDetail;

public interface ViewProjectInteractor {

    interface Presenter {

        void LoadCredit();
        void LoadProject(int id);
        void CancelProject(int id);
        void AcceptTypedFile(String typed_file);
        void Pay_Project_Factor(int id);
        /**
         * Here project_id is a String and rate a boxed Float, unlike the int ids of the other
         * requests; both go to the API unchanged.
         */
        void UpdateRate(String project_id,Float rate,String note);

    }

    interface View {

        void on_TokenInvalid();
        /**
         * The delete callbacks serve CancelProject.
         */
        void onDeleteProject_NoItem();
        void onDeleteProject_Failed();
        void onDeleteProjectSuccess();
        void onLoadCredit_Failed();
        void setCredit(int credit,int off);
        void onLoadProject_NoItem();
        void onLoadProject_Failed();
        void setProject(ProjectDetail pd);
        void onAcceptTypedFile_Failed();
        void AcceptTypedFile_Success();
        void onPayProjectFactor_Failed();
        void onPayProjectFactor_LowCredit();
        void onPayProjectFactor_HiGage();
        void onPayProjectFactor_NoItem();
        void PayProjectFactorSuccess();
        void onUpdateRate_Failed();
        void UpdateRate_Success();
        void onUpdateRate_NoItem();
    }

}
