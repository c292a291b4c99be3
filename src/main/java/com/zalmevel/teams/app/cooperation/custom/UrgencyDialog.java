/*
 * Dialog for choosing one of three urgency levels, numbered 0, 1 and 2. Builder gathers the button
 * labels and a callback. createRemindDialog then inflates the layout, checks the radio button for
 * the given starting level, and wires every row, radio button and action button to that callback.
 * The listeners shown never update position and never dismiss the dialog. The ItemChangeDialogImpl
 * receiver gets each level and button press and decides what to do with them.
 */
package com.zalmevel.teams.app.cooperation.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.zalmevel.teams.app.cooperation.R;

//紧急程度选择页面
public class UrgencyDialog extends Dialog {
    public int position = 2;//0：非常紧急，1：紧急，2：普通

    public UrgencyDialog(@NonNull Context context) {
        super(context);
    }

    public UrgencyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected UrgencyDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    private void setUrgencyLevel(int position) {
        this.position = position;
    }
    /**
     * Collects settings before the dialog exists. Each setter returns the builder, so calls can be
     * chained.
     */
    public static class Builder {

        private Context context;
        /**
         * dialog文本内容
         */
        private String mTextString;
        private String mPositiveText;
        private String mNegativeText;

        private int width;

        //是否是普通dialog
        private boolean isCommonDialog;
        /**
         * Receives every level change and every button press. When it is null, all taps are
         * ignored.
         */
        private ItemChangeDialogImpl listener;

        public Builder(Context context) {
            this.context = context;
        }
        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }
        public Builder setOnItemChangeListener(ItemChangeDialogImpl listener) {
            this.listener = listener;
            return this;
        }

        public Builder setText(String text) {
            this.mTextString = text;
            return this;
        }

        public Builder setIsCommonDialog(boolean isCommonDialog) {
            this.isCommonDialog = isCommonDialog;
            return this;
        }

        public Builder setNegativeText(String text) {
            this.mNegativeText = text;
            return this;
        }

        public Builder setPositiveText(String text) {
            this.mPositiveText = text;
            return this;
        }

        /**
         * Builds a new dialog on each call. level chooses which radio button is checked first; any
         * value other than 0, 1 or 2 leaves the buttons as the layout defines them.
         */
        public UrgencyDialog createRemindDialog(int level) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Uses the sch_dialog style.
            final UrgencyDialog dialog = new UrgencyDialog(context, R.style.sch_dialog);

            final View layout = inflater.inflate(R.layout.sch_dialog_urgency, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout ll_veryim = (LinearLayout) layout.findViewById(R.id.sch_ll_veryim);//非常紧急的容器
            LinearLayout ll_im = (LinearLayout) layout.findViewById(R.id.sch_ll_im);//紧急的容器
            LinearLayout ll_normal = (LinearLayout) layout.findViewById(R.id.sch_ll_normal);//普通的容器
            RadioButton rb_veryim = (RadioButton) layout.findViewById(R.id.sch_rb_veryim);//非常紧急
            RadioButton rb_im = (RadioButton) layout.findViewById(R.id.sch_rb_im);//紧急
            RadioButton rb_normal = (RadioButton) layout.findViewById(R.id.sch_rb_normal);//普通

            Button quickButton = (Button) layout
                    .findViewById(R.id.sch_quick_button);//取消
            Button okButton = (Button) layout.findViewById(R.id.sch_ok_button);//确定

            // Empty or null labels keep the layout's own button text.
            if (!TextUtils.isEmpty(mNegativeText)) {
                quickButton.setText(mNegativeText);
            }
            if (!TextUtils.isEmpty(mPositiveText)) {
                okButton.setText(mPositiveText);
            }

            //设置单选按钮最开始的位置
            switch (level) {
                // The initial checks are set before any listener is attached, so they never reach
                // the callback.
                case 0:
                    rb_veryim.setChecked(true);
                    rb_im.setChecked(false);
                    rb_normal.setChecked(false);
                    break;
                case 1:
                    rb_veryim.setChecked(false);
                    rb_im.setChecked(true);
                    rb_normal.setChecked(false);
                    break;
                case 2:
                    rb_veryim.setChecked(false);
                    rb_im.setChecked(false);
                    rb_normal.setChecked(true);
                    break;
            }
            /**************************************************************/
            rb_veryim.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (listener != null) {
                        listener.onCheckChange(0);
                    }
                }
            });
            rb_im.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (listener != null) {
                        listener.onCheckChange(1);
                    }
                }
            });
            rb_normal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (listener != null) {
                        listener.onCheckChange(2);
                    }
                }
            });
            /**************************************************************/
            ll_veryim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCheckChange(0);
                    }
                }
            });
            ll_im.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCheckChange(1);
                    }
                }
            });
            ll_normal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCheckChange(2);
                    }
                }
            });
            /**************************************************************/
            quickButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClickQuick();
                    }
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickAdd();
                    }
                }
            });
            // Touching outside the dialog cancels it without calling the callback.
            dialog.setCanceledOnTouchOutside(true);
            // 将布局设置给Dialog
            dialog.setContentView(layout);
            // The window background is made transparent so only the layout's own drawing shows,
            // and the dialog is centred.
            final Window dialogWindow = dialog.getWindow();

            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            dialogWindow.setGravity(Gravity.CENTER);

            return dialog;
        }
    }
    /**
     * Callback contract: onClickAdd for the confirm button, onClickQuick for the cancel button,
     * and onCheckChange with level 0, 1 or 2 for radio buttons and rows.
     */
    public interface ItemChangeDialogImpl {
        void onClickAdd();
        void onClickQuick();
        void onCheckChange(int position);
    }


}
