/*
 * Button whose text colour switches between a default and a pressed colour, read from the
 * ThinLayout attributes or set from colour resources. Each drawable state change first notifies
 * the listener, then recolours the text, then lets the button update its drawables.
 */
package ru.calrerel.audiolitera.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatButton;
import android.util.AttributeSet;

import ru.calrerel.audiolitera.R;

public class ThinButton extends AppCompatButton {
    private ThinLayout.OnDrawableStateChangeListener changeListener;

    private int defaultColor;
    private int pressedColor;

    public ThinButton(Context context) {
        // This constructor reads no attributes, so both colours stay 0 until the setters are
        // called.
        super(context);
    }

    public ThinButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonStyle);
    }

    public ThinButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ThinLayout, 0, 0);
        try {
            defaultColor = a.getColor(R.styleable.ThinLayout_defaultColor, 0);
            pressedColor = a.getColor(R.styleable.ThinLayout_pressedColor, 0);
        } finally {
            a.recycle();
        }
    }

    private void updateTextColor(boolean pressed){
        setTextColor(pressed ? pressedColor : defaultColor);
    }

    @Override
    protected void drawableStateChanged() {
        if(changeListener != null)
            changeListener.onDrawableStateChanged(this);
        updateTextColor(isPressed());
        super.drawableStateChanged();
    }

    public void setOnChangeDrawableState(ThinLayout.OnDrawableStateChangeListener listener){
        this.changeListener = listener;
    }

    public void setTextDefaultColor(int color){
        // Both setters take a colour resource id and resolve it, whereas the XML attributes are
        // read as colours directly.
        defaultColor = ContextCompat.getColor(getContext(), color);
    }

    public void setTextPressedColor(int color){
        pressedColor = ContextCompat.getColor(getContext(), color);
    }
}
