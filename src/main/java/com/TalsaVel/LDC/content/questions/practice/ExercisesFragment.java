package com.TalsaVel.LDC.content.questions.practice;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.content.questions.adapter.AnswerLVAdapter;
import com.TalsaVel.LDC.content.questions.bean.AnswerBean;
import com.TalsaVel.LDC.content.questions.exam.ExamFragment;
import com.TalsaVel.LDC.utils.db.DBManager;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 练习题目页面. ExamFragment shows the question, its options and the image or video; here an answer
 * is marked right or wrong at once, the explanation is shown, and the answer is recorded in
 * test_do for the wrong-question list. Hosted by Exercises and by Wrong, whose questions come
 * already answered.
 */
@ContentView(R.layout.fragment_exercises)
public class ExercisesFragment extends ExamFragment {

    @ViewInject(R.id.answer_list)
    private ListView answerList;
    @ViewInject(R.id.confirm)
    private Button confirm;
    @ViewInject(R.id.explain)
    private TextView explain;
    @ViewInject(R.id.true_answer)
    private TextView trueAnswer;

    private AnswerLVAdapter adapter;

    @Override
    public void init() {
        super.init();
        adapter = (AnswerLVAdapter) answerList.getAdapter();
        showExplain();
        // More than one correct digit means multiple choice, answered with the confirm button.
        if (bean.getTrue_answer().length() > 1 && !bean.isAnswered()) {
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answered();
                }
            });
        } else {
            confirm.setVisibility(View.GONE);
        }
        answerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (bean.isAnswered()) {
                    return;
                }
                if (bean.getTrue_answer().length() == 1) {
                    bean.getList().get(position).setSelectItem(true);
                    answered();
                } else {
                    bean.getList().get(position).toggleSelectItem();
                    adapter.notifyDataSetChanged();
                    confirm.setEnabled(true);
                }
            }
        });
    }

    /**
     * Right only if every option's selection matches its true flag. The selected options give
     * my_answer as digits, e.g. A and C give "13".
     */
    private void answered() {
        boolean isRight = true;
        String myAnswer = "";
        List<AnswerBean> answers = bean.getList();
        for (int i = 0; i < answers.size(); i++) {
            AnswerBean answerBean = answers.get(i);
            if (answerBean.isSelectItem()) {
                myAnswer += (i + 1);
            }
            if (answerBean.isSelectItem() != answerBean.isTrueAnswer()) {
                isRight = false;
            }
        }
        bean.setAnswered(true);
        adapter.setAnswered(true);
        adapter.notifyDataSetChanged();
        confirm.setVisibility(View.GONE);
        showExplain();
        if (getActivity() instanceof Exercises) {
            save(myAnswer, isRight);
            // A right answer moves on to the next question; a wrong one stays to read the
            // explanation.
            if (isRight) {
                nextHandler.sendEmptyMessageDelayed(0, 500);
            }
        }
    }

    /**
     * The last answer to a question replaces the earlier one; its subject is taken from web_note.
     */
    private void save(String myAnswer, boolean isRight) {
        DBManager manager = ((Exercises) getActivity()).getDBManager();
        manager.openDatabase();
        SQLiteDatabase db = manager.getDatabase();
        db.execSQL("REPLACE INTO test_do (question_id, my_answer, is_wrong, kemu) SELECT id, ?, ?, kemu FROM web_note WHERE id = ?",
                new Object[]{myAnswer, isRight ? "0" : "1", bean.getId()});
        db.close();
    }

    private void showExplain() {
        int visibility = bean.isAnswered() ? View.VISIBLE : View.GONE;
        explain.setVisibility(visibility);
        trueAnswer.setVisibility(visibility);
    }

    // 延时跳到下一题
    private Handler nextHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() instanceof Exercises) {
                ((Exercises) getActivity()).next();
            }
        }
    };
}
