// Stand-in for co.lujun AndroidTagView's TagView (the library is not served here): one tag of a
// TagContainerLayout, a rounded text label that reports clicks and long clicks to the container's
// OnTagClickListener with its position and text.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    public TagView(Context context, String text) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int horizontal = (int) (10 * density);
        int vertical = (int) (4 * density);
        setText(text);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextColor(Color.parseColor("#212121"));
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setPadding(horizontal, vertical, horizontal, vertical);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#E0E0E0"));
        background.setCornerRadius(14 * density);
        setBackground(background);
    }
}
