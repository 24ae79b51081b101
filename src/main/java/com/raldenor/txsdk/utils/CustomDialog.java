/*
 * Builds a themed, title-less dialog from dialog_custom, with a title, a message and two buttons
 * set through the chained Builder. create() wires each button to call its listener with this
 * dialog and the matching DialogInterface constant. Nothing else closes the dialog, because it is
 * not cancelable.
 */
package com.raldenor.txsdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.raldenor.txsdk.R;

/**
 * Two-button dialog in the CustomDialog style. The buttons only call their listeners with
 * BUTTON_POSITIVE / BUTTON_NEGATIVE; the listeners dismiss the dialog themselves.
 */
public class CustomDialog extends Dialog {

    /**
     * Private, so dialogs can only come from Builder.create.
     */
    private CustomDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * The setters only store values and return this for chaining; nothing is built until create.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Must be requested before setContentView, which create calls last.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated with the dialog's own context so the CustomDialog theme applies to the
            // layout.
            View layout = LayoutInflater.from(dialog.getContext()).inflate(R.layout.dialog_custom, null);

            ((TextView) layout.findViewById(R.id.dialog_title_txt)).setText(title);
            ((TextView) layout.findViewById(R.id.dialog_message_txt)).setText(message);

            Button positiveBtn = layout.findViewById(R.id.dialog_positive_btn);
            positiveBtn.setText(positiveText);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The matching setter must have been called with a listener, because the click
                    // calls it directly.
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });

            Button negativeBtn = layout.findViewById(R.id.dialog_negative_btn);
            negativeBtn.setText(negativeText);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });

            // The back button and outside touches do not close it, so a listener has to dismiss
            // the dialog.
            dialog.setCancelable(false);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
