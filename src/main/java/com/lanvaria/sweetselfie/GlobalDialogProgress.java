/*
 * Keeps a single, process-wide, non-cancelable progress dialog in a static field. show replaces
 * any dialog that is showing, and dismiss closes it; both do nothing to a dialog that is not
 * showing.
 */
package com.lanvaria.sweetselfie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Window;

import com.makeupstudio.umakeup.R;

public class GlobalDialogProgress {

    /**
     * Holds the most recent dialog, so dismiss affects whichever activity called show last.
     */
    private static Dialog _dialog = null;

    private GlobalDialogProgress() {

    }


    @SuppressLint("NewApi")
    public static Dialog show(Activity activity) {
        // Closes a dialog that is still showing before a new one is made, so repeated calls never
        // stack dialogs.
        if (_dialog != null && _dialog.isShowing()) {
            _dialog.dismiss();
        }

        _dialog = new Dialog(activity);
        _dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        _dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Lightens the background dim to 0.2 on API 14 and above, and older versions keep the
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            _dialog.getWindow().setDimAmount(0.2f);

        _dialog.setContentView(R.layout.dialog_global_progress);
        // Not cancelable, so back presses can't close it and it stays up until dismiss is called.
        _dialog.setCancelable(false);
        _dialog.show();

        return _dialog;
    }


    public static void dismiss() {
        if (_dialog != null && _dialog.isShowing()) {
            _dialog.dismiss();
        }
    }


}
