/*
 * Binds a list of reservation orders to rows inflated from item_reservation for a ListView.
 * getView recycles rows through a ViewHolder kept in the tag and fills in the order number,
 * avatar, coach name, phone, start time and hourly price. It then picks a normal or muted look
 * from the order's status code. Status 0, 1, 2, 4 and 5 get a white background, normal text and
 * the normal bell. Status 3 and every other value get the line_color background, grey text and the
 * grey bell.
 */
package com.TalsaVel.LDC.content.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.content.mine.bean.ReservationLVBean;
import com.TalsaVel.LDC.utils.HZImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ReservationLVAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied. getCount and getView read whatever the list holds when they
     * are called.
     */
    private List<ReservationLVBean.DataBean> list;
    private Context context;

    public ReservationLVAdapter(Context context, List<ReservationLVBean.DataBean> list) {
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
        // The eight child views are looked up only when a row is first inflated. Reused rows get
        // them back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_reservation, null);

            viewHolder.orderNo = (TextView) convertView.findViewById(R.id.order_no);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.coachImg = (ImageView) convertView.findViewById(R.id.coach_img);
            viewHolder.coachName = (TextView) convertView.findViewById(R.id.coach_name);
            viewHolder.coachPhone = (TextView) convertView.findViewById(R.id.coach_phone);
            viewHolder.createDate = (TextView) convertView.findViewById(R.id.create_date);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.bell = (ImageView) convertView.findViewById(R.id.bell);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ReservationLVBean.DataBean dataBean = list.get(i);
        // The order number follows a fixed label. Any value, null included, is turned into text by
        // string concatenation.
        viewHolder.orderNo.setText("订单号：" + dataBean.orderNum);
        ImageLoader.getInstance().displayImage(dataBean.avatar, viewHolder.coachImg, HZImageLoaderUtil.getCornersOption(10));
        viewHolder.coachName.setText(dataBean.nickname);
        viewHolder.coachPhone.setText("电话：" + dataBean.phoneNum);
        // Concatenating with an empty string turns startTime into text as it is, with no date
        // formatting here.
        viewHolder.createDate.setText("" + dataBean.startTime);
        // Wraps the amount as a per-hour price, for example amount 80 gives "￥80/h".
        viewHolder.price.setText("￥" + dataBean.amount + "/h");
        // These two colors separate muted rows from normal ones. colorGray holds text_black99 and
        // colorNomal holds text_black66.
        int colorGray = context.getResources().getColor(R.color.text_black99);
        int colorNomal = context.getResources().getColor(R.color.text_black66);
        // Every branch sets the status text, the four text colors, the bell and the row
        // background. A recycled row therefore never keeps the look of the order it showed before.
        // Each branch must keep setting all of them.
        if (dataBean.status == 0) {
            viewHolder.status.setText(dataBean.statusName);
            viewHolder.orderNo.setTextColor(colorNomal);
            viewHolder.coachName.setTextColor(colorNomal);
            viewHolder.coachPhone.setTextColor(colorNomal);
            viewHolder.price.setTextColor(colorNomal);
            viewHolder.bell.setImageResource(R.mipmap.bell);
            convertView.setBackgroundResource(R.color.white);
        } else if (dataBean.status == 1) {
            viewHolder.status.setText(dataBean.statusName);
            viewHolder.orderNo.setTextColor(colorNomal);
            viewHolder.coachName.setTextColor(colorNomal);
            viewHolder.coachPhone.setTextColor(colorNomal);
            viewHolder.price.setTextColor(colorNomal);
            viewHolder.bell.setImageResource(R.mipmap.bell);
            convertView.setBackgroundResource(R.color.white);
        } else if (dataBean.status == 2) {
            viewHolder.status.setText(dataBean.statusName);
            viewHolder.orderNo.setTextColor(colorNomal);
            viewHolder.coachName.setTextColor(colorNomal);
            viewHolder.coachPhone.setTextColor(colorNomal);
            viewHolder.price.setTextColor(colorNomal);
            viewHolder.bell.setImageResource(R.mipmap.bell);
            convertView.setBackgroundResource(R.color.white);
        } else if (dataBean.status == 3) {
            viewHolder.status.setText(dataBean.statusName);
            convertView.setBackgroundResource(R.color.line_color);
            viewHolder.orderNo.setTextColor(colorGray);
            viewHolder.coachName.setTextColor(colorGray);
            viewHolder.coachPhone.setTextColor(colorGray);
            viewHolder.price.setTextColor(colorGray);
            viewHolder.bell.setImageResource(R.mipmap.bell_gray);
        } else if (dataBean.status == 4) {
            viewHolder.status.setText(dataBean.statusName);
            viewHolder.orderNo.setTextColor(colorNomal);
            viewHolder.coachName.setTextColor(colorNomal);
            viewHolder.coachPhone.setTextColor(colorNomal);
            viewHolder.price.setTextColor(colorNomal);
            viewHolder.bell.setImageResource(R.mipmap.bell);
            convertView.setBackgroundResource(R.color.white);
        } else if (dataBean.status == 5) {
            viewHolder.status.setText(dataBean.statusName);
            viewHolder.orderNo.setTextColor(colorNomal);
            viewHolder.coachName.setTextColor(colorNomal);
            viewHolder.coachPhone.setTextColor(colorNomal);
            viewHolder.price.setTextColor(colorNomal);
            viewHolder.bell.setImageResource(R.mipmap.bell);
            convertView.setBackgroundResource(R.color.white);
        } else {
            viewHolder.status.setText(dataBean.statusName);
            convertView.setBackgroundResource(R.color.line_color);
            viewHolder.orderNo.setTextColor(colorGray);
            viewHolder.coachName.setTextColor(colorGray);
            viewHolder.coachPhone.setTextColor(colorGray);
            viewHolder.price.setTextColor(colorGray);
            viewHolder.bell.setImageResource(R.mipmap.bell_gray);
        }
        // The row goes back with its holder still in the tag, so the ListView can pass it back as
        // convertView later.
        return convertView;
    }

    /**
     * Holds the eight child views of one inflated row, found once and reused while the row is
     * recycled.
     */
    private class ViewHolder {
        private TextView orderNo;
        private TextView status;
        private ImageView coachImg;
        private ImageView bell;
        private TextView coachName;
        private TextView coachPhone;
        private TextView price;
        private TextView createDate;
    }
}
