/*
 * Builds a dialog with no title bar whose two buttons each notify an optional DenyCustomListener
 * and then dismiss it. The layout is inflated and wired in the constructor, so setInfoText can be
 * called right after construction. Dismissing also resets the host activity's background alpha to
 * 1, so the context must be an Activity.
 */
package com.zalmevel.teams.app.cooperation.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.utils.Utilty;

public class PermissionDenyDialog extends Dialog {
    private Context mContext;
    private DenyCustomListener mDenyCustomListener;
    TextView closeTextView;
    TextView setTextView;
    TextView mInfoTextView;

    public void setDenyCustomListener(DenyCustomListener denyCustomListener) {
        mDenyCustomListener = denyCustomListener;
    }

    public PermissionDenyDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
        init();
    }

    /**
     * Wraps the text in parentheses, so "camera" becomes "(camera)". Null or empty text leaves the
     * current text unchanged.
     */
    public void setInfoText(String info) {
        if (!TextUtils.isEmpty(info)) {
            mInfoTextView.setText("(" + info + ")");
        }

    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sch_permission_deny_dialog, null);
        closeTextView = view.findViewById(R.id.sch_deny_close);
        setTextView = view.findViewById(R.id.sch_deny_goto_set);
        mInfoTextView = view.findViewById(R.id.sch_permission_info);
        // requestWindowFeature must run before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        // Touching outside does not close the dialog.
        setCanceledOnTouchOutside(false);
        setTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDenyCustomListener != null) {
                    mDenyCustomListener.gotoSetClick();
                }
                dismiss();
            }
        });

        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDenyCustomListener != null) {
                    mDenyCustomListener.closeClick();
                }
                dismiss();
            }
        });
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is 90% of the screen width, so 1080 px gives 972.
        lp.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.9);
        window.setAttributes(lp);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The cast fails if the dialog was built with a context that is not an Activity.
        Utilty.setBackgroundAlpha((Activity) mContext, 1f);
    }

    /**
     * Each callback runs before the dialog dismisses itself.
     */
    public interface DenyCustomListener {
        void gotoSetClick();

        void closeClick();
    }
}
