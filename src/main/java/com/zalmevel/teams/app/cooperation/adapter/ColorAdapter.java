/*
 * Shows a list of color circles and marks the one at selectedIndex as selected. Each circle's tag
 * holds its position and color as "position:color" text. Taps hand the circle view itself to the
 * listener, which reads the choice from that tag. setSelectedIndex does not refresh any rows, so
 * the caller has to notify the adapter afterwards.
 */
package com.zalmevel.teams.app.cooperation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmevel.teams.app.cooperation.Module.ColorItemVo;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.custom.CircleView;

import java.util.ArrayList;
import java.util.Locale;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

    private Context mContext;

    private ArrayList<ColorItemVo> mList;

    private OnclickListener mOnclickListener;

    /**
     * Defaults to the first color. An index outside the list leaves every circle unselected.
     */
    private int selectedIndex =0;


    public ColorAdapter(Context context, ArrayList<ColorItemVo> list) {
        mContext = context;
        mList = list;
    }



    public void setOnclickListener(ColorAdapter.OnclickListener onclickListener) {
        mOnclickListener = onclickListener;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sch_color_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        int color = mList.get(position).getColor();
        holder.circleView.setBackgroundColor(color);
        // Both branches set the state because holders are reused for other positions.
        if (position== selectedIndex){
            holder.circleView.setSelected(true);
        }else{
            holder.circleView.setSelected(false);
        }
        // For example, position 2 with color 0xFFFF0000 gives the tag "2:-65536", because %d
        // prints the color int as a signed value.
        holder.circleView.setTag(String.format(Locale.getDefault(),"%d:%d",position,color));

        holder.circleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mOnclickListener!=null){
                    // The view is passed rather than the position, so decoding is left to the tag
                    // set above.
                    mOnclickListener.onClick(holder.circleView);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list shows no items.
        return mList == null ? 0 : mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        CircleView circleView;

        ViewHolder(View itemView) {
            super(itemView);
            circleView = (CircleView) itemView.findViewById(R.id.sch_circle_view);
            circleView.setNoForeGround(true);
        }
    }


    public interface OnclickListener {
        void onClick(View view);
    }

}
