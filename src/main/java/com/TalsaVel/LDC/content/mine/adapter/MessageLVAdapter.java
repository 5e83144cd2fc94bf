/*
 * Shows a list of MessageBean as ListView rows of icon, sender, text and time. The list is kept by
 * reference, and rows are reused through a ViewHolder stored as each row's tag.
 */
package com.TalsaVel.LDC.content.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.content.mine.bean.MessageBean;

import java.util.List;

/**
 * Message rows: icon (drawable resource), sender (name), text (content) and time.
 */
public class MessageLVAdapter extends BaseAdapter {

    private List<MessageBean> list;
    private Context context;

    public MessageLVAdapter(Context context, List<MessageBean> list) {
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
        // Only a null convertView is inflated from item_message and searched for its four views. A
        // reused row gives its holder back from the tag, so the lookups run once per row view.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_message, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.message_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.message_name);
            viewHolder.content = (TextView) convertView.findViewById(R.id.message_content);
            viewHolder.time = (TextView) convertView.findViewById(R.id.message_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MessageBean bean = list.get(i);
        // bean.icon is passed to setImageResource, so it is used as a drawable resource id. All
        // four views are set every time, so a reused row keeps nothing of the message it showed
        // before.
        viewHolder.icon.setImageResource(bean.icon);
        viewHolder.name.setText(bean.name);
        viewHolder.content.setText(bean.content);
        viewHolder.time.setText(bean.time);
        return convertView;
    }

    private class ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView content;
        private TextView time;
    }
}
