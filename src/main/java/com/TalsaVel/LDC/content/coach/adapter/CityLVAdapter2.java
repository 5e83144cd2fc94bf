/*
 * A list adapter whose host context must be a CitySelect. Each row builds a fresh CityLVAdapter3
 * over the entry's districts and passes the nested ListView and row position to
 * CitySelect.setListClick. The open state lives on each CityBean2, not on the view. getView
 * restores a recycled row from the bean, and the row's click listener writes the new state back
 * before flipping the views.
 */
package com.TalsaVel.LDC.content.coach.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.content.coach.CitySelect;
import com.TalsaVel.LDC.content.coach.bean.CityBean2;

import java.util.List;

/**
 * Each row shows an entry's getpName() text plus a nested ListView of its getDistricts() items;
 * tapping the row expands or collapses that nested list.
 */
public class CityLVAdapter2 extends BaseAdapter {

    /**
     * Held by reference, and getCount reads its size on each call, so whoever changes this list
     * must call notifyDataSetChanged afterwards.
     */
    private List<CityBean2> list;
    private Context context;
    public CityLVAdapter2(Context context, List<CityBean2> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            // Inflated without a parent; the ViewHolder is stored as the tag, so later binds of
            // this view skip the findViewById lookups.
            convertView=View.inflate(context, R.layout.item_city_list1, null);
            holder.city=(TextView) convertView.findViewById(R.id.city);
            holder.cityList3=(ListView) convertView.findViewById(R.id.city_list3);
            holder.rightIcon = (ImageView) convertView.findViewById(R.id.right_icon);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        final CityBean2 bean=list.get(position);
        holder.city.setText(bean.getpName());
        // The sub-list shows the entry's own open state, not the recycled view's, and the arrow
        // follows it.
        holder.cityList3.setVisibility(bean.isOpen() ? View.VISIBLE : View.GONE);
        if(holder.cityList3.getVisibility()== View.VISIBLE){
            holder.rightIcon.setImageResource(R.mipmap.up_icon);
        }else{
            holder.rightIcon.setImageResource(R.mipmap.down_icon);
        }

        // A new nested adapter is built on every bind, recycled views included, so the nested list
        // always shows this bean's districts rather than a previous row's.
        final CityLVAdapter3 adapter  = new CityLVAdapter3(context,bean.getDistricts());
        // The next step casts the context to CitySelect, which throws ClassCastException for any
        // other context.
        holder.cityList3.setAdapter(adapter);
        ((CitySelect)context).setListClick(holder.cityList3, position);

        // Toggle the sub-list and its arrow icon
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the inverse of what is visible now: a visible list means the click closes
                // it, so open becomes false.
                bean.setOpen(holder.cityList3.getVisibility() != View.VISIBLE);
                if(holder.cityList3.getVisibility()== View.VISIBLE){
                    holder.rightIcon.setImageResource(R.mipmap.down_icon);
                    holder.cityList3.setVisibility(View.GONE);
                }else{
                    holder.rightIcon.setImageResource(R.mipmap.up_icon);
                    holder.cityList3.setVisibility(View.VISIBLE);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds one row's views so that binding never has to look them up again.
     */
    private class ViewHolder{
        private TextView city;
        private ListView cityList3;
        public ImageView rightIcon;
    }
}
