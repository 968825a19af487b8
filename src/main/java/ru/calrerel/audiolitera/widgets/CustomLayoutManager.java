package ru.calrerel.audiolitera.widgets;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid layout manager whose scrolling can be switched off at run time.
 */
public class CustomLayoutManager extends GridLayoutManager{
        private boolean scrollEnabled = true;

        public CustomLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        /**
         * With false, the canScrollVertically() override below always returns false, whatever the grid itself
         * allows.
         */
        public void setScrollEnabled(boolean flag)
        {
            this.scrollEnabled = flag;
        }

        @Override
        public boolean canScrollVertically()
        {
            // Scrolling is allowed only while enabled
            return scrollEnabled && super.canScrollVertically();

        }

}
