/*
 * Shows a one-off error dialog built from the error_box layout, with a styled title, an HTML
 * description and an OK button that closes it. Each call to _show builds a new dialog, and the
 * class keeps no state between calls.
 */
package com.veldaria.android;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Error_Dialog {


    public void _show(Context context,String title,String des){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.error_box, null);
        builder.setView(dialogView);
        final AlertDialog alert_power = builder.create();


        TextView tit = (TextView) dialogView.findViewById(R.id.title);
        TextView details = (TextView) dialogView.findViewById(R.id.des);
        Button ok = (Button) dialogView.findViewById(R.id.ok);
        MeyFont.set(context, tit, "sans", 1);
        MeyFont.set(context, details, "sans", 0);
        MeyFont.set(context, ok, "sans", 0);
        tit.setText(title);

        // des is parsed as HTML, so tags in it are rendered rather than shown as text.
        details.setText(Html.fromHtml(des));

        alert_power.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_power.dismiss();
            }
        });
    }
}
