// Stand-in for BottomBar (com.roughike), which no registry here serves: written from the app's
// calls alone. One tab of a BottomBar: an optional icon above a title.
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Created by BottomBar from its tab XML. getId() (inherited from View) is the tab's id from that
 * XML. A selected tab is drawn fully opaque, the others faded.
 */
public class BottomBarTab extends LinearLayout {
    private static final float INACTIVE_ALPHA = 0.6f;

    private final TextView titleView;

    BottomBarTab(Context context, int id, CharSequence title, Drawable icon) {
        super(context);
        setId(id);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        if (icon != null) {
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(icon);
            addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setContentDescription(title);
        setActive(false);
    }

    public void setTitleTypeface(Typeface typeface) {
        titleView.setTypeface(typeface);
    }

    void setActive(boolean active) {
        setSelected(active);
        setAlpha(active ? 1f : INACTIVE_ALPHA);
    }
}
