/*
 * Shows each CooperateFunction's name in a row inflated from item_function and reports a tapped
 * row's function to the listener. The list is kept by reference and not copied, so changes to it
 * appear only after the usual RecyclerView notify calls.
 */
package com.zalmevel.teams.enter.cooperation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevel.teams.enter.cooperation.R;
import com.zalmevel.teams.enter.cooperation.domain.CooperateFunction;

import java.util.List;

/**
 * 入口页的功能按钮, 点击交给 IFunctionListener
 */
public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.ViewHolder> {

    private List<CooperateFunction> mFunctions;
    private IFunctionListener mFunctionListener;

    public FunctionAdapter(List<CooperateFunction> functions) {
        mFunctions = functions;
    }

    public void setFunctionListener(IFunctionListener functionListener) {
        mFunctionListener = functionListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_function, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CooperateFunction function = mFunctions.get(position);
        holder.tvName.setText(function.getName());
        // A new click listener is set on each bind because holders are reused, and it captures
        // this position's function. The listener field is read at tap time, so a listener set
        // after binding still receives taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFunctionListener != null) {
                    mFunctionListener.onFunctionClick(function);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never asked for an item of it.
        return mFunctions == null ? 0 : mFunctions.size();
    }

    public interface IFunctionListener {
        void onFunctionClick(CooperateFunction function);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_function_name);
        }
    }
}
