/*
 * Fragment that shows a message line and a retry button, both styled in the sans font. The hosting
 * activity must implement OnRetryListener. onAttach stores the host as the listener, and the
 * button click calls Snackbar_onRetryClicked on it, so the host runs the retry.
 */
package com.veldaria.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldaria.android.R;
import com.veldaria.android.app.MeyFont;

public class Snackbar extends Fragment{
    private OnRetryListener listener;
    public interface OnRetryListener {
        public void Snackbar_onRetryClicked();
    }

    Context c;
    RelativeLayout snackbar_rl;
    TextView snackbar_tv;
    Button snackbar_btn;

    public void onAttach(Context context){
        super.onAttach(context);

        // Attaching to any other host throws ClassCastException at once, so a missing listener
        // shows up at attach time rather than on the first click.
        if (context instanceof OnRetryListener) {

            listener = (OnRetryListener) context;

        } else {
            throw new ClassCastException(context.toString()
                    + " must implement MyListFragment.OnItemSelectedListener");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_snackbar, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState){
        // Fonts use the activity's base context, which is available only while the fragment is
        // attached.
        c = getActivity().getBaseContext();
        snackbar_rl = (RelativeLayout) view.findViewById(R.id.snackbar_rl);
        snackbar_tv = (TextView) view.findViewById(R.id.snackbar_tv);
        snackbar_btn = (Button) view.findViewById(R.id.snackbar_btn);
        MeyFont.set(c,snackbar_tv, "sans",0);
        MeyFont.set(c,snackbar_btn, "sans",0);

        snackbar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.Snackbar_onRetryClicked();
            }
        });
    }




}
