/*
 * Contract between the review screen and its presenter: the presenter takes one submission and
 * answers through exactly one of the view's outcome callbacks.
 */
package com.veldaria.android.activity.review;

import java.util.List;

public interface ReviewInteractor {

    interface View{
        void onSubmitReview_Failed();
        void onSubmitReview_NoItem();
        void onSubmitReview_TokenInvalid();
        void onSubmitReview_Success();
        void onSubmitReview_Errors(List<String> errors);
    }

    interface Presenter{
        void SubmitReview(int id, int reason, String details);
    }
}
