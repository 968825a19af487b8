/*
 * Shortens a TextView's text to six lines ending in a clickable "ещё" link. setReadMoreText keeps
 * the full text in the view's tag and attaches a one-shot pre-draw listener; once the layout knows
 * the line count, the listener cuts the text after the sixth line, rebuilds it through HTML with
 * the link and adds a ReadMoreClickSpan. The shown result is cached, so setting the same text
 * again restores it without another layout pass.
 */
package ru.calrerel.audiolitera.widgets;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class ReadMoreHelper {
    TextView textView;
    private String lastText;
    private CharSequence originalText;

    /**
     * Holds the last text shown: the shortened text from the pre-draw pass, the full text after a
     * click, or null when the text fit in six lines.
     */
    private SpannableStringBuilder expandedText;

    public ReadMoreHelper(TextView textView) {
        this.textView = textView;
    }

    private SpannableStringBuilder buildExpandSpan(Spanned spanned, TextView target, int textLimit, String linkText, boolean startFromNotExpanded) {
        String spannedStr = spanned.toString();

        SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);

        // The span covers the last occurrence of linkText, so the same word earlier in the book
        // text is not made clickable; with no occurrence the text is returned with no span.
        if (spannedStr.contains(linkText)) {
            ReadMoreSpan readMoreSpan = new ReadMoreClickSpan(this, false, startFromNotExpanded, target);

            ssb.setSpan(readMoreSpan, spannedStr.lastIndexOf(linkText), spannedStr.lastIndexOf(linkText) + linkText.length(), 0);
        }

        return ssb;
    }

    void setExpandedText(SpannableStringBuilder expandedText) {
        this.expandedText = expandedText;
    }

    class ReadMoreSpan extends ClickableSpan {
        private boolean underlined = true;

        public ReadMoreSpan(boolean underlined) {
            this.underlined = underlined;
        }

        @Override
        public void onClick(View widget) {

        }

        /**
         * super is not called, so the paint does not take the link colour and the text keeps the
         * colour from its font tag; only underlining is set.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(underlined);
        }
    }

    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            textView.getViewTreeObserver().removeOnPreDrawListener(this);

            SpannableStringBuilder builder = null;

            if (textView.getLineCount() > 6) {
                // getLineEnd(5) is the end offset of the sixth line; if it is 300, the first 298
                // characters are kept.
                int lineEndIndex = textView.getLayout().getLineEnd(5);
                // Cuts back by the length of "ещё" minus one, which leaves room for the ellipsis
                // and the link on the sixth line. The cut text is escaped, and its line breaks become
                // <br>, so that HTML keeps it as written.
                String text = TextUtils.htmlEncode(textView.getText().subSequence(0, lineEndIndex - "ещё".length() + 1).toString()).replace("\n", "<br>") + "... <b><font color=\"#ff3b30\">ещё</font></b>";
                textView.setText(text);
                textView.setMovementMethod(LinkMovementMethod.getInstance());

                builder = buildExpandSpan(Html.fromHtml(textView.getText().toString()), textView, 6, "ещё", true);
                textView.setText(builder, TextView.BufferType.SPANNABLE);
            } else if(textView.getLineCount() > 6){
                int lineEndIndex = textView.getLayout().getLineEnd(textView.getLayout().getLineCount() - 1);
                String text = textView.getText().subSequence(0, lineEndIndex) + " <b><font color=\"#ff3b30\">ещё</font></b>";
                textView.setText(text);
                textView.setMovementMethod(LinkMovementMethod.getInstance());

                builder = buildExpandSpan(Html.fromHtml(textView.getText().toString()), textView, lineEndIndex, "ещё", true);
                textView.setText(builder, TextView.BufferType.SPANNABLE);
            }
            setExpandedText(builder);

            return true;
        }
    };

    void attachPreDrawListener(TextView textView) {
        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }
        textView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    public void setReadMoreText(CharSequence text) {
        // Clearing the tag first lets attachPreDrawListener store the new text as the full text.
        textView.setTag(null);

        // Same text as last time with a cached result: that result is shown directly and no
        // pre-draw pass runs.
        if (expandedText != null && text.equals(lastText)) {
            textView.setText(expandedText);
            textView.setTag(originalText);
            return;
        }

        lastText = text.toString();
        textView.setText(text);

        attachPreDrawListener(textView);
        originalText = (CharSequence) textView.getTag();
    }
}
