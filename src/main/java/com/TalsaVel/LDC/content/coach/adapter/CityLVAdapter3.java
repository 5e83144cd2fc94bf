/*
 * Binds CityBean3 districts to single-text rows showing getName. The list is held by reference, so
 * changes to it appear once the owner calls notifyDataSetChanged.
 */
package com.TalsaVel.LDC.content.coach.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.content.coach.bean.CityBean3;

import java.util.List;

/**
 * One row per district in the nested list of a city row; clicks are set by
 * CitySelect.setListClick.
 */
public class CityLVAdapter3 extends BaseAdapter {

    private List<CityBean3> list;
    private Context context;
    public CityLVAdapter3(Context context, List<CityBean3> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a null convertView is inflated from item_city3 and searched for its TextView. A
        // reused row gives back the holder kept in its tag, so the lookup runs once per row view.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=View.inflate(context, R.layout.item_city3, null);
            holder.name=(TextView) convertView.findViewById(R.id.district_name);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        // The name is set on each call so that a reused row drops the district it showed before.
        holder.name.setText(list.get(position).getName());
        return convertView;
    }

    private class ViewHolder{
        private TextView name;
    }
}
