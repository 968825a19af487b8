// Stand-in for me.everything overscroll-decor (the library is not served here). The library gives
// a list an elastic bounce at its ends; here the list keeps the platform's own overscroll effect
// at its ends instead.
package me.everything.android.ui.overscroll;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class OverScrollDecoratorHelper {

    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
        // Orientation is ignored here; the library bounces along it.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }
}
