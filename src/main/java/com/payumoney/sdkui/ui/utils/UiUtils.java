/*
 * Stateless view helpers: selectable and rounded backgrounds, the theme's primary color, and card
 * number grouping that asks CardUtils whether the card type is AMEX.
 */
package com.payumoney.sdkui.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

import com.payumoney.core.utils.CardUtils;

public final class UiUtils {

    private UiUtils() {
    }

    /**
     * A background in the color while selected or pressed, clear otherwise.
     */
    public static Drawable getSelectorDrawable(Context context, int color) {
        StateListDrawable drawable = new StateListDrawable();
        // Order matters: StateListDrawable uses the first state set that matches, and the empty
        // set matches everything, so it must stay the last entry.
        drawable.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(color));
        drawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(color));
        drawable.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        return drawable;
    }

    /**
     * A rounded frame: a border of strokeDp in the color when stroked, filled with the color unless
     * hollow. Sizes are in dp.
     */
    public static Drawable getHighlightDrawable(Context context, int color, boolean stroked, int strokeDp, int radiusDp, boolean hollow) {
        // dp values are multiplied by the display density to get pixels; e.g. radius 8 at density
        // 2.0 gives 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radiusDp * density);
        drawable.setColor(hollow ? Color.TRANSPARENT : color);
        if (stroked) {
            // Stroke width is rounded to whole pixels; e.g. 1 dp at density 1.5 gives 2 px.
            drawable.setStroke(Math.round(strokeDp * density), color);
        }
        return drawable;
    }

    /**
     * The theme's primary color.
     */
    public static int getPrimaryColor(Context context) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed, so data holds the color value itself.
        context.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true);
        return value.data;
    }

    /**
     * The card number in groups of four, or 4-6-5 for an American Express number:
     * "512345XXXXXX2346" gives "5123 45XX XXXX 2346".
     */
    public static String formatCardNumber(String number, String network) {
        // Spaces are stripped first, so input that is already grouped is regrouped rather than
        // given double spaces.
        String digits = number.replace(" ", "");
        // For other networks, the one-element array makes every group four digits long.
        int[] groups = "AMEX".equals(CardUtils.getCardType(network)) ? new int[] {4, 6, 5} : new int[] {4};
        StringBuilder formatted = new StringBuilder();
        for (int i = 0, start = 0; start < digits.length(); i++) {
            // Past the array's end the last size repeats. For AMEX, "123456789012345" gives "1234
            // 567890 12345", and a 16-digit number would leave a fourth group of one digit. The
            // last group is cut short at the end of the digits.
            int end = Math.min(start + groups[Math.min(i, groups.length - 1)], digits.length());
            // No space before the first group, one before each later group.
            formatted.append(i == 0 ? "" : " ").append(digits, start, end);
            start = end;
        }
        return formatted.toString();
    }
}
