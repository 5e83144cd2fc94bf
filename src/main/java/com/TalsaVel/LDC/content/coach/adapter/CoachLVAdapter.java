/*
 * Binds each coach entry to an item_coach row. The avatar loads asynchronously through Universal
 * Image Loader with rounded-corner options, and gender picks one of two icons. Phone, price and
 * seniority are concatenated into labelled strings. A view is inflated only when none is passed in
 * to reuse, and its ViewHolder is cached in the view's tag.
 */
package com.TalsaVel.LDC.content.coach.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.content.coach.bean.CoachBean;
import com.TalsaVel.LDC.utils.HZImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CoachLVAdapter extends BaseAdapter {

    /**
     * Kept by reference; getCount follows its current size, so changes need notifyDataSetChanged.
     */
    private List<CoachBean.DataBean> list;
    private Context context;
    public CoachLVAdapter(Context context, List<CoachBean.DataBean> list) {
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
        if(convertView==null){
            holder=new ViewHolder();
            convertView=View.inflate(context, R.layout.item_coach, null);
            holder.img=(ImageView) convertView.findViewById(R.id.coach_img);
            holder.name=(TextView) convertView.findViewById(R.id.coach_name);
            holder.sex=(ImageView) convertView.findViewById(R.id.coach_sex);
            holder.phone=(TextView) convertView.findViewById(R.id.coach_phone);
            holder.introduction=(TextView) convertView.findViewById(R.id.introduction);
            holder.price=(TextView) convertView.findViewById(R.id.price);
            holder.seniority=(TextView) convertView.findViewById(R.id.seniority);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        CoachBean.DataBean bean=list.get(position);
        // The image request is made on every bind, so a recycled ImageView is pointed at the
        // current entry's avatar.
        ImageLoader.getInstance().displayImage(bean.avatar, holder.img, HZImageLoaderUtil.getCornersOption(10));
        holder.name.setText(bean.name);
        // Only the value 1 selects the male icon; 0 or any other value shows the female one.
        if(bean.gender==1){
            holder.sex.setImageResource(R.mipmap.sex_man);
        }else{
            holder.sex.setImageResource(R.mipmap.sex_female);
        }
        // These fields are Strings joined unchanged, so a null value prints as "null".
        holder.phone.setText("电话："+bean.phoneNum);
        holder.introduction.setText(bean.selfIntro);
        // For sparringPrice "80" this yields "¥：80/h".
        holder.price.setText("¥："+bean.sparringPrice+"/h");
        // For seniority "5" this yields "教龄：5年".
        holder.seniority.setText("教龄："+bean.seniority+"年");

        return convertView;
    }

    private class ViewHolder{
        private ImageView img;
        private TextView name;
        private ImageView sex;
        private TextView phone;
        private TextView introduction;
        private TextView price;
        private TextView seniority;
    }
}
