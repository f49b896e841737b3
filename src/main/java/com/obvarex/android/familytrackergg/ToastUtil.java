/*
 * Shows a centred toast by inflating the mytoast layout, setting the string resource resid on its
 * tvToast text view, and using the inflated view as the toast body for the given duration.
 */
package com.obvarex.android.familytrackergg;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context ctx, int resid, int length) {
        LayoutInflater mLayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.mytoast,null);

        TextView tv = (TextView) view.findViewById(R.id.tvToast);
        tv.setText(resid);

        Toast toast = new Toast(ctx);
        toast.setView(view);
        toast.setDuration(length);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
