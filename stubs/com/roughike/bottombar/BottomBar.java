// Stand-in for com.roughike:bottom-bar BottomBar: a row of tabs read from the XML named by app:bb_tabXmlResource.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {
    private final List<BottomBarTab> tabs = new ArrayList<>();
    private int current;
    private OnTabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("bb_tabXmlResource".equals(attrs.getAttributeName(i))) readTabs(attrs.getAttributeResourceValue(i, 0));
        }
    }

    // <tabs><tab id="@+id/.." icon="@drawable/.." title="@string/.. or text"/>...</tabs>
    private void readTabs(int xml) {
        XmlResourceParser p = getResources().getXml(xml);
        try {
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG || !"tab".equals(p.getName())) continue;
                int title = p.getAttributeResourceValue(null, "title", 0);
                BottomBarTab tab = new BottomBarTab(getContext(), p.getAttributeResourceValue(null, "icon", 0),
                        title != 0 ? getResources().getString(title) : p.getAttributeValue(null, "title"));
                tab.setId(p.getAttributeResourceValue(null, "id", View.NO_ID));
                final int position = tabs.size();
                tab.setOnClickListener(v -> selectTabAtPosition(position, true));
                tabs.add(tab);
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        } catch (Exception e) {
            throw new IllegalStateException("bb_tabXmlResource", e);
        } finally {
            p.close();
        }
        mark();
    }

    private void mark() {
        for (int i = 0; i < tabs.size(); i++) tabs.get(i).setSelected(i == current);
    }

    // Like the library, the listener hears about the current tab at once, then on every change.
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        if (!tabs.isEmpty()) listener.onTabSelected(getCurrentTabId());
    }

    public void selectTabAtPosition(int position, boolean animate) {
        boolean changed = position != current;
        current = position;
        mark();
        if (changed && listener != null) listener.onTabSelected(getCurrentTabId());
    }

    public int getCurrentTabPosition() {
        return current;
    }

    public int getCurrentTabId() {
        return tabs.get(current).getId();
    }

    public BottomBarTab getTabWithId(int id) {
        for (BottomBarTab tab : tabs) if (tab.getId() == id) return tab;
        return null;
    }
}
