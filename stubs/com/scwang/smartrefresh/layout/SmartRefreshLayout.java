// Stand-in for SmartRefreshLayout 1.x (not served by Maven Central): a pull-to-refresh layout
// around one content child. A downward drag while the content is at its top pulls the content
// down; released past the threshold it stays open and calls OnRefreshListener.onRefresh until
// finishRefresh closes it. The header is a line of text drawn in the opened gap.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final float DRAG_RATE = 0.5f;

    private final int headerHeight;
    private final int touchSlop;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    /** Set from finishRefresh until the next pull, while the header closes. */
    private boolean finished;
    private boolean dragging;
    private float downX;
    private float downY;
    private float offset;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                finished = true;
                moveTo(0);
            }
        }, delayed);
        return this;
    }

    private View getContent() {
        return getChildAt(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContent();
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
        }
        int w = content == null ? 0 : content.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        int h = content == null ? 0 : content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getContent();
        if (content != null) {
            // Only the first child is measured and laid out, and it is treated as the content. The
            // real library also accepts a header and a footer view among its children and places
            // them itself; this stub does not, so any further child gets no layout.
            content.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + content.getMeasuredWidth(), getPaddingTop() + content.getMeasuredHeight());
        }
    }

    /**
     * True when some view under (x, y) inside v can still scroll up, so the drag belongs to it.
     */
    private static boolean canScrollUp(View v, float x, float y) {
        if (v.canScrollVertically(-1)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0
                        && cx < child.getWidth() && cy < child.getHeight()) {
                    return canScrollUp(child, cx, cy);
                }
            }
        }
        return false;
    }

    /**
     * Starts a pull once the finger has moved down past the touch slop from a point where the
     * content under it is already at its top.
     */
    private void checkStartDrag(MotionEvent ev) {
        View content = getContent();
        if (!dragging && ev.getY() - downY > touchSlop
                && !canScrollUp(content, downX - content.getLeft(), downY - content.getTop())) {
            dragging = true;
            finished = false;
            downY += touchSlop;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getContent() == null || refreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkStartDrag(ev);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getContent() == null || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                if (dragging) {
                    setOffset(Math.max(0, (ev.getY() - downY) * DRAG_RATE));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (offset >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        refreshing = true;
                        moveTo(headerHeight);
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh(this);
                        }
                    } else {
                        moveTo(0);
                    }
                }
                break;
            default:
                // ACTION_DOWN arrives here only when no child took the touch; onInterceptTouchEvent
                // has already recorded its position.
                break;
        }
        return true;
    }

    private void setOffset(float value) {
        offset = value;
        getContent().setTranslationY(value);
        invalidate();
    }

    private void moveTo(float target) {
        final View content = getContent();
        content.animate().translationY(target).setDuration(250).setUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        offset = content.getTranslationY();
                        invalidate();
                    }
                }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The real library shows a header view in the opened gap. This stub draws only one centred
        // line of status text, and that text moves with the content's translation.
        if (offset <= 0) {
            return;
        }
        String text;
        if (refreshing) {
            text = "正在刷新...";
        } else if (finished) {
            text = "刷新完成";
        } else if (offset >= headerHeight) {
            text = "释放立即刷新";
        } else {
            text = "下拉可以刷新";
        }
        float y = getPaddingTop() + offset / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, y, textPaint);
    }
}
