package com.TalsaVel.LDC.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wraps one content view (a ListView or a ScrollView in the layouts). Pulling down while the
 * content is at its top shows a header; released past the header's height it calls
 * OnRefreshListener.onRefresh. Pulling up while the content is at its bottom does the same with
 * a footer and onLoadMore. The header or footer stays until refreshFinish or loadmoreFinish
 * reports the result, which is shown for a second.
 */
public class PullToRefreshLayout extends ViewGroup {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    /** Finger travel per px of pull. */
    private static final float RATIO = 2;
    /** Pulls shorter than this (px) still let the content take the touch, e.g. as a click. */
    private static final int TOUCH_SLOP = 8;
    private static final int RESULT_SHOW_TIME = 1000;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener mListener;
    private int state = INIT;
    private TextView headView;
    private TextView footView;
    /** Height of the header and the footer: the pull needed to refresh or load. */
    private int refreshDist;
    /** Header shown (px) when positive. */
    private float pullDownY = 0;
    /** Footer shown (px) when negative. */
    private float pullUpY = 0;
    private float lastY;
    /** The next move only sets lastY (after a finger was added or lifted). */
    private boolean skipMove;
    /** The current gesture pulls the header or footer, so the content does not get it. */
    private boolean pulling;

    public PullToRefreshLayout(Context context) {
        super(context);
        initView(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        refreshDist = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);
        headView = createStateView(context);
        footView = createStateView(context);
        addView(headView);
        addView(footView);
        changeState(INIT);
    }

    private TextView createStateView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(14);
        textView.setTextColor(0xFF999999);
        return textView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Ends a refresh: shows the result (SUCCEED or FAIL), then hides the header. Does nothing when
     * no refresh is running.
     */
    public void refreshFinish(int refreshResult) {
        if (state != REFRESHING) {
            return;
        }
        changeState(DONE);
        headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        postDelayed(hideRunnable, RESULT_SHOW_TIME);
    }

    /**
     * Ends a load-more: shows the result (SUCCEED or FAIL), then hides the footer. Does nothing
     * when no load is running.
     */
    public void loadmoreFinish(int refreshResult) {
        if (state != LOADING) {
            return;
        }
        changeState(DONE);
        footView.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
        postDelayed(hideRunnable, RESULT_SHOW_TIME);
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // A new pull may have started meanwhile; only a finished state is hidden.
            if (state == DONE) {
                pullDownY = 0;
                pullUpY = 0;
                changeState(INIT);
                requestLayout();
            }
        }
    };

    private void changeState(int to) {
        state = to;
        switch (state) {
            case INIT:
                headView.setText("下拉刷新");
                footView.setText("上拉加载更多");
                break;
            case RELEASE_TO_REFRESH:
                headView.setText("释放立即刷新");
                break;
            case REFRESHING:
                headView.setText("正在刷新…");
                break;
            case RELEASE_TO_LOAD:
                footView.setText("释放立即加载");
                break;
            case LOADING:
                footView.setText("正在加载…");
                break;
        }
    }

    /**
     * The first child that is not the header or the footer.
     */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headView && child != footView) {
                return child;
            }
        }
        return null;
    }

    private boolean contentAtTop() {
        View content = getContentView();
        return content == null || !content.canScrollVertically(-1);
    }

    private boolean contentAtBottom() {
        View content = getContentView();
        return content == null || !content.canScrollVertically(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                skipMove = false;
                pulling = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The tracked finger may change, so the pull must not jump.
                skipMove = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = skipMove ? 0 : ev.getY() - lastY;
                skipMove = false;
                lastY = ev.getY();
                float oldPull = pullDownY + pullUpY;
                if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && contentAtTop() && state != LOADING)) {
                    pullDownY = Math.max(0, pullDownY + dy / RATIO);
                } else if (pullUpY < 0 || (dy < 0 && contentAtBottom() && state != REFRESHING)) {
                    pullUpY = Math.min(0, pullUpY + dy / RATIO);
                }
                if (pullDownY > 0) {
                    if (pullDownY < refreshDist && (state == RELEASE_TO_REFRESH || state == DONE)) {
                        changeState(INIT);
                    } else if (pullDownY >= refreshDist && (state == INIT || state == DONE)) {
                        changeState(RELEASE_TO_REFRESH);
                    }
                } else if (pullUpY < 0) {
                    if (-pullUpY < refreshDist && (state == RELEASE_TO_LOAD || state == DONE)) {
                        changeState(INIT);
                    } else if (-pullUpY >= refreshDist && (state == INIT || state == DONE)) {
                        changeState(RELEASE_TO_LOAD);
                    }
                } else if (state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
                    changeState(INIT);
                }
                if (pullDownY + pullUpY != oldPull) {
                    if (pullDownY - pullUpY > TOUCH_SLOP) {
                        pulling = true;
                    }
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    pullDownY = refreshDist;
                    pullUpY = 0;
                    requestLayout();
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (state == RELEASE_TO_LOAD) {
                    changeState(LOADING);
                    pullUpY = -refreshDist;
                    pullDownY = 0;
                    requestLayout();
                    if (mListener != null) {
                        mListener.onLoadMore(this);
                    }
                } else if (state == INIT) {
                    // Not pulled far enough: the header or footer hides again.
                    pullDownY = 0;
                    pullUpY = 0;
                    requestLayout();
                } else if (state == REFRESHING && pullDownY > 0) {
                    // A running refresh keeps its whole header; a shown result (DONE) hides later.
                    pullDownY = refreshDist;
                    requestLayout();
                } else if (state == LOADING && pullUpY < 0) {
                    pullUpY = -refreshDist;
                    requestLayout();
                }
                break;
        }
        if (pulling) {
            // While pulling, the content gets a cancel instead, so it neither scrolls nor clicks.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        } else {
            super.dispatchTouchEvent(ev);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContentView();
        int width = 0;
        int height = 0;
        if (content != null && content.getVisibility() != GONE) {
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            width = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        width = resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        height = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int stateWidthSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int stateHeightSpec = MeasureSpec.makeMeasureSpec(refreshDist, MeasureSpec.EXACTLY);
        headView.measure(stateWidthSpec, stateHeightSpec);
        footView.measure(stateWidthSpec, stateHeightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = (int) (pullDownY + pullUpY);
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        int bottom = b - t - getPaddingBottom() + offset;
        headView.layout(left, top - headView.getMeasuredHeight(), left + headView.getMeasuredWidth(), top);
        View content = getContentView();
        if (content != null && content.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int contentTop = top + lp.topMargin;
            content.layout(left + lp.leftMargin, contentTop,
                    left + lp.leftMargin + content.getMeasuredWidth(), contentTop + content.getMeasuredHeight());
            bottom = contentTop + content.getMeasuredHeight() + lp.bottomMargin;
        }
        footView.layout(left, bottom, left + footView.getMeasuredWidth(), bottom + footView.getMeasuredHeight());
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
