/*
 * Draws 1 px horizontal dividers between the list's items, but only under items whose view holder
 * is an instance of itemClass. getItemOffsets reserves 1 px of space above each matching item
 * except the first. onDraw then draws a line at the bottom edge of each matching child, from the
 * left padding plus the inset to the right padding.
 */
package ru.calrerel.audiolitera.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

/**
 * Реализация горизонтального разделителя для RecyclerView
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

  private Context context;
  private int dividerColor;
  private int dividerInset;
  private Class<?> itemClass;

  /**
   * color is a color resource id and inset a dimension resource id, converted here to a colour
   * value and to pixels.
   */
  public ListDividerDecoration (Context context, int color, int inset, Class<?> itemClass) {

    this.context = context;
    dividerColor = ContextCompat.getColor (context, color);
    dividerInset = context.getResources ().getDimensionPixelSize (inset);
    this.itemClass = itemClass;
  }

  /**
   * Same as the other constructor, except that the divider starts flush with the left padding.
   */
  public ListDividerDecoration (Context context, int color, Class<?> itemClass) {

    this.context = context;
    dividerColor = ContextCompat.getColor (context, color);
    dividerInset = 0;
    this.itemClass = itemClass;
  }

  @Override
  public void getItemOffsets (Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets (outRect, view, parent, state);

    // Position 0 gets no top gap, so the first item stays at the top of the list.
    if (parent.getChildAdapterPosition (view) == 0) {
      // нет разделителя, если элемент первый в списке
      return;
    }

    if (!itemClass.isInstance (parent.getChildViewHolder (view))) {
      return;
    }

    outRect.top = 1;
  }

  @Override
  public void onDraw (Canvas c, RecyclerView parent, RecyclerView.State state) {
    int left = parent.getPaddingLeft () + dividerInset;
    int right = parent.getWidth () - parent.getPaddingRight ();

    int childCount = parent.getChildCount ();
    for (int i = 0; i < childCount; i++) {
      View child = parent.getChildAt (i);

      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams ();

      if (!itemClass.isInstance (parent.getChildViewHolder (child))) {
        continue;
      }

      // The line sits just below the child's bottom margin. This includes the last visible
      // matching child, which has no item below it.
      int top = child.getBottom () + params.bottomMargin;
      Paint paint = new Paint ();
      paint.setColor (dividerColor);
      paint.setStrokeWidth (1);
      c.drawLine (left, top, right, top, paint);
    }
  }
}
