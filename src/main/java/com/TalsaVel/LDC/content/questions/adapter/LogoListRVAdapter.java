/*
 * Feeds one category's signs to a RecyclerView. Each cell is inflated once per ViewHolder, then
 * rebound with a sign's image and title and with a click listener that opens LogoViewPager. The
 * adapter keeps the list by reference together with jsonFileName, which it only forwards as an
 * extra. The title is read from the hosting LogoRVList at click time.
 */
package com.TalsaVel.LDC.content.questions.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.content.questions.bean.LogoListRVBean;
import com.TalsaVel.LDC.content.questions.logo.LogoFragment;
import com.TalsaVel.LDC.content.questions.logo.LogoRVList;
import com.TalsaVel.LDC.content.questions.logo.LogoViewPager;
import com.TalsaVel.LDC.utils.HZImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Sign cells of one category (image and title). A click opens LogoViewPager on that sign, with the
 * category's file name and LogoRVList's title.
 */
public class LogoListRVAdapter extends RecyclerView.Adapter<LogoListRVAdapter.ViewHolder> {

    private Context context;
    private List<LogoListRVBean.BiaozhilistBean> list;
    private String jsonFileName;

    public LogoListRVAdapter(Context context, List<LogoListRVBean.BiaozhilistBean> list, String jsonFileName) {
        this.context = context;
        this.list = list;
        this.jsonFileName = jsonFileName;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflating with the parent and false gives the cell the RecyclerView's layout params
        // without attaching it; RecyclerView attaches the cell itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_logo_rv, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        // For an imageurl of "jinggao_1", the address becomes LOGO_URL + "jinggao_1.jpg".
        LogoListRVBean.BiaozhilistBean bean = list.get(i);
        // imageurl is a base name; the image is <imageurl>.jpg on the sign pictures' host.
        ImageLoader.getInstance().displayImage(LogoFragment.LOGO_URL + bean.imageurl + ".jpg", viewHolder.icon, HZImageLoaderUtil.getCornersOption(0));
        viewHolder.title.setText(bean.title);
        // A new listener is set on each bind, so a recycled cell opens the sign it currently
        // shows. The bind-time index i is captured and sent as "position".
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, LogoViewPager.class);
                // The context is cast to LogoRVList, so the adapter must be created with that
                // activity as its context, or the click throws a ClassCastException.
                intent.putExtra("title", ((LogoRVList) context).title);
                intent.putExtra("jsonFileName", jsonFileName);
                intent.putExtra("position", i);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View contentView;
        private ImageView icon;
        private TextView title;

        public ViewHolder(View view) {
            super(view);
            contentView = view;
            icon = (ImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.title);
        }
    }
}
