/*
 * A "more" row that, when tapped, replaces its text with a progress bar and passes the tap on to a
 * MoreItem supplied through setMoreListener.
 */
package ru.calrerel.audiolitera.holders;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.items.MoreItem;

public class MoreHolder extends FlexibleViewHolder {
  private TextView moreTextView;
  private ProgressBar progressBar;
  private MoreItem moreListener;

  public MoreHolder(View view, FlexibleAdapter adapter) {
    super(view, adapter);
    // FlexibleAdapter 5.1 wires the row's tap only for an adapter with an item click listener.
    getContentView().setOnClickListener(this);
    moreTextView = (TextView) view.findViewById(R.id.more_text);
    progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
  }

  public TextView getMoreTextView() {
    return moreTextView;
  }

  public ProgressBar getProgressBar() {
    return progressBar;
  }

  public void setMoreListener(MoreItem moreListener) {
    this.moreListener = moreListener;
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    // The text and spinner swap before the listener check, so they change even when no MoreItem is
    // set, and nothing in this holder shows the text again.
    progressBar.setVisibility(View.VISIBLE);
    moreTextView.setVisibility(View.GONE);
    if (moreListener != null) {
      // The item is marked collapsed before its onClick runs, so its handler already sees the
      // collapsed state.
      moreListener.setCollapsed(true);
      moreListener.onClick(v);
    }
  }
}
