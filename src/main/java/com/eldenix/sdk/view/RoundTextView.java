/*
 * Text view whose background is a rounded GradientDrawable, built in the constructor with 5dp
 * corners and 8dp horizontal padding. setBackgroundColor is redirected so it recolours that
 * drawable and keeps the rounded shape. The one- and two-argument constructors both reach the
 * three-argument one with a default style of 0.
 */
package com.eldenix.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.eldenix.sdk.utils.util.ScreenUtils;

public class RoundTextView extends TextView {

    /** Zero alpha: the rounded fill is clear, so CountDownView's on/off pictures show through it. */
    private final String rtvBgColor = "#0053C3FC";

    @SuppressLint("NewApi")
    public RoundTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        GradientDrawable gd = new GradientDrawable();// 创建drawable
        gd.setColor(Color.parseColor(rtvBgColor));
        gd.setCornerRadius(ScreenUtils.dip2px(context,5));
        // Vertical padding is forced to 0, overriding any padding set in XML.
        setPadding(ScreenUtils.dip2px(context,8), 0, ScreenUtils.dip2px(context,8), 0);
        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(gd);
        } else {
            setBackgroundDrawable(gd);
        }
    }

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Assumes the background is still the GradientDrawable from the constructor; any other
        // background would make this cast throw.
        GradientDrawable drawable = (GradientDrawable) getBackground();
        drawable.setColor(color);
    }


}
