/*
 * Binds a list of coupon records to rows inflated from item_coupon for a ListView. The constructor
 * keeps the caller's list and context, and getCount reports the list's current size. getView
 * reuses a recycled row through a ViewHolder kept in the view's tag, then fills in the deductible
 * amount, the expiry time and the booking limit. It also sets the used or usable look from the
 * record at that position.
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
import com.TalsaVel.LDC.content.mine.bean.CouponBean;
import com.TalsaVel.LDC.utils.HZDateUtil;
import com.TalsaVel.LDC.utils.HZDisplayUtil;

import java.util.List;

public class CouponLVAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so getCount and getView always read the caller's current
     * list.
     */
    private List<CouponBean.DataBean> list;
    private Context context;

    public CouponLVAdapter(Context context, List<CouponBean.DataBean> list) {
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
        // A null convertView means there is no row to recycle, so one is inflated. Its five child
        // views are looked up once and parked in the tag, so later reuse skips findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_coupon, null);

            viewHolder.isUsed = (ImageView) convertView.findViewById(R.id.is_used);
            viewHolder.limit = (TextView) convertView.findViewById(R.id.limit);
            viewHolder.deductible = (TextView) convertView.findViewById(R.id.deductible);
            viewHolder.coupon = (TextView) convertView.findViewById(R.id.coupon);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CouponBean.DataBean dataBean = list.get(i);
        // The text must be set before the next line, because the SpannableString copies it from
        // the view. Spans are added to that copy, which is written back to the view at the end.
        viewHolder.deductible.setText("可抵扣" + dataBean.deductibleHour + "小时的钱");
        Spannable spannableOrder = new SpannableString(viewHolder.deductible.getText());
        // validTime is turned into a string before HZDateUtil.getStrTime formats it for display
        // after the prefix.
        viewHolder.time.setText("有效期至:" + HZDateUtil.getStrTime(dataBean.validTime + ""));
        // The three-character prefix puts the hour value at index 3, and the span ends at 3 plus
        // the value's string length. For example, deductibleHour 2 gives "可抵扣2小时的钱", so the 20sp
        // size span covers index 3 to 4, only the "2". This size span is applied in both states.
        spannableOrder.setSpan(new AbsoluteSizeSpan(HZDisplayUtil.sp2px(context, 20)), 3, (dataBean.deductibleHour + "").length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // useStatus 1 is usable (as the booking screen reads it); any other gets the grey "used"
        // look. Every branch sets all four views so that a recycled row never keeps the other
        // state's colors.
        if (dataBean.useStatus != 1) {
            viewHolder.deductible.setTextColor(context.getResources().getColor(R.color.text_black99));
            viewHolder.coupon.setTextColor(context.getResources().getColor(R.color.text_black99));
            viewHolder.isUsed.setImageResource(R.mipmap.used);
            viewHolder.time.setTextColor(context.getResources().getColor(R.color.text_black99));
        } else {
            // Only the usable state also colors the same digits red. The plain view color set
            // below applies to the rest of the text.
            spannableOrder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), 3, (dataBean.deductibleHour + "").length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.deductible.setTextColor(context.getResources().getColor(R.color.text_black_default));
            viewHolder.coupon.setTextColor(context.getResources().getColor(R.color.bottom_text_color_select));
            viewHolder.isUsed.setImageResource(R.mipmap.unused);
            viewHolder.time.setTextColor(context.getResources().getColor(R.color.red));
        }
        // Replaces the plain text set earlier with the span-bearing copy. Any path that sets text
        // after this point would drop the spans.
        viewHolder.deductible.setText(spannableOrder);

        // Shown the same way in both states, with purchaseHour between the fixed prefix and
        // suffix.
        viewHolder.limit.setText("预约大于" + dataBean.purchaseHour + "小时可使用");

        return convertView;
    }

    /**
     * Holds the looked-up child views of one inflated row. It lives in that row's tag for as long
     * as the row is recycled.
     */
    private class ViewHolder {
        private ImageView isUsed;
        private TextView limit;
        private TextView deductible;
        private TextView coupon;
        private TextView time;
    }
}
