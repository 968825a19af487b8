// Stand-in for roughike BottomBar's tab (the library is not served here): an icon over a title.
// A selected tab shows its icon drawable and active colour, an unselected one its "off" icon
// drawable and inactive colour; the bar takes the selected tab's bar colour, when one is set.
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBarTab extends LinearLayout {

    private final ImageView iconView;
    private final TextView titleView;
    private Drawable iconDrawable;
    private Drawable iconOffDrawable;
    private int activeColor = Color.BLACK;
    private int inActiveColor = Color.GRAY;
    private int barColorWhenSelected;
    private boolean active;

    public BottomBarTab(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(size, size));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setClickable(true);
        updateLook();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setIconDrawable(Drawable drawable) {
        iconDrawable = drawable;
        updateLook();
    }

    public void setIconOffDrawable(Drawable drawable) {
        iconOffDrawable = drawable;
        updateLook();
    }

    public void setActiveColor(int color) {
        activeColor = color;
        updateLook();
    }

    public void setInActiveColor(int color) {
        inActiveColor = color;
        updateLook();
    }

    public void setBarColorWhenSelected(int color) {
        barColorWhenSelected = color;
    }

    public int getBarColorWhenSelected() {
        return barColorWhenSelected;
    }

    public boolean isActive() {
        return active;
    }

    void setActive(boolean active) {
        this.active = active;
        updateLook();
    }

    private void updateLook() {
        Drawable icon = active || iconOffDrawable == null ? iconDrawable : iconOffDrawable;
        iconView.setImageDrawable(icon);
        // The icon keeps its own colours in this stub, unlike the library's tab, which tints its
        // icon with the same active or inactive colour it gives the title.
        titleView.setTextColor(active ? activeColor : inActiveColor);
    }
}
