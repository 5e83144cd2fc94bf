/*
 * Shows exam choices in a RecyclerView and keeps the selection inside the ExamRVBean items
 * themselves. onBindViewHolder paints the marker and background from each bean's isSelected flag.
 * Tapping an unselected row clears the flag on every bean, sets it on the tapped one and rebinds
 * all rows. Because the list is public and shared by reference, the caller can read the chosen
 * item straight from it.
 */
package com.TalsaVel.LDC.content.mine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.content.mine.bean.ExamRVBean;
import com.TalsaVel.LDC.utils.HZImageLoaderUtil;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;

public class ExamRVAdapter extends RecyclerView.Adapter<ExamRVAdapter.ViewHolder> {
    /**
     * Public and shared with the caller. getItemCount and the click handler both read it live.
     */
    public List<ExamRVBean> list = null;

    public ExamRVAdapter(List<ExamRVBean> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflated with the parent but not attached, so the row's layout params come from the
        // parent while the RecyclerView adds it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final ExamRVBean examRVBean = list.get(i);
        // Both branches set visibility and background, so a recycled holder never keeps the
        // previous item's selected look.
        if (examRVBean.isSelected()) {
            viewHolder.isSelected.setVisibility(View.VISIBLE);
            viewHolder.examLL.setBackgroundResource(R.color.exam_select);
        } else {
            viewHolder.isSelected.setVisibility(View.GONE);
            viewHolder.examLL.setBackgroundResource(R.color.white_touming);
        }
        // A fresh 480 by 800 target size goes to the loader on every bind.
        ImageSize mImageSize = new ImageSize(480, 800);
        HZImageLoaderUtil.loadImage(examRVBean.getExamIcon(), mImageSize, viewHolder.examIV);
        viewHolder.examTV.setText(examRVBean.getExamText());
        // A new listener replaces the old one on each bind. It captures the bean bound here, so a
        // recycled holder acts on its current item.
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // single selection: clear all others, then select this one
                if (!examRVBean.isSelected()) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setSelected(false);
                    }
                    examRVBean.setSelected(true);
                    // Every row is refreshed, because the row that lost its selection can be
                    // anywhere in the list.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View contentView;
        private ImageView isSelected;
        private LinearLayout examLL;
        private ImageView examIV;
        private TextView examTV;

        public ViewHolder(View view) {
            super(view);
            contentView = view;
            isSelected = (ImageView) view.findViewById(R.id.is_selected);
            examLL = (LinearLayout) view.findViewById(R.id.exam_ll);
            examIV = (ImageView) view.findViewById(R.id.exam_iv);
            examTV = (TextView) view.findViewById(R.id.exam_tv);
        }

    }
}
