/*
 * Binds a list of favorite coach records to rows inflated from item_favorite for a ListView.
 * getCount reports the size of the list passed in. getView recycles rows through a ViewHolder
 * stored in the view's tag, then loads the avatar with rounded corners and fills in the name,
 * phone, price and a seniority line. The number in the seniority line is enlarged and colored.
 */
package com.TalsaVel.LDC.content.mine.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.content.mine.bean.FavoriteBean;
import com.TalsaVel.LDC.utils.HZDisplayUtil;
import com.TalsaVel.LDC.utils.HZImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FavoriteLVAdapter extends BaseAdapter {

    /**
     * Kept by reference, so any change the caller makes to it shows on the next getCount and
     * getView calls.
     */
    private List<FavoriteBean.DataBean> list;
    private Context context;

    public FavoriteLVAdapter(Context context, List<FavoriteBean.DataBean> list) {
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
        // Only a brand-new row pays for inflation and the five findViewById lookups. A recycled
        // row takes its holder back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_favorite, null);

            viewHolder.coachImg = (ImageView) convertView.findViewById(R.id.coach_img);
            viewHolder.coachName = (TextView) convertView.findViewById(R.id.coach_name);
            viewHolder.coachPhone = (TextView) convertView.findViewById(R.id.coach_phone);
            viewHolder.seniority = (TextView) convertView.findViewById(R.id.seniority);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FavoriteBean.DataBean dataBean = list.get(i);
        // The image is loaded asynchronously into the given view, with the corner option built
        // from 10 by HZImageLoaderUtil.
        ImageLoader.getInstance().displayImage(dataBean.avatar, viewHolder.coachImg, HZImageLoaderUtil.getCornersOption(10));
        viewHolder.coachName.setText(dataBean.name);
        viewHolder.coachPhone.setText(dataBean.phoneNum);
        // Set first, because the next line copies the view's current text into the SpannableString
        // that gets the spans.
        viewHolder.seniority.setText(dataBean.seniority + "小时");
        Spannable spannableOrder = new SpannableString(viewHolder.seniority.getText());
        // The span runs from 0 to the length of the value's string form, so it covers only the
        // number. For example, seniority 120 gives "120小时", and the 15sp size and the blue color
        // apply to index 0 to 3.
        spannableOrder.setSpan(new AbsoluteSizeSpan(HZDisplayUtil.sp2px(context, 15)), 0, ((dataBean.seniority) + "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableOrder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_blue)), 0, ((dataBean.seniority) + "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Writing the spannable back replaces the plain text set above, so both spans show.
        viewHolder.seniority.setText(spannableOrder);

        // sparringPrice is shown as stored, with no prefix or unit added.
        viewHolder.price.setText(dataBean.sparringPrice);
        return convertView;
    }

    private class ViewHolder {
        private ImageView coachImg;
        private TextView coachName;
        private TextView coachPhone;
        private TextView seniority;
        private TextView price;
    }
}
