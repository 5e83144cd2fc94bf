/*
 * Shows one exam question: its text, the correct answer as letters, an explanation, its options,
 * and either an image or a looping asset video on the surface. The question bean must be set
 * before init, which fills the widgets and then builds the option list. A single-choice question
 * is answered by its first tap. A multi-choice question collects toggled options until confirm is
 * pressed. Either way a right answer calls correct() on the host Test activity, the question's
 * answered flag is set, and next() follows 500 ms later through the handler. Because that flag
 * lives on the bean, a revisited question opens locked.
 */
package com.TalsaVel.LDC.content.questions.exam;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseFragment;
import com.TalsaVel.LDC.content.questions.adapter.AnswerLVAdapter;
import com.TalsaVel.LDC.content.questions.bean.AnswerBean;
import com.TalsaVel.LDC.content.questions.bean.QuestionBean;
import com.TalsaVel.LDC.utils.HZImageLoaderUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 考试题目页面,展示题目、选项以及图片或视频
 */
@ContentView(R.layout.fragment_exercises)
public class ExamFragment extends BaseFragment {
    @ViewInject(R.id.answer_list)
    private ListView answerList;
    @ViewInject(R.id.confirm)
    private Button confirm;
    @ViewInject(R.id.explain)
    private TextView explain;
    @ViewInject(R.id.question)
    private TextView question;
    @ViewInject(R.id.surface)
    private SurfaceView surfaceView;
    @ViewInject(R.id.true_answer)
    private TextView trueAnswer;
    @ViewInject(R.id.question_type)
    private TextView type;

    /**
     * This list receives the same AnswerBean objects as the question's own list through addAll, so
     * selections made here are stored on the question itself.
     */
    private List<AnswerBean> answer = new ArrayList<>();
    private AnswerLVAdapter adapter;
    /**
     * This must be set before init runs, since initWidget and initAnswer dereference it at once.
     */
    public QuestionBean bean;
    public List<QuestionBean> list;
    /**
     * Only index 0 lets its video keep playing once prepared.
     */
    public int questionNo;

    private SurfaceHolder holder;

    public boolean isViewCreate = false;

    /**
     * The player is public and replaced in surfaceCreated, so pause and start act on whichever
     * instance is current.
     */
    public MediaPlayer player = new MediaPlayer();

    @Override
    public void init() {
        // initWidget fills answer before initAnswer hands that list to the adapter.
        isViewCreate = true;
        initWidget();
        initAnswer();
    }

    /**
     * This only prepares the surface. Loading and playback wait for surfaceCreated, because the
     * player needs an existing holder to draw on.
     */
    private void initVideo() {
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        holder = surfaceView.getHolder();
        holder.setKeepScreenOn(true);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(callback);
    }

    SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            // A fresh player per surface, so a recreated surface gets a new one; the one it
            // replaces is released.
            player.release();
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AssetFileDescriptor fileDescriptor = null;
            try {
                // The video name is opened as an asset. An IOException is only printed, which
                // leaves the player unprepared, so the surface shows nothing.
                fileDescriptor = context.getAssets().openFd(bean.getVideo());
                // The offset and length pick out the asset's bytes within the descriptor it shares
                // with the package file.
                player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                fileDescriptor.close();
                player.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.start();
                    player.setDisplay(holder);
                    // 只有第一题自动播放
                    if (questionNo != 0)
                        player.pause();
                }
            });
            // 循环播放
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.start();
                }
            });
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };

    public void pause() {
        player.pause();
    }

    private void initWidget() {
        question.setText(bean.getQuestion());
        // Each digit becomes a letter, so "13" turns into "AC". One character means single choice;
        // anything longer means multiple choice.
        String trueAnswerStr = bean.getTrue_answer().replace("1", "A")
                .replace("2", "B")
                .replace("3", "C")
                .replace("4", "D");
        trueAnswer.setText("正确答案：" + trueAnswerStr);
        explain.setText(bean.getExplain());
        // Clearing first keeps a rebuilt view from showing the options twice.
        answer.clear();
        answer.addAll(bean.getList());
        // Video wins when a question has both a video and an image; with neither, the surface is
        // hidden.
        if (!TextUtils.isEmpty(bean.getVideo())) {
            surfaceView.setVisibility(View.VISIBLE);
            initVideo();
        } else if (!TextUtils.isEmpty(bean.getImage())) {
            surfaceView.setVisibility(View.VISIBLE);
            HZImageLoaderUtil.loadImage(bean.getImage(), surfaceView);
        } else {
            surfaceView.setVisibility(View.GONE);
        }
        // The confirm button is shown and wired only for multiple choice; for single choice it
        // keeps its layout visibility.
        if (bean.getTrue_answer().length() > 1) {
            type.setText("多选");
            confirm.setVisibility(View.VISIBLE);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every option must match. With true answer "13", picking A, B and C fails
                    // because B is selected but not right, and picking only A fails because C is
                    // right but unselected.
                    boolean isAnswer = true;
                    for (int i = 0; i < answer.size(); i++) {
                        AnswerBean bean = answer.get(i);
                        if ((!bean.isSelectItem() && bean.isTrueAnswer()) ||
                                (bean.isSelectItem() && !bean.isTrueAnswer())) {
                            isAnswer = false;
                        }
                    }
                    // A question scores once, however often confirm is tapped.
                    if (isAnswer && !ExamFragment.this.bean.isAnswered())
                        ((Test) getActivity()).correct();
                    // The question is marked answered and the next one follows after 500 ms, right
                    // or wrong, once: a second confirm does not move on again.
                    if (!ExamFragment.this.bean.isAnswered())
                        handler.sendEmptyMessageDelayed(0, 500);
                    ExamFragment.this.bean.setAnswered(true);
                    adapter.setAnswered(true);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void initAnswer() {
        adapter = new AnswerLVAdapter(context, answer);
        // A question answered earlier opens already locked, since the flag is kept on the bean.
        adapter.setAnswered(bean.isAnswered());
        answerList.setAdapter(adapter);
        answerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single choice: only the first tap records a selection, locks the answers and
                // moves on.
                if (bean.getTrue_answer().length() == 1) {
                    if (!bean.isAnswered()) {
                        // Options are numbered from 1, so position 0 matches a true answer of "1".
                        if (TextUtils.equals(bean.getTrue_answer(), (position + 1) + "")) {
                            ((Test) getActivity()).correct();
                        }
                        answer.get(position).setSelectItem(true);
                        bean.setAnswered(true);
                        adapter.setAnswered(true);
                        adapter.notifyDataSetChanged();
                        handler.sendEmptyMessageDelayed(0, 500);
                    }
                } else {
                    // Multi-choice taps only toggle and enable confirm; scoring waits for the
                    // confirm button.
                    answer.get(position).toggleSelectItem();
                    adapter.notifyDataSetChanged();
                    confirm.setEnabled(true);
                }
            }
        });
    }

    // 延时跳到下一题
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message, whatever its what, asks the host Test activity for the next question;
            // both 500 ms delays above arrive here.
            super.handleMessage(msg);
            ((Test) getActivity()).next();
        }
    };

    /**
     * Resumes the current player; pause is its counterpart.
     */
    public void start() {
        player.start();
    }
}
