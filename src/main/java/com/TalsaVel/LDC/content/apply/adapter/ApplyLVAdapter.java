/*
 * Adapts a list of ApplyBean.DataBean articles to ListView rows by passing each bean's thumbnail,
 * title, summary and publish time to the static FindLVAdapter.row. The two article lists therefore
 * share one layout and one view holder type. The list is kept by reference and read again on every
 * call.
 */
package com.TalsaVel.LDC.content.apply.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.TalsaVel.LDC.content.apply.bean.ApplyBean;
import com.TalsaVel.LDC.content.find.adapter.FindLVAdapter;

import java.util.List;

/**
 * Article rows (thumbnail, title, summary, publish time), drawn by FindLVAdapter.row; clicks are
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
        // A convertView handed back for reuse was built by row, so its tag already holds the
        // holder that row expects.
        ApplyBean.DataBean bean=list.get(position);
        return FindLVAdapter.row(context, convertView, bean.thumbnail, bean.title, bean.summary, bean.publishTime);
    }
}
