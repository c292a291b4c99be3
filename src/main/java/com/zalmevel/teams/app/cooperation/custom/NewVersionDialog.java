/*
 * Builds an update dialog from a custom layout. The Builder gathers a title, a message and up to
 * two button texts with listeners, and create inflates a fresh dialog from them, so each create
 * call yields a separate dialog. A button without text is hidden, a null or empty message is
 * hidden, and the dialog cannot be cancelled by the back key or by outside taps.
 */
package com.zalmevel.teams.app.cooperation.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;

/**
 * "New version found" dialog: title, the update log and two buttons. It can only be left through
 * a button, since a forced update must not be skipped by tapping outside.
 */
public class NewVersionDialog extends Dialog {

    public NewVersionDialog(Context context) {
        super(context);
    }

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
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public NewVersionDialog create() {
            final NewVersionDialog dialog = new NewVersionDialog(context);
            // Must come before setContentView, since window features can only be requested before
            // content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated without a parent, so the layout parameters on the layout's root are not
            // applied.
            View view = LayoutInflater.from(context).inflate(R.layout.sch_dialog_new_version, null);
            ((TextView) view.findViewById(R.id.sch_new_version_title)).setText(title);
            TextView messageView = (TextView) view.findViewById(R.id.sch_new_version_message);
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            bindButton(dialog, (TextView) view.findViewById(R.id.sch_new_version_positive),
                    positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (TextView) view.findViewById(R.id.sch_new_version_negative),
                    negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(view);
            // Blocks both the back key and touches outside; only a button or code can close the
            // dialog.
            dialog.setCancelable(false);
            return dialog;
        }

        private void bindButton(final Dialog dialog, TextView button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // Only null hides the button; an empty string still shows a blank button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener, the dialog stays open until the listener dismisses it;
                    // without one, the tap just dismisses it. The which value lets one listener
                    // tell the two buttons apart.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
