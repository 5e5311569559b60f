/*
 * Fragment that shows a bar with a message and a retry button and forwards button clicks to the
 * host activity. onAttach requires that host to implement OnRetryListener and throws
 * ClassCastException otherwise, so the listener is set before any click can reach it.
 */
package com.veldaria.android;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Snackbar extends Fragment {
    Context c;
    RelativeLayout snackbar_rl;
    TextView snackbar_tv;
    Button snackbar_btn;
    /**
     * The host activity itself, set in onAttach.
     */
    private OnRetryListener listener;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnRetryListener){
            listener = (OnRetryListener) context;
        }
        else{
            throw new ClassCastException(context.toString()
                    + " must implement MyListFragment.OnItemSelectedListener");
        }
    }

    // Implemented by the hosting activity to handle retry clicks.
    public interface OnRetryListener {
        public void Snackbar_onRetryClicked();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_snackbar, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The activity's base context is used only to apply the custom fonts.
        c = getActivity().getBaseContext();
        snackbar_rl = (RelativeLayout) view.findViewById(R.id.snackbar_rl);
        snackbar_tv = (TextView) view.findViewById(R.id.snackbar_tv);
        snackbar_btn = (Button) view.findViewById(R.id.snackbar_btn);

        MeyFont.set(c,snackbar_tv,"sans",Typeface.NORMAL);
        MeyFont.set(c,snackbar_btn,"sans",Typeface.NORMAL);
        snackbar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the click to the host; the fragment itself does no retry work.
                listener.Snackbar_onRetryClicked();
            }
        });

    }
}
