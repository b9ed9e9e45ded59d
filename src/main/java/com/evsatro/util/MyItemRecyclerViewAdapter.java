package com.evsatro.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsatro.helperinfo.ReserveConsumeInfo;
import com.example.runfastpeisong.R;

import java.util.ArrayList;

/**
 * 余额明细列表
 */
public class MyItemRecyclerViewAdapter extends RecyclerView.Adapter<MyItemRecyclerViewAdapter.ViewHolder> {

    private ArrayList<ReserveConsumeInfo> mValues;
    private boolean isStagger;// true 为网格(竖排)卡片, false 为列表行

    public MyItemRecyclerViewAdapter(ArrayList<ReserveConsumeInfo> items) {
        mValues = items;
    }

    public void switchMode(boolean stagger) {
        isStagger = stagger;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<ReserveConsumeInfo> items) {
        mValues = items;
        notifyDataSetChanged();
    }

    public void addDatas(ArrayList<ReserveConsumeInfo> items) {
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.widgets_reserve_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ((LinearLayout) holder.itemView).setOrientation(isStagger ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        ReserveConsumeInfo info = mValues.get(position);
        holder.remark.setText(info.getRemark());
        holder.time.setText(info.getCreate_time());
        holder.money.setText(info.getMoney());
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView remark;
        TextView time;
        TextView money;

        public ViewHolder(View view) {
            super(view);
            remark = (TextView) view.findViewById(R.id.widgets_reserve_remark);
            time = (TextView) view.findViewById(R.id.widgets_reserve_time);
            money = (TextView) view.findViewById(R.id.widgets_reserve_money);
        }
    }
}
