// Stand-in for chauthai SwipeRevealLayout (the library is not served here).
// As in the library, the first child is the secondary view (e.g. a remove button, at the right
// edge behind) and the second child is the main view on top. Dragging the main view to the left
// reveals the secondary view; on release the row opens when dragged past half of the secondary
// view's width, otherwise it closes. ViewBinderHelper keeps the open or closed state per row id.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {

    interface DragStateListener {
        void onStateChanged(SwipeRevealLayout layout, boolean opened);
    }

    private final int touchSlop;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean dragging;
    private boolean opened;
    private DragStateListener dragStateListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    /**
     * The attributes go only to FrameLayout in this stub, so the library's drag edge and mode
     * settings are not read, and the secondary view is always revealed from the right edge.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setDragStateListener(DragStateListener listener) {
        dragStateListener = listener;
    }

    private View getMainView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private View getSecondaryView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private float getRevealWidth() {
        View secondary = getSecondaryView();
        return secondary == null ? 0 : secondary.getWidth();
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animation) {
        moveTo(true, animation);
    }

    public void close(boolean animation) {
        moveTo(false, animation);
    }

    private void moveTo(boolean open, boolean animation) {
        View main = getMainView();
        boolean changed = opened != open;
        opened = open;
        if (main != null) {
            final float target = open ? -getRevealWidth() : 0;
            if (animation) {
                main.animate().translationX(target).setDuration(200).start();
            } else {
                main.animate().cancel();
                main.setTranslationX(target);
            }
        }
        if (changed && dragStateListener != null) {
            dragStateListener.onStateChanged(this, open);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View secondary = getSecondaryView();
        if (secondary != null) {
            // The secondary view sits at the right edge, under the main view.
            int width = secondary.getMeasuredWidth();
            secondary.layout(right - left - width, 0, right - left, bottom - top);
        }
        View main = getMainView();
        if (main != null && !dragging) {
            main.setTranslationX(opened ? -getRevealWidth() : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (getMainView() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startTranslation = getMainView().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View main = getMainView();
        if (main == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startTranslation = main.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float translation = startTranslation + event.getX() - downX;
                main.setTranslationX(Math.max(-getRevealWidth(), Math.min(0, translation)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only the distance dragged decides the outcome here; the library also settles
                // open or closed on a fling faster than its minimum fling velocity.
                moveTo(-main.getTranslationX() > getRevealWidth() / 2, true);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
