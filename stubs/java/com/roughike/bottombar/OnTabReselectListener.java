// Stand-in for roughike BottomBar (the library is not served here): told the id of the selected
// tab when it is selected again.
package com.roughike.bottombar;

public interface OnTabReselectListener {
    void onTabReSelected(int tabId);
}
