/*
 * STAND-IN for AVLoadingIndicatorView (com.wang.avi), which no registry here serves. A plain View
 * with the constructor that layout inflation uses; the app only shows and hides it with
 * setVisibility. It draws no animation: give it a background in the layout to make it visible.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
