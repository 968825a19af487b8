/*
 * TextView whose setText always parses the given text as HTML, so markup in strings shows as
 * styled text.
 */
package ru.calrerel.audiolitera.widgets;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class HtmlTextView extends AppCompatTextView {
    public HtmlTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Calling toString drops any spans the text already had, and it requires the text to be
        // non-null.
        super.setText(Html.fromHtml(text.toString()), type);
    }
}
