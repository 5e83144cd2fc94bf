/*
 * Adapts picture categories to ListView rows of title, count and a fixed set of three image views.
 * Rows are recycled through a ViewHolder tag. On each bind, the category's first images fill the
 * slots in order, each loaded through Universal Image Loader from LogoFragment.LOGO_URL plus its
 * path, and the remaining slots are hidden.
 */
package com.TalsaVel.LDC.content.questions.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.content.questions.bean.SpecialExercisesLVBean;
import com.TalsaVel.LDC.content.questions.logo.LogoFragment;
import com.TalsaVel.LDC.utils.HZImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Picture category rows of the special exercises page: title, count and up to three of the
 * category's images (paths on the sign pictures' host as given in the asset).
 */
public class SpecialExercisesLVAdapter extends BaseAdapter {

    private List<SpecialExercisesLVBean.CategorylistBean> list;
    private Context context;

    public SpecialExercisesLVAdapter(Context context, List<SpecialExercisesLVBean.CategorylistBean> list) {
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
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_special_lv, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.count = (TextView) convertView.findViewById(R.id.count);
            // The three image views go into an array once per inflated row, so the bind loop can
            // address them by index instead of by id.
            viewHolder.images = new ImageView[]{
                    (ImageView) convertView.findViewById(R.id.image1),
                    (ImageView) convertView.findViewById(R.id.image2),
                    (ImageView) convertView.findViewById(R.id.image3)};
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SpecialExercisesLVBean.CategorylistBean bean = list.get(i);
        viewHolder.title.setText(bean.title);
        viewHolder.count.setText(bean.count);
        // A recycled row may have shown more images, so unused image views are hidden.
        for (int n = 0; n < viewHolder.images.length; n++) {
            // Example: two images fill slots 0 and 1 and hide slot 2, and a null list hides all
            // three. Images after the third are never shown, because the loop runs only over the
            // three views.
            if (bean.images != null && n < bean.images.size()) {
                // Visibility is reset to VISIBLE because a reused row may have hidden this slot
                // for a category with fewer images.
                viewHolder.images[n].setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(LogoFragment.LOGO_URL + bean.images.get(n).image, viewHolder.images[n], HZImageLoaderUtil.getCornersOption(0));
            } else {
                // INVISIBLE, unlike GONE, keeps the empty slot's space, so the remaining images
                // keep the same place in every row.
                viewHolder.images[n].setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView title;
        private TextView count;
        private ImageView[] images;
    }
}
