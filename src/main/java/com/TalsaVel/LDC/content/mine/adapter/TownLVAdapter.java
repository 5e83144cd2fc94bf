/*
 * Binds TownBean.DataBean entries to single-text ListView rows that show each entry's shortName.
 */
package com.TalsaVel.LDC.content.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.content.mine.bean.TownBean;

import java.util.List;

/**
 * One row per town (shortName); the list is held by reference.
 */
public class TownLVAdapter extends BaseAdapter {

    private List<TownBean.DataBean> list;
    private Context context;

    public TownLVAdapter(Context context, List<TownBean.DataBean> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row is inflated from item_town without a parent, and its TextView is kept in a
        // holder tag. Later calls that pass that row reuse the holder instead of looking the view
        // up again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_town, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.town_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The text is set each time because a recycled row still shows the town it had before. A
        // null shortName leaves the row's text empty.
        viewHolder.name.setText(list.get(i).shortName);
        return convertView;
    }

    private class ViewHolder {
        private TextView name;
    }
}
