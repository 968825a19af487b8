// Stand-in for roughike BottomBar (the library is not served here): told the id of a newly
// selected tab.
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
