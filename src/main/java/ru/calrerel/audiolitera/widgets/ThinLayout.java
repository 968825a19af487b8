/*
 * Frame layout that sets the text colour of its TextView children to a pressed or default colour
 * as its own pressed state changes, notifying an optional listener first. The colours come from
 * the same attributes as ThinButton's, read only by the two-argument constructor.
 */
package ru.calrerel.audiolitera.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.calrerel.audiolitera.R;

public class ThinLayout extends FrameLayout {

    public interface OnDrawableStateChangeListener{
        void onDrawableStateChanged(View layout);
    }

    private OnDrawableStateChangeListener changeListener;

    private int defaultColor;
    private int pressedColor;

    public ThinLayout(Context context) {
        super(context);
    }

    public ThinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ThinLayout, 0, 0);
        try {
            defaultColor = a.getColor(R.styleable.ThinLayout_defaultColor, 0);
            pressedColor = a.getColor(R.styleable.ThinLayout_pressedColor, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * Like the one-argument constructor, this one reads no attributes, so both colours stay 0.
     */
    public ThinLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateChildColors(boolean pressed){
        for(int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // Only direct children are checked; any TextView subclass, such as a button, is
            // recoloured too, but text inside nested child layouts is not.
            if(view instanceof TextView){
                ((TextView) view).setTextColor(pressed ? pressedColor : defaultColor);
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        if(changeListener != null)
            changeListener.onDrawableStateChanged(this);
        updateChildColors(isPressed());
        super.drawableStateChanged();
    }

    public void setOnChangeDrawableState(OnDrawableStateChangeListener listener){
        this.changeListener = listener;
    }
}
