/*
 * Click target for the "ещё" link placed by ReadMoreHelper: a click puts the full text kept in the
 * view's tag back into the view, then either records it as the helper's shown text or re-attaches
 * the helper's pre-draw pass to shorten it again.
 */
package ru.calrerel.audiolitera.widgets;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

class ReadMoreClickSpan extends ReadMoreHelper.ReadMoreSpan {
    final ReadMoreHelper helper;
    final boolean expandOnClick;
    final TextView textView;

    ReadMoreClickSpan(ReadMoreHelper helper, boolean underlined, boolean startFromNotExpanded, TextView target) {
        // ReadMoreSpan is an inner class, so its constructor needs the helper as its enclosing
        // instance.
        helper.super(underlined);
        this.helper = helper;
        this.expandOnClick = startFromNotExpanded;
        textView = target;
    }

    @Override
    public void onClick(View v) {
        if (expandOnClick) {
            // Setting the same layout params again requests a new layout for the changed text.
            textView.setLayoutParams(textView.getLayoutParams());
            textView.setText(textView.getTag().toString(), TextView.BufferType.SPANNABLE);
            textView.invalidate();

            helper.setExpandedText(new SpannableStringBuilder(textView.getTag().toString()));
        } else {
            textView.setLayoutParams(textView.getLayoutParams());
            textView.setText(textView.getTag().toString(), TextView.BufferType.SPANNABLE);
            textView.invalidate();

            helper.attachPreDrawListener(helper.textView);
        }
    }
}
