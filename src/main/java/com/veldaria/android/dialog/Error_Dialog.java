/*
 * Shows a one-off error alert built from a custom layout. _show builds an AlertDialog around
 * error_box, sets the title as plain text and the description as parsed HTML, shows the dialog and
 * wires OK to dismiss it. Nothing is kept between calls, so each call builds a new dialog.
 */
package com.veldaria.android.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldaria.android.R;
import com.veldaria.android.app.MeyFont;

public class Error_Dialog {

    public void _show(Context context, String t, String d) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        final LayoutInflater inflater = LayoutInflater.from(context);


        View dialogView = inflater.inflate(R.layout.error_box, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alert_power = dialogBuilder.create();

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView des = (TextView) dialogView.findViewById(R.id.des);
        Button ok = (Button) dialogView.findViewById(R.id.ok);

        MeyFont.set(context, title, "sans", 1);
        MeyFont.set(context, des, "sans", 0);
        MeyFont.set(context, ok, "sans", 0);

        title.setText(t);
        // Html.fromHtml interprets tags and entities in d, so text containing < or & is rendered
        // as markup rather than shown literally.
        des.setText(Html.fromHtml(d));
        alert_power.show();


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_power.dismiss();

            }
        });
    }
}
