package com.TalsaVel.LDC.utils.wheelview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.utils.wheelview.OnWheelChangedListener;
import com.TalsaVel.LDC.utils.wheelview.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. It shows VISIBLE_ITEMS item texts of its adapter, the current one in the
 * middle between two lines. A vertical drag or fling moves the items, and the item nearest the
 * middle becomes the current one. Every change of the current item, by setCurrentItem or by
 * touch, calls the changing listeners with the old and the new item index.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private static final int FRAME_DELAY = 16;

    private WheelAdapter adapter;
    private int currentItem = 0;
    /** How far (px) the items are drawn below their rest place; within half an item once settled. */
    private int scrollingOffset = 0;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private Paint textPaint;
    private Paint linePaint;
    private int itemHeight;
    private int textColor, currentTextColor;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity, maxFlingVelocity;
    private float lastTouchY;
    private int lastScrollY;
    private boolean justifying;

    public WheelView(Context context) {
        super(context);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData(context);
    }

    private void initData(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        itemHeight = (int) (40 * density + 0.5f);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(17 * scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint = new Paint();
        linePaint.setColor(context.getResources().getColor(R.color.line_color));
        linePaint.setStrokeWidth(Math.max(1, density));
        textColor = context.getResources().getColor(R.color.text_black99);
        currentTextColor = context.getResources().getColor(R.color.text_blue);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Shows the items of the new adapter. The current index is kept when the new adapter still
     * has it, otherwise it moves to the last item.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        stopScrolling();
        requestLayout();
        invalidate();
    }

    /**
     * Makes index the current item; an index outside the adapter's items is ignored.
     */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return;
        }
        stopScrolling();
        setCurrent(index);
        invalidate();
    }

    /**
     * @return the current item's text, or null without an adapter
     */
    public String getCurrentItemText() {
        if (adapter == null) {
            return null;
        }
        return adapter.getItem(currentItem);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void setCurrent(int index) {
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    private void stopScrolling() {
        scroller.forceFinished(true);
        removeCallbacks(scrollRunnable);
        justifying = false;
        scrollingOffset = 0;
    }

    /**
     * Moves the items by delta px (down is positive). Each whole item passed past the middle
     * changes the current item; the first and last items cannot be pulled past the middle.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        scrollingOffset += delta;
        int steps = Math.round((float) scrollingOffset / itemHeight);
        int pos = Math.max(0, Math.min(count - 1, currentItem - steps));
        scrollingOffset -= (currentItem - pos) * itemHeight;
        if ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
        }
        setCurrent(pos);
        invalidate();
    }

    /**
     * Runs a fling or the settling move, one step per frame.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (more && !scroller.isFinished()) {
                postDelayed(this, FRAME_DELAY);
            } else if (!justifying) {
                justify();
            } else {
                justifying = false;
                scrollingOffset = 0;
                invalidate();
            }
        }
    };

    /**
     * Moves the current item back to the middle.
     */
    private void justify() {
        if (scrollingOffset == 0) {
            return;
        }
        justifying = true;
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, -scrollingOffset, 200);
        postDelayed(scrollRunnable, FRAME_DELAY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                removeCallbacks(scrollRunnable);
                justifying = false;
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    lastTouchY += delta;
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // The fling may go at most to the first or the last item.
                    int maxY = currentItem * itemHeight - scrollingOffset;
                    int minY = -(getItemsCount() - 1 - currentItem) * itemHeight - scrollingOffset;
                    lastScrollY = 0;
                    scroller.fling(0, 0, 0, velocity, 0, 0, minY, maxY);
                    postDelayed(scrollRunnable, FRAME_DELAY);
                } else {
                    justify();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textWidth = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            String item = adapter.getItem(i);
            if (item != null) {
                textWidth = Math.max(textWidth, (int) Math.ceil(textPaint.measureText(item)));
            }
        }
        int width = textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = VISIBLE_ITEMS * itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentTop = getPaddingTop();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float centerY = contentTop + contentHeight / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;

        canvas.save();
        canvas.clipRect(getPaddingLeft(), contentTop, getWidth() - getPaddingRight(), contentTop + contentHeight);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= getItemsCount()) {
                continue;
            }
            String item = adapter.getItem(index);
            if (item == null) {
                continue;
            }
            textPaint.setColor(i == 0 ? currentTextColor : textColor);
            float y = centerY + i * itemHeight + scrollingOffset;
            canvas.drawText(item, centerX, y + baselineShift, textPaint);
        }
        canvas.restore();

        // The band of the current item.
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, linePaint);
        canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, linePaint);
    }
}
