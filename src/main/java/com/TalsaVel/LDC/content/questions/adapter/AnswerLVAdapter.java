/*
 * Renders a question's answer options as list rows, each with a letter icon and the option text.
 * Once setAnswered(true) is called, it switches to marking mode. Rows are recycled through a
 * ViewHolder kept in the view tag, so getView resets the background on every call before applying
 * the state of the option at that position. The option list is held by reference and read by both
 * getCount and getView.
 */
package com.TalsaVel.LDC.content.questions.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.content.questions.bean.AnswerBean;

import java.util.List;

public class AnswerLVAdapter extends BaseAdapter {

    private List<AnswerBean> list;
    private Context context;
    /**
     * False until setAnswered is called; while false, correctness is never shown and only the
     * chosen option is highlighted.
     */
    private boolean isAnswered = false;

    public AnswerLVAdapter(Context context, List<AnswerBean> list) {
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A recycled row already carries its ViewHolder in its tag, so its views are looked up
        // only when a new row is inflated.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.item_answer, null);
            viewHolder.answerNo = (ImageView) view.findViewById(R.id.answer_no);
            viewHolder.answerText = (TextView) view.findViewById(R.id.answer_text);
            viewHolder.bg = (LinearLayout) view.findViewById(R.id.bg);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        AnswerBean bean = list.get(i);
        //初始化颜色
        viewHolder.bg.setBackgroundResource(R.color.background);

        // Positions 0 to 3 differ only in their letter icon a, b, c or d. After answering, a
        // correct option shows the true icon and is highlighted only if chosen, and a chosen wrong
        // option shows the false icon and is highlighted. E.g. with B correct and A chosen, A gets
        // the false icon and the highlight, while B gets the true icon without it.
        if (i == 0) {
            if (isAnswered && bean.isTrueAnswer()) {
                viewHolder.answerNo.setImageResource(R.mipmap.true_icon);
                if (bean.isSelectItem()) {
                    viewHolder.bg.setBackgroundResource(R.color.line_color_lv);
                }
            } else if (bean.isSelectItem()) {
                // Before answering, a chosen option keeps its letter icon and only its background
                // marks the choice.
                if (isAnswered) {
                    viewHolder.answerNo.setImageResource(R.mipmap.false_icon);
                } else {
                    viewHolder.answerNo.setImageResource(R.mipmap.a);
                }
                viewHolder.bg.setBackgroundResource(R.color.line_color_lv);
            } else {
                viewHolder.answerNo.setImageResource(R.mipmap.a);
            }
        } else if (i == 1) {
            if (isAnswered && bean.isTrueAnswer()) {
                viewHolder.answerNo.setImageResource(R.mipmap.true_icon);
                if (bean.isSelectItem()) {
                    viewHolder.bg.setBackgroundResource(R.color.line_color_lv);
                }
            } else if (bean.isSelectItem()) {
                if (isAnswered) {
                    viewHolder.answerNo.setImageResource(R.mipmap.false_icon);
                } else {
                    viewHolder.answerNo.setImageResource(R.mipmap.b);
                }
                viewHolder.bg.setBackgroundResource(R.color.line_color_lv);
            } else {
                viewHolder.answerNo.setImageResource(R.mipmap.b);
            }
        } else if (i == 2) {
            if (isAnswered && bean.isTrueAnswer()) {
                viewHolder.answerNo.setImageResource(R.mipmap.true_icon);
                if (bean.isSelectItem()) {
                    viewHolder.bg.setBackgroundResource(R.color.line_color_lv);
                }
            } else if (bean.isSelectItem()) {
                if (isAnswered) {
                    viewHolder.answerNo.setImageResource(R.mipmap.false_icon);
                } else {
                    viewHolder.answerNo.setImageResource(R.mipmap.c);
                }
                viewHolder.bg.setBackgroundResource(R.color.line_color_lv);
            } else {
                viewHolder.answerNo.setImageResource(R.mipmap.c);
            }
        } else if (i == 3) {
            if (isAnswered && bean.isTrueAnswer()) {
                viewHolder.answerNo.setImageResource(R.mipmap.true_icon);
                if (bean.isSelectItem()) {
                    viewHolder.bg.setBackgroundResource(R.color.line_color_lv);
                }
            } else if (bean.isSelectItem()) {
                if (isAnswered) {
                    viewHolder.answerNo.setImageResource(R.mipmap.false_icon);
                } else {
                    viewHolder.answerNo.setImageResource(R.mipmap.d);
                }
                viewHolder.bg.setBackgroundResource(R.color.line_color_lv);
            } else {
                viewHolder.answerNo.setImageResource(R.mipmap.d);
            }
        }
        // The option text is set at every position, including any beyond the fourth, which get no
        // icon from the branches above.
        viewHolder.answerText.setText(bean.getAnswer());
        return view;
    }

    /**
     * 是否已经答题
     */
    public void setAnswered(boolean isAnswered) {
        // Only later getView calls read this value, so rows already on screen keep their look
        // until the list is redrawn.
        this.isAnswered = isAnswered;
    }

    /**
     * Holds the three views of one row so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        private ImageView answerNo;
        private TextView answerText;
        private LinearLayout bg;
    }
}
