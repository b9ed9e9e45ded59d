/*
 * Adapter showing one of two caller-supplied string lists as single-line rows, with setData
 * switching between them. Both lists are held by reference, so caller edits show after the next
 * notifyDataSetChanged.
 */
package com.evsatro.myview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 送达时间段列表: 今日可选的时间段或明天的全部时间段
 */
public class BaseListViewAdapter extends BaseAdapter {

    private Activity mContext;
    private ArrayList<String> allList;
    private ArrayList<String> todayList;
    private ArrayList<String> list;

    public BaseListViewAdapter(Activity context, ArrayList<String> allList, ArrayList<String> todayList, boolean isNextDay) {
        mContext = context;
        this.allList = allList;
        this.todayList = todayList;
        // isNextDay true picks allList, false picks todayList; the same rule is used in setData.
        list = isNextDay ? allList : todayList;
    }

    /** isNextDay 为 true 显示明天的时间段 */
    public void setData(boolean isNextDay) {
        list = isNextDay ? allList : todayList;
        // This refresh is needed because getCount and getView read whichever list is current.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row layout's root is a TextView, which is why convertView is cast directly
            // below.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(list.get(position));
        return convertView;
    }
}
