/*
 * RelativeLayout that passes system window insets on to its children, including children added
 * after the insets arrived. fitSystemWindows remembers the latest insets, addView replays a copy
 * of them, and onApplyWindowInsets hands the same insets to each child.
 */
package ru.calrerel.audiolitera.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

public class FitRelativeLayout extends RelativeLayout {
    private Rect lastInsets = new Rect();
    private Rect childInsets = new Rect();

    public FitRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Copying into childInsets keeps lastInsets unchanged if fitting alters the rect it is
        // given.
        childInsets.set(lastInsets);
        super.fitSystemWindows(childInsets);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        lastInsets.set(insets);
        super.fitSystemWindows(insets);
        // Returning false reports the insets as not consumed here.
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        int count = getChildCount();
        // Each child receives the same insets object, whatever an earlier child did with it.
        for (int i = 0; i < count; i++) {
            getChildAt(i).dispatchApplyWindowInsets(insets);
        }
        return insets;
    }
}
