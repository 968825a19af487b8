/*
 * Adds a margin before the first item and after the last item of a list, with no spacing between
 * items. The margin is read once, in pixels, from a dimension resource.
 */
package ru.calrerel.audiolitera.decoration;

import android.content.Context;
import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import ru.calrerel.audiolitera.R;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {

  private Context context;
  private int margin;

  public EdgeSpacingDecoration (Context context) {
    this.context = context;
    margin = context.getResources ().getDimensionPixelSize (R.dimen.new_collection_margin_spaces);
  }

  @Override
  public void getItemOffsets (Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // The adapter position is NO_POSITION (-1) while a view is being removed, and then neither
    // edge gets a margin.
    int position = ((RecyclerView.LayoutParams) view.getLayoutParams ()).getViewAdapterPosition ();
    int total = state.getItemCount ();
    // In a one-item list the position-0 branch wins, so only the left margin is applied.
    if (position == 0) {
      outRect.left = margin;
    }
    else if (position == total - 1) {
      outRect.right = margin;
    }
  }
}
