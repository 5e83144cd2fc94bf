/*
 * Builds each row by inflating item_dialog_list once and storing its TextView in the row's tag, so
 * a recycled row only gets its text replaced when getView is called again.
 */
package com.TalsaVel.LDC.utils.tankuang;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalsaVel.LDC.R;

import java.util.List;

/**
 * One text row per string in the TKUtils choice dialog.
 */
public class MySimpleAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; getCount, getItem and getView read it on every call.
     */
    private List<String> list;
    private Context context;

    public MySimpleAdapter(Context context, List<String> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_dialog_list, null);
            text = (TextView) convertView.findViewById(R.id.dialog_item_text);
            // The else branch reads this tag back when the row is recycled, avoiding a second
            // findViewById.
            convertView.setTag(text);
        } else {
            text = (TextView) convertView.getTag();
        }
        text.setText(list.get(position));
        return convertView;
    }
}
