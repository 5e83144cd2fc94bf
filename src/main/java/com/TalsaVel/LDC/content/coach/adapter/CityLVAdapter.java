/*
 * Binds a list of CityBean to ListView rows that show getpName, reusing rows through a ViewHolder
 * stored as each row's tag.
 */
package com.TalsaVel.LDC.content.coach.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.content.coach.bean.CityBean;

import java.util.List;

/**
 * One row per province name; the list is held by reference.
 */
public class CityLVAdapter extends BaseAdapter {

    private List<CityBean> list;
    private Context context;
    public CityLVAdapter(Context context, List<CityBean> list) {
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
        // A new row is inflated with no parent, and its TextView is looked up once and kept in the
        // holder. A recycled row returns that holder from its tag, so findViewById runs only for
        // new rows.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=View.inflate(context, R.layout.item_city, null);
            holder.name=(TextView) convertView.findViewById(R.id.province_name);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        // The text is set on every call, because a recycled row still shows its previous province.
        holder.name.setText(list.get(position).getpName());
        return convertView;
    }

    private class ViewHolder{
        private TextView name;
    }
}
