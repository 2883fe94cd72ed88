/*
 * Builds text Paint objects in two sizes, a larger top line and a smaller bottom line. Each size
 * has a fill paint in the shared static textColor and a black 4-pixel stroke paint for an outline,
 * all using the typeface given to the constructor. Each getter makes a new Paint on every call and
 * keeps it in a field, so a later call replaces the stored one.
 */
package com.ixnorex.lovehoroscope;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class PaintStyle {
    /**
     * Static and set from outside this class; a fill paint takes whatever value it holds when its
     * getter runs, so set it before asking for paints.
     */
    public static int textColor;
    private Paint mTextPaint, mTextPaintOutline;
    private Typeface font_typeface;

    /**
     * Passed to setTextSize, which works in pixels; these are public, static and not final, so
     * changing them affects every later getter call.
     */
    public static int TOP_FONT_SIZE = 55;
    public static int BOTTOM_FONT_SIZE = 30;


    public PaintStyle(Typeface tf) {
        font_typeface = tf;
    }

    public Paint getTopFillPaint(){
        mTextPaint = new Paint();
        mTextPaint.setTypeface(font_typeface);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(PaintStyle.TOP_FONT_SIZE);
        mTextPaint.setColor(textColor);
        mTextPaint.setStyle(Paint.Style.FILL);

        return mTextPaint;
    }

    public Paint getTopStrokPaint(){
        mTextPaintOutline = new Paint();
        mTextPaintOutline.setTypeface(font_typeface);
        mTextPaintOutline.setAntiAlias(true);
        mTextPaintOutline.setTextSize(PaintStyle.TOP_FONT_SIZE);
        mTextPaintOutline.setColor(Color.BLACK);
        mTextPaintOutline.setStyle(Paint.Style.STROKE);
        mTextPaintOutline.setStrokeWidth(4);

        return mTextPaintOutline;
    }

    public Paint getBottomFillPaint(){
        mTextPaint = new Paint();
        mTextPaint.setTypeface(font_typeface);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(PaintStyle.BOTTOM_FONT_SIZE);
        mTextPaint.setColor(textColor);
        mTextPaint.setStyle(Paint.Style.FILL);

        return mTextPaint;
    }
    public Paint getBottomStrokPaint(){
        mTextPaintOutline = new Paint();
        mTextPaintOutline.setTypeface(font_typeface);
        mTextPaintOutline.setAntiAlias(true);
        mTextPaintOutline.setTextSize(PaintStyle.BOTTOM_FONT_SIZE);
        mTextPaintOutline.setColor(Color.BLACK);
        mTextPaintOutline.setStyle(Paint.Style.STROKE);
        mTextPaintOutline.setStrokeWidth(4);
        // Only the bottom stroke paint sets left alignment explicitly; the other paints keep the
        // Paint default.
        mTextPaintOutline.setTextAlign(Paint.Align.LEFT);

        return mTextPaintOutline;
    }
}
