/*
 * Text view whose three constructors each replace the typeface with a font loaded from the app's
 * assets, so it gets the same font whether built in code or inflated from XML, with or without a
 * default style.
 */
package com.telrotor.optp.app.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class BoldCustomText extends TextView {

    Context context;
    Typeface typeface;

    public BoldCustomText(Context context) {
    super(context);
    // Each instance loads the font file again; if the asset is absent, createFromAsset throws and
    // the view cannot be built.
    setTypeface(Typeface.createFromAsset(context.getAssets(), "poppins_semi_bold.ttf"));
    }

    public BoldCustomText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "poppins_semi_bold.ttf"));
    }

    public BoldCustomText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "poppins_semi_bold.ttf"));
    }

    /**
     * Only delegates to TextView, so drawing is unchanged.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
