/*
 * Text view that sets a typeface loaded from an asset font in all three constructors, giving every
 * instance the same font however it is created.
 */
package com.telrotor.optp.app.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MoreBoldTextView extends TextView {

    public MoreBoldTextView(Context context) {
        super(context);
        // Every instance reads the font from assets again; createFromAsset throws if the file is
        // missing.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "poppin_black.ttf"));
    }

    public MoreBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "poppin_black.ttf"));
    }

    public MoreBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "poppin_black.ttf"));
    }

    /**
     * Passes drawing straight through to TextView.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
