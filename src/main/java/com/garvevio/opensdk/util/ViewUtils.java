/*
 * Converts dp to pixels, and builds solid drawables with a separate radius for each corner.
 */
package com.garvevio.opensdk.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

public class ViewUtils {
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.625 gives
        // 26.25 + 0.5 = 26.75, which truncates to 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static GradientDrawable createRoundedDrawable(int color, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // setCornerRadii takes x,y pairs clockwise from the top-left, so each radius is written
        // twice to give round corners.
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        return drawable;
    }
}
