/*
 * Base class for editing panels that work on a shared ImageDisplay obtained from the host's
 * onHideListener. onHide asks the subclass through isChanged whether anything was edited. If so,
 * it shows a dialog whose positive button applies (commit) and whose negative button discards
 * (restore), and both then hide the panel. Otherwise the panel hides at once. setOnHideListener
 * must be called before any of these paths, and onCreate must run before onHide.
 */
package com.lanvaria.sweetselfie.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.makeupstudio.display.ImageDisplay;
import com.makeupstudio.umakeup.R;

public abstract class EditingFragment extends Fragment {
    protected onHideListener mOnHideListener;
    protected Context mContext;
    protected ImageDisplay mBeautifyDisplay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog in onHide is built from this context, so onHide depends on onCreate having
        // run.
        mContext = getActivity();
    }

    public void onHide() {
        if (isChanged()) {
            final Dialog dialog = new Dialog(mContext);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Android requires requestFeature before the content view is set, so this order is
            // fixed.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_exit);
            dialog.findViewById(R.id.btn_pos).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Apply runs before the dialog closes; on the discard path the dialog
                            // closes first, and then the display is restored.
                            apply();
                            onDialogButtonClick(dialog);
                        }
                    });
            dialog.findViewById(R.id.btn_neg).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDialogButtonClick(dialog);
                            discard();
                        }
                    });
            // Posting the show through runOnUiThread lets onHide be called from a non-UI thread;
            // getActivity() must be non-null here.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dialog.show();
                }
            });
        } else {
            mOnHideListener.onHide();
        }
    }

    protected abstract boolean isChanged();

    public void setOnHideListener(onHideListener listener) {
        mOnHideListener = listener;
        // The display is read from the listener once, at set time, so the listener must not be
        // null.
        mBeautifyDisplay = mOnHideListener.getDisplay();
    }

    /**
     * The pending edit becomes permanent on the display, and then the host hides the panel.
     */
    protected void apply() {
        mBeautifyDisplay.commit();
        if (mOnHideListener != null)
            mOnHideListener.onHide();
    }

    /**
     * The display goes back to its last committed state before the panel hides.
     */
    protected void discard() {
        mBeautifyDisplay.restore();
        if (mOnHideListener != null)
            mOnHideListener.onHide();
    }

    protected void onDialogButtonClick(DialogInterface dialog) {
        dialog.dismiss();
    }

    /**
     * Host contract: hide the current panel and provide the ImageDisplay that every panel edits.
     */
    public interface onHideListener {
        public void onHide();

        public ImageDisplay getDisplay();
    }
}
