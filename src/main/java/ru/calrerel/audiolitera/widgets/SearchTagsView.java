/*
 * Vertical column of tag buttons. Tags accumulate in a list, and layoutTags rebuilds the buttons
 * from the start of that list, as many as its width argument allows, each sized from attributes
 * read once in the constructor. A button keeps its list index as its view tag, and a click turns
 * that index back into the tag text for the listener.
 */
package ru.calrerel.audiolitera.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ru.calrerel.audiolitera.R;

public class SearchTagsView extends LinearLayout {

    public interface OnTagClickListener{
        void onTagClick(String tagText);
    }

    private Context context;
    /**
     * Every tag added since the last clearTags, including ones that got no button.
     */
    private List<String> tags;
    private Integer tagPadding;
    private Integer tagSpacing;
    private Integer tagTextSize;
    private Integer tagHeight;
    private OnTagClickListener tagClickListener;

    public SearchTagsView(Context context) {
        this(context,null);
    }

    public SearchTagsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchTagsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.tags = new ArrayList<>();
        readAttributes(attrs, defStyle);
        setOrientation(VERTICAL);
    }

    private void readAttributes(AttributeSet attrs, int defStyle) {
        // Each dimension missing from the XML becomes 0 pixels; for example, no tagHeight gives
        // buttons of height 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SearchTagsView, defStyle, 0);
        if(a != null){
            tagHeight = a.getDimensionPixelSize(R.styleable.SearchTagsView_tagHeight, 0);
            tagSpacing = a.getDimensionPixelSize(R.styleable.SearchTagsView_tagSpacing, 0);
            tagPadding = a.getDimensionPixelSize(R.styleable.SearchTagsView_tagPadding, 0);
            tagTextSize = a.getDimensionPixelSize(R.styleable.SearchTagsView_tagTextSize, 0);
            a.recycle();
        }
    }

    public void clearTags(){
        tags.clear();
        removeAllViews();
    }

    public void layoutTags(int width){

        // The width argument is divided by the height of one tag plus its spacing. For example,
        // 300 / (40 + 10) gives 6 tags. If both attributes are 0, it is divided by 1 instead.
        int tagsInRow = width / Math.max(1, tagHeight + tagSpacing);
        // The buttons of an earlier layout are removed, so each tag has one button.
        removeAllViews();
        if(tags.size() > 0){
            // Stops at the smaller of the two counts: with 6 tags fitting and 4 tags listed, 4
            // buttons are made.
            for(int i = 0; i < tagsInRow && i < tags.size(); i++){
                // Each button gets a context themed with the tag button style, so that style
                // applies to it.
                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, R.style.AppTheme_TagButton);
                AppCompatButton button = new AppCompatButton(contextThemeWrapper);
                button.setBackgroundResource(R.drawable.tag_drawable);
                button.setText(tags.get(i));
                button.setAllCaps(false);
                // Both minimum widths are cleared, the View one and the TextView one, so a short
                // tag is not widened to the button default.
                button.setMinimumWidth(0);
                button.setMinWidth(0);
                // The index stored here is read back by the click listener; since tags are only
                // appended, or cleared together with the buttons, it keeps pointing at the same
                // text.
                button.setTag(i);
                // The attribute is already in pixels, so the size is set in pixels rather than
                // scaled.
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
                button.setPadding(tagPadding, 0, tagPadding, 0);
                button.setMaxLines(1);
                button.setEllipsize(TextUtils.TruncateAt.END);
                addView(button);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, tagHeight);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                // Only buttons after the first get a top margin, so n buttons take n × tagHeight +
                // (n − 1) × tagSpacing; 3 buttons of 40 with spacing 10 need 140.
                if(i > 0)
                    params.setMargins(0, tagSpacing, 0, 0);
                button.setLayoutParams(params);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(tagClickListener != null){
                            int index = (Integer) v.getTag();
                            tagClickListener.onTagClick(tags.get(index));
                        }
                    }
                });
            }
        }
    }

    /**
     * New tags are appended, never replaced. Buttons are built only if the view already has a
     * height, and it is passed in as the width argument. Calling this again lays out the earlier
     * tags anew, together with the added ones.
     */
    public void addTags(List<String> tags){
        this.tags.addAll(tags);
        if(getHeight() != 0) {
            Log.i("SearchTagView", "generated after added tags");
            layoutTags(getHeight());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * With no listener set, or after passing null, clicks do nothing.
     */
    public void setOnTagClickListener(OnTagClickListener listener){
        this.tagClickListener = listener;
    }
}
