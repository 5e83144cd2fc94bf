/*
 * Adapts sign categories from LogoListLVBean to ListView rows of image, title and count, reusing
 * rows through a ViewHolder kept in the row tag. Each image is fetched through Universal Image
 * Loader from LogoFragment.LOGO_URL joined to the bean's image path.
 */
package com.TalsaVel.LDC.content.questions.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.content.questions.bean.LogoListLVBean;
import com.TalsaVel.LDC.content.questions.logo.LogoFragment;
import com.TalsaVel.LDC.utils.HZImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Sign category rows: image, title and count. The image is a path on the sign pictures' host as
 * given in the asset, e.g. "signs/jinggao_1.jpg".
 */
public class LogoListLVAdapter extends BaseAdapter {

    private List<LogoListLVBean.CategorylistBean> list;
    private Context context;

    public LogoListLVAdapter(Context context, List<LogoListLVBean.CategorylistBean> list) {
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
        // Views are looked up only when a row is first inflated; a recycled row hands its holder
        // back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_logo_list, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.count = (TextView) convertView.findViewById(R.id.count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LogoListLVBean.CategorylistBean bean = list.get(i);
        // The address is plain concatenation. With the asset's "signs/jinggao_1.jpg" it is
        // LOGO_URL directly followed by that path, with no separator added between them.
        ImageLoader.getInstance().displayImage(LogoFragment.LOGO_URL + bean.image, viewHolder.icon, HZImageLoaderUtil.getCornersOption(0));
        // Title and count are set on every call so that a reused row never keeps an earlier
        // category's text.
        viewHolder.title.setText(bean.title);
        viewHolder.count.setText(bean.count);
        return convertView;
    }

    private class ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView count;
    }
}
