/*
 * Stand-in for the sign-in SDK's DrawableUtil (com.xy.common.xysdk.util): the theme's rounded
 * backgrounds and borders, image backgrounds and text styles. Sizes are in dp; the drawables take
 * the size of their view.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.xy.common.xysdk.ResourceLoader;

public class DrawableUtil {

    public static Drawable createBackground(Context context, View view, int width, int height, String color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        drawable.setCornerRadius(DensityUtil.dp2px(context, radius));
        return drawable;
    }

    /** A border of strokeWidth px; an empty fillColor leaves the inside unfilled. */
    public static Drawable createBorderDrawable(Context context, int strokeWidth, String strokeColor, String fillColor, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(strokeWidth, Color.parseColor(strokeColor));
        if (!TextUtils.isEmpty(fillColor)) {
            drawable.setColor(Color.parseColor(fillColor));
        }
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** The theme's image as the view's background; nothing when the theme has no such image. */
    public static void setBackgroundImage(Context context, View view, int width, int height, String imageName) {
        Bitmap bitmap = ResourceLoader.getBitmap(context, imageName);
        if (bitmap != null) {
            view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    public static void setTextStyle(TextView view, int size, String color) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        view.setTextColor(Color.parseColor(color));
    }
}
