/*
 * Lists practice topics in a RecyclerView as cells of number and text. Binding a cell also sets a
 * click that starts Exercises with the cell's text as the "keywords" extra. Each ViewHolder finds
 * its two TextViews once, when its cell is inflated, and every bind rewrites both texts and the
 * listener.
 */
package com.TalsaVel.LDC.content.questions.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.content.questions.bean.SpecialExercisesBean;
import com.TalsaVel.LDC.content.questions.practice.Exercises;

import java.util.List;

/**
 * Numbered topic cells from SpecialList.plist. A click practises the questions of that topic:
 * Exercises with the topic as "keywords".
 */
public class SpecialExercisesRVAdapter extends RecyclerView.Adapter<SpecialExercisesRVAdapter.ViewHolder> {

    private Context context;
    private List<SpecialExercisesBean> list;

    public SpecialExercisesRVAdapter(Context context, List<SpecialExercisesBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_special_rv, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // bean is final so that the anonymous listener can use it. The listener holds the bean of
        // this bind, and the next bind of the same holder replaces it.
        final SpecialExercisesBean bean = list.get(i);
        // Appending "" turns the number into a String, so it is shown as text;
        // TextView.setText(int) would instead look up a string resource with that id.
        viewHolder.number.setText(bean.getNumber() + "");
        viewHolder.text.setText(bean.getText());
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, Exercises.class);
                intent.putExtra("keywords", bean.getText());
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
        private TextView number;
        private TextView text;

        public ViewHolder(View view) {
            super(view);
            contentView = view;
            number = (TextView) view.findViewById(R.id.number);
            text = (TextView) view.findViewById(R.id.text);
        }
    }
}
