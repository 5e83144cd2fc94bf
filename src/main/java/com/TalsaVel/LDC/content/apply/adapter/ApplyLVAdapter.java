package com.TalsaVel.LDC.content.apply.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.content.apply.bean.ApplyBean;
import com.TalsaVel.LDC.utils.HZImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Article rows (thumbnail, title, summary, publish time), same row as FindLVAdapter; clicks are
 * handled by ApplyFragment.
 */
public class ApplyLVAdapter extends BaseAdapter {

    private List<ApplyBean.DataBean> list;
    private Context context;
    public ApplyLVAdapter(Context context, List<ApplyBean.DataBean> list) {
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
            convertView=View.inflate(context, R.layout.item_article, null);
            holder.img=(ImageView) convertView.findViewById(R.id.article_img);
            holder.title=(TextView) convertView.findViewById(R.id.article_title);
            holder.summary=(TextView) convertView.findViewById(R.id.article_summary);
            holder.time=(TextView) convertView.findViewById(R.id.article_time);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        ApplyBean.DataBean bean=list.get(position);
        ImageLoader.getInstance().displayImage(bean.thumbnail, holder.img, HZImageLoaderUtil.getCornersOption(5, R.mipmap.load_fail));
        holder.title.setText(bean.title);
        holder.summary.setText(bean.summary);
        holder.time.setText(bean.publishTime);
        return convertView;
    }

    private class ViewHolder{
        private ImageView img;
        private TextView title;
        private TextView summary;
        private TextView time;
    }
}
