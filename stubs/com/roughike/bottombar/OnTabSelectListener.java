// Stand-in for com.roughike:bottom-bar OnTabSelectListener: told the id of the tab selected.
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
