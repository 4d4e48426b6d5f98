// Stand-in for BottomBar (com.roughike), which no registry here serves: written from the app's
// calls alone. A row of tabs read from an XML resource; only the members the app uses.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Use in a layout as
 * {@code <com.roughike.bottombar.BottomBar app:bb_tabXmlResource="@xml/bottombar_tabs" .../>}
 * where the tab XML is
 * {@code <tabs><tab id="@+id/..." title="Home" icon="@drawable/..."/>...</tabs>}
 * (title may also be a @string reference; icon is optional). The first tab starts selected.
 * Tapping a tab selects it and calls onTabSelected(tabId); tapping the selected tab calls
 * onTabReSelected(tabId) instead.
 */
public class BottomBar extends LinearLayout {
    private static final String TAB_XML_ATTR = "bb_tabXmlResource";

    private final List<BottomBarTab> tabs = new ArrayList<>();
    private int selectedPosition = -1;
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        int tabXml = readTabXmlResource(context, attrs, defStyleAttr);
        if (tabXml != 0) {
            loadTabs(tabXml);
        }
        if (!tabs.isEmpty()) {
            select(0, false);
        }
    }

    /** The tab with this id, or null if there is none. */
    public BottomBarTab getTabWithId(@IdRes int tabId) {
        for (BottomBarTab tab : tabs) {
            if (tab.getId() == tabId) {
                return tab;
            }
        }
        return null;
    }

    /**
     * Selects the tab at this position and, if it was not selected already, calls the
     * OnTabSelectListener.
     */
    public void selectTabAtPosition(int position) {
        if (position < 0 || position >= tabs.size()) {
            throw new IndexOutOfBoundsException("Tab position " + position + ", but the BottomBar has "
                    + tabs.size() + " tabs (set app:" + TAB_XML_ATTR + ")");
        }
        if (position != selectedPosition) {
            select(position, true);
        }
    }

    /** Also calls the listener right away for the tab that is selected now, if any. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && selectedPosition >= 0) {
            listener.onTabSelected(tabs.get(selectedPosition).getId());
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    private void select(int position, boolean notify) {
        selectedPosition = position;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setActive(i == position);
        }
        if (notify && onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tabs.get(position).getId());
        }
    }

    private void onTabClicked(int position) {
        if (position == selectedPosition) {
            if (onTabReselectListener != null) {
                onTabReselectListener.onTabReSelected(tabs.get(position).getId());
            }
        } else {
            select(position, true);
        }
    }

    /**
     * There is no generated R for this package, so the attribute is looked up by name: first as
     * the app's declared attr (resolves styles too), then straight from the AttributeSet.
     */
    private static int readTabXmlResource(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs == null) {
            return 0;
        }
        int attrId = context.getResources().getIdentifier(TAB_XML_ATTR, "attr", context.getPackageName());
        if (attrId != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrId}, defStyleAttr, 0);
            try {
                int value = a.getResourceId(0, 0);
                if (value != 0) {
                    return value;
                }
            } finally {
                a.recycle();
            }
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (TAB_XML_ATTR.equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeResourceValue(i, 0);
            }
        }
        return 0;
    }

    private void loadTabs(int xmlResId) {
        Resources res = getResources();
        XmlResourceParser parser = res.getXml(xmlResId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    addTab(parser);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Cannot read BottomBar tabs from resource 0x" + Integer.toHexString(xmlResId), e);
        } finally {
            parser.close();
        }
    }

    private void addTab(XmlResourceParser parser) {
        int id = View.NO_ID;
        CharSequence title = "";
        Drawable icon = null;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            int ref = parser.getAttributeResourceValue(i, 0);
            if ("id".equals(name)) {
                id = ref != 0 ? ref : View.NO_ID;
            } else if ("title".equals(name)) {
                title = ref != 0 ? getResources().getText(ref) : parser.getAttributeValue(i);
            } else if ("icon".equals(name) && ref != 0) {
                icon = ContextCompat.getDrawable(getContext(), ref);
            }
        }
        BottomBarTab tab = new BottomBarTab(getContext(), id, title, icon);
        final int position = tabs.size();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(position);
            }
        });
        tabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }
}
