/*
 * Text view that applies a typeface loaded from an asset font in every constructor, so code-built
 * and XML-inflated instances render alike.
 */
package com.telrotor.optp.app.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        // The asset is loaded for each new view; an absent file makes createFromAsset throw.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "poppin_regular.ttf"));
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "poppin_regular.ttf"));
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "poppin_regular.ttf"));
    }

    /**
     * Drawing is left entirely to TextView.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
