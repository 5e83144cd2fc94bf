/*
 * Turns each TimeBean into a ListView row of three texts, reusing inflated rows through a
 * ViewHolder stored in the row tag. The list is read by reference on every call.
 */
package com.TalsaVel.LDC.content.coach.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.content.coach.bean.TimeBean;

import java.util.List;

/**
 * One row per booked slot: date, start to end hour and the number of hours. Long-clicks are
 * handled by CoachOrderDetail.
 */
public class TimeLVAdapter extends BaseAdapter {

    private List<TimeBean> list;
    private Context context;
    public TimeLVAdapter(Context context, List<TimeBean> list) {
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
        // Only a new row is inflated and searched for its three TextViews; a recycled row brings
        // them along in its tag, so findViewById is skipped.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=View.inflate(context, R.layout.item_time, null);
            holder.date=(TextView) convertView.findViewById(R.id.time_date);
            holder.hours=(TextView) convertView.findViewById(R.id.time_hours);
            holder.count=(TextView) convertView.findViewById(R.id.time_count);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        TimeBean bean=list.get(position);
        holder.date.setText(bean.getDate());
        // %02d pads each hour to two digits: a start of 8 and an end of 10 give "08:00 - 10:00".
        holder.hours.setText(String.format("%02d:00 - %02d:00", bean.getStartHour(), bean.getEntHour()));
        // The count is the end hour minus the start hour: with the same bean, 10 - 8 is shown as
        // "2小时". Every field is rewritten here so that a reused row shows nothing from its
        // previous slot.
        holder.count.setText((bean.getEntHour() - bean.getStartHour()) + "小时");
        return convertView;
    }

    private class ViewHolder{
        private TextView date;
        private TextView hours;
        private TextView count;
    }
}
