/*
 * Builds a dialog that asks for a group name and a colour from a fixed palette. The constructor
 * inflates the layout, loads the palette into mColors, and wires the colour list and both buttons;
 * onCreate only attaches the prepared view. Tapping a colour moves the adapter's selected index,
 * and OK reads that index back into mColors to pick the colour it reports. dismiss is overridden,
 * so Cancel, OK and any other close that goes through dismiss restore the caller's window alpha.
 */
package com.zalmevel.teams.app.cooperation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevel.teams.app.cooperation.Listener.OnRenameGroupListener;
import com.zalmevel.teams.app.cooperation.Module.ColorItemVo;
import com.zalmevel.teams.app.cooperation.adapter.ColorAdapter;

import java.util.ArrayList;

/**
 * Name and colour of a note group, for creating or renaming one. OK hands both to the listener;
 * an empty name is refused. Closing it lifts the dimming the caller put on its screen.
 */
public class EditTextAlertDialog extends Dialog {

    private final TextView mTitleView;
    private final EditText mEditText;
    private final ColorAdapter mColorAdapter;
    private final ArrayList<ColorItemVo> mColors = new ArrayList<>();
    private OnRenameGroupListener mOnRenameListener;
    private final Activity mActivity;
    private final View mContent;

    public EditTextAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Only an Activity has a window whose dimming can be undone; for any other context this
        // stays null and dismiss leaves alpha alone.
        mActivity = context instanceof Activity ? (Activity) context : null;
        // attached in onCreate, so callers may still request window features after construction
        mContent = LayoutInflater.from(getContext()).inflate(R.layout.sch_dialog_edit_text, null);
        mTitleView = (TextView) mContent.findViewById(R.id.sch_edit_dialog_title);
        mEditText = (EditText) mContent.findViewById(R.id.sch_edit_dialog_input);

        // Each palette entry becomes one ColorItemVo in order, so an adapter position is also an
        // index into mColors; an undefined entry reads as 0.
        TypedArray palette = context.getResources().obtainTypedArray(R.array.sch_note_group_colors);
        for (int i = 0; i < palette.length(); i++) {
            ColorItemVo item = new ColorItemVo();
            item.setColor(palette.getColor(i, 0));
            mColors.add(item);
        }
        // The TypedArray must be recycled once it is read, and it is read fully before this point.
        palette.recycle();
        mColorAdapter = new ColorAdapter(context, mColors);
        mColorAdapter.setOnclickListener(new ColorAdapter.OnclickListener() {
            @Override
            public void onClick(View view) {
                // the tag is "position:color"
                String tag = (String) view.getTag();
                // Everything before the first colon is the position, so a tag starting "3:"
                // selects index 3; the tag must contain a colon.
                mColorAdapter.setSelectedIndex(Integer.parseInt(tag.substring(0, tag.indexOf(':'))));
                // Redraws every row, so the old selection mark clears and the new one shows.
                mColorAdapter.notifyDataSetChanged();
            }
        });
        RecyclerView colorList = (RecyclerView) mContent.findViewById(R.id.sch_edit_dialog_colors);
        colorList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(mColorAdapter);

        mContent.findViewById(R.id.sch_edit_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mContent.findViewById(R.id.sch_edit_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a name of only spaces counts as empty, and the listener gets
                // the name without outer spaces; after the toast the dialog stays open.
                String name = mEditText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getContext(), R.string.sch_edit_dialog_name_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mOnRenameListener != null) {
                    // The colour is looked up by the adapter's current index, whether a tap or
                    // setDefaultText set it.
                    mOnRenameListener.onRenameGroupListener(name,
                            mColors.get(mColorAdapter.getSelectedIndex()).getColor());
                }
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mContent);
    }

    @Override
    public void setTitle(int titleId) {
        mTitleView.setText(titleId);
    }

    public void setOnRenameListener(OnRenameGroupListener onRenameListener) {
        mOnRenameListener = onRenameListener;
    }

    /**
     * Fills in the name and picks the colour; a colour not in the palette (-1: none) picks the
     * first one.
     */
    public void setDefaultText(String name, int color) {
        mEditText.setText(name);
        mEditText.setSelection(mEditText.getText().length());
        // Scans the whole palette without stopping, so if a colour appears twice the later index
        // wins.
        int index = 0;
        for (int i = 0; i < mColors.size(); i++) {
            if (mColors.get(i).getColor() == color) {
                index = i;
            }
        }
        mColorAdapter.setSelectedIndex(index);
        mColorAdapter.notifyDataSetChanged();
    }

    @Override
    public void dismiss() {
        // The dialog closes first, then the caller's window is brought back to full opacity.
        super.dismiss();
        if (mActivity != null) {
            // the callers dim their screen to 0.5 when they show the dialog
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            lp.alpha = 1f;
            mActivity.getWindow().setAttributes(lp);
        }
    }
}
