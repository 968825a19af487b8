// Stand-in for roughike BottomBar (the library is not served here). Its tabs come, as in the
// library, from an XML resource named by the app:bb_tabXmlResource attribute (attr declared in
// res/values/stubs.xml): <tabs><tab id="@+id/..." icon="@mipmap/..." title="@string/..."/></tabs>.
// The tabs share the bar's width; tapping a tab selects it and tells the OnTabSelectListener its
// id, tapping the selected tab tells the OnTabReselectListener. The selected position is kept in
// the view's saved state.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {

    private static final String STATE_SUPER = "STATE_SUPER";
    private static final String STATE_CURRENT_POSITION = "STATE_CURRENT_POSITION";

    private final List<BottomBarTab> tabs = new ArrayList<>();
    private int currentPosition;
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int attr = getResources().getIdentifier("bb_tabXmlResource", "attr", context.getPackageName());
        if (attrs != null && attr != 0) {
            TypedArray values = context.obtainStyledAttributes(attrs, new int[]{attr});
            int xmlRes = values.getResourceId(0, 0);
            values.recycle();
            if (xmlRes != 0) {
                updateItems(parseTabs(xmlRes));
            }
        }
    }

    private List<BottomBarTab> parseTabs(int xmlRes) {
        List<BottomBarTab> parsed = new ArrayList<>();
        XmlResourceParser parser = getResources().getXml(xmlRes);
        try {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG || !"tab".equals(parser.getName())) {
                    continue;
                }
                BottomBarTab tab = new BottomBarTab(getContext());
                tab.setId(parser.getAttributeResourceValue(null, "id", View.NO_ID));
                int icon = parser.getAttributeResourceValue(null, "icon", 0);
                if (icon != 0) {
                    tab.setIconDrawable(getContext().getDrawable(icon));
                }
                int title = parser.getAttributeResourceValue(null, "title", 0);
                tab.setTitle(title != 0 ? getResources().getString(title) : parser.getAttributeValue(null, "title"));
                parsed.add(tab);
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Can't read the tabs of the bottom bar", e);
        } finally {
            parser.close();
        }
        return parsed;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        // The listener is only stored here. The library's setter also tells it the current tab's
        // id at once when the bar has tabs.
        onTabSelectListener = listener;
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    public List<BottomBarTab> getItems() {
        return new ArrayList<>(tabs);
    }

    /**
     * Puts these tabs in the bar, in this order, each shown with its current settings in its
     * selected or unselected look.
     */
    public void updateItems(List<BottomBarTab> items) {
        List<BottomBarTab> newTabs = new ArrayList<>(items);
        removeAllViews();
        tabs.clear();
        for (final BottomBarTab tab : newTabs) {
            tabs.add(tab);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTabAtPosition(tabs.indexOf(tab), true);
                }
            });
        }
        updateTabs();
    }

    public int getCurrentTabPosition() {
        return currentPosition;
    }

    public int getCurrentTabId() {
        return tabs.get(currentPosition).getId();
    }

    /**
     * Selects the tab at this position: a new tab is reported to the select listener, the
     * selected one again to the reselect listener.
     */
    public void selectTabAtPosition(int position, boolean animate) {
        boolean changed = position != currentPosition;
        currentPosition = position;
        updateTabs();
        int tabId = tabs.get(position).getId();
        if (changed) {
            if (onTabSelectListener != null) {
                onTabSelectListener.onTabSelected(tabId);
            }
        } else if (onTabReselectListener != null) {
            onTabReselectListener.onTabReSelected(tabId);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            BottomBarTab tab = tabs.get(i);
            tab.setActive(i == currentPosition);
            if (i == currentPosition && tab.getBarColorWhenSelected() != 0) {
                setBackgroundColor(tab.getBarColorWhenSelected());
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable(STATE_SUPER, super.onSaveInstanceState());
        state.putInt(STATE_CURRENT_POSITION, currentPosition);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            currentPosition = bundle.getInt(STATE_CURRENT_POSITION);
            updateTabs();
            state = bundle.getParcelable(STATE_SUPER);
        }
        super.onRestoreInstanceState(state);
    }
}
