/*
 * Text view that loads its typeface from an asset font in all three constructors, so every way of
 * creating it, in code or from XML layouts, shows the same font.
 */
package com.telrotor.optp.app.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class BoldRedText extends TextView {

    public BoldRedText(Context context) {
        super(context);
        // The font is read from assets on every construction; a missing file makes createFromAsset
        // throw.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "poppin_bold.ttf"));
    }

    public BoldRedText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "poppin_bold.ttf"));
    }

    public BoldRedText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "poppin_bold.ttf"));
    }

    /**
     * Adds nothing to TextView's drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
