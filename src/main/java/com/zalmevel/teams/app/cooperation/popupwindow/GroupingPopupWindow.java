/*
 * Builds a centered dialog for choosing a group, made of a list rendered by GroupingAdapter from
 * the groups and the selected group, an add-group row and a done button. The dialog class only
 * forwards its constructors to Dialog, and all setup happens in Builder.createRemindDialog. That
 * method keeps the adapter it creates, so the builder's notifyDataSetChanged and listener setter
 * act on the most recently created dialog. Item clicks are routed through the adapter and the
 * add-group row calls onAddGroupListener. The done button or a touch outside closes the dialog.
 */
package com.zalmevel.teams.app.cooperation.popupwindow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.Listener.OnGroupingFinishListener;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.adapter.GroupingAdapter;
import com.zalmevel.teams.app.cooperation.custom.CustomDecoration;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.domain.NoteGroup;

import java.util.ArrayList;

public class GroupingPopupWindow extends Dialog {

    public GroupingPopupWindow(@NonNull Context context) {

        super(context);
    }

    public GroupingPopupWindow(@NonNull Context context, @StyleRes int themeResId) {

        super(context, themeResId);
    }

    protected GroupingPopupWindow(@NonNull Context context, boolean cancelable,
                                  @Nullable DialogInterface.OnCancelListener cancelListener) {

        super(context, cancelable, cancelListener);

    }

    public static class Builder {

        private Context mContext;

        /**
         * Null until the first createRemindDialog call and replaced by each later call.
         */
        private GroupingAdapter mAdapter;

        private OnGroupingFinishListener finishListener;

        public Builder(Context context) {

            mContext = context;
        }

        /**
         * The adapter gets the listener only if it already exists, so item clicks reach it only
         * when this is called after createRemindDialog; the add-group row reads the field at click
         * time and works in either order.
         */
        public void setOnGroupingListener(OnGroupingFinishListener onAsynchronouTodoListener) {

            this.finishListener = onAsynchronouTodoListener;
            if (null != mAdapter)
                mAdapter.setOnItemClickListener(this.finishListener);

        }

        /**
         * Only refreshes the current adapter and is a no-op before createRemindDialog; it does not
         * hand the adapter new data.
         */
        public void notifyDataSetChanged() {

            if (null != mAdapter) {
                mAdapter.notifyDataSetChanged();
            }

        }

        /**
         * selectedGroupId is a NoteGroup and goes to the adapter together with groups. The dialog
         * is returned without being shown, so the caller must call show().
         */
        public GroupingPopupWindow createRemindDialog(NoteGroup selectedGroupId, ArrayList<NoteGroup> groups) {


            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final GroupingPopupWindow dialog = new GroupingPopupWindow(mContext, R.style.sch_dialog);

            View layout = inflater.inflate(R.layout.sch_layout_grouping_popup_window, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));


            RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.sch_recyclerView);
            TextView addGroupView = (TextView) layout.findViewById(R.id.sch_tv_add_group);
            Button doneButton = (Button) layout.findViewById(R.id.sch_quick_button);


            mAdapter = new GroupingAdapter(mContext, groups, selectedGroupId);

            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.addItemDecoration(new CustomDecoration(mContext, DividerItemDecoration.VERTICAL,
                    R.drawable.sch_divider_line, Utilty.dp2px(mContext, 20)));
            recyclerView.setAdapter(mAdapter);

            addGroupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the row is tapped, so a listener set after this
                    // method still receives the call.
                    if (finishListener != null) {
                        finishListener.onAddGroupListener();
                    }
                }
            });

            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });


            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(layout);

            Window dialogWindow = dialog.getWindow();
            if (null != dialogWindow) {
                // A transparent window background means only the inflated layout's own drawing is
                // visible, centered on screen.
                dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                dialogWindow.setGravity(Gravity.CENTER);
            }

            // More than six groups caps the list height at two-thirds of the screen height, with
            // the division done first: a 1000 px screen gives 1000 / 3 = 333, then 666 px. With
            // six or fewer groups the list keeps its layout height.
            if (null != groups && groups.size() > 6) {


                ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                params.height = Utilty.getScreenHeight(mContext) / 3 * 2;

            }

            return dialog;

        }
    }
}
