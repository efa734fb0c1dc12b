/*
 * A borderless, transparent-background dialog with a message and negative, positive and neutral
 * buttons, set up through a Builder that holds the texts until onCreate applies them. A null text
 * keeps the layout's default, and an empty neutral text hides that button. One
 * DialogInterface.OnClickListener receives each button click as the matching BUTTON_ constant, and
 * the dialog then dismisses itself.
 */
package com.lanvaria.sweetselfie;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.makeupstudio.umakeup.R;

public class GlobalDialog extends Dialog implements View.OnClickListener {


    /**
     * Read only in onCreate, so Builder changes made after build() but before the dialog is first
     * shown still take effect.
     */
    private Builder builder;
    private DialogInterface.OnClickListener listener;
    private TextView tvTitle;
    private Button tvNegative, tvPositive, tvNeutral;

    /**
     * Private so that instances come only from Builder.build.
     */
    private GlobalDialog(Context context, Builder builder) {
        super(context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature has to run before setContentView, because the window rejects feature
        // requests once content has been set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_global);

        tvTitle = findViewById(R.id.message);
        tvNegative = findViewById(R.id.btn_neg);
        tvPositive = findViewById(R.id.btn_pos);
        tvNeutral = findViewById(R.id.btn_neutral);
        tvNegative.setOnClickListener(this);
        tvPositive.setOnClickListener(this);
        tvNeutral.setOnClickListener(this);

        if (builder.title != null)
            tvTitle.setText(builder.title);
        if (builder.negativeText != null)
            tvNegative.setText(builder.negativeText);
        if (builder.positiveText != null)
            tvPositive.setText(builder.positiveText);
        if (builder.neutralText != null)
            tvNeutral.setText(builder.neutralText);
        // an empty neutral text hides the neutral button
        if (builder.neutralText != null && builder.neutralText.isEmpty()) {
            tvNeutral.setVisibility(View.GONE);
        }

    }


    /**
     * Returns this so it can be chained after build(); with no listener, clicks only dismiss.
     */
    public GlobalDialog setOnClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return this;
    }


    @Override
    public void onClick(View v) {


        // The view id picks which constant is reported, so a click on btn_pos reaches the listener
        // as BUTTON_POSITIVE.
        if (v.getId() == R.id.btn_neg && listener != null) {
            listener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        }

        if (v.getId() == R.id.btn_pos && listener != null) {
            listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        }

        if (v.getId() == R.id.btn_neutral && listener != null) {
            listener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
        }

        // Runs for every click, whether or not a listener is set.
        dismiss();
    }

    /**
     * Holds the texts; each setter returns the builder for chaining, and fields left null keep the
     * layout's own text.
     */
    public static class Builder {

        private String title, negativeText, positiveText, neutralText;

        public Builder() {
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder positiveButtonText(String buttonText) {

            positiveText = buttonText;
            return this;
        }

        public Builder negativeButtonText(String buttonText) {

            negativeText = buttonText;
            return this;
        }

        public Builder neutralButtonText(String buttonText) {

            neutralText = buttonText;
            return this;
        }


        /**
         * An Activity is required as the context for the dialog window.
         */
        public GlobalDialog build(Activity activity) {
            return new GlobalDialog(activity, this);
        }
    }
}
