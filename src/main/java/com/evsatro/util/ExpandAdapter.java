/*
 * Feeds an AdapterView from a list of ExpandInfo, one row per entry, putting getName plus a
 * full-width colon and getValue into the two TextViews of widgets_two_text_item.
 */
package com.evsatro.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsatro.helperinfo.ExpandInfo;
import com.example.runfastpeisong.R;

import java.util.ArrayList;

/**
 * 订单扩展字段列表: 名称 + 内容
 */
public class ExpandAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ExpandInfo> list;

    public ExpandAdapter(Context context, ArrayList<ExpandInfo> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when no recycled view is given; a recycled view has both texts
        // overwritten, so no old values remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.widgets_two_text_item, parent, false);
        }
        ExpandInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.widgets_item_name)).setText(info.getName() + "：");
        ((TextView) convertView.findViewById(R.id.widgets_item_value)).setText(info.getValue());
        return convertView;
    }
}
