/*
 * Builds a dialog of four radio-button rows and reports the chosen row as an index from 0 to 3.
 * The caller makes a Builder with a Context, may call setChooseItems to give the preselected index
 * and a callback, then calls create. create inflates sch_dialog_weekstart and checks the matching
 * radio button. It then wires each radio button so that any change in its checked state clicks its
 * row, and each row click sends that row's index to the callback, if one is set, and dismisses the
 * dialog.
 */
package com.zalmevel.teams.app.cooperation.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.zalmevel.teams.app.cooperation.R;

/**
 * Holds only the two Dialog constructors; all setup happens in Builder.create, which uses the
 * themed constructor with R.style.sch_dialog.
 */
public class WeekStartSelectDialog extends Dialog {
    /**
     * 对话框自定义选择事件接口
     */
    public interface ItemChangeDialogImpl {
        /**
         * Receives 0 for the sch_ll_sun row, 1 for sch_ll_sat, 2 for sch_ll_ydy and 3 for
         * sch_ll_tdy; it is called once per row click, just before the dialog is dismissed.
         */
        void onCheckChange(int position);
    }

    public WeekStartSelectDialog(Context context) {
        super(context);
    }

    public WeekStartSelectDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String[] items;
        /**
         * Index of the radio button checked when the dialog opens; it stays 0 unless
         * setChooseItems is called, so the first row is preselected by default, and a value
         * outside 0 to 3 leaves every button unchecked.
         */
        private int defaultPosition;
        /**
         * May stay null, in which case a row click only dismisses the dialog.
         */
        private ItemChangeDialogImpl mItemChangeDialog;

        // 设置选项数据
        public Builder setItems(String[] items) {
            this.items = items;
            return this;
        }

        /**
         * context must be non-null, since create calls getSystemService on it and builds the
         * dialog with it.
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Only stores the values; they take effect at the next create call, and each call replaces
         * both the position and the callback.
         */
        public Builder setChooseItems(int position, ItemChangeDialogImpl itemChangeDialog) {
            mItemChangeDialog = itemChangeDialog;
            defaultPosition = position;
            return this;
        }

        // 控件间事件处理
        public WeekStartSelectDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final WeekStartSelectDialog dialog = new WeekStartSelectDialog(context,
                    R.style.sch_dialog);
            // 点击对话框外部可取消
            dialog.setCanceledOnTouchOutside(true);
            View layout = inflater.inflate(R.layout.sch_dialog_weekstart, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            RadioButton mRbSun = (RadioButton) layout.findViewById(R.id.sch_rb_sun);
            final LinearLayout mLlSun = (LinearLayout) layout.findViewById(R.id.sch_ll_sun);
            RadioButton mRbSat = (RadioButton) layout.findViewById(R.id.sch_rb_sat);
            final LinearLayout mLlSat = (LinearLayout) layout.findViewById(R.id.sch_ll_sat);
            RadioButton mRbYdy = (RadioButton) layout.findViewById(R.id.sch_rb_ydy);
            final LinearLayout mLlYdy = (LinearLayout) layout.findViewById(R.id.sch_ll_ydy);
            RadioButton mRbTdy = (RadioButton) layout.findViewById(R.id.sch_rb_tdy);
            final LinearLayout mLlTdy = (LinearLayout) layout.findViewById(R.id.sch_ll_tdy);

            // These checks run before any change listener is attached, so the preselection does
            // not click a row, report a position or dismiss the dialog; attaching the listeners
            // first would close the dialog as soon as it is built.
            mRbSun.setChecked(defaultPosition == 0);
            mRbSat.setChecked(defaultPosition == 1);
            mRbYdy.setChecked(defaultPosition == 2);
            mRbTdy.setChecked(defaultPosition == 3);

            // The listener ignores isChecked, so any change of this button's state, on or off,
            // becomes a click on its row and therefore a callback and a dismissal.
            mRbSun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mLlSun.performClick();
                }
            });

            mRbSat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mLlSat.performClick();
                }
            });

            mRbYdy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mLlYdy.performClick();
                }
            });

            mRbTdy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mLlTdy.performClick();
                }
            });

            // 点击选项：回调对应位置并关闭对话框
            mLlSun.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mItemChangeDialog != null) {
                        mItemChangeDialog.onCheckChange(0);
                    }
                    // Dismissal happens whether or not a callback was set.
                    dialog.dismiss();
                }
            });

            mLlSat.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mItemChangeDialog != null) {
                        mItemChangeDialog.onCheckChange(1);
                    }
                    dialog.dismiss();
                }
            });

            mLlYdy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mItemChangeDialog != null) {
                        mItemChangeDialog.onCheckChange(2);
                    }
                    dialog.dismiss();
                }
            });

            mLlTdy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mItemChangeDialog != null) {
                        mItemChangeDialog.onCheckChange(3);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setContentView(layout);

            // The dialog is returned unshown; the caller must call show on it.
            return dialog;
        }
    }
}
