/*
 * Builds a bottom dialog with two option rows and a cancel row. Each option row dismisses the
 * dialog and then reports its index to the listener. The cancel row only dismisses. Builder.create
 * inflates the layout, wires the clicks and sizes the window. Nothing is shown until the caller
 * shows the returned dialog.
 */
package com.zalmevel.teams.app.cooperation.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalmevel.teams.app.cooperation.R;

/**
 * Bottom dialog asking how to share: as text (index 0) or as a picture (index 1).
 */
public class ShareWaySelectDialog extends Dialog {

    public ShareWaySelectDialog(Context context) {
        super(context);
    }

    public interface ItemSelectListener {
        void onItemSelectListener(int index);
    }

    public static class Builder {
        private final Context context;
        private ItemSelectListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setItemSelectListener(ItemSelectListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The listener is read from the builder when a row is clicked, not copied here. A later
         * setItemSelectListener on the same builder therefore still takes effect, and a null
         * listener just dismisses.
         */
        public ShareWaySelectDialog create() {
            final ShareWaySelectDialog dialog = new ShareWaySelectDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = LayoutInflater.from(context).inflate(R.layout.sch_dialog_share_way, null);
            // The position in this array is the index reported: the text row gives 0 and the
            // picture row gives 1.
            int[] ids = {R.id.sch_share_as_text, R.id.sch_share_as_picture};
            for (int i = 0; i < ids.length; i++) {
                final int index = i;
                view.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the listener runs, so the listener may
                        // open another dialog or screen.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onItemSelectListener(index);
                        }
                    }
                });
            }
            view.findViewById(R.id.sch_share_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                // The window spans the full screen width, wraps its content height and sits at the
                // bottom edge.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }
}
