/*
 * Renders FindBean.DataBean articles as ListView rows. getView takes the bean at the position and
 * hands its thumbnail, title, summary and time to the static row method, which ApplyLVAdapter also
 * calls. The recycling logic therefore lives in one place, and a row built for either adapter
 * carries the same holder type as its tag.
 */
package com.TalsaVel.LDC.content.find.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.content.find.bean.FindBean;
import com.TalsaVel.LDC.utils.HZImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Article rows (thumbnail, title, summary, publish time); clicks are handled by the screen.
 */
public class FindLVAdapter extends BaseAdapter {

    private List<FindBean.DataBean> list;
    private Context context;
    public FindLVAdapter(Context context, List<FindBean.DataBean> list) {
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
        FindBean.DataBean bean=list.get(position);
        return row(context, convertView, bean.thumbnail, bean.title, bean.summary, bean.publishTime);
    }

    /**
     * The article row, also for ApplyLVAdapter, whose bean has the same fields.
     */
    public static View row(Context context, View convertView, String thumbnail, String title, String summary, String time) {
        ViewHolder holder;
        // A new row is inflated from item_article with no parent, and its four views are kept in a
        // holder set as the tag. A recycled row takes that holder back, so the lookups run only
        // once per row view.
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
        // The thumbnail is loaded through Universal Image Loader's shared instance, which loads it
        // off the main thread. Title, summary and time are also set on each call, so a recycled
        // row keeps nothing of its previous article.
        ImageLoader.getInstance().displayImage(thumbnail, holder.img, HZImageLoaderUtil.getCornersOption(5, R.mipmap.load_fail));
        holder.title.setText(title);
        holder.summary.setText(summary);
        holder.time.setText(time);
        return convertView;
    }

    /**
     * The class is static because row is a static method and has no adapter instance in which to
     * create an inner class.
     */
    private static class ViewHolder{
        private ImageView img;
        private TextView title;
        private TextView summary;
        private TextView time;
    }
}
