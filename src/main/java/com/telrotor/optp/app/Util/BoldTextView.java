/*
 * Text view that swaps in a typeface loaded from an asset font in each of its three constructors,
 * covering creation from code and from XML with or without a style.
 */
package com.telrotor.optp.app.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class BoldTextView extends TextView {

    public BoldTextView(Context context) {
        super(context);
        // Loaded per instance from assets; createFromAsset throws if the file is absent.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "bebasenue_bold.otf"));
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "bebasenue_bold.otf"));
    }

    public BoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "bebasenue_bold.otf"));
    }

    /**
     * Delegates straight to TextView.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
