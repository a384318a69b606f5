/*
 * Shows a short platform toast centred on screen; the platform class is written out in full
 * because this class has the same simple name.
 */
package com.elrovel.www.cf.help;

import android.content.Context;
import android.view.Gravity;

public class Toast {
    public static void toast(Context context,String message){
        android.widget.Toast toast=android.widget.Toast.makeText(context,message,android.widget.Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }
}
